/*
 * Wraps the Facebook Android SDK for login, permission requests, app invites and link or photo
 * sharing behind SocialAPI. Each action starts work on the UI thread and returns at once. Outcomes
 * arrive later in loginStatus and dialogStatus (0 pending or signed out, 200 success, 400 cancel
 * or error, 500 image or photo-dialog failure), which callers poll through getSignInStatus and
 * getDialogStatus. Login and every dialog register on the one mCallbackManager, so their callbacks
 * fire only once the host forwards activity results through onActivityResult.
 */
package com.dorrovo.v3x;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import bolts.AppLinks;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookImpl extends SocialAPI
{
	public final String TAG = "FacebookAPI";

	/**
	 * getAppActivity casts this to Activity, so a non-Activity context fails with
	 * ClassCastException at the App Links lookup in the constructor.
	 */
	private Context mContext;

	/**
	 * Shared by the login callback and every dialog callback registered later.
	 */
	CallbackManager mCallbackManager;
    AccessTokenTracker accessTokenTracker;
    /**
     * 0 before sign-in or after logOut, 200 after a successful login or an unexpired token, 400
     * after a cancelled or failed login.
     */
    private int loginStatus;

    /**
     * Reset to 0 when a share or invite starts; callbacks then set 200 or 400.
     */
    private  int dialogStatus;
    /**
     * Set only when a photo share fails, and not cleared by later dialogs.
     */
    private String dialogResult;

	private AccessToken accessToken;

    private final String PUBLIC_PROFILE = "public_profile";
    private final String USER_FRIENDS = "user_friends";
    private final String EMAIL = "email";
    private final String PUBLISH_ACTIONS = "publish_actions";

	private void showToast(String message)
	{
        Toast.makeText(getAppActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    Activity getAppActivity() {
        return (Activity) mContext;
    }

    private Context getContext()
    {
        return mContext;
    }

    /**
     * With showUI false nothing is requested; loginStatus then changes only through the token
     * tracker or the login callback. With showUI true the list is split on commas with optional
     * surrounding spaces, so "user_friends, public_profile" gives two read permissions.
     */
    private void openSession(boolean showUI, String permissions)
    {
        Log.i(TAG, "openSession " + showUI);

        if (!showUI) {
            if (loginStatus == 200) {
                Log.i(TAG, "Already logged in");
            }
        } else {
            LoginManager.getInstance().logInWithReadPermissions(getAppActivity(), Arrays.asList(permissions.split("\\s*,\\s*")));
        }

    }

	/**
	 * The SDK is initialised first because the login manager and token tracker below use it. The
	 * constructor then registers the login callback that sets loginStatus and starts token
	 * tracking, which lasts until onDestroy.
	 */
	public FacebookImpl(Context inContext, Bundle savedInstanceState)
	{
        mContext = inContext;
		FacebookSdk.sdkInitialize(inContext);

		Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(getAppActivity(), getAppActivity().getIntent());
		if (targetUrl != null)
		{
			Log.i(TAG, "App Link Target URL: " + targetUrl.toString());
		}

        loginStatus  = 0;
		mCallbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(mCallbackManager,
			new FacebookCallback<LoginResult>() {
				@Override
				public void onSuccess(LoginResult loginResult) {
					loginStatus  = 200;
					Log.i(TAG, "openSession: onSuccess");
				}
				@Override
				public void onCancel() {
					loginStatus  = 400;
					Log.i(TAG, "openSession: onCancel");
				}
				@Override
				public void onError(FacebookException exception) {
					loginStatus  = 400;
					Log.i(TAG, "openSession: onError");
				}
			});

		// Sets 200 only for a non-null unexpired token; a null or expired token replaces
		// accessToken but leaves loginStatus as it was.
		accessTokenTracker = new AccessTokenTracker() {
			@Override
			protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
				accessToken = currentAccessToken;
				if (accessToken != null) {
					if(!accessToken.isExpired()) {
						Log.i(TAG, "onCurrentAccessTokenChanged");
						loginStatus = 200;
					}
				}
			}
		};
		accessTokenTracker.startTracking();
	}

	/**
	 * Returns true before any login result exists; poll getSignInStatus for the outcome.
	 */
	@Override
	public boolean signIn(final boolean showUI)
	{
        ((Activity)getContext()).runOnUiThread(new Runnable()
        {
            public void run()
            {
                Log.v(TAG, "openSession : " + USER_FRIENDS + "," + PUBLIC_PROFILE);
				openSession(showUI, USER_FRIENDS + "," + PUBLIC_PROFILE);
            }
        });
        return true;
	}

	/**
	 * Once logOut has set the status to 0, this returns an empty string even if accessToken is
	 * still held.
	 */
	@Override
	public String getAccessToken()
	{
		if(accessToken != null && loginStatus != 0)
			return accessToken.getToken();
		else
			return "";
	}

	/**
	 * Milliseconds since the epoch from the token's expiry Date, or 0 under the same conditions as
	 * getAccessToken.
	 */
	@Override
    public long getExpirationDate()
    {
        if(accessToken != null && loginStatus != 0)
			return accessToken.getExpires().getTime();
		else
			return 0;
    }

    @Override
    public int getSignInStatus()
    {
        return loginStatus;
    }

    /**
     * Returns true without waiting; the outcome reaches the shared login callback, which sets
     * loginStatus to 200 or 400.
     */
    @Override
    public boolean requestNewPublishPermissions(String newPermissionAdded)
    {
		LoginManager.getInstance().logInWithPublishPermissions(getAppActivity(), Arrays.asList(newPermissionAdded));
		return true;
    }

    @Override
    public boolean requestNewReadPermissions(String newPermissionAdded)
    {
		LoginManager.getInstance().logInWithReadPermissions(getAppActivity(), Arrays.asList(newPermissionAdded));
		return true;
    }

    /**
     * Checks only the cached token's granted permissions; false while no token has been received.
     */
    @Override
    public boolean hasPermission(String value)
	{
		if(accessToken != null && accessToken.getPermissions().contains(value) )
			return true;
		return false;
    }

    /**
     * Always returns 0. The invite links to this package's store page, and the outcome goes to
     * dialogStatus: 400 at once if invites cannot be shown, otherwise 0 until the callback
     * reports.
     */
    @Override
    public int presentRequestsDialogModallyWithSession (String inMessage, String inTitle, String jsonParameters)
    {
        FromJson(jsonParameters);
        dialogStatus = 0;
        if (AppInviteDialog.canShow()) {

            getAppActivity().runOnUiThread(new Runnable() {
                public void run() {
                    String appPackageName = getAppActivity().getPackageName();
                    String appLinkUrl;
                    if (AppActivity.mSingleton.getStoreId() == 2) { //AmazonStore
                        appLinkUrl = "amzn://apps/android?p=" + appPackageName;
                    } else {
                        appLinkUrl = "market://details?id=" + appPackageName;
                    }

                    AppInviteContent content = new AppInviteContent.Builder()
                            .setApplinkUrl(appLinkUrl)
                            .build();
                    AppInviteDialog appInviteDialog = new AppInviteDialog(getAppActivity());

                    // Set the result callback
                    appInviteDialog.registerCallback(mCallbackManager,
                            new FacebookCallback<AppInviteDialog.Result>() {
                                @Override
                                public void onSuccess(AppInviteDialog.Result result) {
                                    dialogStatus = 200;
                                }

                                @Override
                                public void onCancel() {
                                    dialogStatus = 400;
                                }

                                @Override
                                public void onError(FacebookException e) {
                                    showToast(e.getLocalizedMessage());
                                    dialogStatus = 400;
                                }
                            });

                    // Show the dialog
                    appInviteDialog.show(content);
                }
            });
        } else {
            dialogStatus = 400;
        }
        return 0;
    }

    /**
     * Input of three characters or fewer, such as "{}", gives an empty Bundle without parsing.
     * Malformed JSON prints a stack trace and returns the keys copied before the failure.
     * jsonParameters must be non-null.
     */
    private Bundle FromJson(String jsonParameters)
    {
		Bundle params = new Bundle();
		if(jsonParameters.length() > 3)
		{
			try {
				JSONObject data = new JSONObject(jsonParameters);
				Iterator<?> i = data.keys();
				while(i.hasNext()) {
					String key = i.next().toString();
					params.putString(key, data.getString(key));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
        return params;
    }

    /**
     * Shows nothing, and reports failure at once through dialogStatus 400 whatever dialog name is
     * passed.
     */
    @Override
    public int presentDialogModallyWithSession (String inDialog, String jsonParameters)
    {
		FromJson(jsonParameters);
        dialogStatus = 400;
        return 0;
    }

	/**
	 * getAccessToken already returns empty once the status is 0. This method always returns false.
	 */
	@Override
	public boolean logOut()
	{
		LoginManager.getInstance().logOut();
		loginStatus  = 0;
		return false;
	}

	/**
	 * The host Activity must call this from its own onActivityResult, or login, invite and share
	 * callbacks never run and the statuses stay at 0.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (mCallbackManager != null)
			mCallbackManager.onActivityResult(requestCode, resultCode, data);
	}

    @Override
    public void onDestroy()
    {
        if (accessTokenTracker != null) {
            accessTokenTracker.stopTracking();
        }
    }

    /**
     * Returns null if the URI cannot be opened or its data does not decode to a bitmap; an opened
     * stream is always closed.
     */
    private Bitmap loadImageFromLocalStore(Uri imageURI)
    {
        Bitmap bitmap = null;
        try
        {
            InputStream stream = getAppActivity().getContentResolver().openInputStream(imageURI);
            try
            {
                bitmap = BitmapFactory.decodeStream(stream);
            }
            finally
            {
                if (stream != null)
                    stream.close();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Returns 0 at once; dialogStatus stays 0 until the share callback sets 200 or 400.
     */
    @Override
    public int presentShareLinkWithParams(final String linkURL)
    {
        dialogStatus = 0;
        getAppActivity().runOnUiThread(new Runnable()
        {
            public void run()
            {
                ShareLinkContent shareContent =  new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(linkURL))
                        .build();

                ShareDialog shareDialog = new ShareDialog(getAppActivity());
                shareDialog.show(shareContent, ShareDialog.Mode.AUTOMATIC);
                shareDialog.registerCallback(mCallbackManager,
                        new FacebookCallback<Sharer.Result>() {
                            @Override
                            public void onSuccess(Sharer.Result result) {
                                Logger.v(TAG, "onSuccess");
                                dialogStatus = 200;
                            }

                            @Override
                            public void onCancel() {
                                Logger.v(TAG, "onCancel");
                                dialogStatus = 400;
                            }

                            @Override
                            public void onError(FacebookException error) {
                                Logger.e(TAG, "onError " + error);
                                dialogStatus = 400;
                            }
                        }
                );
            }
        });
        return 0;
    }

    /**
     * The image is decoded on the calling thread before anything is posted. A bad path therefore
     * fails synchronously with dialogStatus 500 and a return of -1, the same as when photo sharing
     * cannot be shown. Otherwise it returns 0 and the result arrives later.
     */
    @Override
    public int presentShareDialogWithPhotoParams(String inFilename)
    {
        dialogStatus = 0;
        Uri url;
        // Names starting with "~" go through the activity's resolveFilename; anything else is
        // parsed directly as a URI.
        if (inFilename.startsWith("~"))
            url = AppActivity.mSingleton.resolveFilename(inFilename);
        else
            url = Uri.parse(inFilename);
        final Bitmap image = loadImageFromLocalStore(url);
        if (image == null)
        {
            dialogStatus = 500;
            return -1;
        }
        if (ShareDialog.canShow(SharePhotoContent.class))
        {
            getAppActivity().runOnUiThread(new Runnable()
            {
                public void run()
                {
                    final ShareDialog facebookDialog = new ShareDialog(getAppActivity());
                    facebookDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>()
                    {
                        @Override
                        public void onSuccess(Sharer.Result result)
                        {
                            dialogStatus = 200;
                        }

                        @Override
                        public void onCancel()
                        {
                            dialogStatus = 400;
                        }

                        @Override
                        public void onError(FacebookException e)
                        {
                            e.printStackTrace();
                            showToast(e.getLocalizedMessage());

                            dialogResult = e.getLocalizedMessage();
                            dialogStatus = 400;
                        }
                    });

                    SharePhoto photo = new SharePhoto.Builder().setBitmap(image).build();
                    SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();
                    facebookDialog.show(content);
                }
            });
        }
        else
        {
            dialogStatus = 500;
            return -1;
        }
        return 0;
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


}
