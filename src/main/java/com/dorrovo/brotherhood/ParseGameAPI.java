/*
 * Connects the game's GameAPI to the Parse backend for leaderboard scores, with an optional
 * Facebook login. onCreate stores the context and initializes Parse. It then starts a Facebook
 * login unless the stored fbdisabled flag is set or the activity gives no Facebook app id. The
 * login callback either sets mUser or sets that flag. update polls rlxApplication for a pending
 * score and leaderboard index, then saves the score as a ParseObject in the matching leaderboard
 * class, tagged with the username when logged in or with the device UUID otherwise. The context
 * must be an Activity for the preference and login calls.
 */
package com.dorrovo.brotherhood;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.parse.FindCallback;
import com.parse.LogInCallback;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.dorrovo.v3x.AppActivity;
import com.dorrovo.v3x.GameAPI;
import com.dorrovo.v3x.ProductionServices;

import java.util.List;

public class ParseGameAPI extends GameAPI {
	 
	static final String AppID =  "YOUR_PARSE_APP_ID";
	static final String ClientKey  = "YOUR_PARSE_CLIENT_KEY";
	private static final String TAG = "ParseGameAPI";
	
	String mUserID = null;
	ParseUser mUser;
	
	/**
	 * Index 0 holds an empty string so ids 1 to 6 map directly: id 2 maps to
	 * ComRealtechBrotherhoodLB2, and an index outside 0 to 6 throws.
	 */
	static final String lLeaderboardList[] = {"",
		"ComRealtechBrotherhoodLB1",
		"ComRealtechBrotherhoodLB2",
		"ComRealtechBrotherhoodLB3",
		"ComRealtechBrotherhoodLB4",
		"ComRealtechBrotherhoodLB5",
		"ComRealtechBrotherhoodLB6"
		
	};
	
	/**
	 * Same 1-based layout for 40 achievement names, with an empty string at index 0.
	 */
	static final String lAchievementsList[] = {"",
		"ComRealtechBrotherhoodAC1",
		"ComRealtechBrotherhoodAC2",
		"ComRealtechBrotherhoodAC3",
		"ComRealtechBrotherhoodAC4",
		"ComRealtechBrotherhoodAC5",
		"ComRealtechBrotherhoodAC6",
		"ComRealtechBrotherhoodAC7",
		"ComRealtechBrotherhoodAC8",
		"ComRealtechBrotherhoodAC9",
		"ComRealtechBrotherhoodAC10",
		"ComRealtechBrotherhoodAC11",
		"ComRealtechBrotherhoodAC12",
		"ComRealtechBrotherhoodAC13",
		"ComRealtechBrotherhoodAC14",
		"ComRealtechBrotherhoodAC15",
		"ComRealtechBrotherhoodAC16",
		"ComRealtechBrotherhoodAC17",
		"ComRealtechBrotherhoodAC18",
		"ComRealtechBrotherhoodAC19",
		"ComRealtechBrotherhoodAC20",
		"ComRealtechBrotherhoodAC21",
		"ComRealtechBrotherhoodAC22",
		"ComRealtechBrotherhoodAC23",
		"ComRealtechBrotherhoodAC24",
		"ComRealtechBrotherhoodAC25",
		"ComRealtechBrotherhoodAC26",
		"ComRealtechBrotherhoodAC27",
		"ComRealtechBrotherhoodAC28",
		"ComRealtechBrotherhoodAC29",
		"ComRealtechBrotherhoodAC30",
		"ComRealtechBrotherhoodAC31",
		"ComRealtechBrotherhoodAC32",
		"ComRealtechBrotherhoodAC33",
		"ComRealtechBrotherhoodAC34",
		"ComRealtechBrotherhoodAC35",
		"ComRealtechBrotherhoodAC36",
		"ComRealtechBrotherhoodAC37",
		"ComRealtechBrotherhoodAC38",
		"ComRealtechBrotherhoodAC39",
		"ComRealtechBrotherhoodAC40"		
	};
	
	/**
	 * Cast to Activity by getPreferences and the Facebook login, so it must be one.
	 */
	Context mContext;

