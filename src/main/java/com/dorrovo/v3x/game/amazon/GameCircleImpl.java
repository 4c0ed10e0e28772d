/*
 * Bridges the Amazon GameCircle client to the GameAPI contract. connect and onResume initialize
 * the client with agsGameCallback, whose onServiceReady stores the client and requests the local
 * player; only that answer sets mConnected, and the dashboard, score and achievement calls return
 * -1 until it is set. Score queries are asynchronous: retrievesScores hands back a rising id, and
 * its callback later files the response under that id in mPendingResults or mFailedResults, which
 * getResultScoresResults and getResultScoresRow poll. onCreate must run first because it sets the
 * context and creates both tables, and onPause releases the client and resets that state.
 */
package com.dorrovo.v3x.game.amazon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.amazon.ags.api.AGResponseCallback;
import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesFeature;
import com.amazon.ags.api.AmazonGamesStatus;
import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.achievements.UpdateProgressResponse;
import com.amazon.ags.api.leaderboards.GetScoresResponse;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.leaderboards.Score;
import com.amazon.ags.api.leaderboards.SubmitScoreResponse;
import com.amazon.ags.api.overlay.PopUpLocation;
import com.amazon.ags.api.player.RequestPlayerResponse;
import com.amazon.ags.constants.LeaderboardFilter;
import com.dorrovo.v3x.game.GameAPI;

import java.util.EnumSet;
import java.util.Hashtable;

public class GameCircleImpl extends GameAPI {

    static final String TAG = "GameCircle";

    /**
     * Must be an Activity, because connect, onResume and showDashboard cast it to one.
     */
    Context mContext;
    AmazonGamesClient agsClient;
    AmazonGamesStatus mStatus;
    /**
     * Keyed by query ids from retrievesScores; an id found in mFailedResults takes precedence over
     * this table in both lookups.
     */
    Hashtable<Integer, GetScoresResponse> mPendingResults;
    Hashtable<Integer, String> mFailedResults;
    /**
     * Starts at 0 and is incremented before use, so the first query gets id 1, and failed and
     * successful queries each consume an id.
     */
    int queryID;
    boolean mConnected = false;

    EnumSet<AmazonGamesFeature> agsGameFeatures = EnumSet.of(AmazonGamesFeature.Achievements, AmazonGamesFeature.Leaderboards);

