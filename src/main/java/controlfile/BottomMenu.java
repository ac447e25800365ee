/*
 * Base for bottom menus: it owns a horizontal, centred LinearLayout that subclasses fill, a list
 * of MenuEntry items, and the theme and tablet flag read at construction. The container's touch
 * interception can block all touches, or turn a long horizontal drag into onSwipeLeft or
 * onSwipeRight once a subclass enables swiping. In this base class the swipe, expansion, collapse
 * and update hooks do nothing or return false, so subclasses override only what they need.
 */
package controlfile;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.manager.explorer.pop.utils.DeviceUtil;
import com.manager.explorer.ui.theme.ThemeManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BottomMenu {
    protected List<MenuEntry> items = new LinkedList<>();
    protected Context context;
    protected boolean vertical;
    protected boolean tabletMode;
    protected ThemeManager themeManager;
    /**
     * 0 means no tint.
     */
    protected int iconTint = 0;
    protected ViewGroup container;
    /**
     * When false, the container intercepts every event, so its children receive no touches.
     */
    private boolean touchEnabled;
    private int touchStartX;
    private int touchStartY;
    private boolean swipeHandled = false;
    private int swipeThreshold;

    protected BottomMenu(Context context, boolean vertical) {
        this.context = context;
        this.vertical = vertical;
        this.tabletMode = DeviceUtil.isTablet(context);
        this.themeManager = ThemeManager.getInstance();
        this.touchEnabled = true;
        // Threshold is a fifth of the screen width in pixels; on a 1080 px wide screen a drag must
        // exceed 216 px horizontally.
        this.swipeThreshold = context.getResources().getDisplayMetrics().widthPixels / 5;

        items = new ArrayList<>();
        container = new LinearLayout(this.context) {
            // Intercepts horizontal swipes longer than swipeThreshold and reports their direction.
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                try {
                    if (!touchEnabled) {
                        return true;
                    }
                    if (isSwipeEnabled()) {
                        // DOWN records the start point and clears swipeHandled, so each gesture
                        // can fire at most one swipe.
                        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                            touchStartX = (int) ev.getX();
                            touchStartY = (int) ev.getY();
                            swipeHandled = false;
                        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                            if (swipeHandled) {
                                // After a swipe, the release is intercepted too, so children do
                                // not treat it as a click.
                                return swipeHandled;
                            }
                        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                            int deltaX = (int) (ev.getX() - touchStartX);
                            int deltaY = (int) (ev.getY() - touchStartY);
                            // The drag must be more horizontal than vertical and beyond the
                            // threshold. For example, a move from x=500 to x=250 with y off by 30
                            // gives deltaX=-250, which exceeds 30 and 216, so onSwipeLeft fires.
                            if (Math.abs(deltaX) > Math.abs(deltaY) &&
                                    Math.abs(deltaX) > swipeThreshold &&
                                    !swipeHandled) {
                                // Rewriting the event to CANCEL and dispatching it through the
                                // container lets children drop any pressed state before the
                                // gesture is taken over.
                                ev.setAction(MotionEvent.ACTION_CANCEL);
                                dispatchTouchEvent(ev);
                                if (deltaX < 0) {
                                    onSwipeLeft();
                                } else {
                                    onSwipeRight();
                                }
                                swipeHandled = true;
                                return true;
                            }
                        }
                    }
                } catch (Throwable error) {
                    // An error falls through to the default interception, so touches still reach
                    // the children.
                    error.printStackTrace();
                }
                return super.onInterceptTouchEvent(ev);
            }
        };
        ((LinearLayout)container).setOrientation(LinearLayout.HORIZONTAL);
        ((LinearLayout)container).setGravity(Gravity.CENTER);
    }

    protected boolean isSwipeEnabled() {
        return false;
    }

    protected void onSwipeLeft() {
    }

    protected void onSwipeRight() {
    }

    public boolean isExpanded() {
        return false;
    }

    public boolean isCollapsible() {
        return false;
    }

    /**
     * An out-of-range index returns null instead of throwing.
     */
    public MenuEntry getItem(int index) {
        try {
            return items.get(index);
        } catch (Exception e) {
            return null;
        }
    }

    public View getView() {
        return container;
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public void setIconTint(int color) {
        // A tint of 0 is stored but leaves the current icons as they are. A nonzero tint is
        // applied at once to every entry that has an icon, through updateIcon.
        this.iconTint = color;
        if (this.iconTint != 0) {
            for (MenuEntry entry : items) {
                Drawable icon = entry.getIcon();
                if (icon != null) {
                    entry.updateIcon(DensityUtil.tint(icon, iconTint));
                }
            }
        }
    }

    /**
     * Empty hook for subclasses that refresh their entries.
     */
    public void update() {
    }
}
