/*
 * Abstract session backend that also receives activity lifecycle callbacks. Subclasses start
 * sessions, handle forwarded activity results, and save or restore their state as bytes; expiry,
 * open flag and token are public fields.
 */
package app.platform;

import android.app.Application;
import android.content.Intent;

import java.io.IOException;

public abstract class SocialBackend implements Application.ActivityLifecycleCallbacks
    {
	public long expiryTime;
	public boolean sessionOpen;
	public String token;
	
	abstract public int startSession(String applicationId, boolean allowLoginUI, boolean allowAppInviteUI, int requestCode);
	abstract public void onActivityResult(int requestCode, int resultCode, Intent data);
	public abstract void loadState(byte[] state) throws IOException;
	public abstract byte[] saveState();
	}
