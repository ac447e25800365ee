/*
 * Tracks whether the user holds a premium subscription or purchase, as recorded in AppSettings,
 * and tells registered listeners when that changes. Billing events arrive through the
 * PurchaseCallback methods. onPremiumChanged shows a notification, then refreshPremiumStatus
 * re-reads the settings on the main thread and passes on only real changes, revoking auto-backup
 * settings and jobs when premium is lost. launchPurchase and checkLicense both create the billing
 * helper lazily and skip billing when Google Play is not installed.
 */
package controlfile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.pop.AppSettings2;
import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.pop.TestActivity;
import com.manager.explorer.pop.utils.AppInstallChecker;
import com.manager.explorer.ui.theme.ThemeData;
import com.manager.explorer.ui.theme.ThemeManager;
import com.manager.explorer.ui.view.ToastHelper;
import com.manager.explorer.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class PremiumManager implements PurchaseCallback {

	private static volatile PremiumManager instance;

	public static PremiumManager getInstance() {
		// Re-made for a new application, since listeners and billing belong to one run.
		if (instance == null || instance.app != FileExplorerApplication.getInstance()) {
			synchronized (PremiumManager.class) {
				// Checked again under the lock so that two threads which both saw a stale instance
				// create only one; the volatile field publishes it to the unlocked first check.
				if (instance == null || instance.app != FileExplorerApplication.getInstance()) {
					instance = new PremiumManager();
				}
			}
		}
		return instance;
	}

	private final FileExplorerApplication app = FileExplorerApplication.getInstance();

	/**
	 * Field initializers run before this body, so app, iapAvailable and both listener lists exist
	 * before isPremium caches the starting state.
	 */
	private PremiumManager() {
		registerPurchaseReceiver();
		premiumActive = isPremium();
	}


	private boolean iapAvailable = AppInstallChecker.isGooglePlayInstalled();
	private final List<DataChangeListener> purchaseListeners = Collections
			.synchronizedList(new LinkedList<DataChangeListener>());
	private BillingManager billingHelper;
	private boolean premiumActive;

	private final List<FeatureStateListener> stateListeners = Collections
			.synchronizedList(new ArrayList<FeatureStateListener>());

	/**
	 * Set by launchPurchase and cleared by the next onPremiumChanged(true), which then uses the
	 * second pair of notification texts.
	 */
	private boolean pendingFirstPurchase;

	private void registerPurchaseReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("purchase_state_on");
		filter.addAction("purchase_state_off");

		// The receiver is created here but never registered.
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				final String action = intent.getAction();

				if (TextUtils.isEmpty(action)) {
					return;
				}
				switch (action) {
				case "purchase_state_on":
					// The SKU is stored before onPremiumChanged because the refresh it triggers
					// reads premium state back from AppSettings.
					AppSettings.getInstance().setPremiumSku(
							"es_premiun_global1m_1211");
					onPremiumChanged(true);
					break;
				case "purchase_state_off":
					AppSettings.getInstance().setPremiumSku(null);
					onPremiumChanged(false);
					break;
				}
			}
		};
	}

	@Override
	public void onPremiumChanged(boolean show) {
		if (show) {
			if (pendingFirstPurchase) {
				pendingFirstPurchase = false;
				IapNotifier.showIapNotification(FileExplorerApplication.getInstance(),
						R.string.iap_notification_title2,
						R.string.iap_notification_content2);
			} else {
				IapNotifier.showIapNotification(FileExplorerApplication.getInstance(),
						R.string.iap_notification_title,
						R.string.iap_notification_content);
			}
		}
		// Runs for both gain and loss; listeners hear of it only if the refreshed state differs
		// from the cached one.
		notifyPremiumChanged(show);
	}

	@Override
	public void onPurchaseEvent(String orderId, String where) {
		// A synchronized list must be locked while iterating, so adds and removes from other
		// threads wait until every listener has run.
		synchronized (purchaseListeners) {
			for (DataChangeListener listener : purchaseListeners) {
				listener.onPurchaseEvent(orderId, where);
			}
		}
	}

	@Override
	public void onFeatureStateChanged(String productId, boolean on) {
		synchronized (stateListeners) {
			for (FeatureStateListener listener : stateListeners) {
				listener.onFeatureStateChanged(productId, on);
			}
			// Turning off the autobackup product revokes backup entitlements even while other
			// premium remains.
			if (TextUtils.equals("autobackup", productId) && !on) {
				revokeEntitlements();
			}
		}
	}

	public void notifyPremiumChanged(boolean changed) {
		refreshPremiumStatus();
	}

	private void refreshPremiumStatus() {
		// Posted to the main handler so that premiumActive is compared and updated on one thread
		// and listeners are called on the UI thread.
		StringUtils.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				boolean premiumActive1 = isPremium();
				boolean inAppPremium = isPremiumOneTime();
				// For example, a purchase event while already premium finds true equal to true and
				// notifies no one.
				if (premiumActive != premiumActive1) {
					premiumActive = premiumActive1;
					synchronized (purchaseListeners) {
						for (DataChangeListener listener : purchaseListeners) {
							listener.onPremiumChanged(premiumActive1, inAppPremium);
						}
					}
					PremiumStatusHandler.onPremiumStateChanged(premiumActive1);
					// Losing premium also switches off the four backup types and cancels the
					// backup jobs.
					if (!premiumActive1) {
						revokeEntitlements();
					}
				}
			}
		});
	}

	public void addPurchaseListener(DataChangeListener listener) {
		synchronized (purchaseListeners) {
			// Adding the same listener twice has no effect, so each listener is called once per
			// event.
			if (!purchaseListeners.contains(listener)) {
				purchaseListeners.add(listener);
			}
		}
	}

	public void removePurchaseListener(DataChangeListener listener) {
		synchronized (purchaseListeners) {
			purchaseListeners.remove(listener);
		}
	}

	public void addStateListener(FeatureStateListener listener) {
		synchronized (stateListeners) {
			if (!stateListeners.contains(listener)) {
				stateListeners.add(listener);
			}
		}
	}

	public void removeStateListener(FeatureStateListener listener) {
		synchronized (stateListeners) {
			stateListeners.remove(listener);
		}
	}

	public void initBilling() {
		// Created lazily and only when Google Play is installed; releaseBilling clears it, so the
		// next call builds a fresh helper.
		if (billingHelper == null && iapAvailable) {
			billingHelper = new BillingManager(this);
		}
	}

	/**
	 * Ties billing to a page that offers premium (from names the page): billing connects and the
	 * store is asked again, so a purchase already made counts on that page.
	 */
	public void attach(Activity activity, String from) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		checkLicense(null);
	}

	public void releaseBilling() {
		if (billingHelper != null && iapAvailable) {
			billingHelper.disconnect();
			billingHelper = null;
		}
	}

	public void launchPurchase(LaunchParams data) {
		PremiumLauncher.reportPurchase(data.getTitle(), data.getTraceRoute());

		// The report is sent before the availability check, so it is recorded even when only the
		// toast follows.
		if (!iapAvailable) {
			ToastHelper.show(R.string.chromecast_google_play_error);
			return;
		}
		pendingFirstPurchase = true;
		initBilling();
		// iapAvailable is true here, so initBilling has just created the helper if it was missing.
		billingHelper.init(data);
	}

	public boolean isIapAvailable() {
		return iapAvailable;
	}

	public boolean isPremium() {
		boolean premiumChanged = TestActivity.premiumChanged;
		return AppSettings.getInstance().hasPremiumSubscription() ||
				AppSettings.getInstance().hasPremiumPurchase();
	}

	public boolean isPremiumPurchased() {
		return AppSettings.getInstance().hasPremiumPurchase();
	}

	public boolean isPremiumOneTime() {
		return AppSettings.getInstance().hasPremiumPurchase();
	}

	/**
	 * For feature theme, a SKU of es_premium_theme_monthly gives true; an empty or missing SKU
	 * gives false.
	 */
	public boolean isPremiumFeature(String feature) {
		String productId = AppSettings.getInstance().getFeatureSku(feature);
		return !TextUtils.isEmpty(productId)
				&& productId.startsWith("es_premium_" + feature);
	}

	public boolean isTrialEligible() {
		AppSettings settings = AppSettings.getInstance();
		return !settings.hasPremiumSubscription() && !settings.hasPremiumPurchase()
				&& settings.isTrialAvailable();
	}

	public void requestLicenseCheck() {
		checkLicense(null);
	}

	public void checkLicense(Runnable after) {
		checkLicense(false, after);
	}

	public void checkLicense(boolean launch, Runnable after) {
		if (!iapAvailable) {
			// Without Google Play the callback still runs, at once on the caller's thread, so a
			// caller waiting on it is not left waiting.
			if (after != null) {
				after.run();
			}
			return;
		}
		initBilling();
		billingHelper.connect(launch, after);
	}

	public void revokeExpiredFeatures() {
		PremiumManager manager = getInstance();
		if (manager.isPremium())
			return;

		String themePackage = FileExplorerApplication.getInstance().getPackageName();
		// Revoke themes.
		ThemeData theme = ThemeManager.getInstance().getCurrentTheme();
		// Only a theme from another package whose lock entry is premium-locked is reset to the
		// app's own package, and that choice is persisted.
		if (theme != null && !TextUtils.equals(theme.packageName, themePackage)) {
			HomeItemData data = LockManager.getInstance().findLock(theme.themeKey);
			if (data != null && data.isPremiumLocked()) {
				ThemeManager.getInstance().applyThemePackage(themePackage);
				ThemeManager.getInstance().persistThemePackage(themePackage);
			}
		}

		// Revoke hidden files.
		HomeItemData data = LockManager.getInstance().findLock("lock_nomedia");
		// Hidden-file mode is switched off only when its lock is premium-locked and the mode is
		// currently on.
		if (data != null && data.isPremiumLocked()
				&& AppSettings.getInstance().isNomediaEnabled()) {
			AppSettings.getInstance().setNoMediaOn(false);
		}
	}

	private void revokeEntitlements() {
		AppSettings2 settings = AppSettings2.getInstance();
		settings.setBackupPicturesEnabled(false);
		settings.setBackupVideosEnabled(false);
		settings.setBackupMusicEnabled(false);
		settings.setBackupDocumentsEnabled(false);

		AutoBackupManager manager = AutoBackupManager.getInstance();
		manager.cancelJob(4);
		manager.cancelJob(3);
		manager.cancelJob(1);
		manager.cancelJob(2);
	}

	public static boolean isInAppPremium(String productId) {
		return !TextUtils.isEmpty(productId)
				&& productId.startsWith("es_premium_inapp");
	}
}
