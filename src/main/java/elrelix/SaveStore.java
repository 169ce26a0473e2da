/*
 * Persists one byte array as the single record of a named RMS record store and reads it back as
 * record 1.
 */
package elrelix;

import javax.microedition.rms.RecordStore;

/**
 * Simple RMS wrapper that stores a single record.
 */
public class SaveStore {
	RecordStore recordStore;
	String name;
	
	public SaveStore (String name) 
	{
		this.name = name;
	
	}
	
	public byte[] load () 
	{
		byte[] b;
		try{
			recordStore = RecordStore.openRecordStore(name, false);
			b = recordStore.getRecord( 1 );
			recordStore.closeRecordStore();
		}catch(Exception e){
			try { recordStore.closeRecordStore(); } catch(Exception e2) { }
			// Fail Code
			b = new byte[1];
			// A single 0xFF byte is returned whenever nothing could be read, whether the store is
			// missing or the read failed.
			b[0] = (byte) 0xFF;
		    	
		}
		return b;
	}
	
	public void save(byte[] b) throws Exception
	{
		int created = 0;
	    try
	    {
	        // The false flag opens only an existing store. If that fails, the store is created,
	        // and the first record added to a new store gets ID 1, matching load.
	        this.recordStore = RecordStore.openRecordStore(this.name, false);
	        created = 0;
	    }
	    catch(Exception e)
	    {
	        try
	        {
	            this.recordStore = RecordStore.openRecordStore(this.name, true);
	            created = 1;
	        }
	        catch(Exception exception1) { }
	    }
	    try
	    {
	        if(created != 0)
	        {
	            this.recordStore.addRecord(b, 0, b.length);
	            this.recordStore.closeRecordStore();
	        }
	        else
	        {
	            this.recordStore.closeRecordStore();
	            // An existing store is deleted and recreated rather than updated, so the new data
	            // again becomes record 1.
	            RecordStore.deleteRecordStore(this.name);
	            this.recordStore = RecordStore.openRecordStore(this.name, true);
	            this.recordStore.addRecord(b, 0, b.length);
	            this.recordStore.closeRecordStore();
	        }
	    }
	    catch(Exception exception)
	    {
	        // A failure while writing closes the store and is rethrown to the caller. Failures
	        // while opening or creating the store are swallowed above.
	        try { this.recordStore.closeRecordStore(); } catch(Exception e) { }
	        throw exception;
	    }
		return;
	}
}
