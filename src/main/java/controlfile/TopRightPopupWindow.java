/*
 * Places a ToolbarMenuPanel at the top right of the popup window in place of the panels
 * BasePopupWindow would choose. It overrides setupView, which the base constructor calls, so the
 * window params, key handling and tap-to-dismiss container are rebuilt here in the same way, and
 * the inBottomBar value has no effect on the layout. When the host activity is an AnchorProvider,
 * the panel's size and margins come from its anchor rectangle.
 */
package controlfile;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.utils.DeviceUtil;

/**
 * top right menu of the popup window
 */
public abstract class TopRightPopupWindow extends BasePopupWindow {

    public TopRightPopupWindow(Context context, boolean inBottomBar) {
        // The base constructor calls the overridden setupView before this constructor returns.
        super(context, inBottomBar);
    }

    @Override
    protected void setupView() {

        // container
        container = new LinearLayout(context) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent keyEvent) {
                // Keys such as back are consumed by handleKeyEvent in the base class.
                if(!handleKeyEvent(keyEvent)) {
                    return super.dispatchKeyEvent(keyEvent);
                }
                return true;
            }
        };

        // get status bar height
        Rect rect = new Rect();
        ((Activity)context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // The top of the visible frame is used as the status bar height.
        int statusBarHeight = rect.top;

        // window layout params
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = -1;
        // Same window geometry as the base: full width, from the status bar down, e.g. 1920 − 72 =
        // 1848 px tall at y = 72.
        layoutParams.height = DeviceUtil.getScreenHeight(context) - statusBarHeight;
        layoutParams.format = -2; // set transparent bg
        layoutParams.y = statusBarHeight; // top y

        // container
        container.setVisibility(View.GONE);
        container.setBackgroundDrawable(null);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap handled by the container itself closes the popup.
                dismiss();
            }
        });

        // panel
        LinearLayout.LayoutParams panelLayoutParams = new LinearLayout.LayoutParams(-2,-2);
        // Each reported item click closes the popup; indexOffset already holds 5 because the base
        // class's fields are initialized before this method runs.
        content = new ToolbarMenuPanel(context,indexOffset) {
            @Override
            public void onItemClick(int i, MenuEntry entry) {
                dismiss();
            }
        };
        // Anchored at the top right; without an anchor rectangle, the panel wraps its content in
        // both directions.
        container.setGravity(Gravity.RIGHT | Gravity.TOP);

        if(context instanceof AnchorProvider) {
            Rect rectAnchor = ((AnchorProvider)context).getAnchorRect();
            if (rectAnchor != null) {
                panelLayoutParams.topMargin = context.getResources().getDimensionPixelSize(R.dimen.dp_44);
                // The height is the anchor height minus the top margin and dp_10, e.g. with dp_44
                // at 132 px, dp_10 at 30 px and an anchor 1200 px tall, the panel is 1038 px.
                panelLayoutParams.height = rectAnchor.height() - panelLayoutParams.topMargin - context.getResources().getDimensionPixelSize(R.dimen.dp_10);
                panelLayoutParams.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.dp_4);
            }
        }
        // The panel view is added only here; later openings just rebind its items.
        container.addView(content.getView(),panelLayoutParams);
    }
}
