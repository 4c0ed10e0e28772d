package com.dorrovo.brotherhood;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.FileBackupHelper;
import android.os.ParcelFileDescriptor;

import app.backup.google.BackupDataGoogle;

import java.io.IOException;

public class AppBackupAgentHelper extends BackupAgentHelper {

	@Override
	public void onCreate() {
        // The file name is relative to the app's files directory; the helper key "GAMESAVE" must
        // stay the same or older backups will not be matched on restore.
        FileBackupHelper helper = new FileBackupHelper(this, "GAME.SAV");
        addHelper("GAMESAVE", helper);
	}
	
    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, 
            ParcelFileDescriptor newState) throws IOException {
        // Hold the lock while the FileBackupHelper performs backup
        synchronized (BackupDataGoogle.LOCK) {
            // Holding the lock shared with BackupDataGoogle keeps the game from writing the save
            // file while it is being read for backup.
            super.onBackup(oldState, data, newState);
        }
    }

    @Override
    public void onRestore(BackupDataInput data, int appVersionCode, 
            ParcelFileDescriptor newState) throws IOException {
        // Hold the lock while the FileBackupHelper restores the file
        synchronized (BackupDataGoogle.LOCK) {
            // The same lock keeps game code from reading or writing the save while it is being
            // replaced.
            super.onRestore(data, appVersionCode, newState);
        }
    }
}
