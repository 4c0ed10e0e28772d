/*
 * Keeps one game save as a private app file, copies each write into a Play Games snapshot while an
 * account is signed in, and asks the Android backup service to back up after changes. saveState
 * reads the local file; when the file can't be opened it starts an asynchronous snapshot load,
 * which later puts the bytes in cachedData through applyCloudData. loadState writes the file,
 * signals BackupManager, then sets cachedData before saveSnapshot captures it. fileName names both
 * the local file and the snapshot, and the snapshot picker opened by startSession changes it in
 * onActivityResult. The activity lifecycle callbacks turn signedIn on at start and off at stop,
 * and request a backup on pause.
 */
package app.backup.google;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.dorrovo.v3x.AppActivity;
import com.dorrovo.v3x.Logger;

import app.platform.SocialBackend;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.Random;

public class BackupDataGoogle extends SocialBackend
{
    /**
     * A static zero-length array used only as a monitor, so saveState and loadState on every
     * instance take turns on the save file.
     */
    public static final Object[] LOCK       = new Object[0];
    public BackupManager          backupManager;
    public Context                context;
    /**
     * Holds the last bytes passed to loadState or received from a snapshot load; saveState returns
     * it on its fallback paths, and saveSnapshot writes its value at the time of the call.
     */
    public byte[]                 cachedData;
    public boolean                signedIn;
    /**
     * Used as both the local file name and the snapshot name; onActivityResult replaces it, so
     * every later read and write uses the new name.
     */
    public String                 fileName   = "GAME.SAV";

    public BackupDataGoogle(Context host)
    {
        context = host;
        token = "";
        backupManager = new BackupManager(host);

        // Only Play services availability is checked here, not an actual sign-in; the lifecycle
        // callbacks overwrite the flag later.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(host) == ConnectionResult.SUCCESS)
        {
            signedIn = true;
        }
    }

    public final GoogleSignInAccount getSignedInAccount()
    {
        try
        {
            // Any Throwable, including a ClassCastException from getActivityHost when the context
            // is not a FragmentActivity, ends in null, which callers treat as no account.
            return GoogleSignIn.getLastSignedInAccount(getActivityHost());
        }
        catch (Throwable e)
        {
        }

        return null;
    }

    public final FragmentActivity getActivityHost()
    {
        // The constructor accepts any Context, so this cast fails at call time unless the host
        // really is a FragmentActivity.
        return (FragmentActivity) context;
    }

    /**
     * Checks for a backup at start: reads the local save, and when there is none, a signed-in
     * account's snapshot is brought in through applyCloudData.
     */
    public void start()
    {
        // The returned bytes are dropped; the call matters only for its snapshot fallback, which
        // fills cachedData later.
        saveState();
    }

    @Override
    public byte[] saveState()
    {
        // Holding LOCK keeps this read from seeing a half-written file from loadState; the
        // snapshot callbacks started below run later, outside the lock.
        synchronized (LOCK)
        {
            try
            {
                // A missing file makes openFileInput throw FileNotFoundException, an IOException,
                // so the usual no-save path is the catch below, not the null branch.
                FileInputStream fis = context.openFileInput(fileName);

                if (fis != null)
                {
                    try
                    {
                        // The array is sized from the file's current length as reported by its
                        // channel, e.g. a 2048-byte save gives a 2048-byte array.
                        int size = (int) fis.getChannel().size();

                        Logger.i("BackupDataGoogleImpl", "Found local save " + size + " bytes " + fileName);

                        byte[] data = new byte[size];
                        fis.read(data);
                        return data;
                    }
                    finally
                    {
                        // Runs before the value in the try block is handed back, so the stream is
                        // closed on both return and exception.
                        fis.close();
                    }
                }
                else
                {
                    // Try to load from cloud
                    if (getSignedInAccount() != null)
                    {
                        try
                        {
                            // The load finishes asynchronously, so this call returns null at once
                            // and the cloud bytes only show up in cachedData afterwards.
                            loadSnapshot(fileName).addOnSuccessListener(new OnSuccessListener<byte[]>()
                            {
                                @Override
                                public void onSuccess(byte[] saved)
                                {
                                    Logger.v("BackupDataGoogleImpl", "loadFromSnapshot: complete");
                                    applyCloudData(saved);
                                }
                            });
                        }
                        catch (Throwable e)
                        {
                            e.printStackTrace();
                        }
                    }

                }

                return null;
            }
            catch (IOException e1)
            {
                // Trace: on the first call with no file, cachedData is still null and is returned;
                // once the snapshot arrives, a second call finds no file again and returns the
                // cloud bytes held in cachedData.
                Logger.i("BackupDataGoogleImpl", "No local save. Trying snapshot...");

                // Try to load from cloud
                if (getSignedInAccount() != null)
                {
                    try
                    {
                        loadSnapshot(fileName).addOnSuccessListener(new OnSuccessListener<byte[]>()
                        {
                            @Override
                            public void onSuccess(byte[] saved)
                            {
                                Logger.v("BackupDataGoogleImpl", "loadFromSnapshot: complete");
                                applyCloudData(saved);
                            }
                        });
                    }
                    catch (Throwable e2)
                    {
                        e2.printStackTrace();
                    }
                }

                return cachedData;
            }
            catch (Throwable e)
            {
                // Any other failure also falls back to cachedData rather than propagating.
                e.printStackTrace();
            }

            return cachedData;
        }
    }

