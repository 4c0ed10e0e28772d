/*
 * Persists the inherited mContent byte array as a private local file and, when a Whispersync
 * client exists, as a Base64 string under BACKUP_KEY. read prefers the local file and falls back
 * to the cloud copy. Both paths lock the static sDataLock, so reads and writes from any instance
 * do not interleave.
 */
package com.dorrovo.brotherhood.amazon;

import android.content.Context;

import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.whispersync.model.SyncableString;
import com.dorrovo.v3x.CloudBackupAPI;
import com.dorrovo.v3x.iab.google.Base64;
import com.dorrovo.v3x.iab.google.Base64DecoderException;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class AmazonBackupData extends CloudBackupAPI 
{
  public static final Object[] sDataLock = {};
  public static final String FILE_NAME  = "GAME.SAV";
  public static final String BACKUP_KEY = "GAMESAVE";
  private Context mContext = null;
  /**
   * 16384 bytes, the buffer size read allocates for the local file.
   */
  public static int mContentSize = 8192*2;

  // -------------------------------------------------------------------------
  public AmazonBackupData(Context in_Context) 
  {
    mContext = in_Context;
  }

  // -------------------------------------------------------------------------
  @Override
  public void write() throws IOException 
  {
	// With no content there is nothing to save, and neither store is touched.
	if (mContent == null)
      return;
	
    synchronized (sDataLock) 
    {
      FileOutputStream fos = mContext.openFileOutput(FILE_NAME,Context.MODE_PRIVATE); // Local file
      
      if(fos == null)
        return;
      try
      {
        fos.write(mContent);
      }
      finally
      {
        fos.close();
      }
      
      // Cloud
      if (AmazonGamesClient.getWhispersyncClient() != null)
      {
    	SyncableString ss = AmazonGamesClient.getWhispersyncClient().getGameData().getLatestString(BACKUP_KEY);
    	String sValue = Base64.encode(mContent);
    	// The cloud copy is written only after the local file has been written and closed.
    	ss.set(sValue);
      }
    }
  }

  // -------------------------------------------------------------------------
  private boolean readFromCloud() 
  {
    boolean bRetour = false;
	   
    // Cloud
    if (AmazonGamesClient.getWhispersyncClient() != null)
    {
      SyncableString ss = AmazonGamesClient.getWhispersyncClient().getGameData().getLatestString(BACKUP_KEY);
      if (ss.isSet())
      {
        String sValue = ss.getValue();
        byte[] buff = null;
        try 
        {
          // A malformed string leaves buff null, so this returns false and mContent stays as it
          // was.
          buff = Base64.decode(sValue);
        } 
        catch (Base64DecoderException e) 
        {
        }
        if (buff != null)
        {
          // The decoded array replaces the zeroed buffer, so its length matches the saved data
          // rather than mContentSize.
          mContent = buff;
          bRetour = true;
        }
      }
    }
    
	return bRetour;
  }

  // -------------------------------------------------------------------------
  @Override
  public Boolean read() 
  {
    Boolean bRetour = false;
    
    synchronized (sDataLock) 
    {
	  mContent = new byte[mContentSize];
	  Arrays.fill(mContent, (byte) 0);

      try 
      {
        // openFileInput throws FileNotFoundException, an IOException, when the file is missing, so
        // the catch below handles that case with the cloud fallback.
        FileInputStream fis = mContext.openFileInput(FILE_NAME); // Local file
        if (fis != null) 
        {
          // Reads at most mContentSize bytes, and bytes past the file's end stay zero.
          fis.read(mContent);
          fis.close();
          bRetour = true;
        } 
        else
        {
        	bRetour = readFromCloud();
        }
        
      }
      catch (IOException e1)
      {
          bRetour = readFromCloud();
      }
    }
    return bRetour;
  }

}
