/*
 * Connects the game layer to Google Play Games leaderboards, achievements and dashboard screens.
 * onCreate stores the activity and creates the result tables. connect then builds the GameHelper
 * on the UI thread, and the leaderboard, achievement and dashboard calls check that helper and its
 * sign-in before acting. Score queries run asynchronously: retrievesScores returns a query id, and
 * background callbacks fill mPendingResults or mFailedResults under that id. The caller polls
 * getResultScoresResults and then getResultScoresRow with the same id. Pause and stop empty both
 * tables, and onActivityResult records the dashboard's outcome for getDashboardStatus.
 */
package com.dorrovo.v3x.game.google;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.dorrovo.v3x.AppActivity;
import com.dorrovo.v3x.Logger;
import com.dorrovo.v3x.URLRequest;
import com.dorrovo.v3x.game.GameAPI;

import java.io.IOException;
import java.util.Hashtable;

public class GooglePlayGamesImpl extends GameAPI implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	// Flag to prevent multiple dialog
	boolean mAskServiceUpgrade;
	/**
	 * Set to -1 when the dashboard cannot be shown and to 1 while it is launching, then replaced
	 * by the result code the dashboard activity returns.
	 */
	private int mDashboardStatus;
	// static int refcount and queryID
	static int queryID;
	/**
	 * Incremented once per instance on its first onCreate and shown in that log line.
	 */
	static int refCount;
	boolean m_Debug = false;
	Context mContext;
	/**
	 * Holds the query ids whose load threw while being started; the value is always an empty
	 * string, so only the presence of the key matters.
	 */
	Hashtable<Integer, String> mFailedResults;
	/**
	 * Maps a query id to the loaded result that the result callbacks store; both tables exist only
	 * after onCreate.
	 */
	Hashtable<Integer, Leaderboards.LoadScoresResult> mPendingResults;
	// Request codes we use when invoking an external activity
	final int RC_DASHBOARD = 1932;
	/**
	 * Stays null until the runnable that connect posts has run on the UI thread.
	 */
	public GameHelper mHelper;
	// Receives sign-in events from the game helper
	GameHelper.GameHelperListener mListener = new GameHelper.GameHelperListener() {

		@Override
		public void onSignInSucceeded() {
			// handle sign-in succeess
			if (mHelper.isSignedIn()) {
				// Any failure while reading the player id or setting the backup flag is printed
				// and swallowed, so the sign-in still gets logged.
				try {
					mPlayerID = Games.Players.getCurrentPlayerId(GetClient());
					if (AppActivity.mSingleton.mBackupAPI != null)
						AppActivity.mSingleton.mBackupAPI.mDidReceivedFromCloud = true;
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			Logger.v("GooglePlayGames", "GameHelperListener: sign in completed");
		}

		@Override
		public void onSignInFailed() {
			Logger.v("GooglePlayGames", "GameHelperListener: sign in failed");
		}
	};
	ImageManager mImageManager = null;

	public GooglePlayGamesImpl() {
	}

	/**
	 * A null image URI is stored as an empty string, so a cached entry never holds null; the entry
	 * is keyed by the score holder's player id.
	 */
	private void cachePlayer(LeaderboardScore value){
		Player entry = new Player();
		entry.holderDisplayName = value.getScoreHolderDisplayName();
		if (value.getScoreHolderHiResImageUri() != null)
			entry.holderHiResImageUri = value.getScoreHolderHiResImageUri().toString();
		else entry.holderHiResImageUri = "";
		if (value.getScoreHolderIconImageUri() != null)
			entry.holderIconImageUri = value.getScoreHolderIconImageUri().toString();
		else entry.holderIconImageUri = "";
		addPlayer(value.getScoreHolder().getPlayerId(), entry);
	}

	Activity GetAppActivity() {
		return (Activity) mContext;
	}

	GoogleApiClient GetClient() {
		return mHelper.getApiClient();
	}

	private int checkAvailability() {
		// Returns -2 for a missing service or one that needs an update, -1 for a disabled or
		// invalid one, and 9 for anything else, success included, so 0 is never returned.
		int result = -2;
		switch (GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext)) {
			case ConnectionResult.SERVICE_MISSING:
				break;
			case ConnectionResult.SERVICE_DISABLED:
			case ConnectionResult.SERVICE_INVALID:
				Logger.e("GooglePlayGames", "isGooglePlayServicesAvailable failed");
				result = -1;
				break;
			case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
				// mAskServiceUpgrade limits the upgrade dialog to once per instance, and the
				// Honeycomb check is there because the themed AlertDialog.Builder constructor
				// needs that API level.
				if (!mAskServiceUpgrade)
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
						mAskServiceUpgrade = true;
						// found a situation where the game helper does not ask to upgrade when the service is not available
						Logger.w("GooglePlayGames", "isGooglePlayServicesAvailable failed");
						AppActivity.mSingleton.showProgressHUD(0);

						AlertDialog.Builder errorDialogBuilder = new AlertDialog.Builder(mContext, com.dorrovo.googleplay.R.style.AppCompatAlertDialogStyle);

						errorDialogBuilder
								.setMessage(mContext.getString(com.dorrovo.googleplay.R.string.gamehelper_outdated_gms_body))
								.setTitle(mContext.getString(com.dorrovo.googleplay.R.string.gamehelper_outdated_gms_title));

						errorDialogBuilder.setPositiveButton(mContext.getString(com.dorrovo.googleplay.R.string.gamehelper_outdated_update), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Open Google Play Store to the Google Play
								// services page
								mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.gms")));
								dialog.dismiss();
							}
						});
						errorDialogBuilder.show();
					}
				break;
			default:
				result = 9;
				break;
		}
		return result;
	}

	@Override
	public int onCreate(Context in_Context) {
		// A second call on the same instance only logs and returns -1. Because checkAvailability
		// never returns 0, the first call always starts the advertising-id query, creates the
		// image manager and both tables, and returns 0.
		int result = -1;

		// do not create more than one instance of GooglePlay
		if (mContext != null) {
			Logger.v("GooglePlayGames", "Already created");
		} else {
			Logger.v("GooglePlayGames", "onCreate (" + refCount + ")");
			refCount++;
			mContext = in_Context;

			// check availability only with the first instance
			if (checkAvailability() != 0) {
				queryAdvertisingId();

				mImageManager = ImageManager.create(in_Context);
				mPendingResults = new Hashtable<Integer, Leaderboards.LoadScoresResult>();
				mFailedResults = new Hashtable<Integer, String>();
				result = 0;
			}
		}

		return result;
	}

	@Override
	public void onStart() {
		Logger.v("GooglePlayGames", "onStart");
		if (mHelper != null) mHelper.onStart(GetAppActivity());
	}

	@Override
	public void onStop() {
		Logger.v("GooglePlayGames", "onStop");

		// This forgets every outstanding query, so polling one of those ids afterwards reads -1
		// unless its callback stores a result later.
		mPendingResults.clear();
		mFailedResults.clear();
		if (mHelper != null) mHelper.onStop();
	}

	@Override
	public void onActivityResult(int request, int response, Intent data) {
		Logger.v("GooglePlayGames", "onActivityResult");
		if (mHelper != null) {
			// route the result to the helper
			mHelper.onActivityResult(request, response, data);
			// Only the dashboard's request code updates the status; other results go to the helper
			// alone.
			if (request == RC_DASHBOARD)
				mDashboardStatus = response;
		}
	}

	@Override
	public void onPause() {
		if (mHelper != null) {
			mPendingResults.clear();
			mFailedResults.clear();
		}
	}

	@Override
	public void onResume() {
	}

	@Override
	public int getResultScoresResults(int queryID) {
		// A failed query gives 0, a stored result gives its score count (or 0 if its status is not
		// OK), and an id with nothing stored yet gives -1, which tells the caller to poll again.
		int result = 0;
		if (mFailedResults.containsKey(queryID))
			return 0;
		else if (mPendingResults.containsKey(queryID)) {
			Leaderboards.LoadScoresResult res = mPendingResults.get(queryID);
			if (res.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK && res.getScores() != null)
				result += res.getScores().getCount();
		} else result = -1;

		return result;
	}

	@Override
	public String getResultScoresRow(int queryID, int row) {
		// This empty five-field row is returned when the id is unknown, the status is not OK, or
		// anything throws, for example a row index past the loaded scores.
		String result = ";;;;;";

		boolean containsKey = mPendingResults.containsKey(queryID);
		try {

			if (containsKey) {
				Leaderboards.LoadScoresResult res = mPendingResults.get(queryID);
				if (res.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
					LeaderboardScore v = res.getScores().get(row);
					long timestamp = v.getTimestampMillis();
					// Java timestamps are in milli-seconds
					timestamp = timestamp / 1000;
					// Fields are rank;raw score;tag (or 0);player id;seconds. For example, rank 3,
					// score 1200, no tag, player p and 1500000 ms give "3;1200;0;p;1500".
					result = v.getRank() + ";" + v.getRawScore() + ";"
							+ (v.getScoreTag() != null ? v.getScoreTag() : "0") + ";" + v.getScoreHolder().getPlayerId() + ";" + timestamp;

					// Reading a row also caches the score holder's name and images.
					cachePlayer(v);
				}
			} // containsKey
		} catch (Throwable e) {
		}
		return result;
	}

	@Override
	public int retrievesScores(final String leaderboardId, final int socialCollection, final int span, final int maxResults, final int options) {
		int result = 0;

		// Returns -1 without a helper, 0 when not signed in, and otherwise the new query id.
		if (mHelper == null)
			return -1;

		if (mHelper.isSignedIn()) {
			// The callbacks below store under the id taken here, so a newer query started
			// meanwhile keeps its own slot.
			queryID++;
			final int currentQuery = queryID;

			Runnable r = new Runnable() {
				public void run() {
					// Any nonzero socialCollection is passed on as 1.
					int boolCollection = 1;

					if ((options & 1) != 0) {
					}
					try {
						int mr = maxResults;
						// Keeps the request between 1 and 25 scores: 100 becomes 25 and 0 becomes
						// 1.
						if (mr > 25) mr = 25;
						else if (mr < 1) mr = 1;

						// Bit 2 of options asks for scores centred on the player; without it the
						// top scores are loaded.
						if ((options & 2) != 0) { // ByPlayer
							Games.Leaderboards
									.loadPlayerCenteredScores(GetClient(), leaderboardId, span, socialCollection == 0 ? 0 : boolCollection, mr)
									.setResultCallback(
											new ResultCallback<Leaderboards.LoadScoresResult>() {

												@Override
												public void onResult(Leaderboards.LoadScoresResult result) {
													mPendingResults.put(currentQuery, result);
												}
											});
						}
						// ByIndex
						else {
							Games.Leaderboards
									.loadTopScores(GetClient(), leaderboardId, span, socialCollection == 0 ? 0 : boolCollection, mr)
									.setResultCallback(
											new ResultCallback<Leaderboards.LoadScoresResult>() {

												@Override
												public void onResult(Leaderboards.LoadScoresResult result) {
													mPendingResults.put(currentQuery, result);
												}
											});
						}
					} catch (Exception e) {
						// Only exceptions thrown while starting the load end up here. A result
						// with a failed status still goes through the callback into
						// mPendingResults, where it counts as 0 scores.
						mFailedResults.put(currentQuery, "");
					}
				}
			};
			Thread _t = new Thread(r);
			_t.start();
			// The id is returned at once, before the load thread has stored anything.
			result = currentQuery;
		}
		return result;
	}

	@Override
	public int reportScore(final String leaderboardId, final long score, final long context) {
		if (mHelper == null || !mHelper.isSignedIn())
			return 0;

		Runnable r = new Runnable() {
			public void run() {
				try {
					Games.Leaderboards.submitScore(GetClient(), leaderboardId, score, Long.toString(context));
				} catch (Exception e) {
				}
			}
		};
		Thread _t = new Thread(r);
		_t.start();

		// Returns the current query counter rather than a new id, and the outcome of the submit is
		// never reported.
		return queryID;
	}

	@Override
	public int challengeScore(String leaderboardId, long score, long context) {
		if (mHelper == null || !mHelper.isSignedIn())
			return 0;

		try {
			// Unlike reportScore, this submits on the calling thread; it returns 0 whether or not
			// the submit throws.
			Games.Leaderboards.submitScore(GetClient(), leaderboardId, score, Long.toString(context));
		} catch (Exception e) {
		}

		return 0;
	}

	@Override
	public int reportAchievement(String achievementID, boolean showBanner) {
		if (mHelper == null || !mHelper.isSignedIn())
			return -1;

		try {
			// showBanner picks unlock; otherwise unlockImmediate is used.
			if (showBanner) Games.Achievements.unlock(GetClient(), achievementID);
			else Games.Achievements.unlockImmediate(GetClient(), achievementID);
		} catch (Exception e) {
			return -1;
		}
		return 0;
	}

	@Override
	public int onDestroy() {
		return 0;
	}

	@Override
	public int update() {
		return 0;
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// The player id becomes empty when the helper reports no sign-in.
		mPlayerID = mHelper.isSignedIn() ? Games.Players.getCurrentPlayerId(GetClient()) : "";
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	@Override
	public int isSignedIn() {
		return ((mHelper != null && mHelper.isSignedIn()) ? 1 : 0);
	}

	@Override
	public int connect() {
		if (mHelper == null) {
			// The first call only posts the helper's construction, so sign-in begins later, when
			// the UI thread runs it.
			GetAppActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The helper is built on the UI thread, so mHelper stays null right after
					// connect returns; a second call in that window posts a run that finds it built.
					if (mHelper != null) return;
					mHelper = new GameHelper(GetAppActivity(), 9);

					// enable debug logs?
					mHelper.enableDebugLog(m_Debug || Logger.getLoglevel() == 3);
					// set up a listener that receives events from GameHelper
					mHelper.setup(mListener);
					mHelper.onStart(GetAppActivity());
				}
			});
		} else if (!mHelper.isConnecting() && !mHelper.isSignedIn()) {
			// Later calls reconnect only when the helper is neither signing in nor signed in;
			// connect returns 0 in every case.
			mHelper.connect();
		}

		return 0;
	}

	@Override
	public int getDashboardStatus() {
		return mDashboardStatus;
	}

	@Override
	public int showDashboard(final int scope) {
		int result = -1;
		// Without a sign-in, no screen opens and -1 is returned. A missing helper is created
		// through connect; an existing one is signed out and a user sign-in is restarted.
		if (mHelper == null || !mHelper.isSignedIn()) {
			if (mHelper == null) connect();
			else { // If it's not signed in, then maybe the user chose
				// beginUserInitiatedSignIn ... reset GameHelper
				mHelper.signOut();
				mHelper.beginUserInitiatedSignIn();
			}
			mDashboardStatus = -1;
		} else {
			mDashboardStatus = 1;
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						Intent i;
						// Scope 0 opens all leaderboards, 1 opens achievements and 2 opens the
						// invitation inbox; any other value falls back to leaderboards.
						switch (scope) {
							case 0:
								i = Games.Leaderboards.getAllLeaderboardsIntent(GetClient());
								break;
							case 1:
								i = Games.Achievements.getAchievementsIntent(GetClient());
								break;
							case 2:
								i = Games.Invitations.getInvitationInboxIntent(GetClient());
								break;
							default:
								i = Games.Leaderboards.getAllLeaderboardsIntent(GetClient());
								break;
						}
						GetAppActivity().startActivityForResult(i, RC_DASHBOARD);
					} catch (Throwable t) {
						// If building or launching the intent fails, sign-in is restarted and the
						// status goes back to -1, although showDashboard has already returned 0.
						mHelper.signOut();
						mHelper.beginUserInitiatedSignIn();
						mDashboardStatus = -1;
					}
				}
			});
			result = 0;
		}

		return result;
	}

	private void getIdThread() {
		try {
			// Each of the four checked failures is only printed.
			AdvertisingIdClient.getAdvertisingIdInfo(mContext);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (GooglePlayServicesRepairableException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (GooglePlayServicesNotAvailableException e) {
			e.printStackTrace();
		}
	}

	private void queryAdvertisingId() {
		// The advertising-id lookup runs on its own thread. The outer catch prints any other
		// throwable, so nothing escapes the thread.
		Thread _t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					getIdThread();
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		});
		_t.start();
	}

	@Override
	public void downloadContentFile(URLRequest.URLDownload download, int bufferSize, final Uri uri) {
		Logger.v("GooglePlayGames", "downloadContentFile " + uri);
		// Without an image manager, the download is marked 500 at once. Otherwise loading is
		// posted to the UI thread and responseCode is not set here.
		if (mImageManager == null) {
			download.responseCode = 500; // image manager not available
		} else {
			GetAppActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Logger.v("GooglePlayGames", "loadImage " + uri);
					// The activity must implement ImageManager.OnImageLoadedListener, because it
					// receives the loaded image; any other context throws ClassCastException on
					// the UI thread.
					mImageManager.loadImage((ImageManager.OnImageLoadedListener) mContext, uri);
				}
			});
		}
	}


}
