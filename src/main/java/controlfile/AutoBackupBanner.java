/*
 * Inflates an auto-backup promotion banner into an ExplorerPage's banner container, but only while
 * AppSettings2 reports the banner as enabled. Its close button removes the banner, and its action
 * button opens AutoBackupActivity and then removes it. Every show and click goes to the statistics
 * logger. After inflating, it turns off a separate local auto-backup guide flag. It never checks
 * that flag itself, so each call that passes the enabled check adds another copy.
 */
package controlfile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.AppSettings2;
import com.manager.explorer.statistics.StatisticsManager;
import com.manager.explorer.ui.autobackup.activity.AutoBackupActivity;
import com.manager.explorer.view.ExplorerPage;

import org.json.JSONObject;

public class AutoBackupBanner {

    public static void showBanner(final ExplorerPage page){
        if(!AppSettings2.getInstance().isAutoBackupBannerEnabled()){
            return;
        }
        final ViewGroup container = (ViewGroup) page.getRootView().findViewById(R.id.banner_container);
        LayoutInflater inflater = LayoutInflater.from(page.getContext());
        // Because the container is passed as root, the layout is attached to it and the container
        // itself is returned, so the banner is then looked up by id inside it.
        View view = inflater.inflate(R.layout.guide_auto_backup_local_page, container);
        final View bannerView = view.findViewById(R.id.fl_root);

        //swallow clicks on the banner background
        bannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        //add close listener
        View ivClose = bannerView.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same captured container that the banner was inflated into, so only this
                // banner instance is detached.
                container.removeView(bannerView);
                logEvent("clobclk");
            }
        });

        //add action listener
        View tvAction = bannerView.findViewById(R.id.tv_action);
        tvAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is launched before the banner is removed, and the page's context is
                // used to start it.
                AutoBackupActivity.start(page.getContext(), 0, "localBanner");
                container.removeView(bannerView);

                logEvent("usbclk");
            }
        });
        AppSettings2.getInstance().setShowLocalAutoBackupGuide(false);

        logEvent("show");
    }

    /**
     * Puts the action name under the "action" key and logs it under the "abakLB" event; any
     * exception from building or sending the event is swallowed, so tracking cannot break a click
     * handler.
     */
    private static void logEvent(String action){
        JSONObject params = new JSONObject();
        try{
            params.put("action", action);
            StatisticsManager.getInstance().logEvent("abakLB", params);
        }catch (Exception e){

        }
    }
}
