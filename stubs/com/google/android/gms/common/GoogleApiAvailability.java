package com.google.android.gms.common;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

/**
 * STAND-IN for the sign-in library's check of the on-device sign-in services: they count as
 * present when some installed app answers the sign-in action.
 */
public class GoogleApiAvailability {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        Intent signIn = new Intent(GoogleSignIn.ACTION_SIGN_IN);
        return context.getPackageManager().resolveActivity(signIn, 0) != null ? SUCCESS : SERVICE_MISSING;
    }
}
