/*
 * Base class for unlock prompts raised by scenes. canShow runs a chain of checks: scene data, lock
 * id, network, an active lock, time since the last show and a show count kept per user type. Each
 * failed check reports its own numbered error to UnlockTracker. show hands off to showUnlockScene,
 * which builds an UnlockRequest as a notification or a dialog and passes it to UnlockManager.
 * finish records a shown prompt in SceneRecordStore under keys built from lockId, data and
 * sceneId, which the next canShow reads back.
 */
package controlfile;

import android.text.TextUtils;

import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.pop.app.scene.info.show.InfoShowScene;
import com.manager.explorer.pop.app.unlock.UnlockContentFactory;
import com.manager.explorer.pop.app.unlock.UnlockHelper;
import com.manager.explorer.pop.app.unlock.UnlockManager;
import com.manager.explorer.pop.app.unlock.UnlockTracker;
import com.manager.explorer.pop.app.unlock.info.InfoUnlockDialog;
import com.manager.explorer.pop.app.unlock.info.InfoUnlockNotification;
import com.manager.explorer.pop.esclasses.BaseActivity;
import com.manager.explorer.statistics.TraceRoute;
import com.manager.explorer.util.Logger;
import com.manager.explorer.util.NetworkUtil;

import java.util.Date;

/**
 * 场景给出的解锁接口，主要接入不同的解锁场景
 */
public class UnlockSceneAction extends BaseNotificationAction {
    /**
     * Part of every record key; if it is null or empty, canShow fails with code 2, so setLockId
     * must come first.
     */
    protected String lockId;
    /**
     * Decides only whether disabled notifications end the scene; both branches check whether
     * notifications are enabled.
     */
    protected boolean isForeground;

    public UnlockSceneAction(int sceneId, int data) {
        super(sceneId, data);
    }

    @Override
    public boolean canShow() {
        // The codes 1 to 6 passed to reportThemeError follow the order of the checks, so a report
        // shows which check failed first.
        if (sceneData == null) {
            Logger.d("========Action newUser or oldUser 为空");
            UnlockTracker.reportThemeError(this, 1);
            return false;
        }

        if (TextUtils.isEmpty(lockId)) {
            Logger.d("========Action lockId 为空");
            UnlockTracker.reportThemeError(this, 2);
            return false;
        }

        //需要网络
        if (!NetworkUtil.isNetworkAvailable()) {
            Logger.d("========Action 没网");
            UnlockTracker.reportThemeError(this, 3);
            return false;
        }

        if (!UnlockHelper.isLockActive(UnlockHelper.getLockInfo(lockId), false)) {
            // 未找到该ID的 Lock，或者已经解锁，或者不在有效期内
            Logger.d("========Action 已解锁或者不可用");
            UnlockTracker.reportThemeError(this, 4);
            return false;
        }

        // 这块的时间判定，可以当成是 frequency ,频次是每 x 小时一次
        long lastTime = SceneRecordStore.getTime("scene_" + lockId + "_" + data + "_" + sceneId);
        // The long literal keeps the product in long arithmetic; example: intervalHours 6 requires
        // at least 21,600,000 ms since the stored time.
        if (new Date().getTime() - lastTime < settings.intervalHours * 3600000L) {
            Logger.d("========Action 时间间隔不满足");
            UnlockTracker.reportThemeError(this, 5);
            return false;
        }

        // Counts are kept apart for new and old users by getRecordKey's suffix, so a user past the
        // one-day mark starts a separate count under the "_old" key.
        int showCount = SceneRecordStore.getCount(getRecordKey());

        int sceneLimit = settings.showLimit;
        // 如果==-1，那么不限制
        if (sceneLimit != -1 && showCount >= sceneLimit) {
            Logger.d("========Action 次数不满足");
            UnlockTracker.reportThemeError(this, 6);
            return false;
        }

        return true;
    }

    /** Runs the prompt once canShow passed. */
    @Override
    protected void show() {
        showUnlockScene();
    }

    /**
     * Runs canShow again through isReady, reporting any failure again; if the scene can no longer
     * show, finish(false) dismisses it without recording a show.
     */
    public void setForeground(boolean isForeground) {
        this.isForeground = isForeground;

        if (!isReady()) {
            finish(false);
        }
    }

