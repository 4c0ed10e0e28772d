package com.dorrovo.brotherhood.google;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.FileBackupHelper;
import android.os.ParcelFileDescriptor;

import app.backup.google.BackupDataGoogle;

import java.io.IOException;

/**
 * Backs up and restores the save file "GAME.SAV" under the key "GAMESAVE".
 */
public class AppBackupAgentHelper extends BackupAgentHelper {

    @Override
    public void onCreate() {
        FileBackupHelper helper = new FileBackupHelper(this, "GAME.SAV");
        // addHelper will keep track of the file for backups.
        addHelper("GAMESAVE", helper);
    }

    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data,
            ParcelFileDescriptor newState) throws IOException {
        // Hold the lock while the FileBackupHelper performs back up
        synchronized (BackupDataGoogle.LOCK) {
            super.onBackup(oldState, data, newState);
        }
    }

    @Override
    public void onRestore(BackupDataInput data, int appVersionCode,
            ParcelFileDescriptor newState) throws IOException {
        // Hold the lock while the FileBackupHelper restores the file
        synchronized (BackupDataGoogle.LOCK) {
            super.onRestore(data, appVersionCode, newState);
        }
    }
}
