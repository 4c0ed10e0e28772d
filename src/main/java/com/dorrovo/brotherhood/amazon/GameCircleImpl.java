/*
 * Connects the game's GameAPI hooks to Amazon GameCircle achievements and leaderboards. onResume
 * initializes the Amazon client asynchronously. Its callback, onServiceReady, stores the client
 * and sets bValid, and onPause releases the client and clears bValid. While bValid is true, each
 * update() call polls rlxApplication for an achievement to unlock, a request to show the
 * leaderboard overlay and a score to submit, and forwards each one to the client. onCreate must
 * run before onResume, because onResume casts mContext to an Activity.
 */
package com.dorrovo.brotherhood.amazon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.ags.api.AGResponseCallback;
import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesFeature;
import com.amazon.ags.api.AmazonGamesStatus;
import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.achievements.UpdateProgressResponse;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.leaderboards.SubmitScoreResponse;
import com.amazon.ags.api.overlay.PopUpLocation;
import com.dorrovo.brotherhood.rlxApplication;
import com.dorrovo.v3x.GameAPI;

import java.util.EnumSet;

public class GameCircleImpl extends GameAPI 
{
    static final String TAG = "GameCircle";
    Context mContext;
    
    @Override
    public int onDestroy() { return 0; }

    @Override
    public void onStart(){}

    @Override
    public void onStop(){}

    @Override
    public int onCreate(Context in_Context)
    {
       mContext = in_Context;
       return 0;
    }

    /**
     * Set only by onServiceReady. It is not cleared on pause, so bValid is what guards its use.
     */
    AmazonGamesClient               agsClient;

    /**
     * Set by onServiceReady and cleared when onPause releases the client; while false update()
     * does nothing.
     */
    boolean bValid = false;

    @Override
    public void onResume()
    {
        AmazonGamesClient.initialize((Activity) mContext, agsGameCallback, agsGameFeatures);
    }

    @Override
    public void onPause()
    {
        // Release happens only if a client was ever delivered; bValid is cleared first so update()
        // stops before the client goes away.
        if (agsClient != null)
        {
            bValid = false;
            AmazonGamesClient.release();
        }
    }

    /**
     * Indexed directly by the leaderboard id from rlxApplication, so id 1 maps to the first named
     * entry and index 0 is an empty placeholder.
     */
    static final String[] lLeaderboardList =
        {
          "",
          "BrotherhoodLB1",
          "BrotherhoodLB2",
          "BrotherhoodLB3",
          "BrotherhoodLB4",
          "BrotherhoodLB5",
          "BrotherhoodLB6",
        };
        
    /**
     * Indexed directly by the achievement number from rlxApplication; 0 means nothing to unlock,
     * so the empty first entry is never looked up.
     */
    static final String[] lAchievementsList =
        {
        "",
        "BrotherhoodAC1",
        "BrotherhoodAC2",
        "BrotherhoodAC3",
        "BrotherhoodAC4",
        "BrotherhoodAC5",
        "BrotherhoodAC6",
        "BrotherhoodAC7",
        "BrotherhoodAC8",
        "BrotherhoodAC9",
        "BrotherhoodAC10",
        "BrotherhoodAC11",
        "BrotherhoodAC12",
        "BrotherhoodAC13",
        "BrotherhoodAC14",
        "BrotherhoodAC15",
        "BrotherhoodAC16",
        "BrotherhoodAC17",
        "BrotherhoodAC18",
        "BrotherhoodAC19",
        "BrotherhoodAC20",
        "BrotherhoodAC21",
        "BrotherhoodAC22",
        "BrotherhoodAC23",
        "BrotherhoodAC24",
        "BrotherhoodAC25",
        "BrotherhoodAC26",
        "BrotherhoodAC27",
        "BrotherhoodAC28",
        "BrotherhoodAC29",
        "BrotherhoodAC30",
        "BrotherhoodAC31",
        "BrotherhoodAC32",
        "BrotherhoodAC33",
        "BrotherhoodAC34",
        "BrotherhoodAC35",
        "BrotherhoodAC36",
        "BrotherhoodAC37",
        "BrotherhoodAC38",
        "BrotherhoodAC39",
        "BrotherhoodAC40",
        "BrotherhoodAC41",
        "BrotherhoodAC42",
        "BrotherhoodAC43",
        "BrotherhoodAC44",
        "BrotherhoodAC45",
        "BrotherhoodAC46",
        "BrotherhoodAC47",
        "",
        };           
           
    
    @Override
    public int queryLeaderboard(int lbid, int count)
    {
        return 0;
    }

