/*
 * Builds and shows a full-screen consent dialog and records an acceptance in private preferences.
 * Callers chain with(), the setters and then show(). The layout given must hold the privacy
 * WebView and the accept and decline views that show() looks up by id. isConsented reads the same
 * flag the accept button writes, so a caller can skip the prompt once it is true. Accepting
 * reports true and cancelling reports false through the one callback.
 */
package controlfile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;

import com.velvatra.exfile.explorer.exmanager.R;

/**
 * Asks once for consent to the privacy statement. The answer "accept" is remembered; a decline
 * is not, so the question comes again on the next start.
 */
public class ConsentManager {
    private static final String PREFS = "privacy_consent";
    private static final String KEY_ACCEPTED = "accepted";

    public interface ConsentCallback {
        void onResult(boolean accepted);
    }

    private final Activity activity;
    private boolean required;
    private String privacyUrl;
    private int layout;

    private ConsentManager(Activity activity) {
        this.activity = activity;
    }

    public static boolean isConsented(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_ACCEPTED, false);
    }

    public static ConsentManager with(Activity activity) {
        return new ConsentManager(activity);
    }

    /**
     * A required consent cannot be dismissed by touching outside the prompt.
     */
    public ConsentManager setRequired(boolean required) {
        this.required = required;
        return this;
    }

    public ConsentManager setPrivacyUrl(String url) {
        this.privacyUrl = url;
        return this;
    }

    public ConsentManager setLayout(int layout) {
        this.layout = layout;
        return this;
    }

    /**
     * Shows the prompt with the privacy page; back or "decline" answers false.
     */
    public void show(final ConsentCallback callback) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Material_Light_NoActionBar);
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(!required);
        WebView page = (WebView) dialog.findViewById(R.id.consent_privacy_page);
        page.loadUrl(privacyUrl);
        dialog.findViewById(R.id.consent_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The acceptance is saved before the callback runs, so isConsented already returns
                // true inside the callback.
                activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_ACCEPTED, true).apply();
                // Dropping the cancel listener before dismissing means no later cancel of this
                // dialog can report false after true was reported.
                dialog.setOnCancelListener(null);
                dialog.dismiss();
                callback.onResult(true);
            }
        });
        dialog.findViewById(R.id.consent_decline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel rather than dismiss, so the cancel listener reports false, the same path
                // that back and an outside touch take.
                dialog.cancel();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                callback.onResult(false);
            }
        });
        dialog.show();
    }
}
