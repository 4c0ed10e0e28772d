package app.engine.platform.games.services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.dorrovo.v3x.Logger;
import com.dorrovo.v3x.SocialAPI;

/**
 * Game services sign-in bridge (social id 1) over Google sign-in for games. States are those of
 * FacebookApi: status while a sign-in runs, requestCodeLogin when signed in, requestCodeShare when
 * signed out or failed. Share, invite and permission calls have no meaning here and answer "not
 * done".
 */
public class GameServicesApi extends SocialAPI
{
    /**
     * Request code of the sign-in screen; AppActivity.onActivityResult hands its result on.
     */
    public static final int RC_SIGN_IN = 10000;

    public Context             context;
    public boolean             debug;
    /**
     * Client flags of the older games helper (1 games, 4 app state); Google sign-in for games
     * grants its own scopes, so they are only kept.
     */
    public int                 requestedClients;
    /**
     * Starts as requestCodeShare, so a new bridge reads as signed out until signIn is called.
     */
    public int                 sessionState = requestCodeShare;
    public GoogleSignInAccount account;

    public GameServicesApi(Context context, boolean debug, int requestedClients)
    {
        this.context = context;
        this.debug = debug;
        this.requestedClients = requestedClients;
    }

    public Activity getActivity()
    {
        // The cast holds only when the constructor was given an Activity; any other context throws
        // ClassCastException in signIn, onActivityResult and logout.
        return (Activity) context;
    }

    public final void debugLog(String msg)
    {
        if (debug)
        {
            Logger.i("GameServicesApi", msg);
        }
    }

    /**
     * Polled by the frame loop; the same value as getSignInStatus.
     */
    public int getConnectionState()
    {
        return sessionState;
    }

    /**
     * Tries a silent sign-in first; when it fails and allowUi is set, the sign-in screen is started
     * for a result. The scope is not used: game sign-in asks for its own.
     */
    @Override
    public boolean signIn(final boolean allowUi, final String scope)
    {
        debugLog("signIn " + allowUi + " " + scope);
        // Set before the client is asked, so the frame loop sees a sign-in in progress until a
        // listener sets the final state.
        sessionState = status;

        // The silent path and the sign-in screen use the same games options, so an account from
        // either one has the same scopes.
        final GoogleSignInClient client = GoogleSignIn.getClient(getActivity(), GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
        client.silentSignIn().addOnSuccessListener(new OnSuccessListener<GoogleSignInAccount>()
        {
            @Override
            public void onSuccess(GoogleSignInAccount signedIn)
            {
                debugLog("silentSignIn: success");
                onSignedIn(signedIn);
            }
        }).addOnFailureListener(new OnFailureListener()
        {
            @Override
            public void onFailure(Exception e)
            {
                debugLog("silentSignIn: " + e);
                // Without UI, a failed silent sign-in ends as signed out. With UI, the state stays
                // at status until onActivityResult settles it.
                if (allowUi)
                {
                    getActivity().startActivityForResult(client.getSignInIntent(), RC_SIGN_IN);
                }
                else
                {
                    sessionState = requestCodeShare;
                }
            }
        });

        // Always true; the outcome arrives later through sessionState, not through this value.
        return true;
    }

    public final void onSignedIn(GoogleSignInAccount signedIn)
    {
        account = signedIn;
        sessionState = requestCodeLogin;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // AppActivity hands every result to this method, so results for other request codes also
        // arrive here and are ignored.
        if (requestCode == RC_SIGN_IN)
        {
            GoogleSignIn.getSignedInAccountFromIntent(data).addOnSuccessListener(new OnSuccessListener<GoogleSignInAccount>()
            {
                @Override
                public void onSuccess(GoogleSignInAccount signedIn)
                {
                    debugLog("signIn: success");
                    onSignedIn(signedIn);
                }
            }).addOnFailureListener(new OnFailureListener()
            {
                @Override
                public void onFailure(Exception e)
                {
                    Logger.e("GameServicesApi", "signIn: " + e);
                    sessionState = requestCodeShare;
                }
            });
        }
    }

    @Override
    public boolean logout()
    {
        // Cleared before signOut completes, so getAccessToken returns "" at once.
        account = null;
        sessionState = requestCodeShare;
        GoogleSignIn.getClient(getActivity(), GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signOut();

        return true;
    }

    @Override
    public int getSignInStatus()
    {
        return sessionState;
    }

    @Override
    public String getAccessToken()
    {
        // No token while signed out or while a sign-in runs, even if an earlier account is still
        // held.
        if (account == null || sessionState == status)
        {
            return "";
        }

        // The value can be null rather than "", because getIdToken is nullable.
        return account.getIdToken();
    }

    @Override
    public long getExpirationDate()
    {
        // 0 means that no expiry is kept for this bridge.
        return 0;
    }

    @Override
    public String getDialogResult()
    {
        return "";
    }

    @Override
    public int getDialogStatus()
    {
        return 0;
    }

    @Override
    public boolean requestNewPublishPermissions(String permission)
    {
        return false;
    }

    @Override
    public boolean requestNewReadPermissions(String permission)
    {
        return false;
    }

    @Override
    public boolean hasPermission(String permission)
    {
        return false;
    }

    @Override
    public int presentShareLink(String uri)
    {
        // -1 is the "not done" answer for the share, photo and invite calls.
        return -1;
    }

    @Override
    public int presentSharePhoto(String jpegImage)
    {
        return -1;
    }

    @Override
    public int presentAppInvite(String appLinkUrl)
    {
        return -1;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState)
    {
    }

    @Override
    public void onActivityStarted(Activity activity)
    {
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

    @Override
    public void onActivityDestroyed(Activity activity)
    {
    }
}
