package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;

/**
 * STAND-IN for the sign-in library's client. Its sign-in intent names the sign-in action; no
 * screen of this app answers it, so on a device nobody is signed in unless an installed sign-in
 * service does, and in a test only the test's own result intent signs an account in.
 */
public class GoogleSignInClient {
    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(GoogleSignIn.ACTION_SIGN_IN);
        if (options != null) {
            ArrayList<String> scopes = new ArrayList<String>();
            for (Scope scope : options.getScopes()) {
                scopes.add(scope.getScopeUri());
            }
            intent.putStringArrayListExtra(GoogleSignIn.EXTRA_SCOPES, scopes);
            intent.putExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID, options.getServerClientId());
            intent.putExtra(GoogleSignIn.EXTRA_REQUEST_EMAIL, options.isEmailRequested());
        }
        return intent;
    }

    /**
     * Forgets the account this app signed in with.
     */
    public void signOut() {
        GoogleSignIn.clearLastSignedInAccount(context);
    }
}
