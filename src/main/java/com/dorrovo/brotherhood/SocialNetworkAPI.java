/*
 * Wraps a Facebook SDK session so the game can sign in, post status updates and photos, open
 * app-request dialogs and fetch the signed-in user. The public entry points hop onto the UI thread
 * and call performPublish, which records the wanted action in pendingAction and either runs it at
 * once, when the active session already holds publish_actions, or asks for that permission by
 * opening the session or requesting new permissions. The session callback later runs the stored
 * action through handlePendingAction. mLastStatus carries the text or photo path from the entry
 * point to the posting method. The host activity must call onCreate before any other lifecycle
 * method, because onCreate creates uiHelper.
 */
package com.dorrovo.brotherhood;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class SocialNetworkAPI {

    private enum PendingAction
    {
        NONE,
        POST_PHOTO,
        POST_APP_REQUEST,
        POST_ME,
        POST_STATUS_UPDATE
    }
    
    /**
     * Returns true when every element of subset is in superset, so an empty subset yields true.
     */
    private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
        for (String string : subset) {
            if (!superset.contains(string)) {
                return false;
            }
        }
        return true;
    }    

    public Activity getAppActivity() { return (Activity) mContext; }
    
    /**
     * Request codes accepted by UpdateNotifications; zero means no request.
     */
    final int FB_REQUEST_APPREQUEST = 1;
    final int FB_REQUEST_POST       = 2;
    final int FB_REQUEST_PHOTO      = 3;
    final int FB_REQUEST_TEST       = 4;
    private static final String TAG = "SocialNetworkAPI";
    private Context mContext;
    private UiLifecycleHelper uiHelper;
    private GraphUser mUser;
    private String mLastStatus;
    /**
     * Key under which onSaveInstanceState stores pendingAction by enum name, for onCreate to
     * restore.
     */
    private final String PENDING_ACTION_BUNDLE_KEY = "com.dorrovo.v3x:PendingAction";
    private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
    /**
     * Action waiting for a session with publish permission; NONE when nothing waits.
     */
    private PendingAction pendingAction = PendingAction.NONE;
    /**
     * Runs onSessionStateChange first, so a pending action is cleared or run before fetchMe is
     * started for a freshly opened session.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
            Log.v(TAG, "SessionState: " + state);
            if( state == SessionState.OPENED){
                fetchMe();
            }
        }
    };

    public SocialNetworkAPI( Context in_Context )
    {
       mContext = in_Context;
    }
    
    /**
     * Chooses the text and action from the request code. 4 posts a test status with a {USERNAME}
     * placeholder, 2 posts the status text from rlxApplication, and 3 posts a photo, treating that
     * same text as a file path. Any other nonzero code opens an app request with the
     * check_this_app string, and 0 does nothing. Each post is run through runOnUiThread.
     */
    public void UpdateNotifications(int inRequest)
    {
        if (inRequest != 0)
        {
            if (inRequest == FB_REQUEST_TEST)
            {
                mLastStatus = "{USERNAME} is testing";
                ( (Activity) mContext).runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        performPublish(PendingAction.POST_STATUS_UPDATE);
                    }
                });
            }
            else if (inRequest == FB_REQUEST_POST)
            {
                mLastStatus = rlxApplication.getFbStatus();
                ( (Activity) mContext).runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        performPublish(PendingAction.POST_STATUS_UPDATE);
                    }
                });
            }
            else if (inRequest == FB_REQUEST_PHOTO)
            {
                mLastStatus = rlxApplication.getFbStatus();
                ( (Activity) mContext).runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        performPublish(PendingAction.POST_PHOTO);
                    }
                });
            }
            else
            {
                mLastStatus = getAppActivity().getResources().getText(R.string.check_this_app).toString();
                ( (Activity) mContext).runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        performPublish(PendingAction.POST_APP_REQUEST);
                    }
                });
            }
        }
    }

    /**
     * True only when an active session exists and is opened; this does not check for publish
     * permission.
     */
    public Boolean isSignedIn()
    {
        Session session = Session.getActiveSession();
        if (session != null && session.isOpened())
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Returns null until fetchMe has stored a user.
     */
    public String getUserId()
    {
    	if( mUser != null )
    	{
            return mUser.getId();
    	}
        return null;
    }

    public String getUserName()
    {
    	if( mUser != null )
    	{
    		return mUser.getUsername();
        }
        return null;
    }
    
    /**
     * Uses the POST_ME action, so signing in asks for publish permission and then fetches the
     * user.
     */
    public void signIn()
    {
        Log.v(TAG, "signIn");
         
        ( (Activity) mContext).runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                performPublish(PendingAction.POST_ME);
            }
        });
    }

    /**
     * Creates uiHelper with the shared callback, then restores an action that was still waiting
     * for a permission dialog when the activity was recreated.
     */
    public void onCreate(Bundle savedInstanceState) {		
		uiHelper = new UiLifecycleHelper((Activity)mContext, callback);
        uiHelper.onCreate(savedInstanceState);    
        if (savedInstanceState != null) {
            String name = savedInstanceState.getString(PENDING_ACTION_BUNDLE_KEY);
            if (name != null) {
                pendingAction = PendingAction.valueOf(name);
            }
        }    	
    }
    
    protected void onResume() {
        uiHelper.onResume();
    }    
    
    /**
     * Saves pendingAction so that a pending post survives activity recreation.
     */
    protected void onSaveInstanceState(Bundle outState) {
        uiHelper.onSaveInstanceState(outState);
        outState.putString(PENDING_ACTION_BUNDLE_KEY, pendingAction.name());
    }    
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        uiHelper.onActivityResult(requestCode, resultCode, data);
    }    

    public void onPause() {
        uiHelper.onPause();
    }

    public void onDestroy() {
        uiHelper.onDestroy();
   }

   /**
    * If the user cancels or refuses authorization while an action waits, the action is dropped.
    * OPENED_TOKEN_UPDATED follows a grant of new permissions, so the waiting action is run at that
    * point.
    */
   private void onSessionStateChange(Session session, SessionState state, Exception exception) {
       if (pendingAction != PendingAction.NONE &&
              (exception instanceof FacebookOperationCanceledException ||
               exception instanceof FacebookAuthorizationException)) {
           showError(getAppActivity().getResources().getText(R.string.cancelled).toString(), getAppActivity().getResources().getText(R.string.permission_not_granted).toString());
              pendingAction = PendingAction.NONE;
       } else if (state == SessionState.OPENED_TOKEN_UPDATED) {
           handlePendingAction();
       }
   }   
   
   private void showError(String title, String message) {
   }
   
   /**
    * Each action below stores itself in pendingAction again if publish permission is still
    * missing, so it can run on the next token update.
    */
   private void handlePendingAction() {
       PendingAction previouslyPendingAction = pendingAction;
       // These actions may re-set pendingAction if they are still pending, but we assume they
       // will succeed.
       pendingAction = PendingAction.NONE;

       switch (previouslyPendingAction) {
           case POST_PHOTO:
        	   postPhoto();
               break;
           case POST_APP_REQUEST:
               postAppRequest();
               break;
           case POST_ME:
              fetchMe();
              break;
           case POST_STATUS_UPDATE:
        	   postStatusUpdate();
               break;
           case NONE:
               break;
       }
   }
   
   private void postPhoto() {
       Log.v(TAG, "postPhoto");
       if (hasPublishPermission()) {
           // In the photo case mLastStatus holds the image file path.
           final File imageFile = new File(mLastStatus);
           Request request = null;

           // If the file is not found, request stays null and nothing is uploaded.
           try {
        	   request = Request.newUploadPhotoRequest(Session.getActiveSession(), imageFile, new Request.Callback() {
                    @Override
                    public void onCompleted(Response response) {}
                });
           } catch (FileNotFoundException e) {
               e.printStackTrace();
           }

           if( request != null )
        	   request.executeAsync();

       } else {
           pendingAction = PendingAction.POST_PHOTO;
       }
   }    
   
   private void postStatusUpdate() {
       Log.v(TAG, "postStatusUpdate");

       // Substitutes the user's first name for {USERNAME}. For example, "{USERNAME} is testing"
       // becomes "<first name> is testing". Before fetchMe has stored a user, the placeholder is
       // posted unchanged.
       if (hasPublishPermission()) {
           String s;
           final String message;
           if (mUser != null) {
              s = mLastStatus.replace( "{USERNAME}", mUser.getFirstName() );
           }
           else
           {
              s = mLastStatus;
           }
           message = s;
           
           Request request = Request.newStatusUpdateRequest(
                   Session.getActiveSession(), message, new Request.Callback() {
                           @Override
                           public void onCompleted(Response response) {
                               // The callback does not inspect the response, so this toast appears
                               // whether or not the post succeeded.
                               showToast(message);
                           }
                       });
           request.executeAsync();


       } else {
           pendingAction = PendingAction.POST_STATUS_UPDATE;
       }
   }

   private void postAppRequest() {
       Log.v(TAG, "postAppRequest: " + mLastStatus);

       // Opens the Facebook requests dialog with mLastStatus as its message. Only an error result
       // produces feedback, shown as a toast.
       if (hasPublishPermission()) {
           final String message = mLastStatus;
           Bundle params = new Bundle();
           params.putString("message", message);
           
            WebDialog requestsDialog = (
                    new WebDialog.RequestsDialogBuilder(getAppActivity(),
                        Session.getActiveSession(),
                        params))
                        .setOnCompleteListener(new WebDialog.OnCompleteListener() {
    
                            @Override
                            public void onComplete(Bundle values, FacebookException error) {
                                if (error != null) {
                                    showToast( error.getLocalizedMessage() );
                                }
                            }
                        })
                        .build();
            requestsDialog.show();
       } else {
	       pendingAction = PendingAction.POST_APP_REQUEST;
 	   }
   }   

   /**
    * False when there is no active session, so callers then record their action as pending.
    */
   private boolean hasPublishPermission() {
       Session session = Session.getActiveSession();
       return session != null && session.getPermissions().contains("publish_actions");
   }

   /**
    * Stores the action before requesting permission, so the session callback can find it once the
    * grant arrives. A closed session is opened for publishing with the shared callback. An opened
    * session lacking the permission requests it. If there is no active session, only a log line is
    * written and pendingAction is left unchanged.
    */
   private void performPublish(PendingAction action)
   {
       Session session = Session.getActiveSession();
       Log.v(TAG, "performPublish:" + action );
       if (session != null) {
           pendingAction = action;
           if (hasPublishPermission()) {
               // We can do the action right away.
               Log.v(TAG, "hasPublishPermission" );
               handlePendingAction();
           } else {
        	   if( !session.isOpened() )
        	   {
        		   Log.v(TAG, "openForPublish" );
        		   Session.OpenRequest request = new Session.OpenRequest(getAppActivity()).setCallback(callback);
                   request.setPermissions(PERMISSIONS);
        		   session.openForPublish(request);
        	   }
        	   else
        	   {
                   Log.v(TAG, "requestNewPublishPermissions" );
        		   session.requestNewPublishPermissions(new Session.NewPermissionsRequest(getAppActivity(), PERMISSIONS));
        	   }
           }
       } else {
    	   Log.v(TAG, "session is null" );
       }
   }
   
   /**
    * Requests the current user and keeps it in mUser. It also saves the user id under "fbid" in
    * the activity's private preferences.
    */
   private void fetchMe() {
       Log.v(TAG, "fetchMe" );

       if (hasPublishPermission()) {
           final Session session = Session.getActiveSession();

           Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
               @Override
               public void onCompleted(GraphUser user, Response response) {
                  // Keep the user only if the session is still the active one
                  if (session == Session.getActiveSession()) {
                     if (user != null) {
                        mUser = user;
                        SharedPreferences mPrefs = ((Activity)mContext).getPreferences(Context.MODE_PRIVATE);
                     	SharedPreferences.Editor ed = mPrefs.edit();
                     	ed.putString("fbid", user.getId() );
                     	ed.commit();             	                     
                     }
                  }
                  response.getError();
               }
           });
           request.executeAsync();
       } else {
           pendingAction = PendingAction.POST_ME;
       }
   }
   
   /**
    * Uses the application context so the toast does not hold the activity.
    */
   private void showToast(String message) {
	   Toast.makeText(getAppActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
   }
   
   private void showAlert(String title, String message) {
	   Toast.makeText(getAppActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
   }
}
