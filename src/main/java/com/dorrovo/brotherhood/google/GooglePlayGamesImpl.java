package com.dorrovo.brotherhood.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RealTimeReliableMessageSentListener;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;
import com.dorrovo.brotherhood.rlxApplication;
import com.dorrovo.v3x.GameAPI;

import java.util.List;

/**
 * Bridges the game's native requests, polled from rlxApplication in update(), to the Play Games
 * client, and receives room and real-time message callbacks.
 */
public class GooglePlayGamesImpl extends GameAPI
	implements
		GameHelper.GameHelperListener,
		RoomStatusUpdateListener,
		RoomUpdateListener,
		RealTimeReliableMessageSentListener,
		RealTimeMessageReceivedListener {
	/**
	 * Bit flags that can be combined; CLIENT_ALL is 1|2|4 = 7.
	 */
	public static final int CLIENT_GAMES = 1;
	public static final int CLIENT_PLUS = 2;
	public static final int CLIENT_APPSTATE = 4;
	public static final int CLIENT_ALL = CLIENT_GAMES | CLIENT_PLUS | CLIENT_APPSTATE;
	
	Context mContext = null;
	protected GameHelper mHelper;
	
	boolean mExplicitSignOut = false;
	boolean mInSignInFlow = false; // set to true when you're in the middle of the
							// sign-in flow

	// Room ID where the currently active game is taking place; null if we're
	// not playing.
	String mRoomId = null;
	
	// My participant ID in the currently active game
	String mMyId = null;

	// The participants in the currently active game
	List<Participant> mParticipants = null;

	final String TAG = "GooglePlayGames";

	// Clients requested from the GameHelper
	protected int mRequestedClients = CLIENT_GAMES;

	// True once sign-in has succeeded
	boolean bValid = false;

	Boolean mPlaying = false;
    
	// Request code we use when invoking other Activities to complete the
    // game sign-in flow.
	final static int RC_SIGN_IN = 10000;
	/**
	 * Distinguishes the invitation inbox result in onActivityResult from other results.
	 */
	final static int RC_INVITATION_INBOX = 10001;
    
	@Override
    public int onDestroy() {return 0;}
    
    Activity GetAppActivity () {
    	// The context given to onCreate must be an Activity, or this cast throws.
    	return (Activity)mContext;
    }

    @Override
    public int onCreate(Context in_Context) {

    	// Recupère le contexte
    	mContext = in_Context;
    	
    	// create the GameHelper.
        mHelper = new GameHelper(GetAppActivity());
		mHelper.setup(this, mRequestedClients);
		// Connects automatically only when the flow is not already running and the user has not
		// signed out.
		if (!mInSignInFlow && !mExplicitSignOut) {
			// auto sign in
			if (!mHelper.mGamesClient.isConnected() && !mHelper.mGamesClient.isConnecting()) { 
				mHelper.mGamesClient.connect();
			}
		}

        return 0;
    }

    // Achievement IDs, indexed by the achievement number coming from the game
    static final String[] lAchievementsList =
    {
    	"",
    	"CgkI48XAmcwGEAIQAA",	//	0  CUPEN
    	"CgkI48XAmcwGEAIQAQ",	//	1  PINPIN
    	"CgkI48XAmcwGEAIQAg",	//	2  CINTOQUE
    	"CgkI48XAmcwGEAIQAw",	//	3  COUSTY
    	"CgkI48XAmcwGEAIQBA",	//	4  LIBONO
    	"CgkI48XAmcwGEAIQBQ",	//	5  BODITO
    	"CgkI48XAmcwGEAIQBg",	//	6  MOUSSMIC
    	"CgkI48XAmcwGEAIQBw",	//	7  SUB 10 BRO
    	"CgkI48XAmcwGEAIQCA",	//	8  SUB 20 BRO
    	"CgkI48XAmcwGEAIQCQ",	//	9  SUB 31 BRO
    	"CgkI48XAmcwGEAIQCg",	//	10 SUB 20 COW
    	"CgkI48XAmcwGEAIQCw",	//	11 SUB 30 COW
    	"CgkI48XAmcwGEAIQDA",	//	12 SUB 40 COW
    	"CgkI48XAmcwGEAIQDQ",	//	13 SUB 01 PUNK
    	"CgkI48XAmcwGEAIQDg",	//	14 SUB 03 PUNK
    	"CgkI48XAmcwGEAIQDw",	//	15 SUB 05 PUNK
    	"CgkI48XAmcwGEAIQEA",	//	16 KIOSQUE
    	"CgkI48XAmcwGEAIQEQ",	//	17 JOURNALIST
    	"CgkI48XAmcwGEAIQLA",	//	18 FINNOC
    	"CgkI48XAmcwGEAIQEg",	//	19 IMITATION
    	"CgkI48XAmcwGEAIQEw",	//	20 MAC GYVER
    	"CgkI48XAmcwGEAIQFA",	//	21 SORCIER
    	"CgkI48XAmcwGEAIQFQ",	//	22 MAGIKEN
    	"CgkI48XAmcwGEAIQFg",	//	23 FAN DE BRO
    	"CgkI48XAmcwGEAIQFw",	//	24 BRODESH
    	"CgkI48XAmcwGEAIQGA",	//	25 SMOKING COQ
    	"CgkI48XAmcwGEAIQGQ",	//	26 BOX COWBOY
    	"CgkI48XAmcwGEAIQGg",	//	27 CROSSCOWPER
    	"CgkI48XAmcwGEAIQGw",	//	28 DING DING DING
    	"CgkI48XAmcwGEAIQHA",	//	29 ZAUKE
    	"CgkI48XAmcwGEAIQHQ",	//	30 NEILS
    	"CgkI48XAmcwGEAIQHg",	//	31 HIP HOP
    	"CgkI48XAmcwGEAIQHw",	//	32 DJ BUNNY
    	"CgkI48XAmcwGEAIQIA",	//	33 MANDRAKE
    	"CgkI48XAmcwGEAIQIQ",	//	34 FASHION BROTHER
    	"CgkI48XAmcwGEAIQIg",	//	35 DONNIE BRASCO
    	"CgkI48XAmcwGEAIQIw",	//	36 ACE BIEN AIME
    	"CgkI48XAmcwGEAIQJA",	//	37 ANON YME
    	"CgkI48XAmcwGEAIQJQ",	//	38 JOHN WAYNE
    	"CgkI48XAmcwGEAIQLQ",	//	39 AMISH

    };
    
    /**
     * Index 0 is unused, matching the 1-based ids from onGameSubmitLeaderboardId.
     */
    static final String[] lLeaderboardList =
    {
	"",
    "CgkI48XAmcwGEAIQJg",	//	BEST SCORE
    "CgkI48XAmcwGEAIQJw",	//	BEST LOCAL
    "CgkI48XAmcwGEAIQKA",	//	BEST DECORS
    "CgkI48XAmcwGEAIQKQ",	//	BEST DIFF
    "CgkI48XAmcwGEAIQKg",	//	BEST TIME
    "CgkI48XAmcwGEAIQKw",	//	BEST COMBO
    };
    
    @Override
    public int queryLeaderboard(final int lbid, final int count) {
        return 0;
    }

    private void OnShowLeaderboard() {
    	try
    	{
        	((Activity) mContext).runOnUiThread(new Runnable()
        	{
				@Override
				public void run()
				{
					// The settings intent is started with RC_SIGN_IN, so its result goes to the
					// GameHelper path in onActivityResult.
					GetAppActivity().startActivityForResult(mHelper.mGamesClient.getSettingsIntent(), RC_SIGN_IN );
				}
        	});    		
    	}
    	catch (Throwable exp)
    	{
    		
    	}
    }
    
    private void ReportAchievements(final String lbID) {
    	try
    	{
					mHelper.mGamesClient.unlockAchievement(lbID);
    	}
    	catch (Throwable exp)
    	{
    		
    	}
    }
    
    private void SubmitScore(final String lbID, final long longScoreValue) {
    	try
    	{
					mHelper.mGamesClient.submitScore(lbID, longScoreValue);
    	}
    	catch (Throwable exp)
    	{
    		
    	}
    }    
    
    /**
     * Polled regularly; each call handles at most one achievement, one dialog request and one
     * score.
     */
    @Override
    public int update() {
    	if (bValid && mHelper.mGamesClient.isConnected()) {
	    	
    		rlxApplication.onInitGameAPI (CLIENT_PLUS);
    		
    		// 0 means nothing to unlock; any other value indexes lAchievementsList directly, so it
    		// must be within the table size.
    		int ach = rlxApplication.onGameUnlockAchievement ();
    		if (ach != 0)
    		{ReportAchievements (lAchievementsList[ach]);}

    		int dialog = rlxApplication.onGameOpenDialog ();
    		if (dialog != 0)
    		{
    			// 1 opens the settings screen, 2 opens the invitation inbox; other values are
    			// ignored.
    			if (dialog == 0x01) {OnShowLeaderboard ();}
    			if (dialog == 0x02) {OnShowMatchMaker ();}
    		}
    		
    		// A score of 0 is treated as no submission, so a real zero score is never sent.
    		int score = rlxApplication.onGameSubmitScore ();
    		if (score != 0)
    		{
    			int lbid = rlxApplication.onGameSubmitLeaderboardId ();
	    		SubmitScore (lLeaderboardList[lbid],score);
    		}
    	    		
    	}
    	else
    	{
    		// While signed out, any dialog request starts interactive sign-in, which must run on
    		// the UI thread.
    		int dialog = rlxApplication.onGameOpenDialog ();
    		if (dialog != 0)
    		{
    	    	((Activity) mContext).runOnUiThread(new Runnable()
    	    	{
					@Override
					public void run()
					{
						mHelper.beginUserInitiatedSignIn();
					}
    	    	});
    		}
    	}
    	
    	return 0;
    }

	/** Called when sign-in fails. */
	@Override
	public void onSignInFailed() {
		Log.v(TAG, "onSignInFailed");
		bValid = false;;
	}

	/** Called when sign-in succeeds. */
	@Override
	public void onSignInSucceeded() {
		Log.v(TAG, "onSignInSucceeded");
		bValid = true;
	}

	@Override
	public void onStart(){
	    mHelper.onStart(GetAppActivity());
	}

	@Override
   	public void onStop(){
		mHelper.onStop();
   	}

	// Handle the result of the invitation inbox, then let the GameHelper
	// process the result as well.
	@Override
	public void onActivityResult(int requestCode, int responseCode,
			Intent intent) {

        // The inbox result is handled here first, then the helper also receives every result.
        if (requestCode == RC_INVITATION_INBOX) {
            onResultMatchMaker (responseCode, intent);
        }		
	    mHelper.onActivityResult(requestCode, responseCode, intent);
	}

	private RoomConfig.Builder makeBasicRoomConfigBuilder() {
		return RoomConfig.builder(this).setMessageReceivedListener(this)
				.setRoomStatusUpdateListener(this);
	}

  	private void onResultMatchMaker (int responseCode, Intent intent) {
        // Cancelled or failed inbox results are ignored.
        if (responseCode == Activity.RESULT_OK) {
            // get the invitation ID
            Bundle extras = intent.getExtras();
            Invitation invitation = extras.getParcelable("invitation");

            // accept it!
            RoomConfig roomConfig = makeBasicRoomConfigBuilder()
                    .setInvitationIdToAccept(invitation.getInvitationId())
                    .build();
            getGamesClient().joinRoom(roomConfig);
        }      
        
        
    }
  	
	public void OnShowMatchMaker() {
    	try
    	{
	    	((Activity) mContext).runOnUiThread(new Runnable()
	    	{
				@Override
				public void run()
				{
					GetAppActivity().startActivityForResult(mHelper.mGamesClient.getInvitationInboxIntent(), RC_INVITATION_INBOX);
				}
	    	});
    	}
    	catch (Throwable exp)
    	{
    		
    	}
  	   		
  	}  	
  	
  	Window getWindow() {
  		return GetAppActivity().getWindow();
  	}
  	
    GamesClient getGamesClient() {
  		return mHelper.mGamesClient;
  	}    

	@Override
	public void onP2PConnected(String participantId)
	{
		
	}

	@Override
	public void onP2PDisconnected(String participantId)
	{
		
	}

	@Override
	public void onPeerDeclined(Room room, List<String> participantIds)
	{
		
	}

	@Override
	public void onPeerInvitedToRoom(Room room, List<String> participantIds)
	{
		
	}

	@Override
	public void onPeerJoined(Room room, List<String> participantIds)
	{
		
	}

	@Override
	public void onPeerLeft(Room room, List<String> participantIds)
	{
		
	}

	@Override
	public void onPeersConnected(Room room, List<String> peers)
	{
		
	}

	@Override
	public void onPeersDisconnected(Room room, List<String> peers)
	{
		
	}

	@Override
	public void onRoomAutoMatching(Room room)
	{
		
	}

	@Override
	public void onRoomConnecting(Room room)
	{
		
	}

	@Override
	public void onConnectedToRoom(Room room)
	{
        // get room ID, participants and my ID
        mRoomId = room.getRoomId();
        mParticipants = room.getParticipants();
        mMyId = room.getParticipantId(getGamesClient().getCurrentPlayerId());
	}

	@Override
	public void onDisconnectedFromRoom(Room room)
	{
        // leave the room
        getGamesClient().leaveRoom(this, room.getRoomId());
	}

	@Override
	public void onJoinedRoom(int statusCode, Room room)
	{
		
	}

	@Override
	public void onLeftRoom(int statusCode, String roomId)
	{
		
	}

	@Override
	public void onRoomConnected(int statusCode, Room room)
	{
		
	}

	@Override
	public void onRoomCreated(int statusCode, Room room)
	{
		
	}

	@Override
	public void onRealTimeMessageSent(int statusCode, int tokenId,
			String recipientParticipantId)
	{
		
	}

	/**
	 * The received data is read but not used.
	 */
	@Override
	public void onRealTimeMessageReceived(RealTimeMessage rtm) {
		rtm.getMessageData();
		
	}
	
	public void OnSendData(byte[] message) {
		
        // send to every participant except ourselves
        for (Participant p : mParticipants) {
            if (!p.getParticipantId().equals(mMyId)) {
				// A null listener means no delivery confirmation is received for these sends.
				getGamesClient().sendReliableRealTimeMessage(null, message, mRoomId, p.getParticipantId());
            }
        }
	}

	@Override
	public void onPause()
	{
		
	}

	@Override
	public void onResume()
	{
		
	}
}
