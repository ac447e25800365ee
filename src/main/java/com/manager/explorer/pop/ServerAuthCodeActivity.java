package com.manager.explorer.pop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.velvatra.exfile.explorer.exmanager.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;

/**
 * Starts sign-in as soon as it is created and shows the returned server auth code in the view with
 * id code; it does nothing else.
 */
public class ServerAuthCodeActivity extends Activity
        implements View.OnClickListener {

    /**
     * Ties onActivityResult back to the sign-in intent; results carrying any other request code
     * are passed to super and otherwise ignored.
     */
    private static final int RC_SIGN_IN = 9003;

    private GoogleSignInClient signInClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_auth_code);
        // The check only logs and toasts a warning; sign-in still goes ahead with the same ID
        // either way.
        checkServerClientId("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com");
        // Configure sign-in with the Drive app data scope and the server client ID.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata"))
                .requestServerAuthCode("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .build();

        // Build a GoogleSignInClient with the options specified by gso.
        signInClient = GoogleSignIn.getClient(this, gso);

        // Sign-in is launched only on first creation; a recreated activity receives the result of
        // the sign-in intent already started.
        if (savedInstanceState == null) {
            startSignIn();
        }
    }

    /**
     * Start sign in activity.
     */
    private void startSignIn() {
        startActivityForResult(signInClient.getSignInIntent(), RC_SIGN_IN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from start sign in
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task =
                    GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // On failure getResult throws ApiException; only a warning is logged and the text
                // view keeps whatever it showed before.
                GoogleSignInAccount account = task.getResult(ApiException.class);

                // Show the auth code
                String authCode = account.getServerAuthCode();
                TextView mTextView = (TextView) findViewById(R.id.code);
                mTextView.setText(authCode);
            } catch (ApiException e) {
                Log.w("ServerAuthCodeActivity", "Sign-in failed", e);
            }
        }
    }

    /**
     * Warns when the server client ID does not end with the web client ID suffix.
     */
    private void checkServerClientId(String webClientId) {
        String detectedError = null;
        // Surrounding whitespace is ignored, so "x.apps.googleusercontent.com " passes while
        // "x.apps.googleusercontent.co" does not.
        if (!webClientId.trim().endsWith(".apps.googleusercontent.com")) {
            detectedError = "Invalid server client ID in strings.xml, must end with "
                    + ".apps.googleusercontent.com";
        }

        if (detectedError != null) {
            String errorMessage = detectedError;
            Log.w("ServerAuthCodeActivity", errorMessage);
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }
}
