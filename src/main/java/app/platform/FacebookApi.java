/*
 * Wraps the Facebook SDK's login and share dialogs behind the SocialAPI methods, and reports every
 * result later through fields that callers poll. The constructor registers a login callback on one
 * shared CallbackManager and starts an AccessTokenTracker, which keeps accessToken current and
 * moves sessionState to requestCodeLogin. The two share methods register their own callbacks on
 * that same manager. None of these callbacks fire unless the host passes activity results to
 * onActivityResult. signIn and the share methods post their work to the UI thread and return at
 * once, so outcomes show up afterwards in sessionState, lastStatus and lastValue, which callers
 * read through getSignInStatus, getDialogStatus and getDialogResult.
 */
package app.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.dorrovo.v3x.AppActivity;
import com.dorrovo.v3x.Logger;
import com.dorrovo.v3x.SocialAPI;

import bolts.AppLinks;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings(
    { "TryFinallyCanBeTryWithResources", "TryWithIdenticalCatches" })
public class FacebookApi extends SocialAPI
    {
	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState)
        {

        }

	// Restarts the token tracking that onActivityDestroyed stops, so accessToken follows login
	// changes again once an activity starts.
	@Override
	public void onActivityStarted(Activity activity)
        {
        if (tokenTracker != null)
            tokenTracker.startTracking();
        }

	@Override
	public void onActivityResumed(Activity activity)
        {

        }

	@Override
	public void onActivityPaused(Activity activity)
        {

        }

	@Override
	public void onActivityStopped(Activity activity)
        {

        }

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState)
        {

        }

	// Stops token tracking. Nothing here clears accessToken or sessionState, so the getters keep
	// returning the last known values.
	@Override
	public void onActivityDestroyed(Activity activity)
        {
        if (tokenTracker != null)
            tokenTracker.stopTracking();

        }

	// context must be an Activity: getActivity casts it, and that cast runs straight away below,
	// so any other Context throws ClassCastException during construction.
	public FacebookApi(final Context context, final Bundle savedInstanceState)
        {
        this.context = context;
        final Intent intent = getActivity().getIntent();
        // An inbound App Link target is only logged; nothing stores it or acts on it.
        Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(getActivity(), intent);
        if (targetUrl != null)
            {
            Logger.i("FacebookAPI", "App Link Target URL: " + targetUrl.toString());
            }
        // Starts in the status state. In that state getAccessToken returns an empty string and
        // getExpirationDate returns 0 until a login or token callback changes it.
        sessionState = status;
        callbackManager = CallbackManager.Factory.create();

        // Login results from LoginManager reach these methods only through callbackManager, that
        // is, only when onActivityResult is forwarded.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>()
            {
				@Override
				public void onSuccess(LoginResult loginResult)
            {
            sessionState = requestCodeLogin;
            Logger.i("FacebookAPI", "openSession: onSuccess");
            }

				@Override
				public void onCancel()
        {
                    // Cancel and error both drop back to requestCodeShare, the same value that
                    // logout sets, so callers cannot tell these cases apart by state.
                    sessionState = requestCodeShare;
            Logger.i("FacebookAPI", "openSession: onCancel");
            }

				@Override
				public void onError(FacebookException error)
        {
                    sessionState = requestCodeShare;
            Logger.i("FacebookAPI", "openSession: onError");

            }
        });

        // Fires on each change of the SDK's current access token, independently of the login
        // callback, so either path can set requestCodeLogin.
        tokenTracker = new AccessTokenTracker()
            {
				@Override
				public void onCurrentAccessTokenChanged(AccessToken oldAT, AccessToken newAT)
            {
            // Stored before the validity check, so a cleared or expired token still replaces
            // accessToken. hasPermission then answers from the new value, while sessionState may
            // stay at requestCodeLogin.
            accessToken = newAT;
            // A missing or expired token leaves sessionState unchanged.
            if (accessToken == null || accessToken.isExpired())
                {
                return;
                }
            Logger.i("FacebookAPI", "onCurrentAccessTokenChanged");

            sessionState = requestCodeLogin;
            }
        };
        tokenTracker.startTracking();

        }

	// Resets the state to status and returns true at once, whatever the outcome. openSession is
	// posted to the UI thread, and the login result arrives later in sessionState, read through
	// getSignInStatus.
	@Override
	public boolean signIn(final boolean allowLoginUI, final String parameters)
        {
        sessionState = status;
        Runnable myRunnable = new Runnable()
            {
            public void run()
                {
                Logger.v("FacebookAPI", "openSession : " + parameters);
                openSession(allowLoginUI, parameters);

                }
            };
        getActivity().runOnUiThread(myRunnable);
        return true;
        }

	// With allowLoginUI false it only logs whether sessionState already equals requestCodeLogin,
	// and it starts no login.
	public final void openSession(boolean allowLoginUI, final String parameters)
        {
        Logger.i("FacebookAPI", "openSession " + allowLoginUI);
        if (!allowLoginUI)
            {
            if (sessionState == requestCodeLogin)
                {
                Logger.i("FacebookAPI", "Already logged in");
                }
            else
                {
                Logger.i("FacebookAPI", "Not previously logged in");
                }

            return;
            }
        // Permissions are a comma list with optional spaces around the commas, e.g. "email ,
        // public_profile" gives [email, public_profile]. A null parameters string throws
        // NullPointerException here.
        List<String> permissions = Arrays.asList(parameters.split("\\s*,\\s*"));
        LoginManager.getInstance().logInWithReadPermissions(getActivity(), permissions);

        }

	// Returns -1 at once when imageURL is missing, the image cannot be decoded, or the share
	// dialog cannot show photos. Returns 0 once the dialog is posted; the dialog's own outcome
	// arrives later in lastStatus.
	@Override
	public int presentSharePhoto(final String dataJSON)
        {
        final Bundle data = parseJsonToBundle(dataJSON);
        String imageUrlStr = data.getString("imageURL");
        if (imageUrlStr == null)
            {
            Logger.e("FacebookAPI", "FB_SHARE_PHOTO_IMAGE_URL_KEY is null");
            return -1;
            }
        data.getString("caption");
        // 0 marks the share as pending until a dialog callback or a failure below overwrites it.
        // The early return above leaves lastStatus from the previous dialog as it was.
        lastStatus = 0;

        Bitmap bitmap;
        Uri imageURI;

        // A leading tilde is resolved through AppActivity.resolveUri; any other string is parsed
        // as a URI unchanged.
        if (imageUrlStr.startsWith("~"))
            {
            imageURI = AppActivity.instance.resolveUri(imageUrlStr);
            }
        else
            {
            imageURI = Uri.parse(imageUrlStr);
            }

        // The bitmap is opened and decoded on the calling thread before anything is posted, so a
        // slow content source delays this call.
        bitmap = loadBitmap(imageURI);
        if (bitmap == null)
            {
            // 500 marks a local failure, as opposed to 400 from a cancelled or failed dialog.
            lastStatus = 500;
            return -1;

            }

        if (ShareDialog.canShow(SharePhotoContent.class))
            {
            // photo share
            getActivity().runOnUiThread(new Runnable()
                {
                public void run()
                    {
                    FacebookDialogBase<ShareContent, Sharer.Result> shareDialog = new ShareDialog(getActivity());
                    shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>()
                        {
                        @Override
                        public void onSuccess(Sharer.Result result)
                            {
                            lastStatus = 200;
                            }

                        @Override
                        public void onCancel()
                            {
                            lastStatus = 400;
                            }

                        @Override
                        public void onError(FacebookException exception)
                            {
                            // Besides the stack trace, the localized message is shown in a toast
                            // and kept in lastValue. This is the only assignment to lastValue in
                            // this class.
                            exception.printStackTrace();
                            String x = exception.getLocalizedMessage();
                            showToast(x);
                            lastValue = x;
                            lastStatus = 400;
                            }

                        });
                    SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();
                    SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();
                    shareDialog.show(content);

                    }
                });

            // 0 only means the dialog was posted; callers poll getDialogStatus for 200 or 400.
            return 0;

            }
        else
            {

            lastStatus = 500;
            return -1;
            }

        }

	@Override
	public int presentShareLink(final String dataJSON)
        {
        // The "contentURL" key is read on the UI thread. If it is missing, the dialog is skipped
        // and lastStatus becomes 500.
        final Bundle data = parseJsonToBundle(dataJSON);
        // Unlike the photo share, a missing URL is not reported in the return value, because 0 is
        // returned before the UI thread checks for it.
        lastStatus = 0;

        Runnable myRunnable = new Runnable()
            {
            public void run()
                {

                String urlStr = data.getString("contentURL");

                if (urlStr == null)
                    {
                    Logger.e("FacebookAPI", "FB_APP_INVITE_CONTENT_URL is null");
                    lastStatus = 500;
                    return;
                    }
                Uri uri = Uri.parse(urlStr);
                ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(uri).build();

                ShareDialog shareDialog = new ShareDialog(getActivity());
                shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);

                shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>()
                    {
                    @Override
                    public void onSuccess(Sharer.Result result)
                        {
                        Logger.v("FacebookAPI", "onSuccess");
                        lastStatus = 200;
                        }

                    @Override
                    public void onCancel()
                        {
                        Logger.v("FacebookAPI", "onCancel");
                        lastStatus = 400;
                        }

                    @Override
                    public void onError(FacebookException exception)
                        {
                        // Errors here are only logged; lastValue keeps whatever the last photo
                        // share error left in it.
                        Logger.e("FacebookAPI", "onError " + exception);
                        lastStatus = 400;
                        }

                    });

                }
            };
        getActivity().runOnUiThread(myRunnable);

        return 0;

        }

	// Performs no invite. The JSON is logged, lastStatus becomes 400 as for a cancelled dialog,
	// and 0 is returned.
	@Override
	public int presentAppInvite(final String dataJSON)
        {
        Logger.v("FacebookAPI", "presentAppInvite is deprecated");
        Logger.v("FacebookAPI", dataJSON);

        lastStatus = 400;
        return 0;
        }

	// The whole string is passed as one permission name. Unlike openSession it is not split on
	// commas, so "a,b" is requested as a single permission "a,b".
	@Override
	public boolean requestNewReadPermissions(final String parameters)
        {
        LoginManager.getInstance().logInWithReadPermissions(getActivity(), Arrays.asList(parameters));

        return true;
        }

	@Override
	public boolean requestNewPublishPermissions(final String parameters)
        {
        LoginManager.getInstance().logInWithPublishPermissions(getActivity(), Arrays.asList(parameters));

        return true;
        }

	// Sets requestCodeShare itself, because the token tracker returns early on a null token and
	// would not change the state. Always returns false.
	@Override
	public boolean logout()
        {
        LoginManager.getInstance().logOut();
        sessionState = requestCodeShare;

        return false;
        }

	@Override
	public boolean hasPermission(final String name)
        {
        if (accessToken == null)
            return false;
        return accessToken.getPermissions().contains(name);
        }

	// Milliseconds since the epoch from Date.getTime. Returns 0 when there is no token or the
	// state is still status, e.g. right after signIn.
	@Override
	public long getExpirationDate()
        {
        if (accessToken == null)
            return 0;
        if (sessionState != status)
            {
            return accessToken.getExpires().getTime();
            }
        return 0;
        }

	@Override
	public int getSignInStatus()
        {
        return sessionState;

        }

	// Returns an empty string in the same two cases in which getExpirationDate returns 0.
	@Override
	public String getAccessToken()
        {
        if (accessToken == null)
            return "";

        if (sessionState != status)
            {
            return accessToken.getToken();

            }
        return "";
        }

	@Override
	public String getDialogResult()
        {
        return lastValue;
        }

	@Override
	public int getDialogStatus()
        {
        return lastStatus;
        }

	// The host activity must forward its results here; without that, none of the login or share
	// callbacks registered on callbackManager run.
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
        {
        if (callbackManager != null)
            {
            callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }

	// Throws ClassCastException when context is not an Activity.
	public Activity getActivity()
        {
        return (Activity) context;
        }

	// Flattens a top-level JSON object into string extras; each value goes through getString, so
	// {"n":5} stores "5". Text of three characters or fewer, such as "{}", is skipped, and text
	// that fails to parse is logged; both yield an empty bundle. A null string throws
	// NullPointerException.
	public final Bundle parseJsonToBundle(String jsonStr)
        {
        Bundle bundle = new Bundle();

        if (jsonStr.length() > 3)
            {
            try
                {
                JSONObject json = new JSONObject(jsonStr);

                Iterator<?> i = json.keys();
                while (i.hasNext())
                    {
                    String key = i.next().toString();
                    String token = json.getString(key);

                    bundle.putString(key, token);
                    }

                }
            catch (JSONException x)
                {
                x.printStackTrace();

                }
            }
        return bundle;
        }

	// Returns null when the stream cannot be opened or read, and also when BitmapFactory cannot
	// decode the data. presentSharePhoto treats both cases as status 500.
	public final Bitmap loadBitmap(Uri uri)
        {
        try
            {
            InputStream inputStream = getActivity().getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();

            return bitmap;
            }
        catch (IOException x)
            {
            x.printStackTrace();
            return null;
            }

        }

	public final void showToast(final String text)
        {
        int duration = Toast.LENGTH_SHORT;
        Toast toast = Toast.makeText(getActivity().getApplicationContext(), text, duration);
        toast.show();

        }

	// The callback manager to manage login and request callbacks
	public CallbackManager callbackManager;
	// Created once in the constructor and started there; it is started again on each activity
	// start and stopped on activity destroy.
	public AccessTokenTracker tokenTracker;

	// Holds requestCodeShare until the constructor body sets status. Within this class it then
	// changes only through signIn, the login and token callbacks, and logout.
	public int sessionState = requestCodeShare;
	public AccessToken accessToken;
	public Context context;
	public String lastValue;
	// 0 means pending, 200 shared, and 400 cancelled, failed or invite unsupported. 500 means a
	// local failure such as a missing URL or an image that could not be decoded.
	public int lastStatus;
	}
