package controlfile;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A toolbar of menu entries that pops up at the bottom of an activity, over its own bar.
 */
public class ToolbarPopup {
    private final Activity activity;
    private final boolean fullWidth;
    private final boolean outsideTouchDismisses;
    private ExtraEditPanel editPanel;
    private View contentView;
    private PopupWindow window;

    /**
     * @param fullWidth             the toolbar is as wide as the screen, else as its entries
     * @param outsideTouchDismisses a touch outside the toolbar closes it
     */
    public ToolbarPopup(Activity activity, boolean fullWidth, boolean outsideTouchDismisses) {
        this.activity = activity;
        this.fullWidth = fullWidth;
        this.outsideTouchDismisses = outsideTouchDismisses;
    }

    /**
     * The panel holding the entries; it is brought up to date each time the toolbar shows.
     */
    public void setEditPanel(ExtraEditPanel panel) {
        this.editPanel = panel;
    }

    public void setContentView(View view) {
        this.contentView = view;
        if (window != null) {
            window.setContentView(view);
        }
    }

    public boolean isShowing() {
        return window != null && window.isShowing();
    }

    public void show() {
        if (contentView == null || activity.isFinishing()) {
            return;
        }
        if (window == null) {
            window = new PopupWindow(contentView,
                    fullWidth ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, outsideTouchDismisses);
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setOutsideTouchable(outsideTouchDismisses);
        }
        if (editPanel != null) {
            editPanel.show();
        }
        if (!window.isShowing()) {
            window.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    public void dismiss() {
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
    }
}
