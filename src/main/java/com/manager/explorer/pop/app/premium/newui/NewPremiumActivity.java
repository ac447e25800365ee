/*
 * Hosts the premium purchase screen, opened through start() only when in-app billing is available.
 * onCreate picks the first fragment from the premium state and sets pageType, which every
 * analytics event then carries. The activity registers as a purchase listener for its lifetime and
 * returns to PremiumPageFragment whenever premium status or a purchase result changes. finish()
 * can be intercepted once to show a RetainDialog to non-premium users. Each purchase and trace
 * report uses a fresh copy of the launch TraceRoute with a suffix chosen by the current premium
 * state.
 */
package com.manager.explorer.pop.app.premium.newui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.pop.app.premium.PremiumNoticeDialog;
import com.manager.explorer.pop.app.premium.PremiumSkuProduct;
import com.manager.explorer.pop.app.premium.PremiumSkuProduct.PremiumSku;
import com.manager.explorer.pop.utils.WindowUtils;
import com.manager.explorer.statistics.StatisticsManager;
import com.manager.explorer.statistics.TraceRoute;
import com.manager.explorer.ui.view.ToastHelper;

import controlfile.BaseActivity;
import controlfile.CmsResult;
import controlfile.DataChangeListener;
import controlfile.LaunchParams;
import controlfile.PremiumLauncher;
import controlfile.PremiumManager;
import controlfile.RetainDialog;

import java.util.List;

import org.json.JSONObject;

public class NewPremiumActivity extends BaseActivity implements DataChangeListener {
    /**
     * Passed in order as enter, exit, popEnter and popExit to setCustomAnimations, so the new page
     * slides in from the right; EXIT_ANIMS mirrors these for going back.
     */
    private static final int[] ENTER_ANIMS = new int[]{R.anim.slide_right_in, R.anim.slide_left_out, R.anim.slide_left_in, R.anim.slide_right_out};
    private static final int[] EXIT_ANIMS = new int[]{R.anim.slide_left_in, R.anim.slide_right_out, R.anim.slide_right_in, R.anim.slide_left_out};
    private String unlockFrom;
    private TraceRoute traceRoute;
    private int from;

    private ActionBar actionBar2;
    private String pageType;
    private String unlockFromItem;
    private RetainDialog dialog;
    /**
     * Lets finish() show the retain dialog at most once; the dialog's back listener calls finish()
     * again, and this flag lets that second call close the activity.
     */
    private boolean dialogShown = false;

    public static void start(Context context, int from1, String unlockFrom, TraceRoute route) {
        start(context, from1, unlockFrom, null, route);
    }

    /**
     * Does nothing when billing is unavailable; route must be non-null because toIntent is called
     * on it, and the item extra is added only when non-empty.
     */
    public static void start(Context context, int from1, String unlockFrom, String unlockFromItem, TraceRoute route) {
        if (!PremiumManager.getInstance().isIapAvailable()) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(context, NewPremiumActivity.class);
        intent.putExtra("from", from1);
        intent.putExtra("unlockfrom", unlockFrom);
        if (!TextUtils.isEmpty(unlockFromItem)) {
            intent.putExtra("unlock_from_item", unlockFromItem);
        }
        route.toIntent(intent);
        context.startActivity(intent);
    }

    private void wrapOverflowMenu() {
        logAction("pps", AppSettings.getInstance().getPremiumSku());
    }

    /**
     * Copies the SKU list into an array and reports it with the page type and a fresh route.
     */
    public void querySkus(List<String> skus) {
        String[] array = new String[skus.size()];
        skus.toArray(array);
        PremiumLauncher.reportPageTrace(createRoute(), pageType, array);
    }

    private void logPaySku(String skuId, TraceRoute route) {
        logAction("ppsp", skuId);
    }

    public static void trackEvent(String event) {
        StatisticsManager.getInstance().logEvent("prst", event);
    }

