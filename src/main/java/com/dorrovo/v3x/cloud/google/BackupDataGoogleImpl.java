/*
 * Keeps one game save both in the app-private file GAME.SAV and in a Google Play Games snapshot of
 * the same name. write() stores mContent locally, tells Android backup, then calls writeSnapshot,
 * whose background task opens the snapshot and hands the result to commitSnapshot. That task
 * resolves conflicts and uploads the bytes re-read from the file. read() loads the local file, and
 * when it is missing calls loadFromSnapshot, which downloads the snapshot into the local file for
 * a later read. sDataLock serialises file access, and getApiClient gates every cloud step.
 */
package com.dorrovo.v3x.cloud.google;

import android.app.backup.BackupManager;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;
import com.dorrovo.v3x.CloudBackupAPI;
import com.dorrovo.v3x.Logger;
import com.dorrovo.v3x.game.google.GooglePlayGamesImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class BackupDataGoogleImpl extends CloudBackupAPI {
	
	/**
	 * Set only when Play services report success at construction; while it is null, getApiClient
	 * returns null, so every cloud step is skipped.
	 */
	public GooglePlayGamesImpl mPlay;
	
	/**
	 * mActive gates getApiClient and follows onStart/onStop. useSingleSave makes readLocally and
	 * saveLocally use the private GAME.SAV instead of a file named by currentSaveName in external
	 * storage.
	 */
	boolean mActive, useSingleSave = true;
	private Context mContext;
	BackupManager mBackupManager;

	public BackupDataGoogleImpl(Context in_Context, GooglePlayGamesImpl in_PlayGame) {
		super();
		mContext = in_Context;
		mTitle = "";

		mBackupManager = new BackupManager(in_Context);

		int err = GooglePlayServicesUtil.isGooglePlayServicesAvailable(in_Context);
		if (err == ConnectionResult.SUCCESS) {
			this.mPlay = in_PlayGame;
			mActive = true;
		}
	}

	Context getBaseContext() {
		return mContext;
	}

	/**
	 * Returns the client only when the helper is signed in, not mid-connection and connected;
	 * callers treat null as offline and skip or abort their step.
	 */
	GoogleApiClient getApiClient() {
		if (mActive && mPlay != null) {
			if (mPlay.mHelper != null) {
				if (mPlay.mHelper.isSignedIn() && !mPlay.mHelper.isConnecting() && mPlay.mHelper.getApiClient() != null && mPlay.mHelper.getApiClient().isConnected()) {
					return mPlay.mHelper.getApiClient();
				}
			}
		}
		return null;
	}

	@Override
	public void onStart() {
		mActive = true;
	}

	@Override
	public void onStop() {
		mActive = false;
	}

	@Override
	public void onResume() {
	}

	/**
	 * Compared with the already incremented count in processSnapshotOpenResult; with 4, a conflict
	 * that keeps coming back gets four resolveConflict calls before the toast.
	 */
	static int MAX_SNAPSHOT_RESOLVE_RETRIES = 4;

	@Override
	public void write() throws IOException {
		// An empty or null buffer skips both the local write and the upload, so existing data is
		// not overwritten with nothing.
		if (mContent != null && mContent.length > 0) {
			synchronized (sDataLock) {
				FileOutputStream fos = mContext.openFileOutput("GAME.SAV", Context.MODE_PRIVATE);
				if (fos != null) {
					try {
						fos.write(mContent);
					} finally {
						fos.close();
					}

					// Backup is flagged only after the file write succeeded and the stream closed;
					// an exception from write or close skips it and the upload.
					mBackupManager.dataChanged();
				}
				// Runs inside the lock but only starts an AsyncTask, so the upload itself is not
				// under the lock. The long literal makes the conversion long arithmetic, e.g. 90 s
				// becomes 90000 ms.
				writeSnapshot("GAME.SAV", mTitle, mPlayedTimeSecs * 1000l);
			}
		}
	}

	@Override
	public boolean read() {
		synchronized (sDataLock) {
			try {
				// openFileInput throws when GAME.SAV does not exist, which lands in the
				// IOException branch below.
				FileInputStream fos = mContext.openFileInput("GAME.SAV");
				if (fos != null) {
					try {
						FileChannel ch = fos.getChannel();
						int size = (int) ch.size();
						Logger.i("BackupDataGoogleImpl", "Found local save " + size + " bytes");

						// The buffer is sized from the file channel and replaces whatever mContent
						// held.
						mContent = new byte[size];
						fos.read(mContent);
					} finally {
						fos.close();
					}

					return true;
				} else {
					loadFromSnapshot("GAME.SAV");
				}
			} catch (IOException e) {
				Logger.i("BackupDataGoogleImpl", "No local save. Trying snapshot...");
				// The download is asynchronous, so this call still returns false; the snapshot
				// reaches GAME.SAV later and sets mDidReceivedFromCloud, and a later read picks it
				// up.
				loadFromSnapshot("GAME.SAV");
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Static, so every instance locks file reads and writes on the same monitor.
	 */
	public static final Object[] sDataLock = new Object[0];

	/**
	 * Turns an open result into the snapshot to use. Status 0 gives its snapshot, and 4002 returns
	 * its snapshot at once. For 4004 it takes whichever of the two snapshots was modified last,
	 * resolves with it and processes the new result. Any other status yields null.
	 */
	Snapshot processSnapshotOpenResult(Snapshots.OpenSnapshotResult result, int retryCount) {
		Snapshot mResolvedSnapshot = null;

		// Counts this attempt: the first call goes 0 to 1, and each recursion passes the count on,
		// so calls at 1, 2 and 3 recurse and the one at 4 stops.
		retryCount++;
		int status = result.getStatus().getStatusCode();

		Logger.i("BackupDataGoogleImpl", "processSnapshotOpenResult statusCode: " + status);

		if (status == 0) {
			mResolvedSnapshot = result.getSnapshot();
		} else if (status == 4002) {
			return result.getSnapshot();
		} else if (status == 4004) {
			Snapshot snapshot = result.getSnapshot();
			Snapshot conflictSnapshot = result.getConflictingSnapshot();

			// Resolve between conflicts by selecting the newest of the conflicting snapshots.
			mResolvedSnapshot = snapshot;

			if (snapshot.getMetadata().getLastModifiedTimestamp() < conflictSnapshot.getMetadata().getLastModifiedTimestamp()) {
				mResolvedSnapshot = conflictSnapshot;
			}

			// Without a client the newer snapshot is returned unresolved.
			if (getApiClient() != null) {
				Snapshots.OpenSnapshotResult resolveResult = Games.Snapshots.resolveConflict(getApiClient(), result.getConflictId(), mResolvedSnapshot).await();
				if (retryCount < MAX_SNAPSHOT_RESOLVE_RETRIES) {
					// Recursively attempt again
					return processSnapshotOpenResult(resolveResult, retryCount);
				} else {
					// Failed, log error and show Toast to the user
					String message = "Could not resolve snapshot conflicts";
					Logger.e("BackupDataGoogleImpl", message);
					// Toast needs a looper thread; this path is reached from doInBackground in
					// commitSnapshot and loadFromSnapshot, where it can throw, and that Throwable is
					// caught there.
					Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();
				}
			}
		}
		return mResolvedSnapshot;
	}

	/**
	 * Fills the opened snapshot with the bytes now in the local file, not mContent, sets
	 * description and played time, and commits. It returns null when offline or when reading or
	 * writing fails, including a null wip, which throws at writeBytes and is caught here.
	 */
	private PendingResult<Snapshots.CommitSnapshotResult> commitSnapshot(Snapshot wip, String currentSaveName, String metadataString, long inPlayedTimeMillis) {
		if (getApiClient() != null) {
			// Commit the operation
			try {
				byte[] content = readLocally(currentSaveName);	
				Logger.i("BackupDataGoogleImpl", "commitSnapshot content of " + currentSaveName +" " + content.length);
				wip.getSnapshotContents().writeBytes(content);
			}catch (Throwable t) {
				Logger.i("BackupDataGoogleImpl", "commitSnapshot: Load failed: " + t);
				return null;
			}

			Logger.i("BackupDataGoogleImpl", "commitSnapshot setDescription: " + metadataString);
			Logger.i("BackupDataGoogleImpl", "commitSnapshot setPlayedTimeMillis: " + inPlayedTimeMillis);

			SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
				.setDescription(metadataString)
				.setPlayedTimeMillis(inPlayedTimeMillis)
				.build();			

			return Games.Snapshots.commitAndClose(getApiClient(), wip, metadataChange);	
		}
		return null;
	}

	/**
	 * Reads under sDataLock into a new array, so a write in progress is not uploaded half-done and
	 * mContent is left alone.
	 */
	private byte[] readLocally(String currentSaveName) throws IOException {
		FileInputStream fos;
		byte[] content = null;

		// With the single-save setting, currentSaveName only names the snapshot and the local file
		// is always GAME.SAV.
		if (useSingleSave) {
			fos = mContext.openFileInput("GAME.SAV");
		} else {
			// Read the save from external storage
			String path = mContext.getExternalFilesDir(null).getAbsolutePath();
			File currentFile = new File(path, currentSaveName);
			fos = new FileInputStream(currentFile.getAbsolutePath());
		}

		if (fos != null) {
			synchronized (sDataLock) {
				try {
					FileChannel ch = fos.getChannel();
					int size = (int) ch.size();
					content = new byte[size];
					fos.read(content);
				} finally {
					fos.close();
				}
			}
		}
		return content;
	}
	
	/**
	 * Counterpart of readLocally, used by loadFromSnapshot to overwrite the local save with
	 * downloaded bytes.
	 */
	private void saveLocally(byte[] content, String currentSaveName) throws IOException {
		FileOutputStream fos;

		if (useSingleSave) {
			fos = mContext.openFileOutput("GAME.SAV", Context.MODE_PRIVATE);
		} else {
			String path = mContext.getExternalFilesDir(null).getAbsolutePath();

			File currentFile = new File(path, currentSaveName);
			fos = new FileOutputStream(currentFile.getAbsolutePath());
		}
		if (fos != null) {
			synchronized (sDataLock) {
				try {
					fos.write(content);
				} finally {
					fos.close();
				}
			}
		}
	}

	/**
	 * Second upload stage, started from writeSnapshot's onPostExecute. Conflict resolution and
	 * commit both block on await, so they run in doInBackground. Any throwable becomes a null
	 * result, which onPostExecute logs as a failed save.
	 */
	public void commitSnapshot(final Snapshots.OpenSnapshotResult result, final String currentSaveName, final String metadataString, final long playedTime) {
		AsyncTask<Void, Void, Snapshots.CommitSnapshotResult> task = new AsyncTask<Void, Void, Snapshots.CommitSnapshotResult>() {

			@Override
			protected Snapshots.CommitSnapshotResult doInBackground(Void... params) {
				final Snapshots.CommitSnapshotResult snapshotResult;
				PendingResult<Snapshots.CommitSnapshotResult> pendingResult;
				try {
					Snapshot toWrite = processSnapshotOpenResult(result, 0);

					pendingResult = commitSnapshot(toWrite, currentSaveName, metadataString, playedTime);
					snapshotResult = (pendingResult != null) ? pendingResult.await() : null;
				} catch (Throwable t) {
					return null;
				}
				return snapshotResult;

			}

			@Override
			protected void onPostExecute(Snapshots.CommitSnapshotResult result) {
				if (result != null && result.getStatus().isSuccess()) {
					Logger.i("BackupDataGoogleImpl", "writeSnapshot: save completed " + currentSaveName);
				} else {
					Logger.i("BackupDataGoogleImpl", "writeSnapshot: Save failed: " + currentSaveName);
				}
			}
		};
		task.execute();
	}

	/**
	 * First upload stage: opens the named snapshot, creating it if needed, off the main thread,
	 * and passes only a non-null result to commitSnapshot. A missing client throws inside the task
	 * and ends the chain without a log.
	 */
	public void writeSnapshot(final String currentSaveName, final String metadataString, final long playedTime) {
		try {
			AsyncTask<Void, Void, Snapshots.OpenSnapshotResult> task = new AsyncTask<Void, Void, Snapshots.OpenSnapshotResult>() {

				@Override
				protected Snapshots.OpenSnapshotResult doInBackground(Void... aParams) {
					Snapshots.OpenSnapshotResult result = null;

					try {
						if (getApiClient() == null) {
							throw new RuntimeException("Not available");
						}
						result = Games.Snapshots.open(getApiClient(), currentSaveName, true).await();

					} catch (Throwable t) {
						return null;
					}
					return result;
				}

				@Override
				protected void onPostExecute(Snapshots.OpenSnapshotResult result) {
					if (result != null) {
						commitSnapshot(result, currentSaveName, metadataString, playedTime);
					}
				}

			};

			task.execute();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Download path: checks the client before and again inside the task, opens and resolves the
	 * snapshot in the background, then writes its contents to the local save on completion.
	 */
	public void loadFromSnapshot(final String currentSaveName) {

		if (getApiClient() == null) {
			Logger.i("BackupDataGoogleImpl", "loadFromSnapshot: not connected");
		} else {
			Logger.i("BackupDataGoogleImpl", "loadFromSnapshot " + currentSaveName);

			try {
				AsyncTask<Void, Void, Snapshots.OpenSnapshotResult> task = new AsyncTask<Void, Void, Snapshots.OpenSnapshotResult>() {
					// Resolved in doInBackground, because conflict resolution blocks.
					Snapshot mSnapshot;

					@Override
					protected Snapshots.OpenSnapshotResult doInBackground(Void... aParams) {
						Snapshots.OpenSnapshotResult result = null;

						try {
							if (getApiClient() == null) {
								throw new RuntimeException("Not available");
							}

							result = Games.Snapshots.open(getApiClient(), currentSaveName, true).await();
							mSnapshot = processSnapshotOpenResult(result, 0);

						} catch (Throwable t) {
							Logger.i("BackupDataGoogleImpl", "loadFromSnapshot: Games.Snapshots.open failed : " + t);
							return null;
						}
						return result;
					}

					@Override
					protected void onPostExecute(Snapshots.OpenSnapshotResult result) {

						if (result == null) {
							Logger.i("BackupDataGoogleImpl", "loadFromSnapshot: no result");
						} else {
							try {
								Snapshot snapshot = null;

								if (result.getStatus().isSuccess()) {
									Logger.i("BackupDataGoogleImpl", "loadFromSnapshot succeeded");
									// Used for both outcomes because conflict status codes
									// arrive as non-success results and still carry a snapshot.
									snapshot = mSnapshot;
								} else {
									Logger.w("BackupDataGoogleImpl", "loadFromSnapshot failed");
									snapshot = mSnapshot;
								}
								if (snapshot != null) {
									try {
										Logger.i("BackupDataGoogleImpl", "loadFromSnapshot: unarchive " + currentSaveName + " " + snapshot.getMetadata().getDescription());

										byte[] content = snapshot.getSnapshotContents().readFully();
										Logger.i("BackupDataGoogleImpl", "loadFromSnapshot: size " + content.length);

										// Only contents longer than 8 bytes are saved; an empty or
										// 8-byte snapshot leaves GAME.SAV and
										// mDidReceivedFromCloud unchanged.
										if (content.length > 8) {
											saveLocally(content, currentSaveName);
											mDidReceivedFromCloud = true;
										}
									}catch (Throwable t) {
										Logger.i("BackupDataGoogleImpl", "loadFromSnapshot: Exception occurred " + t);
									}
								}
							} catch (Throwable t) {
								Logger.i("BackupDataGoogleImpl", "loadFromSnapshot: load failed : " + t);
							}
						}
					}
				};

				task.execute();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}
}
