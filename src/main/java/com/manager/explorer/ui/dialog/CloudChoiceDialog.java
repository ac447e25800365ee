/*
 * Shows a grid of cloud storage choices and, on a tap, logs a "cloud" analytics event with a short
 * tag for the chosen plugin id, then starts the matching login flow. The grid's click handler
 * dispatches by plugin id to an upgrade dialog, an OAuth activity, a sign-in manager, the "pcs"
 * login paths, or a generic CloudLoginDialog, and then dismisses the grid dialog. The "pcs" path
 * either goes straight to PcsSocialLoginDialog or first shows a two-entry chooser between an OAuth
 * activity and that dialog. storePcsToken saves an account root for a "pcs" user through
 * AppSettings.
 */
package com.manager.explorer.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.explorer.ex.stat.TokenManager;
import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.pop.esclasses.BaseActivity;
import com.manager.explorer.pop.esclasses.ThemedLayoutInflater;
import com.manager.explorer.pop.utils.FeatureChecker;
import com.manager.explorer.statistics.AnalyticsEvents;
import com.manager.explorer.statistics.StatisticsManager;
import com.manager.explorer.ui.adapter.CloudAdapter;
import com.manager.explorer.ui.adapter.ListAdapter;
import com.manager.explorer.ui.pcs.PcsSocialLoginDialog;
import com.manager.explorer.ui.view.CreateOAuthNetDisk;
import com.manager.explorer.ui.view.PcsThirdPartOAuth;
import com.manager.explorer.util.PathUtils;
import com.manager.explorer.util.StringUtils;

