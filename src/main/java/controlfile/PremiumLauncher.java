/*
 * Static helpers for the premium flow: opening the purchase screen, asking the user to restart
 * after an unlock, and sending purchase and page-view trace events. Each trace method builds a
 * JSON object from a fixed action, the route's own fields and a SKU value, then logs it under one
 * event name. Any exception while building or logging the event is swallowed.
 */
package controlfile;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.app.premium.newui.NewPremiumActivity;
import com.manager.explorer.pop.esclasses.BaseActivity;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.statistics.StatisticsManager;
import com.manager.explorer.statistics.TraceRoute;
import com.manager.explorer.ui.dialog.BaseDialog;

import org.json.JSONObject;

public class PremiumLauncher {
    public static void launchPremium(Activity activity, int requestCode, TraceRoute route) {
        // Short form that passes no source URI and no extra data.
        launchPremium(activity, requestCode, null, null, route);
    }

    public static void launchPremium(Activity activity, int requestCode, String sourceUri, String extraData, TraceRoute route) {
        NewPremiumActivity.start(activity, requestCode, sourceUri, extraData, route);
    }

    public static void showUnlockDialog() {
        // The dialog is built on whatever activity is on top at the time of the call.
        final BaseDialog.Builder builder = new BaseDialog.Builder(BaseActivity.getTopActivity())
                .setTitle(R.string.message_hint)
                .setMessage(R.string.iap_unlock_tips)
                .setPositiveButton(R.string.unlock_dialog_button_restart_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        try {
                            // A failed restart is only printed, and the dialog has already been
                            // dismissed.
                            FileExplorerActivity.getInstance().restart();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                })
                .setNegativeButton(R.string.unlock_dialog_button_next_time, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        // Neither the back key nor a touch outside closes the dialog, so the user must choose one
        // of the two buttons.
        builder.setCancelable(false);
        builder.setCanceledOnTouchOutside(false);
        builder.show();
    }

    public static void reportPurchase(String sku, TraceRoute route) {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("action", "ppsp");
            // route must be non-null; otherwise the exception is swallowed and nothing is logged.
            route.toJson(jsonObj);
            jsonObj.put("sku", sku);
            StatisticsManager.getInstance().logEvent("pptrace", jsonObj);
        } catch (Exception e) {
        }
    }

    public static void reportPageTrace(TraceRoute route, String pageType, String... skus) {
        try {
            StringBuffer sb = new StringBuffer();
            boolean first = true;
            // Joins the SKUs with a pipe: "a", "b", "c" gives "a|b|c". With no SKUs the buffer
            // stays empty.
            for (String sku : skus) {
                if (first) {
                    sb.append(sku);
                    first = false;
                } else {
                    sb.append("|").append(sku);
                }
            }
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("action", "pps");
            if (TextUtils.isEmpty(pageType)) {
                pageType = "unknown";
            }
            jsonObj.put("page_type", pageType);

            route.toJson(jsonObj);
            // An empty join is logged as "unknown", just as an empty pageType is.
            jsonObj.put("sku", TextUtils.isEmpty(sb) ? "unknown" : sb);
            StatisticsManager.getInstance().logEvent("pptrace", jsonObj);
        } catch (Exception e) {
        }
    }
}