    /**
     * unlock_from carries the real source only when from is 2 and "NONE" otherwise; unlIte is
     * added only when non-empty. Any JSON or logging exception is swallowed so analytics can never
     * break the screen.
     */
    private void logAction(String action, String skuId) {
        try {
            JSONObject data = new JSONObject();
            data.put("action", action);
            data.put("from", from);
            data.put("unlock_from", from == 2 ? unlockFrom : "NONE");
            data.put("page_type", pageType);
            data.put("sku", skuId);
            if (!TextUtils.isEmpty(unlockFromItem)) {
                data.put("unlIte", unlockFromItem);
            }
            StatisticsManager.getInstance().logEvent("ppmk", data);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked again here because the activity can be launched by intents that bypass start().
        if (!PremiumManager.getInstance().isIapAvailable()) {
            finish();
            return;
        }
        parseIntent();
        WindowUtils.setStatusBarColor(this, getResources().getColor(R.color.premium_navi_color));
        setContentView(R.layout.activity_premium2);

        // After recreation the fragment manager restores the current fragment, so the first page
        // is chosen and logged only on a fresh create.
        if (savedInstanceState == null) {
            wrapOverflowMenu();
            Fragment fragment;
            // Premium one-time owners get "pt4", subscribers get "pt1" on the page fragment, and
            // everyone else gets the tab fragment with "pt2".
            if (PremiumManager.getInstance().isPremium()) {
                fragment = new PremiumPageFragment();
                pageType = PremiumManager.getInstance().isPremiumOneTime() ? "pt4" : "pt1";
            } else {
                fragment = new PremiumTabFragment();
                pageType = "pt2";
            }
            replaceFragment(fragment, null);
        }

        // Paired with the removal in onDestroy so the shared PremiumManager does not keep calling
        // a destroyed activity.
        PremiumManager.getInstance().addPurchaseListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PremiumManager.getInstance().removePurchaseListener(this);
    }

    private void replaceFragment(Fragment fragment, int[] anims) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Tagging by simple class name keeps one tag per fragment type; replace drops whatever was
        // in the container.
        String tag = fragment.getClass().getSimpleName();
        if (anims != null) {
            transaction.setCustomAnimations(anims[0], anims[1], anims[2], anims[3])
                    .replace(R.id.fl_fragment_content, fragment, tag);
        } else {
            transaction.replace(R.id.fl_fragment_content, fragment, tag);
        }
        transaction.commit();
    }

    private void parseIntent() {
        Intent intent = getIntent();
        from = intent.getIntExtra("from", 0);
        // Editor launches map from 9 and 8 to fixed route names; any other launch rebuilds the
        // route from the intent extras written by start().
        if ("com.manager.action.EDITOR_GO_PREMIUM_PAGE".equals(intent.getAction())) {
            if (9 == from) {
                traceRoute = TraceRoute.create("EditorHighlight");
            } else if (8 == from) {
                traceRoute = TraceRoute.create("EditorTheme");
            } else {
                traceRoute = TraceRoute.create("TBD");
            }
        } else {
            traceRoute = TraceRoute.fromIntent(intent);
        }
        unlockFrom = intent.getStringExtra("unlockfrom");
        unlockFromItem = intent.getStringExtra("unlock_from_item");
    }

