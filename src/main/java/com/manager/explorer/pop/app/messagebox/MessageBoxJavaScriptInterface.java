/*
 * Bridges page JavaScript to the app for the message box WebView. Each @JavascriptInterface method
 * can be called by the loaded page. Queries such as token, device id, version, install checks and
 * lock state go through the application context. Dialogs, sharing and unlocking use the hosting
 * activity, and the UI work is posted to its main thread. The activity reference is cleared by
 * destroyActivity, so methods that use mActivity must not be called after that.
 */
package com.manager.explorer.pop.app.messagebox;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.explorer.ex.stat.TokenManager;
import com.explorer.ex.stat.UrlSuffixUtil;
import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.DeviceInfo;
import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.pop.app.unlock.UnlockManager;
import com.manager.explorer.pop.utils.AppInstallChecker;
import com.manager.explorer.statistics.TraceRoute;
import com.manager.explorer.util.Logger;

import controlfile.HomeItemData;
import controlfile.LockManager;

/**
 * Message box - java script interface.
 */
public class MessageBoxJavaScriptInterface {
    private Activity mActivity;
    /**
     * The application context outlives the activity. The install, version, token and launch calls
     * use it so that they do not depend on mActivity.
     */
    Context cxt = FileExplorerApplication.getInstance().getApplicationContext();
    /**
     * A single dialog is reused across show calls. It is set back to null on dismiss, so the next
     * show builds a new one.
     */
    private ProgressDialog mProgressDialog = null;
    private ImageShareHelper mImageShareHelper;

    public MessageBoxJavaScriptInterface(Activity activity) {
        mActivity = activity;
        mImageShareHelper = new ImageShareHelper();
    }

    public void destroyActivity() {
        // After this call, the methods that dereference mActivity (the progress dialog,
        // socialShare and showUnlockRealTimeDialog) cannot run.
        mActivity = null;
    }

