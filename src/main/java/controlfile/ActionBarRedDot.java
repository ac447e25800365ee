/*
 * Keeps an action bar red-dot flag in AppSettings2, along with the time it was last turned on.
 * Callers can show the dot, clear it, or check whether it has aged out.
 */
package controlfile;

import com.manager.explorer.pop.AppSettings2;

public class ActionBarRedDot {
    public static void clearRedDotIfShown() {
        if(ActionBarRedDot.isRedDotShown()) {
            setRedDot(false);
        }
    }

    private static long getRedDate() {
        return AppSettings2.getInstance().getLong("key_actionbar_changed_red_date", 0l);
    }

    /**
     * Only turning the dot on stamps the time. Turning it off leaves the old stamp in place.
     */
    public static void setRedDot(boolean isShown) {
        AppSettings2.getInstance().putBoolean("key_actionbar_changed_red", isShown);
        if(isShown) {
            // 设置红点的时候，记录一个时间戳，用于后面 expired 逻辑
            long currentTime = System.currentTimeMillis();
            AppSettings2.getInstance().putLong("key_actionbar_changed_red_date", currentTime);
        }
        return;
    }

    public static boolean isRedDotShown() {
        return AppSettings2.getInstance().getBoolean("key_actionbar_changed_red",false);
    }

    // 得到 redDot 取消过期标志
    public static boolean isRedDotExpired() {
        long redDate = getRedDate();
        long days = com.manager.explorer.util.TimeUtil.daysBetween(
                redDate, System.currentTimeMillis());
        // A zero stamp counts as expired because it was never set. Otherwise the dot expires once
        // daysBetween reaches 7. For example, a dot set on day 0 is expired from day 7.
        return redDate == 0 || days >= 7;
    }
}
