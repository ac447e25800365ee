/*
 * Dialog scene for a feature lock, built on the shared dialog scene base. shouldShow rejects data
 * that has no lock id and otherwise asks UnlockHelper whether the lock is active. onShow logs the
 * impression and, when the billing state carries a product, a page trace with its SKU. A scene
 * event of type 3 sends an unlock request of type 2 to UnlockManager, and a type 4 click event is
 * logged.
 */
package com.manager.explorer.pop.app.unlock;

import android.content.Context;
import android.text.TextUtils;

import com.manager.explorer.pop.app.premium.PremiumManager;
import com.manager.explorer.pop.app.premium.PremiumSkuProduct;
import com.manager.explorer.pop.app.scene.info.show.InfoShowSceneDialog;
import com.manager.explorer.pop.app.unlock.info.InfoUnlockDialog;
import com.manager.explorer.statistics.TraceRoute;
import com.manager.explorer.util.Logger;

import controlfile.BaseDialogScene;
import controlfile.CmsResult;
import controlfile.PremiumLauncher;
import controlfile.SceneClickEvent;
import controlfile.SceneEvent;

public class UnlockDialogScene extends BaseDialogScene {
    private InfoUnlockDialog dialog;

    public UnlockDialogScene(Context context, InfoShowSceneDialog data) {
        super(context, data);
        // The cast throws ClassCastException if the scene data is any other InfoShowSceneDialog
        // subtype; a null value passes through and is handled in shouldShow.
        dialog = (InfoUnlockDialog) data;
    }

    @Override
    public boolean shouldShow() {
        if (dialog == null || TextUtils.isEmpty(dialog.lock_Id)) {
            Logger.d("========lock_Id 为空");
            // UnlockTracker logs error 2 as the event "unlock_theme_new_user_error_2".
            UnlockTracker.reportErrorCode(2);
            return false;
        }
        return UnlockHelper.isLockActive(dialog.lock_Id, true);
    }

    @Override
    public void onShow() {
        super.onShow();
        UnlockTracker.reportUnlockDetail(dialog.lock_Id, dialog.from, "show", dialog.adType);

        final CmsResult state = PremiumManager.getInstance().getBillingState();
        // Without a PremiumSkuProduct billing state, only the detail event above is sent.
        if (!(state instanceof PremiumSkuProduct)) {
            return;
        }
        PremiumSkuProduct skuProduct = (PremiumSkuProduct) state;
        PremiumLauncher.reportPageTrace(dialog.getRoute(), null, skuProduct.product.skuId);
    }

    @Override
    public void onEvent(SceneEvent e) {
        // The base handler runs first for every event, including null.
        super.onEvent(e);
        if (e == null) {
            return;
        }
        switch (e.type) {
            case 3:
                requestAction();
                break;

            case 4:
                if (e instanceof SceneClickEvent) {
                    // Logged with action "click" and button type "lacp"; the feature comes from
                    // the event, not from the dialog's lock id.
                    UnlockTracker.reportUnlockClick(((SceneClickEvent) e).feature, dialog.from, "click", "lacp");
                }
                break;

            default:
                break;
        }
    }

    private void requestAction() {
        // An action type of zero or less means no request is sent.
        if (dialog.sceneActionType <= 0) {
            return;
        }

        UnlockManager.UnlockRequest<?> request = new UnlockManager.UnlockRequest<>();
        request.setContext(context)
                .setType(2)
                .setLockId(dialog.lock_Id)
                .setRoute(TraceRoute.create(dialog.from, dialog.lock_Id))
                .setSceneType(dialog.sceneType)
                .setActionType(dialog.sceneActionType)
                .setFrom(dialog.from);

        UnlockManager.getInstance().execute(request);
    }
}
