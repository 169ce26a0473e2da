/*
 * Checked exception with a message; toString prefixes that message with a fixed label.
 */
package elrelix;

class FeatureUnavailableException extends Exception {

  public FeatureUnavailableException (String errorMessage)
  {
      super(errorMessage);    
  }
  
  public String toString()
  {    
    return new String("MascotCapsuleFeatureNotAvailableException : " + this.getMessage());
  }
}