    @Override
    protected ActionBar setupToolbar() {
        // Cached so repeated calls do not set up the toolbar twice; a PremiumTabFragment already
        // in the container is attached to the action bar on the first call.
        if (actionBar2 != null) {
            return actionBar2;
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(null);
        actionBar2 = getSupportActionBar();
        actionBar2.setElevation(0);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_fragment_content);
        if (fragment instanceof PremiumTabFragment) {
            ((PremiumTabFragment) fragment).attachToActionBar(actionBar2);
        }
        return actionBar2;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Id 1 is matched in onOptionsItemSelected to open the notice dialog.
        int menuItemId = 1;
        menu.add(0, menuItemId, 0, R.string.premium_notice_title).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.getItem(0).setIcon(R.drawable.ic_question);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case 1:
                new PremiumNoticeDialog(this).show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Premium users, or a second call after the dialog, close at once. Otherwise the billing state
     * comes from the other PremiumManager class, and only a PremiumSkuProduct with a non-null
     * product shows the retain dialog instead of closing.
     */
    @Override
    public void finish() {
        if (PremiumManager.getInstance().isPremium() || dialogShown) {
            super.finish();
            return;
        }
        CmsResult state = com.manager.explorer.pop.app.premium.PremiumManager.getInstance().getBillingState();
        PremiumSku sku = null;
        if (state instanceof PremiumSkuProduct) {
            sku = ((PremiumSkuProduct) state).product;
        }
        if (sku == null) {
            super.finish();
            return;
        }

        dialog = new RetainDialog(this);
        dialog.setActivity(this);
        dialog.setSubscription(sku);
        dialog.setBackListener(this::finish);
        dialog.show();
        dialogShown = true;
    }

    /**
     * Moves forward to the detail page with the slide-in animations.
     */
    public void setupViews() {
        replaceFragment(new PremiumDetailFragment(), ENTER_ANIMS);
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_fragment_content);
        // Back on the detail page always swaps in PremiumPageFragment with reverse animations
        // rather than leaving; any other page falls through to normal back handling.
        if (fragment instanceof PremiumDetailFragment) {
            showHomeFragment(EXIT_ANIMS);
        } else {
            super.onBackPressed();
        }
    }

    public void purchase(PremiumSku premiumProduct, boolean changeSub) {
        // doPurchase runs only from the license-check callback, while the pay-tap event is logged
        // right away whatever the check decides.
        PremiumManager.getInstance().checkLicense(() -> doPurchase(changeSub, premiumProduct));
        logPaySku(premiumProduct.skuId, createRoute());
    }

    private void doPurchase(boolean changeSub, PremiumSku product) {
        // One-time owners, and subscribers not switching plans, get the success toast instead of a
        // billing flow.
        if (PremiumManager.getInstance().isPremiumOneTime() || (!changeSub && PremiumManager.getInstance().isPremium())) {
            ToastHelper.show(R.string.premium_sub_success);
            return;
        }
        // The subtitle tells billing whether the SKU is in-app or a subscription, and the payload
        // carries the unlocking item.
        LaunchParams.Builder builder = LaunchParams.builder().activity(this)
                .title(product.skuId)
                .subtitle(PremiumManager.isInAppPremium(product.skuId) ? "inapp" : "subs")
                .mode(6)
                .payload(unlockFromItem)
                .traceRoute(createRoute());
        // When switching plans, the currently stored premium SKU is passed as the product being
        // replaced.
        if (changeSub) {
            builder.productId(AppSettings.getInstance().getPremiumSku(), 1);
        }
        PremiumManager.getInstance().launchPurchase(builder.build());
    }

    /**
     * Turns off any custom action-bar view, such as one set by the tab fragment, before showing
     * the home page.
     */
    private void showHomeFragment(int[] anims) {
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayShowCustomEnabled(false);
        }
        replaceFragment(new PremiumPageFragment(), anims);
    }

    @Override
    protected boolean hasWindowBackground() {
        return false;
    }

    @Override
    public void onPremiumChanged(boolean isPremium, boolean isFreeReward) {
        // Only a change to premium reacts: the retain dialog is closed and the home page is shown
        // without animation.
        if (isPremium) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            showHomeFragment(null);
        }
    }

    @Override
    public void onPurchaseEvent(String sku, String result) {
        showHomeFragment(null);
    }

    private TraceRoute createRoute() {
        // Copied so the stored launch route is never extended; for example, a non-premium user
        // gets the launch route plus "PremiumPage".
        TraceRoute route = this.traceRoute.copy();
        if (PremiumManager.getInstance().isPremium()) {
            route.add("premium_upgrade");
        } else {
            route.add("PremiumPage");
        }
        return route;
    }
}
