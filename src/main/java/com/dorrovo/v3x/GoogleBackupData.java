/*
 * Holds the game save as a byte buffer and copies it to and from a private app file. read and
 * write both lock the shared static object, so the two never overlap. write needs mContent set
 * first, by read or by the caller.
 */
package com.dorrovo.v3x;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class GoogleBackupData
{
	final static public String BACKUP_KEY = "GAMESAVE";
	
	final static public String FILE_NAME = "GAME.SAV";
	
	public static int mContentSize = 16*1024;
	
	public byte[] mContent;
	
	private Context mContext = null;
	
	public static final Object[] sDataLock = new Object[0];
	
	public GoogleBackupData(Context in_Context)
	{
		mContext = in_Context;
	}
	
	public GoogleBackupData(Context in_Context, int in_Size)
	{
		// The size is static, so this changes the buffer size for every instance's later read.
		mContentSize = in_Size;
		
		mContext = in_Context;
	}
		
	public void write() throws IOException
	{
		synchronized (sDataLock) 
		{
			FileOutputStream fos = mContext.openFileOutput(GoogleBackupData.FILE_NAME,Context.MODE_PRIVATE);
			
			if (fos != null)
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
	
	public Boolean read()
	{
		synchronized (sDataLock) 
		{		
			// A fresh zeroed buffer: at most mContentSize bytes are read, and a shorter file
			// leaves trailing zeros.
			mContent = new byte[mContentSize];
			
			Arrays.fill(mContent, (byte)0);
			
			try 
			{
				FileInputStream fos = mContext.openFileInput(GoogleBackupData.FILE_NAME);
				
				if (fos != null)
				{
					try
					{
						fos.read(mContent);
					}
					finally
					{
						fos.close();
					}
					
					return true;
				}
				else
					return false;
				
			} catch (IOException e) 
			{
				// A missing file raises an IOException, so read reports false and leaves an
				// all-zero buffer.
				return false;
			}			
		}
	}
}
