/*
 * Runs the launch screen. Once the permission base class reports a grant, or onResume finds
 * permissions already held, it checks privacy consent. It then either shows an open-screen ad with
 * a countdown or waits briefly, and finally routes to the explorer, to the first-run guide, or
 * back to the caller. Delays go through timerHandler: message 1 is a countdown tick that reposts
 * itself each second, and message 2 is the direct no-ad navigation. splashStarted keeps onResume
 * from starting the consent step after it has begun, and onDestroy nulls the handler so later
 * posts do nothing.
 */
package com.manager.explorer.pop.app.openscreenad;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.pop.AppSettings2;
import com.manager.explorer.pop.app.GuidePageActivity;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.util.StringUtils;
import com.manager.explorer.util.ReceiverUtils;
import com.manager.explorer.statistics.StatisticsManager;
import com.permission.runtime.PermissionBaseActivity;
import com.permission.runtime.PermissionChecker;

import controlfile.ConsentManager;
import controlfile.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class NewSplashActivity extends PermissionBaseActivity {
    private ImageView adImageView;
    private TextView skipButton;
    private TextView adFlagView;
    private String fromSource;
    /**
     * Seconds left in the ad countdown. Each message-1 tick decrements it, and the skip button
     * appears when it reads 3. A tick that finds 0 navigates, and onNoAd forces it to 0.
     */
    private int countdownSeconds = 5;
    /**
     * Set once the loader answers with an ad or with no ad. onResume uses it to restart the ticks
     * that onPause removed.
     */
    private boolean adLoaded = false;
    /**
     * Reset in onCreate, then set by onPermissionGranted or by onResume just before the consent
     * step starts.
     */
    private boolean splashStarted = false;
    /**
     * Captured before any grant, so the permission statistic is logged only for launches that
     * lacked permissions at creation.
     */
    private boolean needsPermission = false;
    private SplashAdLoader adLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        splashStarted = false;
        setContentView(R.layout.activity_splash_view);
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The value "key_permission" marks a launch whose only job is to obtain permission;
        // checkPrivacyConsent and onResume both test for it.
        fromSource = intent.getStringExtra("key_from");
        needsPermission = !PermissionChecker.hasPermissions(this);
    }

    @Override
    protected void onPermissionGranted() {
        // Marked before consent starts so that onResume does not start it a second time.
        splashStarted = true;
        super.onPermissionGranted();
        // App-wide initialisation that needs granted permissions runs before any splash UI.
        FileExplorerApplication.getInstance().initAfterPermission();
        if (needsPermission) {
            logPermissionStat();
        }
        checkPrivacyConsent();
    }

    private void checkPrivacyConsent() {
        // Permission-only launch: reports OK to the caller and closes with no consent, ad or
        // navigation.
        if ("key_permission".equals(fromSource)) {
            setResult(Activity.RESULT_OK);
            finish();
            return;
        }
        if (ConsentManager.isConsented(this)) {
            setupSplash();
        } else {
            // Accepting continues to setupSplash just as a stored consent does. Declining only
            // finishes the activity, so no next screen is opened.
            ConsentManager.with(this).setRequired(true).setPrivacyUrl("file:///android_asset/es_privacy_content.html")
                    .setLayout(R.layout.gdpr_activity_consent)
                    .show(new ConsentManager.ConsentCallback() {
                        @Override
                        public void onResult(boolean accepted) {
                            if (accepted) {
                                setupSplash();
                            } else {
                                finish();
                            }
                        }
                    });
        }
    }

    private void logPermissionStat() {
        // The inherited fromPermissionSettings flag picks which key pair is logged.
        if (fromPermissionSettings) {
            StatisticsManager.getInstance().logEvent("pfsrk", "pfsrs");
        } else {
            StatisticsManager.getInstance().logEvent("pdrk", "pdnrs");
        }
    }

    /**
     * Reached only after consent is accepted or already stored, so views are not bound on the
     * permission-only path.
     */
    private void setupSplash() {
        bindViews();
        showAdOrSkip();
    }

    private void bindViews() {
        adImageView = (ImageView) findViewById(R.id.ad_show_img);
        skipButton = (TextView) findViewById(R.id.splash_skip_btn);
        adFlagView = (TextView) findViewById(R.id.ad_flag_tv);
        // The ad marker stays hidden until onAdLoaded shows it, so the no-ad path never displays
        // it.
        adFlagView.setVisibility(View.GONE);
    }

    private void showAdOrSkip() {
        // The ad path needs both the interval check and a non-ad-free user. Otherwise navigation
        // happens after a fixed 1 s through message 2.
        if (shouldShowAd() && !StringUtils.isAdFree()) {
            skipButton.setText(getString(R.string.open_screen_ad_skip));
            // Skipping navigates at once without waiting for the countdown; onDestroy clears the
            // ticks still pending.
            skipButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    StatisticsManager.getInstance().logEvent("noadSkip");
                    goToFileExplorerAfterAd();
                }
            });
            adLoader = new SplashAdLoader(){
                @Override
                public void onNoAd() {
                    // With the countdown forced to 0, the tick posted 400 ms later navigates on
                    // its first run.
                    adLoaded = true;
                    countdownSeconds = 0;
                    skipButton.setVisibility(View.GONE);
                    sendTimerMessage(1, 400L);
                }
                @Override
                public void onAdLoaded(final SplashAdData.SplashAdCreative creative) {
                    adImageView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Forwards the creative's click URL and its ad id, passed twice, to
                            // the loader.
                            NewSplashActivity.this.adLoader.onAdClick(NewSplashActivity.this, creative.clickUrl, creative.adId, creative.adId);
                        }
                    });
                    adFlagView.setVisibility(View.VISIBLE);
                    ImageLoader.loadImage(adImageView, creative.imageUrl, android.R.color.transparent);
                    adLoaded = true;
                    // Ticking starts at once with countdownSeconds at its initial 5. Ticks at 5,
                    // 4, 3 (skip appears), 2 and 1 each repost 1 s later, and the sixth tick finds
                    // 0 and navigates, so the ad shows for about 5 s.
                    sendTimerMessage(1, 0L);
                }
            };
            adLoader.load();
        } else {
            sendTimerMessage(2, 1000L);
        }
    }

    private void sendTimerMessage(int what, long delay) {
        // The field is copied and null-checked so that any call made after onDestroy cleared the
        // handler posts nothing.
        Handler handler = timerHandler;
        if (handler != null) {
            handler.sendEmptyMessageDelayed(what, delay);
        }
    }

    /**
     * The launching intent's extra bundle takes priority: it opens the explorer with NEW_TASK and
     * CLEAR_TOP plus those extras. Failing that, the guide opens on first run, and otherwise the
     * explorer opens tagged "splash"="show_app". The splash finishes in every branch.
     */
    private void goToFileExplorer() {
        Bundle extraBundle = getIntent().getBundleExtra("key_extra_bundle");
        if (extraBundle != null) {
            Intent intent = new Intent(this, FileExplorerActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtras(extraBundle);
            startActivity(intent);
        } else if (!AppSettings2.getInstance().getBoolean("KEY_GUIDE_PAGE", false)) {
            // First run: the guide comes first, and its start button opens the explorer.
            startActivity(new Intent(this, GuidePageActivity.class));
        } else {
            Intent intent = new Intent(this, FileExplorerActivity.class);
            intent.putExtra("splash", "show_app");
            startActivity(intent);
        }
        finish();
    }

    /**
     * Same routing as goToFileExplorer, reached from the end of the countdown and from the skip
     * button.
     */
    private void goToFileExplorerAfterAd() {
        Bundle extraBundle = getIntent().getBundleExtra("key_extra_bundle");
        if (extraBundle != null) {
            Intent intent = new Intent(this, FileExplorerActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtras(extraBundle);
            startActivity(intent);
        } else if (!AppSettings2.getInstance().getBoolean("KEY_GUIDE_PAGE", false)) {
            // First run: the guide comes first, and its start button opens the explorer.
            startActivity(new Intent(this, GuidePageActivity.class));
        } else {
            Intent intent = new Intent(this, FileExplorerActivity.class);
            intent.putExtra("splash", "show_app");
            startActivity(intent);
        }
        finish();
    }

    @Override
    public boolean shouldRequestPermission() {
        // Asks for permission when the receiver check passes, or while a request marked pending by
        // onPermissionRequestFinished is still open.
        return ReceiverUtils.isRegistered() || AppSettings2.getInstance().isPermissionRequestPending();
    }

    @Override
    public void onPermissionResult(boolean approved) {
        super.onPermissionResult(approved);
        if (approved) {
            // Clears the pending flag set in onPermissionRequestFinished, so
            // shouldRequestPermission no longer asks on its account.
            AppSettings2.getInstance().setPermissionRequestPending(false);
            StatisticsManager.getInstance().logEvent("pfsrk", "pssrs");
        } else {
            StatisticsManager.getInstance().logEvent("pdrk", "pdns");
        }
    }

    @Override
    public void onPermissionCheckResult(boolean approved, boolean fromSettings) {
        super.onPermissionCheckResult(approved, fromSettings);
        // For example, an approval with fromSettings true logs key "pfsrk" with
        // {"eventValue":"pfsgc","isAppSetting":1}.
        JSONObject json = new JSONObject();
        try {
            String eventValue;
            if (approved) {
                eventValue = "pfsgc";
            } else {
                eventValue = "pdngc";
            }
            json.put("eventValue", eventValue);
            json.put("isAppSetting", fromSettings ? 1 : 0);
            StatisticsManager instance = StatisticsManager.getInstance();
            String source;
            if (approved) {
                source = "pfsrk";
            } else {
                source = "pdrk";
            }
            instance.logEvent(source, json);
        } catch (JSONException ignored) {}
    }

    /**
     * Created during construction on the constructing thread's looper, which is the main thread
     * for an activity.
     */
    private Handler timerHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (countdownSeconds > 0) {
                        if (countdownSeconds == 3) {
                            skipButton.setVisibility(View.VISIBLE);
                        }
                        // The next tick is posted before the decrement, so the check above sees
                        // the value before this tick counts down.
                        sendTimerMessage(1, 1000L);
                        countdownSeconds--;
                    } else {
                        goToFileExplorerAfterAd();
                    }
                    break;
                case 2:
                    goToFileExplorer();
                    break;
            }
        }
    };

    protected void onPause() {
        super.onPause();
        Handler handler = timerHandler;
        if (handler != null) {
            // Only countdown ticks are removed, so a pending message 2 still fires. onResume
            // reposts a tick once the loader has answered.
            handler.removeMessages(1);
        }
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onResume() {
        super.onResume();
        // Resumes the countdown from its remaining value. Permission-only launches are skipped
        // because they finish instead.
        if (adLoaded && !"key_permission".equals(fromSource)) {
            sendTimerMessage(1, 0L);
        }
        // Starts the flow when permissions are already held and no grant callback has started it
        // yet.
        if (!splashStarted && PermissionChecker.hasPermissions(this)) {
            splashStarted = true;
            checkPrivacyConsent();
        }
    }

    protected void onDestroy() {
        // The handler is nulled after clearing ticks and navigation, so sendTimerMessage stops posting.
        Handler handler = timerHandler;
        if (handler != null) {
            handler.removeMessages(1);
            handler.removeMessages(2);
            timerHandler = null;
        }
        // The loader exists only if the ad path ran, hence the null check.
        SplashAdLoader adLoader = this.adLoader;
        if (adLoader != null) {
            adLoader.destroy();
        }
        super.onDestroy();
    }

    public void finish() {
        super.finish();
        try {
            // Passing 0, 0 removes the exit transition; any failure is printed and otherwise
            // ignored.
            overridePendingTransition(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPermissionRequestFinished(boolean usageEnabled, boolean alwaysShow) {
        if (usageEnabled) {
            // Marks a request as pending so that shouldRequestPermission keeps asking until
            // onPermissionResult reports approval.
            AppSettings2.getInstance().setPermissionRequestPending(true);
        }
        super.onPermissionRequestFinished(usageEnabled, alwaysShow);
    }

    /**
     * The ad is allowed only when the stored open-screen interval value is zero or negative; any
     * positive value suppresses it.
     */
    public static boolean shouldShowAd() {
        long lastAdShowTime = AppSettings2.getInstance().getOpenScreenAdInterval();
        return lastAdShowTime <= 0;
    }
}
