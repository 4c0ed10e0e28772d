/*
 * Tests sign-in and cloud saves through the app's Google services layer. They are driven from the
 * SocialAPI calls the engine makes and from activity.backupData. Screens started for a result are
 * answered by hand: answer() runs the main looper so the request starts, feeds the chosen result
 * back to the activity, then runs the looper again so callbacks land. Saves are checked in two
 * places: the local GAME.SAV in the files directory, and the snapshot of that name read back
 * through the Games snapshots client. Every test ends with nativeLogout(1), so that no signed-in
 * account carries into the next test.
 */
package com.dorrovo.brotherhood;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static com.dorrovo.v3x.SocialAPI.nativeGetAccessToken;
import static com.dorrovo.v3x.SocialAPI.nativeGetSignInStatus;
import static com.dorrovo.v3x.SocialAPI.nativeLogout;
import static com.dorrovo.v3x.SocialAPI.nativeSignIn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.ParcelFileDescriptor;

import app.backup.google.BackupDataGoogle;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.BackupDataOutputFactory;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class GameServicesTest {

    @Before
    public void reset() {
        Game.reset();
    }

    @After
    public void signOut() {
        // Signs out after every test. The idle then runs whatever the sign-out posted to the main
        // looper, before the next test's reset.
        nativeLogout(1);
        Game.idle();
    }

    /**
     * Expects a screen for result to have been requested just before. If none was,
     * getNextStartedActivityForResult gives null and the next line throws. It returns the screen
     * so tests can check its action and request code.
     */
    private static IntentForResult answer(Activity activity, int resultCode, Intent data) {
        Game.idle();
        IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(screen.intent, resultCode, data);
        Game.idle();
        return screen;
    }

    /**
     * Signs in with 1 as the second argument, which starts a sign-in screen; the silent tests pass
     * 0 and no screen starts. The screen is answered OK with an idToken extra.
     */
    private static void signIn(Activity activity, String token) {
        nativeSignIn(1, 1, "");
        answer(activity, RESULT_OK, new Intent().putExtra("idToken", token));
    }

    private static SnapshotsClient snapshots(Activity activity) {
        return Games.getSnapshotsClient(activity, GoogleSignIn.getLastSignedInAccount(activity));
    }

    /**
     * Opens the named snapshot, creating it if missing, and runs the looper until the success
     * listener fires. opened is an array so that the lambda can assign to it. getData is read as
     * if the open gave data rather than a conflict.
     */
    private static Snapshot snapshot(Activity activity, String name) {
        SnapshotsClient.DataOrConflict<Snapshot>[] opened = new SnapshotsClient.DataOrConflict[1];
        snapshots(activity).open(name, true, 3).addOnSuccessListener(data -> opened[0] = data);
        Game.idle();
        return opened[0].getData();
    }

    private static byte[] cloud(Activity activity, String name) throws Exception {
        return snapshot(activity, name).getSnapshotContents().readFully();
    }

    /**
     * Reads the local save straight from disk instead of through backupData, so the bytes checked
     * are the ones that were written.
     */
    private static byte[] file(Activity activity) throws Exception {
        return Files.readAllBytes(new File(activity.getFilesDir(), "GAME.SAV").toPath());
    }

    @Test
    public void signInScreenSignsInWithItsToken() {
        BrotherhoodActivity activity = Game.launch();
        nativeSignIn(1, 1, "");
        assertEquals(0, nativeGetSignInStatus(1));
        assertEquals("", nativeGetAccessToken(1));
        IntentForResult screen = answer(activity, RESULT_OK, new Intent().putExtra("idToken", "tok"));
        assertEquals("com.google.android.gms.auth.api.signin.SIGN_IN", screen.intent.getAction());
        assertEquals(10000, screen.requestCode);
        assertEquals(200, nativeGetSignInStatus(1));
        assertEquals("tok", nativeGetAccessToken(1));
    }

    @Test
    public void silentSignInAtALaterStartReusesTheAccount() {
        signIn(Game.launch(), "tok2");
        BrotherhoodActivity later = Game.launch();
        assertEquals(400, nativeGetSignInStatus(1));
        nativeSignIn(1, 0, "");
        assertEquals(0, nativeGetSignInStatus(1));
        Game.idle();
        assertEquals(200, nativeGetSignInStatus(1));
        assertEquals("tok2", nativeGetAccessToken(1));
        assertNull(shadowOf(later).getNextStartedActivityForResult());
    }

    @Test
    public void signOutEndsTheSessionAndTheSilentSignIn() {
        BrotherhoodActivity activity = Game.launch();
        signIn(activity, "tok3");
        nativeLogout(1);
        assertEquals(400, nativeGetSignInStatus(1));
        assertEquals("", nativeGetAccessToken(1));
        Game.idle();
        nativeSignIn(1, 0, "");
        Game.idle();
        assertEquals(400, nativeGetSignInStatus(1));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void aCancelledOrTokenlessSignInEndsSignedOut() {
        BrotherhoodActivity activity = Game.launch();
        nativeSignIn(1, 1, "");
        answer(activity, RESULT_CANCELED, null);
        assertEquals(400, nativeGetSignInStatus(1));
        nativeSignIn(1, 1, "");
        answer(activity, RESULT_OK, new Intent());
        assertEquals(400, nativeGetSignInStatus(1));
        assertEquals("", nativeGetAccessToken(1));
        assertNull(GoogleSignIn.getLastSignedInAccount(activity));
    }

    @Test
    public void saveWritesTheFileAsksForABackupAndCommitsTheSnapshot() throws Exception {
        BrotherhoodActivity activity = Game.started();
        signIn(activity, "tok");
        activity.backupData.loadState(new byte[] {1, 2, 3});
        assertArrayEquals(new byte[] {1, 2, 3}, file(activity));
        assertTrue(shadowOf(activity.backupData.backupManager).isDataChanged());
        Game.idle();
        assertArrayEquals(new byte[] {1, 2, 3}, cloud(activity, "GAME.SAV"));
    }

    @Test
    public void readingTheSaveGivesTheLocalFile() throws Exception {
        BrotherhoodActivity activity = Game.started();
        activity.backupData.loadState(new byte[] {4, 5});
        assertArrayEquals(new byte[] {4, 5}, activity.backupData.saveState());
    }

    /** A signed-in game, not yet started, whose save is only in the cloud. */
    private static BrotherhoodActivity cloudOnly(byte[] save) throws Exception {
        // Grants storage as Game.started does, but leaves startGame to the caller.
        Game.grantStorage();
        BrotherhoodActivity activity = Game.launch();
        signIn(activity, "tok");
        activity.backupData.loadState(save);
        // idle lets the snapshot commit finish before the local file is deleted, so the bytes
        // remain only in the cloud.
        Game.idle();
        activity.deleteFile("GAME.SAV");
        return activity;
    }

    @Test
    public void startRestoresTheCloudSaveWhenThereIsNoLocalOne() throws Exception {
        BrotherhoodActivity activity = cloudOnly(new byte[] {6, 7, 8});
        assertFalse(activity.backupData.sessionOpen);
        activity.startGame();
        Game.idle();
        assertTrue(activity.backupData.sessionOpen);
        assertArrayEquals(new byte[] {6, 7, 8}, activity.backupData.saveState());
    }

    @Test
    public void aSaveMadeWhileTheCloudCopyLoadsIsTheOneCommitted() throws Exception {
        // The save of {2, 2} comes right after startGame, before the looper lets the cloud copy
        // {1, 1} load. After idle, both the cloud and saveState hold {2, 2}, so the loaded copy
        // does not replace the newer save.
        BrotherhoodActivity activity = cloudOnly(new byte[] {1, 1});
        activity.startGame();
        activity.backupData.loadState(new byte[] {2, 2});
        Game.idle();
        assertArrayEquals(new byte[] {2, 2}, cloud(activity, "GAME.SAV"));
        assertArrayEquals(new byte[] {2, 2}, activity.backupData.saveState());
    }

    /**
     * Signs in, writes bytes into the snapshot named name and commits it. It then calls
     * startSession("t", true, true, 5), which must return 1 and start a screen. answer completes
     * that screen with metadata naming the snapshot.
     */
    private static IntentForResult pick(BrotherhoodActivity activity, String name, byte[] bytes) {
        signIn(activity, "tok");
        Snapshot snapshot = snapshot(activity, name);
        snapshot.getSnapshotContents().writeBytes(bytes);
        snapshots(activity).commitAndClose(snapshot, new SnapshotMetadataChange.Builder().build());
        assertEquals(1, activity.backupData.startSession("t", true, true, 5));
        return answer(activity, RESULT_OK, new Intent().putExtra("com.google.android.gms.games.SNAPSHOT_METADATA",
                new SnapshotMetadata(name, "", 0)));
    }

    @Test
    public void pickingASavedGameLoadsIt() {
        BrotherhoodActivity activity = Game.started();
        IntentForResult picker = pick(activity, "SLOT2", new byte[] {9, 9});
        assertEquals("com.google.android.gms.games.SELECT_SNAPSHOT", picker.intent.getAction());
        assertEquals(9009, picker.requestCode);
        assertTrue(activity.backupData.sessionOpen);
        assertArrayEquals(new byte[] {9, 9}, activity.backupData.saveState());
    }

    @Test
    public void thePickedSaveIsTheOneReadAndWrittenAndANewOneGetsItsOwnName() throws Exception {
        BrotherhoodActivity activity = Game.started();
        // This local save of {1} is made before the pick. After the pick, it must stay in GAME.SAV
        // while saves go to SLOT3.
        activity.backupData.loadState(new byte[] {1});
        pick(activity, "SLOT3", new byte[] {3, 3});
        assertArrayEquals(new byte[] {3, 3}, activity.backupData.saveState());
        // Each idle runs the looper work posted by the step before it, so the save and the
        // following cloud read see finished results.
        Game.idle();
        activity.backupData.loadState(new byte[] {3, 4});
        Game.idle();
        assertArrayEquals(new byte[] {3, 4}, cloud(activity, "SLOT3"));
        assertArrayEquals(new byte[] {1}, file(activity));

        // Answering the picker with SNAPSHOT_NEW instead sets fileName to a fresh name starting
        // with SAVE-. The next save lands in a snapshot of that name.
        activity.backupData.startSession("t", true, true, 5);
        answer(activity, RESULT_OK, new Intent().putExtra("com.google.android.gms.games.SNAPSHOT_NEW", true));
        String name = activity.backupData.fileName;
        assertTrue(name, name.startsWith("SAVE-"));
        activity.backupData.loadState(new byte[] {5});
        Game.idle();
        assertArrayEquals(new byte[] {5}, cloud(activity, name));
    }

    /**
     * FileBackupHelper's copying is native and does not run under Robolectric; what shows is that
     * the manifest's agent backs up under the lock that the game saves under.
     */
    @Test
    public void backupAgentAndSaveWaitForTheSameLock() throws Exception {
        BrotherhoodActivity activity = Game.launch();
        // The manifest must name AppBackupAgentHelper as the backup agent, so the agent built
        // below is the one Android would run.
        assertEquals(AppBackupAgentHelper.class.getName(),
                RuntimeEnvironment.getApplication().getApplicationInfo().backupAgentName);
        AppBackupAgentHelper agent = Robolectric.buildBackupAgent(AppBackupAgentHelper.class).create().get();
        // onBackup needs a read-write descriptor for the new state, so an empty file in the
        // agent's cache directory is opened for it.
        File state = new File(agent.getCacheDir(), "state");
        state.createNewFile();
        ParcelFileDescriptor newState = ParcelFileDescriptor.open(state, ParcelFileDescriptor.MODE_READ_WRITE);
        FutureTask<?> backup;
        FutureTask<?> save;
        // While the test holds BackupDataGoogle.LOCK, the agent's backup and a save are each
        // started on a thread of their own. waitsForLock fails the test unless each thread blocks.
        synchronized (BackupDataGoogle.LOCK) {
            backup = waitsForLock(() -> {
                agent.onBackup(null, BackupDataOutputFactory.newInstance(), newState);
                return null;
            });
            save = waitsForLock(() -> {
                activity.backupData.loadState(new byte[] {7});
                return null;
            });
        }
        // Leaving the synchronized block lets both threads run. get waits for each one and
        // rethrows any exception it raised. The file must then hold the save's {7}.
        backup.get();
        save.get();
        assertArrayEquals(new byte[] {7}, file(activity));
    }

    /** Runs work on a thread of its own, which must wait for the lock that the test holds. */
    private static FutureTask<?> waitsForLock(Callable<?> work) throws InterruptedException {
        // Polls every 10 ms, for at most 500 rounds (about 5 s), until the thread blocks or ends.
        // If it ended or never blocked, the assertion fails. The task goes back unfinished so the
        // caller can wait on it after releasing the lock.
        FutureTask<?> task = new FutureTask<>(work);
        Thread thread = new Thread(task);
        thread.start();
        for (int i = 0; i < 500 && thread.getState() != Thread.State.BLOCKED && thread.isAlive(); i++) {
            Thread.sleep(10);
        }
        assertEquals(Thread.State.BLOCKED, thread.getState());
        return task;
    }
}
