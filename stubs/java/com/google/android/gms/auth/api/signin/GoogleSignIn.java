// Stand-in for Google sign-in (com.google.android.gms.auth.api.signin) and its sign-in service, in
// memory for this process. An account is signed in only through the sign-in screen: the Intent of
// GoogleSignInClient.getSignInIntent, started for a result. The host's answer decides: a result
// Intent with a string extra "idToken" signs in an account that holds that token; no data, or data
// without it, is a failed or cancelled sign-in. Silent sign-in gives that account back until
// signOut.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    static GoogleSignInAccount account;

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return account;
    }

    /**
     * Both arguments are ignored here; the real client signs in with what the options request.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(final Intent data) {
        return new Task<GoogleSignInAccount>(() -> {
            if (data == null || !data.hasExtra("idToken")) {
                throw new Exception("Sign-in cancelled or failed");
            }
            account = new GoogleSignInAccount(data.getStringExtra("idToken"));
            return account;
        });
    }
}
