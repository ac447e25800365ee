/*
 * Hosts a menu panel in its own full-width window, added through the WindowManager just below the
 * host activity's status bar. The constructor builds everything once through setupView: a
 * LinearLayout container that intercepts keys, the window layout params, and a PopupContent panel
 * chosen by the bottom-bar flag. setItems hands the entries to the panel and then shows the
 * window. dismiss hides and removes the window and then calls the abstract getView hook. Back and
 * menu keys, taps on the container and item clicks all lead to dismiss; dismissals triggered by
 * keys are posted to the handler.
 */
package controlfile;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.utils.DeviceUtil;

import java.util.List;

/**
 * the base class for all popup window
 */
public abstract class BasePopupWindow {

    /**
     * Built in setupView and used by every addView in show, so a subclass that overrides setupView
     * must assign it.
     */
    protected WindowManager.LayoutParams layoutParams;
    protected Context context;
    /**
     * Root view of the popup window; show adds it and dismiss removes it, so it must be set by
     * setupView.
     */
    protected LinearLayout container;

    private WindowManager windowManager;
    private boolean bottomAligned;
    /**
     * True only from the runnable posted in show until the next dismiss; handleKeyEvent reads it
     * to decide whether the menu key closes the popup.
     */
    private boolean showing;
    private Handler handler;

    /**
     * @param context     the host activity
     * @param inBottomBar bottom menu or not
     */
    public BasePopupWindow(Context context, boolean inBottomBar) {
        this.context = context;
        this.bottomAligned = inBottomBar;
        this.showing = false;
        this.windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        // Created on the constructing thread; hideTask and the post-show step run through it after
        // the current event dispatch returns.
        this.handler = new Handler();
        // Runs before any subclass constructor body, so an override may rely only on this class's
        // fields, whose initializers have already run.
        setupView();
    }

    protected void setupView() {

        // container
        container = new LinearLayout(context) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent keyEvent) {
                // Keys that handleKeyEvent consumes never reach the default dispatch.
                if(!handleKeyEvent(keyEvent)) {
                    return super.dispatchKeyEvent(keyEvent);
                }
                return true;
            }
        };

        // get status bar height
        Rect rect = new Rect();
        ((Activity)context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // The top of the visible display frame is taken as the status bar height, e.g. 72 px when
        // the visible frame starts at y = 72.
        int statusBarHeight = rect.top;

        // window layout params
        layoutParams = new WindowManager.LayoutParams();
        // -1 is MATCH_PARENT, so the window spans the full screen width.
        layoutParams.width = -1;
        // The window fills the screen below the status bar: with a screen height of 1920 and a 72
        // px status bar, it is 1848 tall and placed at y = 72.
        layoutParams.height = DeviceUtil.getScreenHeight(context) - statusBarHeight;
        layoutParams.format = -2; // set transparent bg
        layoutParams.y = statusBarHeight; // top y

        // container
        container.setVisibility(View.GONE);
        container.setBackgroundDrawable(null);
        // Taps handled by the container itself, rather than by the panel, close the popup.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // panel
        LinearLayout.LayoutParams panelLayoutParams = new LinearLayout.LayoutParams(-2,-2);
        if(bottomAligned) {
            // Bottom-bar mode uses a single-column list anchored to the bottom right; clicking any
            // of its items closes the popup.
            content = new SingleColumnMenu(context,indexOffset) {
                @Override
                public void onItemClick(int i, MenuEntry entry) {
                    dismiss();
                }
            };
            container.setGravity(Gravity.BOTTOM | Gravity.RIGHT);

            if(context instanceof AnchorProvider) {
                Rect rectAnchor = ((AnchorProvider)context).getAnchorRect();
                if (rectAnchor != null) {
                    // With an anchor rectangle, the panel height is the anchor height minus dp_44.
                    // The top margin converts the anchor top from screen to window coordinates by
                    // subtracting the status bar height, e.g. an anchor top of 200 with a 72 px
                    // status bar gives 128.
                    panelLayoutParams.height = rectAnchor.height() - context.getResources().getDimensionPixelSize(R.dimen.dp_44);
                    panelLayoutParams.topMargin = rectAnchor.top - statusBarHeight;
                    panelLayoutParams.bottomMargin = context.getResources().getDimensionPixelSize(com.velvatra.exfile.explorer.exmanager.R.dimen.dp_45);
                    panelLayoutParams.rightMargin = context.getResources().getDimensionPixelSize(com.velvatra.exfile.explorer.exmanager.R.dimen.dp_8);
                }
            }
            container.addView(content.getView(),panelLayoutParams);
            // Returns early so the centered two-column branch below is skipped.
            return;
        }

        // Otherwise the panel is as tall as the window and centered in it.
        panelLayoutParams.height = layoutParams.height;
        content = new DoubleColumnMenu(context,indexOffset) {
            @Override
            public void onItemClick(int i, MenuEntry entry) {
                dismiss();
            }
        };
        container.setGravity(Gravity.CENTER);
        container.addView(content.getView(),panelLayoutParams);
    }

    /**
     * Already 5 when the constructor calls setupView, so the panels are built with this offset and
     * add it to each row position when they report a click.
     */
    protected int indexOffset = 5;
    protected PopupContent content;

    public boolean isShowing() {
        return showing;
    }

    /**
     * Always shows the popup after binding, so this is the call that opens it.
     */
    public void setItems(List<MenuEntry> items) {
        this.content.setItems(items);
        show();
    }

    /**
     * Back is consumed on both its down and up events, but the dismissal is posted only on up. The
     * menu key closes the popup on its down event, and only while showing is true. Returning false
     * lets every other key go on to the default dispatch.
     */
    protected boolean handleKeyEvent(KeyEvent keyEvent) {
        if(keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if(keyEvent.getAction() == KeyEvent.ACTION_UP) {
                handler.post(hideTask);
            }
            return true;
        } else if(keyEvent.getKeyCode() == KeyEvent.KEYCODE_MENU && keyEvent.getAction() == KeyEvent.ACTION_DOWN && showing) {
            handler.post(hideTask);
            return true;
        }
        return false;
    }

    /**
     * Posted rather than called directly, so the container is removed only after the current key
     * event has finished dispatching.
     */
    private Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    private void show() {
        try {
            // An exception from addView, for example when the container is already attached, is
            // printed, and the container is still made visible.
            windowManager.addView(container, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }

        container.setVisibility(View.VISIBLE);

        // The scroll state of the single-column panel is refreshed right away. Its onShown hook
        // and the showing flag wait for the posted runnable.
        if(content instanceof SingleColumnMenu) {
            ((SingleColumnMenu) content).refreshScroll();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                showing = true;
                if(content instanceof SingleColumnMenu) {
                    ((SingleColumnMenu) content).onShown();
                }
            }
        });
    }

    /**
     * May be called when the popup is not showing: a failed removeView is swallowed. While
     * container is non-null, each call resets showing and runs the getView hook.
     */
    public void dismiss() {
        if(container != null) {
            container.setVisibility(View.GONE);
            try {
                windowManager.removeView(container);
            } catch (Exception e) {}

            showing = false;
            getView();
        }
    }

    /**
     * Called after the popup has been dismissed.
     */
    public abstract void getView();

    /**
     * Contract for the panel inside the container: getView supplies the view that setupView adds
     * once, and setItems rebinds the entries each time the popup opens.
     */
    public interface PopupContent {
        View getView();
        void setItems(List<MenuEntry> items);
    }
}