    private void OnShowLeaderboard()
    {
        LeaderboardsClient lbClient = agsClient.getLeaderboardsClient();
        lbClient.showLeaderboardsOverlay();
    }
    
    /**
     * Reports 100 percent progress for the given achievement id.
     */
    private void ReportAchievements(String lbID)
    {
        AchievementsClient acClient = agsClient.getAchievementsClient();
        acClient.updateProgress(lbID, 100.0f, this).setCallback(new AGResponseCallback<UpdateProgressResponse>() {
            @Override
            public void onComplete(UpdateProgressResponse result)
            {
                result.isError();
            }               
        });                          
    }

    /**
     * The int score from update() is widened to long here.
     */
    private void SubmitScore(String lbID,long longScoreValue)
    {
        LeaderboardsClient lbClient = agsClient.getLeaderboardsClient();
        lbClient.submitScore(lbID, longScoreValue,"V3X").setCallback(new AGResponseCallback<SubmitScoreResponse>() {
            @Override
            public void onComplete(SubmitScoreResponse result)
            {
                result.isError();
            }               
        });      
    }    
    
    /**
     * Runs the three checks in a fixed order: achievement, overlay, then score. Nothing happens
     * until onServiceReady has set bValid. The leaderboard id is read only when a nonzero score is
     * pending.
     */
    @Override
    public int update()
    {
        if( bValid )
        {
            // This runs on every update while the client is valid, not once.
            rlxApplication.onInitGameAPI(3); // GameCircle
            
            // Unlock achievements
            int ach = rlxApplication.onGameUnlockAchievement();
            if( ach != 0 )
            {
                ReportAchievements( lAchievementsList [ach] );
            }
            
            // Open Dialog
            if( rlxApplication.onGameOpenDialog() != 0 )
            {
                OnShowLeaderboard();
            }
            
            // Submit score
            int score = rlxApplication.onGameSubmitScore();
            if( score != 0 )
            {
                int lbid = rlxApplication.onGameSubmitLeaderboardId();
                SubmitScore( lLeaderboardList[lbid], score );
            }
        }                    
     
        return 0;
    }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
   }
   
       /**
        * onServiceNotReady only logs the reason, leaving bValid false so update() stays idle.
        */
       AmazonGamesCallback agsGameCallback           = new AmazonGamesCallback()
       {
           @Override
           public void onServiceNotReady( AmazonGamesStatus reason )
           {
               Log.v( TAG, "onServiceNotReady" );
               
            switch (reason)
            {
                case CANNOT_BIND:
                    Log.v( TAG, "CANNOT_BIND" );
                    break;
                case CANNOT_AUTHORIZE:
                    Log.v( TAG, "CANNOT_AUTHORIZE" );
                    break;
                case NOT_AUTHORIZED:
                    Log.v( TAG, "NOT_AUTHORIZED" );
                    break;
                case SERVICE_NOT_OPTED_IN:
                    Log.v( TAG, "SERVICE_NOT_OPTED_IN" );
                    break;
                case NOT_AUTHENTICATED:
                    Log.v( TAG, "NOT_AUTHENTICATED" );
                    break;
                default:
                    break;
            }
           }     
           @Override
           public void onServiceReady( AmazonGamesClient amazonGamesClient )
           {
               // Storing the client and setting bValid here is what enables update().
               agsClient = amazonGamesClient;
               bValid = true;
               agsClient.setPopUpLocation( PopUpLocation.TOP_CENTER );
               
               
               Log.v( TAG, "onServiceReady" );               
           }
       };

       /**
        * Features requested from GameCircle on each initialize call in onResume.
        */
       EnumSet< AmazonGamesFeature > agsGameFeatures = EnumSet.of( AmazonGamesFeature.Achievements, AmazonGamesFeature.Leaderboards );
}