import controlfile.GoogleAuthManager;
import controlfile.StorageInfo;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudChoiceDialog {
    /**
     * Used for inflation, string lookups and starting activities; openPcsOAuth casts it to
     * Activity, so that path needs an Activity context.
     */
    private Context context;
    private View contentView;
    /**
     * Created at the end of the constructor, after the click listener that dismisses it is
     * installed; no tap can arrive before the constructor returns, so it is set by then.
     */
    public BaseDialog dialog;

    /**
     * Returns false without saving when userInfo is null or no storage root is found for it;
     * otherwise it saves the built network path together with the root and returns true.
     */
    private boolean storePcsToken(String pcsName, String userInfo) {
        if (userInfo == null) {
            return false;
        }
        String pcsRoot = StorageInfo.findStorageRoot(pcsName, userInfo);
        if (pcsRoot == null) {
            return false;
        }
        // The path is built from the plugin name and the found root, with fixed "fake" and "/"
        // arguments.
        String root = PathUtils.buildNetPath(pcsName, pcsRoot, "fake", "/");
        AppSettings persist = AppSettings.getInstance();
        persist.saveNetDiskAccount(root, pcsRoot);
        return true;
    }

    public CloudChoiceDialog(Context context) {
        this.context = context;
        LayoutInflater inflater = ThemedLayoutInflater.wrap(this.context);
        contentView = (LinearLayout) inflater.inflate(R.layout.window_new_network_chose, null);
        GridView gridview = (GridView) contentView.findViewById(R.id.gridview_window_newnetwork_chose);
        gridview.setAdapter(new CloudAdapter(this.context));
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Label, icon and plugin id all come from the adapter at the tapped position; the
                // label and icon become the titles of later dialogs.
                CloudAdapter ca = (CloudAdapter) parent.getAdapter();
                final String label = ca.getLabel(position);
                final int image_id = ca.getIconRes(position);
                final String pluginId = ca.getKey(position);

                // One event object is shared by the checks below; each id matches at most one of
                // them, so at most one "cloud" event is logged per tap, and none for ids outside
                // the list such as "vdisk".
                JSONObject parm = new JSONObject();
                if (pluginId.equals("onedrive")) {
                    try {
                        parm.put("cloud", "one");
                        StatisticsManager.getInstance().logEvent("cloud", parm);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (pluginId.equals("megacloud")) {
                    try {
                        parm.put("cloud", "mega");
                        StatisticsManager.getInstance().logEvent("cloud", parm);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (pluginId.equals("gdrive")) {
                    try {
                        parm.put("cloud", "G");
                        StatisticsManager.getInstance().logEvent("cloud", parm);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (pluginId.equals("yandex")) {
                    try {
                        parm.put("cloud", "Yan");
                        StatisticsManager.getInstance().logEvent("cloud", parm);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (pluginId.equals("dropbox")) {
                    try {
                        parm.put("cloud", "Drop");
                        StatisticsManager.getInstance().logEvent("cloud", parm);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (pluginId.equals("s3")) {
                    try {
                        parm.put("cloud", "amazon");
                        StatisticsManager.getInstance().logEvent("cloud", parm);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (pluginId.equals("box")) {
                    try {
                        parm.put("cloud", "box");
                        StatisticsManager.getInstance().logEvent("cloud", parm);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (pluginId.equals("sugarsync")) {
                    try {
                        parm.put("cloud", "sugarsync");
                        StatisticsManager.getInstance().logEvent("cloud", parm);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (pluginId.equals("pcs")) {
                    try {
                        parm.put("cloud", "baidunet");
                        StatisticsManager.getInstance().logEvent("cloud", parm);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (pluginId.equals("mediafire")) {
                    try {
                        parm.put("cloud", "mediafire");
                        StatisticsManager.getInstance().logEvent("cloud", parm);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // For "pcs", when FeatureChecker.isRestricted() is true or the country code is
                // "TW" or "HK", the chooser is skipped and the login dialog opens directly.
                if (pluginId.equals("pcs")) {
                    final String alpha2 = FeatureChecker.getCountryCode();
                    if (FeatureChecker.isRestricted() || "TW".equalsIgnoreCase(alpha2) || "HK".equalsIgnoreCase(alpha2)) {
                        openPcsDownload(image_id, label);
                    } else {
                        showPcsLoginChoice(image_id, label);
                    }
                } else if (pluginId.equals("megacloud")) {
                    // This id opens the upgrade dialog instead of a login and logs a separate
                    // "cloud_mega" event.
                    new ProUpgradeDialog(CloudChoiceDialog.this.context).show();
                    try {
                        StatisticsManager.getInstance().logEvent("cloud_mega");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (pluginId.equals("box")
                        || pluginId.equals("onedrive")
                        || pluginId.equals("dropbox")
                        || pluginId.equals("megacloud")
                        || pluginId.equals("vdisk")) {
                    // These ids open the CreateOAuthNetDisk activity, which receives the plugin id
                    // as the "nettype" extra.
                    Intent loadpathway2 = new Intent(context, CreateOAuthNetDisk.class);
                    loadpathway2.putExtra("nettype", pluginId);
                    context.startActivity(loadpathway2);
                } else if (pluginId.equals("gdrive") || pluginId.equals("googledrive")) {
                    // Both drive ids start sign-in from the current top activity, passing 2 to
                    // startSignIn.
                    GoogleAuthManager.getInstance().startSignIn(BaseActivity.getTopActivity(), 2);
                } else if (pluginId.equals("pcs")) {
                    //设置服务器 PCS流程
                    String loginId = TokenManager.getToken(CloudChoiceDialog.this.context);
                    Map<String, String> pcsToken = (Map<String, String>) StorageInfo.loadAccount(loginId, "pcs");
                    if (pcsToken != null) {
                        String registToken = pcsToken.get("force_reg_token");
                        if (registToken != null) {
                            pcsToken = (Map<String, String>) StorageInfo.loadAccountWithToken(loginId, registToken, "pcs");
                        }
                        String userToken = pcsToken.get("bduss") + "\n" + pcsToken.get("device_token") + "\n" + pcsToken.get("uid") + "\n" + pcsToken.get("device_token");
                        if (userToken != null) {
                            storePcsToken("pcs", "quikreg:" + StringUtils.encode(userToken));
                        }
                    }
                } else {
                    // Any other id falls back to the generic login dialog, labelled with the
                    // tapped entry.
                    new CloudLoginDialog(CloudChoiceDialog.this.context)
                            .setSource(label, pluginId).show();
                }

                // Runs after every branch, so the grid closes even when a follow-up dialog or
                // activity is opened.
                dialog.dismiss();
            }
        });

        // Built here but not shown; callers use showDialog.
        dialog = new BaseDialog.Builder(this.context)
                .setTitle(R.string.add_my_cloud_drive)
                .setView(contentView).create();
    }

    /**
     * Shows a two-row list: row 0 starts the OAuth activity, and any other row opens
     * PcsSocialLoginDialog with the same icon and title; the list dialog closes after either.
     */
    private void showPcsLoginChoice(final int image_id, final String pcs_title) {
        Context context = this.context;
        LayoutInflater pcsTokenLayout = ThemedLayoutInflater.wrap(context);
        View pcsview = pcsTokenLayout.inflate(R.layout.foreign_baidu_netdisk, null);
        final BaseDialog pcs_dialog = new BaseDialog.Builder(context)
                .setTitle(pcs_title).setView(pcsview).create();

        ListView listview_logine = (ListView) pcsview.findViewById(R.id.listview);
        String[] loginchose = {context.getString(R.string.baidu_login_qq),
                context.getString(R.string.baidu_login_baidu)};
        ListAdapter hide_adapter = new ListAdapter(context, null, loginchose, 0, false);
        listview_logine.setAdapter(hide_adapter);

        listview_logine.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                if (position == 0) {
                    openPcsOAuth();
                } else {
                    openPcsDownload(image_id, pcs_title);
                }
                pcs_dialog.dismiss();
            }
        });
        pcs_dialog.show();
    }

    /**
     * Opens the login dialog titled with the given icon and label; its callback only logs "suc" or
     * "fail" depending on accountExists.
     */
    private void openPcsDownload(int image_id, String pcs_title) {
        PcsSocialLoginDialog.LoginCallback loginCallback = new PcsSocialLoginDialog.LoginCallback() {
            @Override
            public void onLoginFinished(boolean accountExists, String accountName, String userToken) {
                AnalyticsEvents.logLogin("pcs", accountExists ? "suc" : "fail");
            }
        };
        PcsSocialLoginDialog dialog = new PcsSocialLoginDialog(context, true, null, true);
        dialog.setListener(loginCallback);
        dialog.updateTitle(image_id, pcs_title);
        dialog.setDismissible(true);
        dialog.show();
    }

    /**
     * Starts PcsThirdPartOAuth for a result with nettype "pcs", ostype "qq" and editServer true;
     * the result comes back to the context Activity's onActivityResult under request code 4125.
     */
    private void openPcsOAuth() {
        Context context = this.context;
        Intent oauthIntent = new Intent(context, PcsThirdPartOAuth.class);
        Bundle bundle_one = new Bundle();
        String social_type = "pcs";
        String pcsAuthType = "qq";
        bundle_one.putString("nettype", social_type);
        bundle_one.putString("ostype", pcsAuthType);
        bundle_one.putBoolean("editServer", true);
        oauthIntent.putExtras(bundle_one);
        ((Activity) context).startActivityForResult(oauthIntent, 4125);
    }

    /**
     * Null-safe check of whether the grid dialog is on screen.
     */
    public boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Shows the dialog built in the constructor; no new dialog is created per call.
     */
    public void showDialog() {
        dialog.show();
    }
}
