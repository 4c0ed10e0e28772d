/*
 * Adapts the Facebook Android SDK session, web dialogs and native photo share dialog to the
 * SocialAPI interface. Session opening, permission requests and web dialogs are posted to the
 * Activity's UI thread and the calls return at once. Their outcome arrives later in the volatile
 * loginStatus, dialogStatus and dialogResult fields, which the caller polls through
 * getSignInStatus, getDialogStatus and getDialogResult. Codes are 0 for pending or signed out, 200
 * for success, 400 for failure or cancel, and 500 for an auth error or an unloadable image. The
 * host Activity must forward its lifecycle callbacks so UiLifecycleHelper can finish sessions and
 * native dialogs.
 */
package com.dorrovo.brotherhood;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.dorrovo.v3x.SocialAPI;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookImpl extends SocialAPI 
{
	public final String TAG = "FacebookAPI";

	private Context   mContext;
	/**
	 * 0 at start and after logout, 200 once a session is open, 400 on an exception or a closed or
	 * failed login, and 500 from handleAuthError. It is volatile because UI-thread callbacks write
	 * it while other threads poll it.
	 */
	private volatile int    loginStatus;
	/**
	 * Only the requests dialog sets this, to "request:<id>" or "error", so it keeps its previous
	 * value across other dialogs.
	 */
	private volatile String dialogResult;
	/**
	 * Reset to 0 when a dialog starts, then set to 200 or 400 by its listener, or to 500 when the
	 * share image cannot be loaded.
	 */
	private volatile int    dialogStatus;
	public  UiLifecycleHelper uiHelper;
    /**
     * Given to UiLifecycleHelper, so session changes restored or finished by the helper are logged
     * here.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() 
    {
        @Override
        public void call(Session session, SessionState state, Exception exception) 
        {
            onSessionStateChange(session, state, exception);
            Log.v(TAG,"SessionState: " + state);
        }
    };
    private Session.StatusCallback mStatusCallback = new Session.StatusCallback() 
    {
        @Override
        public void call(Session session, SessionState state, Exception exception) 
        {
            onSessionStateChange(session, state, exception);
            Log.v(TAG,"SessionState: " + state);
        }
    };

	/**
	 * The context is cast to Activity here and throughout, so it must be one. onCreate lets the
	 * helper restore a saved session before any lifecycle forwarding.
	 */
	public FacebookImpl(Context inContext, Bundle savedInstanceState) 
	{
		mContext = inContext;
		uiHelper = new UiLifecycleHelper((Activity) mContext, callback);
		uiHelper.onCreate(savedInstanceState);
	} 
  
	private void showToast(String message) 
	{
		Toast.makeText(getAppActivity().getApplicationContext(),message, Toast.LENGTH_SHORT).show();
	}

	Activity getAppActivity() 
	{
    	return (Activity) mContext;
	}
  
	private Context getContext()
	{
		return mContext;
	}
  
	Session getSession() 
	{
		return Session.getActiveSession();
	}

	/**
	 * An already open session sets 200 without contacting the SDK. Otherwise openActiveSession may
	 * show login UI only when showUI is true. Its callback can fire several times, and
	 * intermediate states such as OPENING leave loginStatus as it was.
	 */
	void openSession(boolean showUI)
	{
		Session session = Session.getActiveSession();
		if(session != null && session.isOpened())
		{
			loginStatus = 200;
		}
		else
		{
			Session.openActiveSession((Activity)getContext(), showUI, new Session.StatusCallback()
			{
				@Override
				public void call(Session session, SessionState state, Exception exception) 
				{
					// An exception is treated as failure whatever the reported state.
					if(exception != null)
					{
						loginStatus = 400;
						showToast(exception.getLocalizedMessage());	
					}
					else
					{
						if (state == SessionState.OPENED) 
						{
							loginStatus = 200;
						}
						else if(state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED)
						{
							loginStatus = 400;
						}
					}
				}
			});
		}
	}

	@Override
	public boolean signIn(final boolean showUI) 
	{
		((Activity)getContext()).runOnUiThread(new Runnable()
		{
			@Override
			public void run() 
			{
				openSession(showUI);	
			}
		});

		return true;
	}

	@Override
	public String getAccessToken() 
	{
		final Session session = Session.getActiveSession();	
		return session.getAccessToken();
	}
  
	@Override
	public int getSignInStatus() 
	{
		return loginStatus;
	}
  
	/**
	 * Unlike logOut, this also resets loginStatus to 0, so a poller sees the signed-out state.
	 */
	public void logout() 
	{
	    if (Session.getActiveSession() != null) 
	    {  	    	
	    	Session.getActiveSession().closeAndClearTokenInformation();
	    }
	    
	    // Clearing the active session means the next openSession cannot take the already-open
	    // shortcut and must go through openActiveSession.
	    Session.setActiveSession(null);
	    
	    loginStatus = 0;
	}
  
	private void onSessionStateChange(Session session, SessionState state, Exception exception) 
  	{
  	}

  	@Override
  	public boolean requestNewPublishPermissions(final String newPermissionAdded) 
  	{
	    // The single permission string is requested on the UI thread. The outcome reaches the
	    // session's own callbacks, and true only means the request was queued.
	    getAppActivity().runOnUiThread(new Runnable() 
	    {
	      @Override
	      public void run() 
	      {
	        Session session = Session.getActiveSession();
	        Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(getAppActivity(), newPermissionAdded);
	        session.requestNewPublishPermissions(newPermissionsRequest);
	      }
	    });
	
	    return true;
	}
  
	@Override
  	public boolean requestNewReadPermissions(final String newPermissionAdded) 
  	{
	    getAppActivity().runOnUiThread(new Runnable() 
	    {
	      @Override
	      public void run() 
	      {
	        Session session = Session.getActiveSession();
	        Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(getAppActivity(), newPermissionAdded);
	        session.requestNewReadPermissions(newPermissionsRequest);
	      }
	    });
	
	    return true;
  	}
	
	@Override
	public boolean hasPermission(String value)
	{
	    Session session = Session.getActiveSession();
		// With no active session, for example before sign-in, the result is false.
		return (session != null && session.getPermissions().contains(value));
	}
  
	@Override
	public int presentRequestsDialogModallyWithSession(final String inMessage, final String inTitle, final String jsonParameters) 
	{
		// Parameters are parsed on the calling thread before posting. The reset to 0 lets a poller
		// see the dialog as pending until the listener runs, and the method always returns 0.
		final Bundle params = FromJson(jsonParameters);
	
		dialogStatus = 0;
	    getAppActivity().runOnUiThread(new Runnable() 
	    {
		      @Override
		      public void run() 
		      {
		        WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(getAppActivity(), Session.getActiveSession(), params))
						     .setMessage(inMessage)
						     .setOnCompleteListener(new WebDialog.OnCompleteListener() 
						     {
						    	 @Override
						    	 public void onComplete(Bundle values, FacebookException error) 
						    	 {
						    		if (error != null) 
						    		{
						    			showToast(error.getLocalizedMessage());
						    			dialogStatus = 400;
						    		} 
						    		else 
						    		{
						    			// A completed dialog with id "123" gives "request:123".
						    			// Without a "request" key the result is "error" but the
						    			// status is still 200.
						    			final String requestId = values.getString("request");
						    			if (requestId != null) 
						    			{
						    				dialogResult =	"request:"+requestId;
						    			} 
						    			else 
						    			{
						    				dialogResult =	"error";
						    			}
						                dialogStatus = 200;
							        }
						        }
						    })
						    .build();
		    	  	  requestsDialog.show();
		      }
	    });
	
	    return 0;
	}
  
	/**
	 * Copies each top-level key of a JSON object into a Bundle as a string, so {"to":"42","n":5}
	 * gives to="42" and n="5".
	 */
	Bundle FromJson(String jsonParameters)
	{
	    Bundle bu = new Bundle();
	
	    try 
	    {
	        // Text of three characters or fewer, such as "{}", yields an empty Bundle without
	        // parsing. On a JSONException, any keys already copied stay in the Bundle.
	        if (jsonParameters.length()>3)
	        {
	        	JSONObject json = new JSONObject(jsonParameters);
	            Iterator<?> i = json.keys();
	            String key;
	            while( i.hasNext() )
	            {
	                key = i.next().toString();
                	bu.putString(key, json.getString(key));
	            }
	        }
	    }
	    catch (JSONException e) 
	    {
	    	e.printStackTrace();
	    }
	
	    return bu;
	}
	  
	@Override
	public int presentDialogModallyWithSession(String inDialog, String jsonParameters) 
	{
		final Bundle params = FromJson(jsonParameters);
	
		dialogStatus = 0;
	    getAppActivity().runOnUiThread(new Runnable() 
	    {
		      @Override
		      public void run() 
		      {
		    	  // A feed dialog built from the parsed parameters. Only dialogStatus is set, and
		    	  // dialogResult is left untouched.
		    	  WebDialog requestsDialog = (new WebDialog.FeedDialogBuilder(getAppActivity(), Session.getActiveSession(), params))
							     .setOnCompleteListener(new WebDialog.OnCompleteListener() 
							     {	      
							    	 @Override
							    	 public void onComplete(Bundle values, FacebookException error) 
							    	 {
							    		 if (error != null) 
							    		 {
							    			 showToast(error.getLocalizedMessage());
							    			 dialogStatus = 400;
							    		 } 
							    		 else 
							    	     {
							    			 dialogStatus = 200;
							    		 }
							    	 }
							     })
							     .build();
				  requestsDialog.show();
	    	  }
	    });
	
	    return 0;
	}

  
  	protected void handleAuthError( FacebookRequestError error ) 
  	{
	    // Uses 500 so an auth error can be told apart from an ordinary login failure (400).
	    loginStatus = 500;
  	}
	
  	@Override
  	public boolean logOut()
  	{
	    if (Session.getActiveSession() != null) 
	    {
	    	Session.getActiveSession().closeAndClearTokenInformation();
	    }
	    
	    Session.setActiveSession(null);
	    
    	return false;
  	}
  
	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		// The helper stores session state so the constructor's onCreate can restore it.
		uiHelper.onSaveInstanceState(outState);
	}
  
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// The photo share dialog's outcome arrives here: a cancel or an error is 400, a post 200.
		uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback()
		{
			@Override
			public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle results)
			{
				dialogStatus = 400;
			}

			@Override
			public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle results)
			{
				// A native dialog that finishes with the "cancel" gesture still reaches
				// onComplete, so it is mapped to 400 here.
				dialogStatus = "cancel".equals(FacebookDialog.getNativeDialogCompletionGesture(results)) ? 400 : 200;
			}
		});   
	}
	
	@Override
	public void onPause() 
	{
	    // The host's onPause, onDestroy and onSaveInstanceState must call these so the helper
	    // tracks the session across the Activity lifecycle.
	    uiHelper.onPause();
	}
	
	@Override
	public void onDestroy() 
	{
	    uiHelper.onDestroy();
	}
	
	@Override
  	public int getDialogStatus()
	{
		return dialogStatus;
	}
	
	@Override
  	public String getDialogResult()
	{
		return dialogResult;
	}
  
	private boolean hasPublishPermission() 
	{
		return true;
	}
	
	private FacebookDialog.PhotoShareDialogBuilder createShareDialogBuilderForPhoto(Bitmap ...photos) 
	{
	    // The varargs photos are wrapped as a list for the builder.
	    return new FacebookDialog.PhotoShareDialogBuilder(this.getAppActivity()).addPhotos(Arrays.asList(photos));
	}
	
	private Bitmap loadImageFromLocalStore(String imageURI)
	{
		InputStream in;
		Bitmap bitmap = null;	
	    try 
	    {
	    	// The path is appended to the storage root with no separator, so imageURI must start
	    	// with "/". For example, "/pics/a.png" becomes "<root>/pics/a.png". On an IOException
	    	// the method returns null.
	    	Uri myUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory().toString()+imageURI));
			in = ((Activity) mContext).getContentResolver().openInputStream ( myUri );			
			// decodeStream returns null for undecodable data, which the caller treats as failure.
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
	    } 
	    catch (IOException e) 
	    {
	        e.printStackTrace();
	    }
	    
	    return bitmap;
	}
	
	
	//
	// Shares a photo using the Facebook native share dialog; the photo upload request is kept as an alternative path
	//
	@Override
	public int presentShareDialogWithPhotoParams(String inFilename)
	{
	    // Reset to 0 so a poller waits until onActivityResult reports the native dialog's outcome.
	    dialogStatus = 0;
	    
	    Bitmap image = loadImageFromLocalStore(inFilename);
	    if (image == null)
	    {
	    	dialogStatus = 500;
	    	return -1;
	    }
	    
	    boolean canPresentShareDialogWithPhotos = true;
	    if (canPresentShareDialogWithPhotos) 
	    {
	        FacebookDialog shareDialog = createShareDialogBuilderForPhoto(image).build();
	        // Tracking the pending call lets uiHelper match the later activity result to this
	        // dialog and invoke the callback in onActivityResult.
	        uiHelper.trackPendingDialogCall(shareDialog.present());
	    } 
	    else if (hasPublishPermission())
	    {
	    	  Request request = Request.newUploadPhotoRequest(Session.getActiveSession(), image, new Request.Callback()
              {
                  @Override
                  public void onCompleted(Response response)
                  {
                	  dialogStatus = 200;
                  }
              });
              request.executeAsync();
	    }
	    
		return 0;
	}
}
