/*
 * Declares an abstract cloud save slot holding content bytes, a title, played seconds and a
 * received-from-cloud flag, with read, write and lifecycle hooks.
 */
package com.dorrovo.v3x;

import java.io.IOException;

public abstract class CloudBackupAPI
{
    public byte[] mContent;
    public boolean mDidReceivedFromCloud;
    public long mPlayedTimeSecs;
    public String mTitle;

    public abstract boolean read();
    public abstract void write() throws IOException;
    public abstract void onStart();
    public abstract void onStop();
    public abstract void onResume();
}