    @Override
    public void loadState(byte[] data) throws IOException
    {
        // An empty array writes nothing and only logs an error.
        if (data.length > 0)
        {
            synchronized (LOCK)
            {
                // Save locally
                FileOutputStream output = context.openFileOutput(fileName, Context.MODE_PRIVATE);

                if (output != null)
                {
                    Logger.v("BackupDataGoogleImpl", "Write local save " + fileName);
                    try
                    {
                        output.write(data);
                    }
                    finally
                    {
                        output.close();
                    }

                    // Requested only after the write and close succeed, so the backup service is
                    // told about complete data.
                    backupManager.dataChanged();
                }
                else
                {
                    Logger.e("BackupDataGoogleImpl", "Can't write to " + fileName);
                }

                // signedIn is cleared in onActivityStopped, so the cloud copy is only written
                // while an activity is started.
                if (signedIn)
                {
                    // Save in cloud when an account is signed in
                    GoogleSignInAccount account = getSignedInAccount();

                    if (account != null)
                    {
                        try
                        {
                            // Must be set before saveSnapshot, which writes cachedData as it
                            // is at the call.
                            cachedData = data;

                            // token and expiryTime come from SocialBackend; token becomes the
                            // snapshot description, and the 1000L literal makes the product a
                            // long, e.g. 3600 gives 3600000 without int overflow.
                            saveSnapshot(fileName, token, expiryTime * 1000L).addOnSuccessListener(new OnSuccessListener<byte[]>()
                            {
                                @Override
                                public void onSuccess(byte[] saved)
                                {
                                    Logger.v("BackupDataGoogleImpl", "writeSnapShot: complete");
                                }
                            });
                        }
                        catch (Throwable e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        else
        {
            Logger.e("BackupDataGoogleImpl", "No content specified. Save failed");
        }
    }

    public final void applyCloudData(byte[] data)
    {
        Logger.i("BackupDataGoogleImpl", "onReceivedFromCloud");
        // Listener callbacks on a Task run on the main thread by default, so this flag and
        // cachedData are set there without holding LOCK; AppActivity.instance must already exist.
        AppActivity.instance.backupData.sessionOpen = true;
        cachedData = data;
    }

    /**
     * Writes the cached data, as it is at the call, into the snapshot of the current save and
     * commits it.
     *
     * @param saveName
     *        Not used; the snapshot named by fileName is opened.
     * @param desc
     *        The description to add to the snapshot.
     * @param progressValue
     *        The progress value to store with the snapshot.
     * @return A task that when completed resolves to the written data.
     */
    public final Task<byte[]> saveSnapshot(String saveName, String desc, long progressValue)
    {
        SnapshotMetadataChange.Builder builder = new SnapshotMetadataChange.Builder();
        builder.setDescription(desc);
        builder.setProgressValue(progressValue);
        final SnapshotMetadataChange metadataChange = builder.build();
        // Captured now, so a later change to cachedData does not alter what this call writes.
        final byte[] data = cachedData;

        // Passing true creates the snapshot if the name is new, and conflicting versions are
        // resolved automatically in favour of the most recently modified one.
        final Task<SnapshotsClient.DataOrConflict<Snapshot>> openingTask = Games.getSnapshotsClient(getActivityHost(), getSignedInAccount())
                .open(fileName, true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED);

        openingTask.addOnFailureListener(new OnFailureListener()
        {
            @Override
            public void onFailure(Exception exception)
            {
                Logger.e("BackupDataGoogleImpl", "Error while opening Snapshot." + exception.toString());
            }
        });

        // If opening failed, getResult throws inside then, which fails writingTask, so loadState's
        // success listener never runs.
        final Task<byte[]> writingTask = openingTask.continueWith(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, byte[]>()
        {
            @Override
            public byte[] then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task)
            {
                Snapshot snapshot = task.getResult().getData();
                snapshot.getSnapshotContents().writeBytes(data);

                // commitAndClose is started but not chained, so writingTask succeeds once the
                // bytes are in the contents, possibly before the commit has finished.
                Games.getSnapshotsClient(getActivityHost(), getSignedInAccount()).commitAndClose(snapshot, metadataChange).addOnSuccessListener(new OnSuccessListener<SnapshotMetadata>()
                {
                    @Override
                    public void onSuccess(SnapshotMetadata metadata)
                    {
                        // Nothing to do at now
                    }
                });
                // Returning the captured bytes is what the task resolves to; loadState's listener
                // only logs.
                return data;
            }
        });

        writingTask.addOnCompleteListener(new OnCompleteListener<byte[]>()
        {
            @Override
            public void onComplete(Task<byte[]> task)
            {
                // Nothing to do at now
            }
        });

        return writingTask;
    }

    /**
     * Opens the snapshot with the given name and reads its contents.
     *
     * @param fileName
     *        The file name to open.
     * @return A task that when completed returns the bytes of the saved game.
     */
    public final Task<byte[]> loadSnapshot(String fileName)
    {
        // Uses the fileName parameter, which shadows the field; with create set to true a new name
        // is created rather than failing.
        final Task<SnapshotsClient.DataOrConflict<Snapshot>> openingTask = Games.getSnapshotsClient(getActivityHost(), getSignedInAccount()).open(fileName, true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED);

        openingTask.addOnFailureListener(new OnFailureListener()
        {
            @Override
            public void onFailure(Exception exception)
            {
                Logger.e("BackupDataGoogleImpl", "Error while opening Snapshot." + exception.toString());
            }
        });

        final Task<byte[]> readingTask = openingTask.continueWith(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, byte[]>()
        {
            @Override
            public byte[] then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) throws IOException
            {
                Snapshot snapshot = task.getResult().getData();
                try
                {
                    // readFully returns the whole snapshot content as one array, which becomes the
                    // task's result.
                    return snapshot.getSnapshotContents().readFully();
                }
                catch (IOException exception)
                {
                    Logger.e("BackupDataGoogleImpl", "Error while reading Snapshot." + exception.toString());
                    // A read failure fails the task, so success listeners are not called.
                    throw exception;
                }
            }
        });

        readingTask.addOnCompleteListener(new OnCompleteListener<byte[]>()
        {
            @Override
            public void onComplete(Task<byte[]> task)
            {
                // Nothing to do at now
            }
        });

        return readingTask;
    }

    @Override
    public int startSession(String title, boolean allowAdd, boolean allowDelete, int maxSnapShots)
    {
        Logger.e("BackupDataGoogleImpl", "showUI " + title);

        // Returns 0 without an account; 1 only means the picker request was started, since later
        // failures are just logged.
        if (getSignedInAccount() == null)
        {
            Logger.e("BackupDataGoogleImpl", "Not logged");
            return 0;
        }

        final Task<Intent> intentTask = Games.getSnapshotsClient(getActivityHost(), getSignedInAccount()).getSelectSnapshotIntent(title, allowAdd, allowDelete, maxSnapShots);
        intentTask.addOnFailureListener(new OnFailureListener()
        {
            @Override
            public void onFailure(Exception e)
            {
                Logger.e("BackupDataGoogleImpl", "getSelectSnapshotIntent: " + e.toString());
            }
        });

        intentTask.addOnSuccessListener(new OnSuccessListener<Intent>()
        {
            @Override
            public void onSuccess(Intent intent)
            {
                Logger.v("BackupDataGoogleImpl", "getSelectSnapshotIntent: complete");
                // Request code 9009 must match the check in onActivityResult so the picker's
                // result is handled there.
                getActivityHost().startActivityForResult(intent, 9009);
            }
        });

        return 1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intentData)
    {
        // resultCode is not checked; the choice is made from the extras present in the returned
        // intent.
        if (requestCode == 9009)
        {
            // Some action on snapshots selected.
            if (intentData != null)
            {
                if (intentData.hasExtra("com.google.android.gms.games.SNAPSHOT_METADATA"))
                {
                    SnapshotMetadata metadata = intentData.getParcelableExtra("com.google.android.gms.games.SNAPSHOT_METADATA");

                    // The picked snapshot becomes the current save, as a new one does below,
                    // and its bytes are applied like a cloud load.
                    fileName = metadata.getUniqueName();
                    // Trace: picking a snapshot named X sets fileName to X, then its bytes land in
                    // cachedData, and later local reads look for a file named X.
                    loadSnapshot(fileName).addOnSuccessListener(new OnSuccessListener<byte[]>()
                    {
                        @Override
                        public void onSuccess(byte[] saved)
                        {
                            applyCloudData(saved);
                        }
                    });
                }
                else if (intentData.hasExtra("com.google.android.gms.games.SNAPSHOT_NEW"))
                {
                    // A new snapshot gets a unique name
                    fileName = "SAVE-" + new BigInteger(281, new Random()).toString(13) + ".SAV";
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle)
    {
    }

    @Override
    public void onActivityStarted(Activity activity)
    {
        // Reached for each started activity the callbacks are registered on, which re-enables
        // cloud writes in loadState.
        signedIn = true;
    }

    @Override
    public void onActivityResumed(Activity activity)
    {
    }

    @Override
    public void onActivityPaused(Activity activity)
    {
        // Asks the backup service to schedule a backup each time an activity pauses, even if
        // nothing new was written.
        backupManager.dataChanged();
    }

    @Override
    public void onActivityStopped(Activity activity)
    {
        signedIn = false;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle)
    {
    }

    @Override
    public void onActivityDestroyed(Activity activity)
    {
    }
}
