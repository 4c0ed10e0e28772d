/*
 * Stores the mContent byte buffer in a private app file named FILE_NAME and loads it back, with
 * both directions synchronized on the shared static sDataLock so a write and a read never run at
 * the same time. write does nothing when the buffer is null. read replaces the buffer with the
 * whole file and reports whether the file could be opened. The lifecycle hooks are empty.
 */
package com.dorrovo.brotherhood.google;

import android.content.Context;

import com.dorrovo.v3x.CloudBackupAPI;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class GoogleBackupData extends CloudBackupAPI {

    public final static String BACKUP_KEY = "GAMESAVE";
    public final static String FILE_NAME = "GAME.SAV";
    /**
     * Public and static, so any other code that synchronizes on this array is also kept out of
     * these file operations.
     */
    public static final Object[] sDataLock = new Object[0];

    private Context mContext;

    public GoogleBackupData(Context context) {
        mContext = context;
    }

    public void write() throws IOException {
        if (mContent != null) {
            synchronized (sDataLock)
            {
                // MODE_PRIVATE replaces any earlier save instead of appending to it.
                FileOutputStream fos = mContext.openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
                if (fos != null) {
                    try {
                        fos.write(mContent);
                    } finally {
                        fos.close();
                    }
                }
            }
        }
    }

    public boolean read() {
        synchronized (sDataLock)
        {
            try {
                FileInputStream fis = mContext.openFileInput(FILE_NAME);
                if (fis != null) {
                    try {
                        // The buffer is sized from the channel's file size, so it matches the
                        // whole saved file, and an empty file gives a zero-length buffer.
                        mContent = new byte[(int)fis.getChannel().size()];
                        fis.read(mContent);
                    } finally {
                        fis.close();
                    }
                    return true;
                }
            } catch (IOException e) {
                // missing or unreadable save file
            }
            
            // Reached when opening or reading throws, for example when no save exists yet; the
            // buffer may already have been replaced if the failure came after allocation.
            return false;
        }
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onResume() {
    }
}
