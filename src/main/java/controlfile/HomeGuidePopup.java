/*
 * Shows a one-time full-screen guide overlay on top of an activity. It appears only when the
 * device is supported, the guide flag is set, and the device is neither a TV nor a tablet. Tapping
 * anywhere on the overlay closes it, and dismiss2 lets the host close it too. The popupWindow
 * field is null whenever no overlay exists, because the overridden dismiss clears it.
 */
package controlfile;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.AppSettings2;
import com.manager.explorer.pop.utils.DeviceChecker;
import com.manager.explorer.pop.utils.DeviceUtil;
import com.manager.explorer.util.StringUtils;

public class HomeGuidePopup {
    private PopupWindow popupWindow;

    public void show(final Activity activity){
        if(!canShow(activity)){
            return;
        }

        // The popup is built and shown from a runnable posted to the decor view, so it appears
        // once that view's queue runs rather than during the current call.
        activity.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                View contentView = LayoutInflater.from(activity).inflate(R.layout.guide_home_hori_scroll, null);
                // Both dimensions are MATCH_PARENT, so the content view covers the screen and its
                // click listener catches taps anywhere.
                popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) {
                    @Override
                    public void dismiss() {
                        super.dismiss();
                        // Clearing the field here covers every dismissal path, including the
                        // overlay's own click.
                        popupWindow = null;
                    }
                };
                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });
                popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                //remember that the guide has been shown
                AppSettings2.getInstance().markGuideShown();
            }
        });

    }

    /**
     * All four checks must pass; the first failing one returns false.
     */
    private boolean canShow(Context context){
        if(!DeviceChecker.isSupported(context)) {
            return false;
        }
        if(!AppSettings2.getInstance().shouldShowGuide()){
            return false;
        }
        if(StringUtils.isTvDevice()){
            return false;
        }
        if(DeviceUtil.isTablet(context)){
            return false;
        }

        return true;
    }

    private boolean isPopupShowing(){
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * Returns true only when it actually closed a showing overlay; with no overlay, or one that is
     * not showing, nothing happens and false is returned.
     */
    public boolean dismiss2(){
        if(!isPopupShowing()){
            return false;
        }
        popupWindow.dismiss();
        popupWindow = null;
        return true;
    }
}
