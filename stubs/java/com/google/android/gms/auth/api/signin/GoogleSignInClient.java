// Stand-in for Google sign-in's client (com.google.android.gms.auth.api.signin): see GoogleSignIn.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    GoogleSignInClient() {
    }

    /**
     * Succeeds only with an account that signed in through the sign-in screen and has not signed out.
     */
    public Task<GoogleSignInAccount> silentSignIn() {
        return new Task<GoogleSignInAccount>(() -> {
            if (GoogleSignIn.account == null) {
                throw new Exception("Sign-in required");
            }
            return GoogleSignIn.account;
        });
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.api.signin.SIGN_IN");
    }

    public Task<Void> signOut() {
        return new Task<Void>(() -> {
            GoogleSignIn.account = null;
            return null;
        });
    }
}