	public int queryLeaderboard(int lbid, int lCount) {
		
		// lbid selects the Parse class, and the query asks for the top lCount rows by descending
		// score.
		ParseQuery query = new ParseQuery(lLeaderboardList[lbid]);
		query.orderByDescending("score");
		query.setLimit(lCount);
		
		query.findInBackground(new FindCallback() {
			public void done(List<ParseObject> scoreList, ParseException e) {
		    }
		});
		return 0;
	}

	@Override
	public int update() {
		ParseObject testObject;
		{
			// A nonzero achievement id only reloads the stored fbid into mUserID.
			int lAchievement = rlxApplication.onGameUnlockAchievement();
			if (lAchievement != 0)
			{
				 mUserID = ((Activity)mContext).getPreferences(Context.MODE_PRIVATE).getString("fbid", null);

				
			}
			// A score of 0 means nothing to submit. lAchievement is reused for the leaderboard
			// index, so score 1200 with index 3 goes to ComRealtechBrotherhoodLB3.
			int lScore = rlxApplication.onGameSubmitScore();
			lAchievement =  rlxApplication.onGameSubmitLeaderboardId();
			if(lScore != 0) {			
				// Without a logged-in user the score is still saved, tagged with the device UUID,
				// and update returns 1 instead of 0.
				if(mUser == null){
					Log.v(TAG, "Can't submit "
							+ lScore + " to "
							+ lLeaderboardList[lAchievement]+": No facebookID");
					testObject = new ParseObject(lLeaderboardList[lAchievement]);
					testObject.put("score", lScore);
					testObject.put("user", ProductionServices.GetUUID(mContext));
					// saveEventually queues the save so it goes out when the network allows.
					testObject.saveEventually();
					return 1;
				}
				else {
					Log.v(TAG, "Submit "
							+ lScore + " to "
							+ lLeaderboardList[lAchievement]);
					testObject = new ParseObject(lLeaderboardList[lAchievement]);
					testObject.put("score", lScore);
					// Scores from a logged-in user carry the Parse username instead of the UUID.
					testObject.put("user", mUser.getUsername());
					testObject.saveEventually();
				}
			}
			
			return 0;
		}
	}
	/**
	 * Read from the activity's private preferences; the default of false lets login be tried on
	 * first run.
	 */
	public boolean hasDisabledFacebookLogin()
	{
		SharedPreferences mPrefs= ((Activity)mContext).getPreferences(Context.MODE_PRIVATE);		
		return  mPrefs.getBoolean("fbdisabled", false);
	
	}
	public void disableFacebookLogin()
	{
		SharedPreferences mPrefs= ((Activity)mContext).getPreferences(Context.MODE_PRIVATE);
		// commit writes synchronously, so the flag is stored before a later onCreate reads it.
		mPrefs.edit().putBoolean("fbdisabled", true).commit();
	
	}

	public int onCreate(Context in_Context){
		
		mContext = in_Context;
		mUserID = null;
		Parse.initialize(mContext, AppID,
				ClientKey);
		
		
		// Without this id the Facebook steps are skipped and mUser stays null, so scores are
		// tagged with the UUID.
		String FacebookAppID = ((AppActivity) in_Context).getMetaString("com.facebook.sdk.ApplicationId");
		// check whether user has not logged out of facebook
		
		if(FacebookAppID != null && !hasDisabledFacebookLogin()) {
			ParseFacebookUtils.initialize(FacebookAppID);
			ParseFacebookUtils.logIn((Activity)in_Context, new LogInCallback() {
			  @Override
			  public void done(ParseUser user, ParseException err) {
			    // A cancellation, a null user with no error, permanently turns off the Facebook
			    // login through the stored flag; an error such as no network leaves it on.
			    if (user == null) {
			      if (err == null) {
			        Log.d("ParseGameAPI", "Uh oh. The user cancelled the Facebook login.");
			        disableFacebookLogin();
			      }
			    } else if (user.isNew()) {
			      Log.d("ParseGameAPI", "User signed up and logged in through Facebook!");			    
			      // New and returning users are kept the same way; only the log message differs.
			      mUser = user;
			    } else {
			      Log.d("ParseGameAPI", "User logged in through Facebook!");
			      mUser = user;
			      
			    }
			  }
			});
		}
		return 0;
	}

	@Override
	public int onDestroy() {
		// Returns 0 and leaves mUser and the context as they are.
		return 0;
	}

}
