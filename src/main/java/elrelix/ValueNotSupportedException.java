package elrelix;

/**
 * Reports a value that the MascotCapsule engine does not support.
 */
class ValueNotSupportedException extends Exception
{
    public ValueNotSupportedException(String message)
    {
        super(message);
    }

    /**
     * Prefixes a fixed label to the message given to the constructor.
     */
    public String toString()
    {
        return new String((new StringBuffer()).append("MascotCapsuleValueNotSupportedException For Given Context : ").append(getMessage()).toString());
    }
}