    protected void showUnlockScene() {
        // Codes 8 and 9 continue the numbering from canShow; a missing top activity ends the scene
        // even when a notification could have been used.
        if (BaseActivity.getTopActivity() == null) {
            Logger.d( "====================================Activity为空");
            UnlockTracker.reportThemeError(this, 8);
            finish(false);
            return;
        }

        if (sceneData == null) {
            Logger.d( "====================================mInfoScene为空");
            finish(false);
            return;
        }

        boolean canNotify = false;

        // In the foreground, disabled notifications fall back to a dialog; in the background the
        // scene ends with code 9 instead.
        if (isForeground) {
            Logger.d( "====================================app foreground !!!!");
            canNotify = canShowNotification();
        } else {
            Logger.d( "====================================app background !!!!");
            canNotify = canShowNotification();
            if (!canNotify) {
                UnlockTracker.reportThemeError(this, 9);
                finish(false);
                return;
            }
        }

        UnlockManager.UnlockRequest unlockRequest = new UnlockManager.UnlockRequest();
        // 通知用应用上下文，弹窗用当前 Activity
        unlockRequest.setContext(canNotify ? FileExplorerApplication.getInstance() : BaseActivity.getTopActivity());
        unlockRequest.setType(canNotify ? 3 : 4);
        unlockRequest.setLockId(lockId);
        unlockRequest.setRoute(
                TraceRoute.create(getSceneNameFor(sceneId), lockId)
        );
        unlockRequest.setData(data);
        unlockRequest.setActionType(sceneId);
        unlockRequest.setFrom(
                getSceneNameFor(sceneId)
        );

        InfoShowScene info = null;
        if (canNotify) {
            InfoUnlockNotification unlockNotification = new InfoUnlockNotification();
            // The base content is copied first, so decorateNotification and the fixed fields that
            // follow override it.
            unlockNotification.copy(getNotificationInfo());
            UnlockContentFactory.decorateNotification(unlockNotification, lockId);
            unlockNotification.isHeadUp = true; // 弹窗
            unlockNotification.notificationStyle = 1;
            info = unlockNotification;
        } else {
            InfoUnlockDialog unlockDialog = new InfoUnlockDialog();
            unlockDialog.copy(getDialogInfo());
            unlockDialog.dialogStyle = 4;
            UnlockContentFactory.decorateDialog(unlockDialog, lockId);
            info = unlockDialog;
        }
        unlockRequest.setScene(info);
        UnlockManager.getInstance().execute(unlockRequest);
        // Counts as shown as soon as the request is handed to UnlockManager.
        finish(true);
    }

    public void clearRecord() {

        // Clears the time and only the count under the current new or old key; a count under the
        // other suffix remains.
        SceneRecordStore.clearTime("scene_" + lockId + "_" + data + "_" + sceneId);
        SceneRecordStore.clearCount(getRecordKey());
    }

    private boolean isReady() {
        return canShow();
    }

    /** A shown prompt is recorded for the frequency and show-limit checks. */
    protected void finish(boolean shown) {
        // Only a shown prompt updates the time and adds one to the count; onDismiss runs in both
        // cases.
        if (shown) {
            SceneRecordStore.putTime("scene_" + lockId + "_" + data + "_" + sceneId, new Date().getTime());
            SceneRecordStore.putCount(getRecordKey(), SceneRecordStore.getCount(getRecordKey()) + 1);
        }
        onDismiss();
    }

    private boolean canShowNotification() {
        return android.support.v4.app.NotificationManagerCompat.from(FileExplorerApplication.getInstance()).areNotificationsEnabled();
    }

    /** A user within a day of the first install. */
    private boolean isNewUser() {
        // 24 * 3600000 is 86,400,000 ms; example: an install 23 hours old counts as new and gets
        // the "_new" key.
        return new Date().getTime() - com.manager.explorer.pop.view.AppInfo.firstInstallTime < 24 * 3600000L;
    }

    public void setLockId(String lockId) {
        this.lockId = lockId;
    }

    protected String getRecordKey() {
        if(isNewUser()){
            return "scene_" + lockId + "_" + data + "_"+ sceneId + "_new";
        }else{
            return "scene_" + lockId +"_" + data + "_"+  sceneId + "_old";
        }
    }

    /**
     * Maps scene ids to route names: 8 and 108 give "enterES", 1 and 101 give "newfile1", and any
     * other id gives null for both setRoute and setFrom.
     */
    protected String getSceneNameFor(int scene) {
        switch (scene) {
            case 8:
            case 108:
                return "enterES";
            case 1:
            case 101:
                return "newfile1";
            default:
                return null;
        }
    }

}
