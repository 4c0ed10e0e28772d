/*
 * Saves the inherited mContent byte array to a private app file and loads it back, with reads and
 * writes serialized on one shared static lock. write and read simply delegate to writeOffline and
 * readOffline, and the lifecycle hooks do nothing.
 */
package com.dorrovo.v3x.cloud;

import android.content.Context;

import com.dorrovo.v3x.CloudBackupAPI;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class BackupDataImpl extends CloudBackupAPI
{
	public static final String BACKUP_KEY = "APPSAVE";
	public static final int CLOUD_KEY = 0;
	public static final String FILE_NAME = "APP.SAV";
	private static final String LOG_TAG = "BackupDataImpl";
	private Context mContext;
    /**
     * Static, so every instance shares this monitor; the zero-length array exists only to be
     * locked on.
     */
    public static final Object[] sDataLock = new Object[0];
	
	public BackupDataImpl(Context in_Context) 
	{
		mContext = in_Context;
	}
	
	public void writeOffline() throws IOException
	{
		// Null content skips the write entirely, leaving any previously saved file as it was.
		if(mContent != null)
		{
	        synchronized (sDataLock)
		    {
		    	// MODE_PRIVATE replaces the file's existing contents instead of appending to them.
		    	FileOutputStream fos = mContext.openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
		    	if(fos != null)
		    	{
		    		try
		    		{
		    			fos.write(mContent);
		    		}
		    		finally
		    		{
		    			fos.close();
		    		}
		    	}
		    }
		}
	}
	
	public void write() throws IOException
	{
		if(mContent != null)
		{
			writeOffline();
		}
	}
	
	public boolean readOffline()
	{
		synchronized (sDataLock)
	    {
			try
			{
				FileInputStream fos = mContext.openFileInput(FILE_NAME);
				if(fos == null)
				{
					return false;
				}
				// The buffer is sized to the file's current length, taken from its channel.
				mContent = new byte[(int)fos.getChannel().size()];
				fos.read(mContent);
				fos.close();
			}
			catch(IOException e)
			{
				// A missing file raises FileNotFoundException, which is an IOException, so the
				// method reports false; if opening fails, mContent is left unchanged.
				return false;
			}
	    }
		return true;
	}
	
	public boolean read()
	{
		return readOffline();
	}
	
	public void onStart() 
	{		
	}
	public void onStop() 
	{		
	}
	public void onResume() 
	{		
	}
}