    // The page calls the bridge on the WebView's own thread; the dialog is built, shown and
    // dismissed on the UI thread.
    @JavascriptInterface
    public void progressDialogShow(final boolean cancelable) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A repeated show call reuses the open dialog and only updates its cancelable
                // flag.
                if (mProgressDialog == null) {
                    mProgressDialog = new ProgressDialog(mActivity);
                }
                mProgressDialog.setMessage(cxt.getString(R.string.msg_box_title));
                mProgressDialog.setCancelable(cancelable);
                mProgressDialog.show();
            }
        });
    }

    @JavascriptInterface
    public void progressDialogDissmiss() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A dismiss with no dialog showing does nothing.
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
            }
        });
    }

    @JavascriptInterface
    public String getToken() {
        return TokenManager.getToken(cxt);
    }

    @JavascriptInterface
    public String getMEI() {
        return DeviceInfo.getDeviceId(cxt);
    }

    @SuppressWarnings("deprecation")
    @JavascriptInterface
    public boolean checkAPPInstalled(String pak) {

        // A null or empty package name is rejected here, before the checker is called.
        if( TextUtils.isEmpty(pak) ){
            return false ;
        }

        return AppInstallChecker.isInstalled(pak);
    }

    /**
     * 获取apk versionCode.
     */
    @JavascriptInterface
    public int getVersionCode() {
        PackageInfo pi;
        try {
            pi = cxt.getPackageManager().getPackageInfo(
                    cxt.getPackageName(), 0);
        } catch (NameNotFoundException e) {
            // When the app cannot find its own package, 0 is returned instead of throwing into the
            // page.
            return 0;
        }
        return pi.versionCode;
    }

    /**
     * 获取apk versionName.
     */
    @JavascriptInterface
    public String getVersionName() {
        PackageInfo pi;
        try {
            pi = cxt.getPackageManager().getPackageInfo(
                    cxt.getPackageName(), 0);
        } catch (NameNotFoundException e) {
            // The page receives null when the package lookup fails.
            return null;
        }
        return pi.versionName;
    }

    @JavascriptInterface
    public String getUrlSuffix() {
        return UrlSuffixUtil.getUrlSuffix(cxt);
    }

    @JavascriptInterface
    public void goToGooglePlay(String url) {
        // The argument is appended as the id query value, so the caller passes a package id, not a
        // full address.
        String webUri = "http://market.android.com/details?id=" + url;
        Uri uri = Uri.parse(webUri);

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // The intent is pinned to the store app only when that app is installed. Otherwise any
        // handler of the web link may open it.
        if (checkAPPInstalled(PLAY_PACKAGE_NAME)) {
            intent.setPackage(PLAY_PACKAGE_NAME);
        }
        // NEW_TASK is needed because the intent is started from the application context, not from
        // an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        cxt.startActivity(intent);
    }

    @JavascriptInterface
    public void goToFunction(String to_pkg, String to_cls) {
        // Launches only when both checks pass. If the package is missing, or the class is not the
        // app's launcher activity, the call silently does nothing.
        if (!checkAPPInstalled(to_pkg) || !isLaunchEntry(to_pkg, to_cls)) {
            return;
        }
        Intent i = new Intent();
        i.setComponent(new ComponentName(to_pkg, to_cls));
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        cxt.startActivity(i);
    }

    @JavascriptInterface
    public void goToFunction(String to_pkg, String to_cls, String packageName) {
        if (!checkAPPInstalled(to_pkg) || !isLaunchEntry(to_pkg, to_cls)) {
            return;
        }
        Intent i = new Intent();
        i.setComponent(new ComponentName(to_pkg, to_cls));
        // Passes the third argument as a string extra under the EXTRA_KEY_EVENT key.
        i.putExtra(Intent.EXTRA_KEY_EVENT, packageName);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        cxt.startActivity(i);
    }

    /**
     * A page opens another app only at the screen its launcher icon opens, never at any other of
     * its components.
     */
    private boolean isLaunchEntry(String pkg, String cls) {
        // Returns null when the package has no launcher entry, which makes this check fail.
        Intent launch = cxt.getPackageManager().getLaunchIntentForPackage(pkg);
        return launch != null && launch.getComponent() != null
                && launch.getComponent().getClassName().equals(cls);
    }

    @JavascriptInterface
    public void gotoToolBox(String pak, String icls) {
        if (!checkAPPInstalled(pak)) {
            return;
        }
    }

    @JavascriptInterface
    public void goToFunction(String pkg) {

    }

    @JavascriptInterface
    public boolean checkAppsStoped(String pkg) {
        PackageManager pm = cxt.getPackageManager();
        // Starts as true, so an unknown package (NameNotFoundException) reports true. For an
        // installed package, the result is its enabled flag.
        boolean stoped = true;
        try {
            // A disabled application has the property named "enabled" set to
            // false.
            ApplicationInfo pInfo = pm.getApplicationInfo(pkg, 0);
            stoped = pInfo.enabled;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return stoped;
    }

    /**
     * 判断share目的应用是否已安装.
     */
    @SuppressWarnings("deprecation")
    @JavascriptInterface
    public boolean checkShareAppsInstalled() {
        // Because && binds tighter than ||, this is true as soon as any one of the five packages
        // is both installed and reports true from checkAppsStoped.
        return checkAPPInstalled("com.instagram.android")
                && checkAppsStoped("com.instagram.android")
                || checkAPPInstalled("com.facebook.katana")
                && checkAppsStoped("com.facebook.katana")
                || checkAPPInstalled("com.google.android.apps.plus")
                && checkAppsStoped("com.google.android.apps.plus")
                || checkAPPInstalled("com.twitter.android")
                && checkAppsStoped("com.twitter.android")
                || checkAPPInstalled("com.tencent.mm")
                && checkAppsStoped("com.tencent.mm");
    }

    /**
     * @param packagename
     *            packagename
     * @param isClean
     *            isClean
     */
    @JavascriptInterface
    public void socialShare(final String packagename, final boolean isClean) {
        // When no listed share app passes the check, the call does nothing, and the page gets no
        // signal.
        if (checkShareAppsInstalled() ) {
            // The page is drawn into the picture on the UI thread, not the bridge's.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Looks up the WebView by id in the hosting activity and passes it to
                    // ImageShareHelper along with the target package and the isClean flag.
                    View webview = mActivity.findViewById(R.id.webview);
                    mImageShareHelper.share(mActivity, packagename, isClean, webview);
                }
            });
        }
    }

    @JavascriptInterface
    public void showUnlockRealTimeDialog() {
        //显示解锁实时监控浮窗
        HomeItemData lockInfo = LockManager.getInstance().findLock("lock_realtimemonitor");
        // An unlock request is sent only when the lock exists, is enabled and is still locked.
        // Each failed guard only writes a debug log.
        if (lockInfo == null) {
            Logger.d("lock info is null");
            return;
        }

        if (!lockInfo.isEnabled()) {
            Logger.d("lock info activated = false");
            return;
        }

        if(!lockInfo.isLocked()){
            Logger.d("realtimemonitor is unloked!");
            return ;
        }

        // The request carries the activity as its context and the "messagebox" route and source,
        // so the unlock flow can be traced back to this page.
        UnlockManager.UnlockRequest unlockRequest = new UnlockManager.UnlockRequest();
        unlockRequest.setContext(mActivity)
                .setType(4)
                .setLockId("lock_realtimemonitor")
                .setRoute(TraceRoute.create("messagebox","lock_realtimemonitor"))
                .setFrom("messagebox");
        UnlockManager.getInstance().execute(unlockRequest);

    }

    /**
     * 实时监控的锁状态.
     */
    @JavascriptInterface
    public int getRealTimeMonitorState(){
        HomeItemData lockInfo = LockManager.getInstance().findLock("lock_realtimemonitor");
        // 0 means no lock entry, 1 means the lock is disabled, 2 means it is enabled and locked,
        // and 3 means it is enabled and unlocked. The page reads these codes.
        int state  = 0 ;
        if(lockInfo == null)
        {
            state  = 0 ;
        }else if(!lockInfo.isEnabled()){
            state  = 1 ;
        }else if(lockInfo.isLocked()){
            state  = 2 ;
        }else {
            state  = 3 ;
        }
        Logger.d("getRealTimeMonitorState state = "+state);
        return state ;
    }

    /**
     * The store package that goToGooglePlay targets when it is installed.
     */
    public static final String PLAY_PACKAGE_NAME = "com.android.vending";

}
