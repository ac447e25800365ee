/*
 * Notification scene that offers a feature unlock. canShow adds checks to the base: the payload
 * must be an InfoUnlockNotification with a lock id, and the lock must be active. onClick then
 * sends a type 4 unlock request marked to show later and logs the click. onShown logs whether the
 * notification appeared as a heads-up. The request's from value is derived from the action type,
 * while tracking uses the payload's own from field.
 */
package com.manager.explorer.pop.app.unlock;

import android.content.Context;
import android.text.TextUtils;

import com.manager.explorer.pop.app.scene.info.show.InfoShowSceneNotification;
import com.manager.explorer.pop.app.unlock.info.InfoUnlockNotification;
import com.manager.explorer.statistics.TraceRoute;
import com.manager.explorer.util.Logger;

import controlfile.BaseNotification;

public class UnlockNotificationScene extends BaseNotification {
    public UnlockNotificationScene(Context context, InfoShowSceneNotification item) {
        super(context, item);
    }

    @Override
    public boolean canShow() {
        if (!super.canShow())
            return false;

        if (!(this.notification instanceof InfoUnlockNotification)) {
            Logger.d("========InfoUnlockNotification 类型不匹配");
            return false;
        }

        InfoUnlockNotification item = (InfoUnlockNotification) this.notification;
        if (TextUtils.isEmpty(item.lockId)) {
            Logger.d("========lockid 为空");
            return false;
        }

        return UnlockHelper.isLockActive(item.lockId, true);
    }

    @Override
    public void onClick() {
        // Unchecked cast; it relies on canShow having confirmed the payload type before the
        // notification was offered.
        InfoUnlockNotification item = (InfoUnlockNotification) this.notification;
        UnlockManager.UnlockRequest<?> request = new UnlockManager.UnlockRequest<>();
        request.setContext(this.context)
                .setType(4)
                .setLockId(item.lockId)
                .setRoute(TraceRoute.create(routeForActionType(item.sceneActionType), item.lockId))
                .setSceneType(item.sceneType)
                .setActionType(item.sceneActionType)
                .setShowLater(true)
                .setFrom(routeForActionType(item.sceneActionType));
        UnlockManager.getInstance().execute(request);
        // reportNotification drops the event when item.from is empty.
        UnlockTracker.reportNotification(item.lockId, "click", item.from);
    }

    @Override
    public void onShown() {
        // A heads-up display logs "show_out"; any other display logs "show_in".
        String action = this.notification.isHeadUp ? "show_out" : "show_in";
        InfoUnlockNotification item = (InfoUnlockNotification) this.notification;
        UnlockTracker.reportNotification(item.lockId, action, item.from);
    }

    private String routeForActionType(int actionType) {
        // Action types 1 and 101 map to "newfile2"; any other type returns null, and that null
        // then reaches both TraceRoute.create and setFrom.
        switch (actionType) {
            case 1:
            case 101:
                return "newfile2";
        }
        return null;
    }
}
