/*
 * Static helpers that attach ads and the remove-ads flow to an activity's views. Banners go into
 * the LinearLayout whose id ToolsAll.findViewId resolves from the name "ads_banner", and AdCenter
 * shows them under the "iron_banner" key. The remove-ads button is either hidden or wired to open
 * DialogRemoveAds, and activity results are handed to that dialog's billing process. Purchase
 * state comes from UnitFile.isBuy with the "a" key and is read fresh on every call, so button
 * hiding and banner placement follow the latest stored purchase.
 */
package com.velvatra.explorer;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.ads.core.AdCenter;
import com.ads.core.NTBNListener;
import com.velvatra.explorer.dialog.DialogRemoveAds;
import com.manager.explorer.pop.view.FileExplorerActivity;

public class Action {
    /**
     * Searches inside the given view rather than the activity's content, and shows the banner with
     * no purchase check and no listener.
     */
    public static void setBanner(View lljk, Activity activity) {
        LinearLayout ads_banner = (LinearLayout) lljk.findViewById(ToolsAll.findViewId(activity, "ads_banner"));
        AdCenter.showBanner("iron_banner", activity, ads_banner, null);
    }

    public static void loadAndShowAds(String type) {
        UnitFile.loadAndRunads(FileExplorerActivity.getInstance(), type);
    }

    public static void myLogs(String f) {
        Log.e("ES3", f);
    }

    /**
     * Forwards only when a billing process exists; whether it handled the result leads to no
     * further action.
     */
    public static void onActivityResultRemoveAds(int requestCode, int resultCode, Intent data) {
        if (DialogRemoveAds.getBillingProcess() != null && !DialogRemoveAds.getBillingProcess().handleActivityResult(requestCode, resultCode, data)) {
        }
    }

    public static void setBanner(final Activity activity) {
        try {
            // Once the "a" purchase is recorded no banner is requested at all; any exception, such
            // as a missing view, is caught and printed.
            if (!UnitFile.isBuy(activity, "a")) {
                LinearLayout ads_banner = (LinearLayout) activity.findViewById(ToolsAll.findViewId(activity, "ads_banner"));
                AdCenter.showBanner("iron_banner", activity, ads_banner, new NTBNListener() {
                    @Override
                    public void onFinish(boolean check, String status) {
                        Log.e("SkyOwl", check + " " + status);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void goneRemoveAds(Activity activity) {
        if (UnitFile.isBuy(activity, "a")) {
            activity.findViewById(ToolsAll.findViewId(activity, "btn_remove_ads")).setVisibility(View.GONE);
        }
    }

    public static void showDialogRemoveAds(final Activity activity) {
        try {
            Log.e("ES_FILE", "showDialogRemoveAds");
            activity.findViewById(ToolsAll.findViewId(activity, "btn_remove_ads")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new DialogRemoveAds(activity).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
