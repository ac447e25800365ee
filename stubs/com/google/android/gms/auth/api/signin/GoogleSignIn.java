package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/**
 * STAND-IN for the sign-in library's entry point. The account comes back in the result intent of
 * the sign-in screen, as the extras named here; a result without them is a cancelled sign-in.
 */
public final class GoogleSignIn {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";
    public static final String EXTRA_SCOPES = "scopes";
    public static final String EXTRA_SERVER_CLIENT_ID = "server_client_id";
    public static final String EXTRA_REQUEST_EMAIL = "request_email";
    public static final String EXTRA_ACCOUNT_ID = "account_id";
    public static final String EXTRA_ACCOUNT_EMAIL = "account_email";
    public static final String EXTRA_SERVER_AUTH_CODE = "server_auth_code";

    /** Status code of a sign-in the user left without choosing an account. */
    public static final int SIGN_IN_CANCELLED = 12501;

    private static final String PREFS = "gsi_stand_in";

    private static Context lastContext;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        lastContext = activity.getApplicationContext();
        return new GoogleSignInClient(lastContext, options);
    }

    /**
     * The account is read from plain string extras and kept in this stub's own preferences, unlike
     * the library, which reads the sign-in screen's result data.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = null;
        if (data != null && data.getStringExtra(EXTRA_ACCOUNT_ID) != null) {
            account = new GoogleSignInAccount(data.getStringExtra(EXTRA_ACCOUNT_ID),
                    data.getStringExtra(EXTRA_ACCOUNT_EMAIL), data.getStringExtra(EXTRA_SERVER_AUTH_CODE));
        }
        if (account != null && lastContext != null) {
            // Kept as the account this app is signed in with, until signOut.
            lastContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                    .putString(EXTRA_ACCOUNT_ID, account.getId())
                    .putString(EXTRA_ACCOUNT_EMAIL, account.getEmail()).apply();
        }
        final GoogleSignInAccount result = account;
        final ApiException error = account == null
                ? new ApiException(SIGN_IN_CANCELLED, "sign-in cancelled") : null;
        return new Task<GoogleSignInAccount>() {
            @Override
            public boolean isSuccessful() {
                return result != null;
            }

            @Override
            public Exception getException() {
                return error;
            }

            @Override
            public GoogleSignInAccount getResult() {
                if (result == null) {
                    // A failed task throws IllegalStateException here, whereas the library's
                    // failed task throws RuntimeExecutionException.
                    throw new IllegalStateException(error);
                }
                return result;
            }
        };
    }

    static void clearLastSignedInAccount(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