    /**
     * Players without an id are skipped. A missing alias becomes "Player", and the avatar URL
     * fills both image fields, or an empty string when absent.
     */
    private void cachePlayer(com.amazon.ags.api.player.Player value) {
        if(value.getPlayerId() != null) {
            Player entry = new Player();
            entry.holderDisplayName = (value.getAlias() != null) ? value.getAlias() : "Player";
            entry.holderHiResImageUri = (value.getAvatarUrl() != null) ? value.getAvatarUrl() : "";
            entry.holderIconImageUri = (value.getAvatarUrl() != null) ? value.getAvatarUrl() : "";
            
            addPlayer(value.getPlayerId(), entry);
        }
    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = 
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    AmazonGamesCallback agsGameCallback = new AmazonGamesCallback() {
        @Override
        public void onServiceReady(AmazonGamesClient newClient)
        {
            agsClient = newClient;
            agsClient.setPopUpLocation(PopUpLocation.TOP_CENTER);
            Log.v(TAG, "onServiceReady");
            // Connection completes only when this asynchronous player request answers, not when
            // the service is ready.
            agsClient.getPlayerClient().getLocalPlayer().setCallback(new AGResponseCallback<RequestPlayerResponse>()
            {
                @Override
                public void onComplete(final RequestPlayerResponse theRpr) {
                    // A failed request carries no player; mConnected stays false until the
                    // request made after the next resume succeeds.
                    if (theRpr.isError()) {
                        return;
                    }
                    mPlayerID = theRpr.getPlayer().getPlayerId();
                    cachePlayer(theRpr.getPlayer());
                    mConnected = true;
                    Log.v(TAG, "PlayedID: " + mPlayerID);
                }
            });
        }

        @Override
        public void onServiceNotReady(AmazonGamesStatus reason)
        {
            Log.v(TAG, "onServiceNotReady");
            mStatus = reason;
            switch (reason) {
            case CANNOT_BIND:
                Log.v(TAG, "CANNOT_BIND");
                break;
            case CANNOT_AUTHORIZE:
                Log.v(TAG, "CANNOT_AUTHORIZE");
                break;
            case NOT_AUTHORIZED:
                Log.v(TAG, "NOT_AUTHORIZED");
                break;
            case SERVICE_NOT_OPTED_IN:
                Log.v(TAG, "SERVICE_NOT_OPTED_IN");
                break;
            case NOT_AUTHENTICATED:
                Log.v(TAG, "NOT_AUTHENTICATED");
                break;
            }
        }
    };

    public int onCreate(Context context) {

        mContext = context;
        mPendingResults = new Hashtable<Integer, GetScoresResponse>();
        mFailedResults = new Hashtable<Integer, String>();

        return 0;
    }

    public int onDestroy() {
        return 0;
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * When not connected, starts a connection and returns -1 so the caller can try again;
     * otherwise the overlay is posted to the UI thread and 0 is returned at once. Scope 1 shows
     * achievements and every other value, for example 2, shows leaderboards.
     */
    public int showDashboard(int scope) {
        int result = 0;
        if (!mConnected) {
            connect();
            result = -1;
        } else {

            ((Activity) mContext).runOnUiThread(new Runnable() {
                public void run() {

                    switch (scope) {
                    case 0: /* LEADERBOARDS */
                    {
                        LeaderboardsClient lbClient = agsClient.getLeaderboardsClient();
                        lbClient.showLeaderboardsOverlay();
                    }    break;
                    case 1: /* ACHIEVEMENTS */
                    {
                        AchievementsClient acClient = agsClient.getAchievementsClient();
                        acClient.showAchievementsOverlay();
                    }    break;
                    case 2: /* BOTH */
                    {
                        LeaderboardsClient lbClient = agsClient.getLeaderboardsClient();
                        lbClient.showLeaderboardsOverlay();
                    }    break;
                    default: /* DEFAULT TO BOTH */
                    {
                        LeaderboardsClient lbClient = agsClient.getLeaderboardsClient();
                        lbClient.showLeaderboardsOverlay();
                    }    break;
                    }
                }
            });
        }
        return result;
    }

    public int getDashboardStatus() {
        return 0;
    }

    /**
     * Initializes only once per release; returns 0 whether or not initialization was needed.
     */
    public int connect() {
        if (!AmazonGamesClient.isInitialized()) {
            AmazonGamesClient.initialize((Activity)(mContext), agsGameCallback, agsGameFeatures);
        }

        return 0;
    }

    /**
     * Returns 1 only when the client is initialized and the local player answer has arrived.
     */
    public int isSignedIn() {
        return ((AmazonGamesClient.isInitialized() && mConnected) ? 1 : 0);
    }

    /**
     * Returns -1 when not connected; otherwise returns 0 before the submission completes, and a
     * failed submission is only logged.
     */
    public int reportScore(String leadboardId, long score, long context) {

        int result = 0;

        Log.v(TAG, "reportScore " + leadboardId + " " + score);

        if (!mConnected) {
            result = -1;
        } else {
            LeaderboardsClient lbClient = agsClient.getLeaderboardsClient();
            lbClient.submitScore(leadboardId, score, context).setCallback(new AGResponseCallback<SubmitScoreResponse>() {

                @Override
                public void onComplete(SubmitScoreResponse result) {
                    if (result.isError()) {
                        Log.v(TAG, "Failed to report: " + result.getError().toString());
                    }
                }

            });
        }

        return result;
    }

    public int challengeScore(String leadboardId, long score, long context) {
        return 0;
    }

    public int reportAchievement(String achievementId, boolean withBanner) {

        int result = 0;

        Log.v(TAG, "reportAchievement " + achievementId);

        if (!mConnected) {
            result = -1;
        } else {
            AchievementsClient acClient = agsClient.getAchievementsClient();
            // Progress 100 marks the achievement as fully earned in a single call.
            acClient.updateProgress(achievementId, 100.0f, this).setCallback(new AGResponseCallback<UpdateProgressResponse>() {
                @Override
                public void onComplete(UpdateProgressResponse result) {
                    if (result.isError()) {
                        Log.v(TAG, "Failed to report: " + result.getError().toString());
                    }
                }
            });
        }

        return result;
    }

    /**
     * Always returns a fresh id, even when not connected, in which case that id is marked failed
     * immediately so polling reads 0 instead of waiting forever.
     */
    public int retrievesScores(String leadboardId, int collectionType, int timeSpan, int range, final int forceReload) {

        queryID++;

        Log.v(TAG, "RetrievesScores " + leadboardId + ", " + collectionType);
        if (!mConnected) {
            Log.v(TAG, "Not connected");
            mFailedResults.put(queryID, "");
            return queryID;
        }

        // results are stored under the id handed back to the caller
        final int currentQuery = queryID;
        LeaderboardsClient lbClient = agsClient.getLeaderboardsClient();
        // timeSpan 0 selects the day filter, 1 the week filter, and any other value the all-time
        // filter; range is passed increased by one, so 10 becomes 11.
        lbClient.getScores(leadboardId, 
                            (timeSpan == 0 ? LeaderboardFilter.GLOBAL_DAY : (timeSpan == 1 ? LeaderboardFilter.GLOBAL_WEEK : LeaderboardFilter.GLOBAL_ALL_TIME)), 
                            1, 
                            range + 1).setCallback(new AGResponseCallback<GetScoresResponse>() 
        {
            @Override
            public void onComplete(GetScoresResponse result) {
                if (!result.isError()) {
                    Log.v(TAG, "Found " + result.getNumScores() + " scores");
                    // Caching every returned player lets later lookups resolve row players by id.
                    for (Score item : result.getScores()) {
                        cachePlayer(item.getPlayer());
                    }
                    mPendingResults.put(currentQuery, result);
                } else {
                    Log.v(TAG, "Failed to query: " + result.getError().toString());
                    mFailedResults.put(currentQuery, "");
                }
            }
        });

        return queryID;
    }

    /**
     * Returns 0 for a failed query, the score count once the response has arrived, and -1 while
     * the query is still running or for an id with no entry. For example, polling id 3 before its
     * callback runs gives -1, and after a response with five scores it gives 5.
     */
    public int getResultScoresResults(int queryIndex) {

        int result = 0;

        if (mFailedResults.containsKey(queryIndex)) {
            result = 0;
        } else {
            if (mPendingResults.containsKey(queryIndex)) {
                GetScoresResponse res = mPendingResults.get(queryIndex);
                result = (res != null ? res.getNumScores() : 0);
            } else {
                result = -1;
            }
        }

        return result;
    }

    /**
     * Builds a row as rank;score;0;playerId;0, so rank 2 with score 1500 for player "abc" gives
     * "2;1500;0;abc;0". The row index is used directly in the score list, so it must lie between 0
     * and the count reported by getResultScoresResults minus one. Failed or unknown ids give an
     * empty string.
     */
    public String getResultScoresRow(int queryIndex, int row) {

        String result = "";
        if (mFailedResults.containsKey(queryIndex)) {
            result = "";
        } else {
            if (mPendingResults.containsKey(queryIndex)) {
                GetScoresResponse res = mPendingResults.get(queryIndex);
                Score score = res.getScores().get(row);
            	String playerID = score.getPlayer().getPlayerId();
                if(playerID == null) {
                	// A score without a player id falls back to finding the id by its alias.
                	playerID = reverseLookupFromAlias(score.getPlayer().getAlias());
                }
                result = score.getRank() + ";" 
                        + score.getScoreValue() + ";"
                        + 0 + ";"
                        + playerID + ";"
                        + 0;
                Log.v(TAG, "Row[" + row + "] = " + result);
            }
        }

        return result;
    }


    public int update() {

        return 0;
    }

    /**
     * Re-creates the client released in onPause; the ready callback then requests the player
     * again, which restores mConnected.
     */
    public void onResume() {
        if (!AmazonGamesClient.isInitialized()) {
            AmazonGamesClient.initialize((Activity)(mContext), agsGameCallback, agsGameFeatures);
        }
    }

    public void onPause() {
        AmazonGamesClient.release();
        // The released client is not used again; the local player answer after the resume sets
        // this back.
        mConnected = false;
        // Drops all stored results; afterwards an id with no entry in either table reads as -1 in
        // getResultScoresResults.
        mFailedResults.clear();
        mPendingResults.clear();
    }
}
