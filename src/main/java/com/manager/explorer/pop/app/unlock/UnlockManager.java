/*
 * Coordinates lock prompts for one application run. init registers the feature locks with
 * LockManager and switches on settings that were left pending. It then either credits an unlock
 * whose partner package is already installed or caches that package so refreshLock can find the
 * lock later. execute is the entry point for callers that build an UnlockRequest. It wraps click
 * listeners, shows unlock dialogs or posts unlock notifications through SceneShower, and falls
 * back to SceneManager listeners when the lock is missing, disabled or pending. notifyLockUnlocked
 * disables the lock, clears its records in UnlockCardStore, reports the unlock with the origin of
 * the last dialog shown, and tells weakly held listeners.
 */
package com.manager.explorer.pop.app.unlock;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.pop.app.scene.info.show.InfoShowScene;
import com.manager.explorer.pop.app.unlock.info.InfoUnlockDialog;
import com.manager.explorer.pop.app.unlock.info.InfoUnlockNotification;
import com.manager.explorer.statistics.TraceRoute;
import com.manager.explorer.util.Logger;

import controlfile.HomeItemData;
import controlfile.LockManager;
import controlfile.SceneManager;
import controlfile.SceneShower;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnlockManager {

    /**
     * volatile makes the double-checked creation in getInstance publish a fully built manager to
     * other threads.
     */
    private static volatile UnlockManager instance = null;

    /**
     * Source tag attached to unlock reports. showDialog sets it to the shown dialog's from value,
     * and onDialogClosed resets it to this default.
     */
    private String reportSource = "unlockEventReportFromInit";

    /**
     * Every id here is visited by init. Ids that are not in featureLockIds are handled only if
     * LockManager already knows them.
     */
    private static final String[] lockIds = new String[] {
            "lock_test",
            "lock_realtimemonitor",
            "lock_nomedia",
            "lock_theme",
            "lock_book_ebook",
            "lock_video_appcatalog",
            "lock_image_appcatalog",
            "lock_image_dcim",
            "lock_image_pictures",
            "lock_image_screenshots",
            "lock_SMB2",
            "lock_summer_theme",
            "lock_dawn_theme",
    };

    /** The locks of features this app holds, in the order of lockIds (the unlock list relies on it). */
    private static final List<String> featureLockIds = java.util.Arrays.asList("lock_realtimemonitor",
            "lock_nomedia", "lock_theme", "lock_SMB2", "lock_summer_theme", "lock_dawn_theme");

    /**
     * Listeners are held weakly, so registering does not keep them alive. The copy-on-write list
     * lets notifyLockUnlocked remove cleared entries while it iterates over the list.
     */
    private List<WeakReference<UnlockListener>> listeners = new CopyOnWriteArrayList<WeakReference<UnlockListener>>();
    /**
     * Holds the partner package per lock, the package-to-lock cache and the unlocked marks used
     * across init, refreshLock and notifyLockUnlocked.
     */
    private UnlockCardStore recordStore = new UnlockCardStore();
    private final FileExplorerApplication app = FileExplorerApplication.getInstance();

    private UnlockManager() {

    }

    public static UnlockManager getInstance() {
        // Listeners and records belong to one application run, so a new application gets a new
        // manager.
        if(instance == null || instance.app != FileExplorerApplication.getInstance()) {
            synchronized (UnlockManager.class) {
                if(instance == null || instance.app != FileExplorerApplication.getInstance()) {
                    instance = new UnlockManager();
                }
            }
        }
        return instance;
    }

    public void init() {
        Logger.d("=======================unlock init=========================");
        // Runs before the loop, so the per-lock getPreference reads below come after the store has
        // been restored for all ids.
        recordStore.restoreResults(lockIds);
        for(String lockId : lockIds) {
            // Each feature lock is registered once per run, with the partner package stored for it.
            if (featureLockIds.contains(lockId) && UnlockHelper.getLockInfo(lockId) == null) {
                LockManager.getInstance().addLock(new HomeItemData(lockId, recordStore.getPreference(lockId), true));
            }
            // The lock is read again after the registration above so that a lock added this run is
            // seen. applyLockState runs before handleUnlockedLock, so a pending setting is
            // switched on even when the lock is then credited as unlocked.
            HomeItemData lockItem = UnlockHelper.getLockInfo(lockId);
            applyLockState(lockItem);
            handleUnlockedLock(lockItem, lockId);
        }
    }

    /**
     * Repeats only the pending-to-on step of init, and only for the two settings-backed locks; no
     * unlock is credited here.
     */
    public void restoreLockStates() {
        applyLockState(UnlockHelper.getLockInfo("lock_realtimemonitor"));
        applyLockState(UnlockHelper.getLockInfo("lock_nomedia"));
    }

    private void handleUnlockedLock(HomeItemData lockItem, String lockId) {
        // Only locks that still require unlocking are checked against their partner package.
        if (lockItem == null || !lockItem.isRequireUnlock()) {
            return;
        }

        String unlockPackageName = recordStore.getPreference(lockId);
        // An installed partner package credits the unlock at once. For the two settings-backed
        // locks, the matching feature is then switched on.
        if(UnlockHelper.isLockUnlocked(unlockPackageName)) {
            if(lockItem != null) {
                notifyLockUnlocked(lockItem);
                if(lockItem.getId().equals("lock_realtimemonitor")) {
                    AppSettings.getInstance().setRealtimeMonitorOn(true);
                } else if(lockItem.getId().equals("lock_nomedia")) {
                    AppSettings.getInstance().setNoMediaOn(true);
                }
            }
        } else {
            // Not installed yet: the package is cached together with the lock id, which
            // refreshLock later looks up.
            recordStore.cacheValue(unlockPackageName, lockId);
        }
    }

    private void applyLockState(HomeItemData lockItem) {
        if (lockItem == null) {
            return;
        }

        if(lockItem.getId().equals("lock_realtimemonitor")) {
            // A feature left pending from an earlier run is switched on as soon as its lock is
            // known.
            if(AppSettings.getInstance().isRealtimeMonitorPending()) {
                AppSettings.getInstance().setRealtimeMonitorOn(true);
            }
        } else if(lockItem.getId().equals("lock_nomedia")) {
            if(AppSettings.getInstance().isNoMediaPending()) {
                AppSettings.getInstance().setNoMediaOn(true);
            }
        }
    }

    // type 1 wraps the click listener, 4 shows the unlock dialog, 2 and 3 post a notification, others show the dialog
    public  <T> T execute(UnlockRequest<T> request) {
        // A missing context or empty lock id yields null for every type, so a caller wrapping a
        // listener gets null back instead of its listener.
        if (request.context == null || TextUtils.isEmpty(request.lockId)) {
            return null;
        }

        if (request.type == 1) {
            return wrapClickListener(request);
        }

        if (request.type == 4) {
            dispatchDialog(request);
            // The dialog and notification paths hand request.data back unchanged; only type 1 can
            // return a different object.
            return request.data;
        }

        dispatchNotification(request);
        return request.data;
    }

    private <T> T wrapClickListener(final UnlockRequest<T> request) {
        // Null data gives null, whatever the lock state.
        if (request.data == null) {
            return null;
        }

        HomeItemData lockItem = UnlockHelper.getLockInfo(request.lockId);
        // A pending lock needs no prompt, so the caller's listener is returned as is. A lock that
        // is missing, disabled or still requiring unlock gets wrapped.
        if (UnlockHelper.isLockPending(lockItem, false)) {
            return request.data;
        }

        // Only click listeners are wrapped; any other data is returned unchanged.
        if (request.data instanceof View.OnClickListener) {
            return (T) new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UnlockTracker.reportSwitch(request.lockId, "click", request.from);
                    // Scene and action types of 0 make buildDialog skip the scene-reuse branch and
                    // build a fresh dialog decorated by UnlockContentFactory.
                    showDialog(request, 0, 0);
                    // clickable defaults to false, so the caller's own click runs only if the
                    // request set it; otherwise the prompt replaces the click.
                    if (request.clickable) {
                        ((View.OnClickListener) request.data).onClick(v);
                    }
                }
            };
        }

        return request.data;
    }

    private void dispatchNotification(UnlockRequest request) {
        HomeItemData lockItem = UnlockHelper.getLockInfo(request.lockId);
        // A lock that is missing, disabled or pending gets no unlock prompt; the request's scene
        // is opened instead, when both scene types are positive.
        if (lockItem == null || !lockItem.isEnabled()) {
            fallbackToScene(request);
            return;
        }
        if (UnlockHelper.isLockPending(lockItem, false)) {
            fallbackToScene(request);
            return;
        }

        boolean headUp = request.type == 3;
        boolean notify = request.type == 2;

        if (headUp || notify) {
            // Notifications need both types positive. Otherwise nothing is shown, and unlike the
            // checks above there is no fallback.
            if (request.actionType <= 0 || request.sceneType <= 0) {
                return;
            }
            InfoUnlockNotification n = buildNotification(request);
            if (n == null) {
                fallbackToScene(request);
                return;
            }
            n.lockId = request.lockId;
            n.sceneType = request.sceneType;
            n.sceneActionType = request.actionType;
            n.from = request.from;
            n.isHeadUp = headUp;
            // Lock and scene fields are set after building, so they overwrite whatever a reused
            // scene carried. The notification is shown with the application context, not the
            // request's context.
            n.notificationStyle = 1;
            SceneShower.show(FileExplorerApplication.getInstance(), n);
            return;
        }

        // Any type other than 2 or 3 reaches here (types 1 and 4 were taken earlier in execute),
        // so for example type 0 or 5 shows the dialog with the request's scene types.
        showDialog(request, request.sceneType, request.actionType);
    }

    private void dispatchDialog(UnlockRequest request) {
        HomeItemData lockItem = UnlockHelper.getLockInfo(request.lockId);
        if (lockItem == null || !lockItem.isEnabled()) {
            fallbackToScene(request);
            return;
        }
        if (UnlockHelper.isLockPending(lockItem, false)) {
            fallbackToScene(request);
            return;
        }
        showDialog(request, request.sceneType, request.actionType);
    }


    public void refreshLock(String lockId) {
        // handleUnlockedLock fills this cache with the partner package as the first argument and
        // the lock id as the second. The cached value is resolved as a lock id; an argument that
        // is not cached does nothing.
        if (!recordStore.containsCached(lockId)) {
            return;
        }
        HomeItemData lockItem = UnlockHelper.getLockInfo(recordStore.getCached(lockId));
        notifyLockUnlocked(lockItem);
        // Both calls accept a null lock item and then do nothing for it.
        UnlockHelper.showUnlockDialog(lockItem);
    }

    private void notifyLockUnlocked(HomeItemData lockItem) {
        if (lockItem == null) {
            return;
        }
        // Disabling the lock makes isLockPending and isLockActive false from now on, so later
        // execute calls for it fall back to the scene.
        lockItem.setEnabled(false);
        String lockId = lockItem.getId();
        if(!TextUtils.isEmpty(lockId)) {
            recordStore.markUnlocked(lockId);
            // The package is read before removePreference below, because it is needed to drop the
            // cached package entry for this lock.
            String packageName = recordStore.getPreference(lockId);
            if (!TextUtils.isEmpty(packageName)) {
                recordStore.removeCached(packageName);
            }
            recordStore.removePreference(lockId);
            recordStore.clearUnlock(lockId);
            //统计
            UnlockTracker.reportUnlock(lockId, reportSource, "download");
        }
        if(listeners != null) {
            // Iteration runs over a snapshot of the copy-on-write list, so removing a cleared
            // reference here does not disturb the loop.
            for (WeakReference<UnlockListener> ref: listeners) {
                try {
                    UnlockListener item = ref.get();
                    if(item != null) {
                        // Listeners are called even when the lock had no id, in which case they
                        // receive null or an empty string.
                        item.onUnlocked(lockId);
                    } else {
                        listeners.remove(ref);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public interface UnlockListener {
        public void onUnlocked(String lockId);
    }

    /**
     * There is no duplicate check, so a listener added twice is called twice and needs two
     * removals.
     */
    public synchronized void addListener(UnlockListener listener) {
        WeakReference<UnlockListener> ref = new WeakReference<>(listener);
        listeners.add(ref);
    }

    public synchronized void removeListener(UnlockListener listener) {
        try {
            Iterator<WeakReference<UnlockListener>> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                WeakReference<UnlockListener> ref = iterator.next();
                UnlockListener item = ref.get();
                // Matching uses equals, and only the first matching reference is removed.
                if(item != null && item.equals(listener)) {
                    listeners.remove(ref);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The scene dialog was closed from outside; unlocks found from now on are no longer credited
     * to the dialog that was shown last.
     */
    public void onDialogClosed() {
        reportSource = "unlockEventReportFromInit";
    }

    public synchronized UnlockCardStore getRecordStore() {
        return recordStore;
    }

    /**
     * Builder for execute. Defaults are type 1 (wrap a click listener), scene and action types 0,
     * clickable false and showLater false. data is also the value execute returns.
     */
    public static class UnlockRequest<T> {
        protected Context context;
        protected String lockId;
        protected String from;
        protected T data;
        protected TraceRoute route;
        protected InfoShowScene scene;
        protected boolean clickable;
        protected int type = 1;
        protected int actionType = 0;
        protected int sceneType = 0;
        protected boolean showLater = false;

        public UnlockRequest<T> setRoute(TraceRoute route) {
            this.route = route;
            return this;
        }

        /**
         * Returns void, unlike the other setters, so it must be called outside a setter chain.
         */
        public void setClickable(boolean clickable) {
            this.clickable = clickable;
        }

        public UnlockRequest<T> setContext(Context context) {
            this.context = context;
            return this;
        }

        public UnlockRequest<T> setLockId(String lockId) {
            this.lockId = lockId;
            return this;
        }

        public UnlockRequest<T> setFrom(String from) {
            this.from = from;
            return this;
        }

        public UnlockRequest<T> setActionType(int actionType) {
            this.actionType = actionType;
            return this;
        }

        public UnlockRequest<T> setType(int type) {
            this.type = type;
            return this;
        }

        public UnlockRequest<T> setShowLater(boolean showLater) {
            this.showLater = showLater;
            return this;
        }

        public UnlockRequest<T> setData(T data) {
            this.data = data;
            return this;
        }

        public UnlockRequest<T> setScene(InfoShowScene scene) {
            this.scene = scene;
            return this;
        }

        public UnlockRequest<T> setSceneType(int sceneType) {
            this.sceneType = sceneType;
            return this;
        }
    }

    private void showDialog(UnlockRequest request, int sceneType, int sceneActionType) {
        InfoUnlockDialog d = buildDialog(request, sceneType, sceneActionType);
        if (d == null) {
            openScene(sceneType, sceneActionType);
            return;
        }
        // Later unlock reports from notifyLockUnlocked are credited to this dialog's origin until
        // onDialogClosed resets the tag.
        reportSource = d.from;
        SceneShower.show(request.context, d);
    }

    private InfoUnlockDialog buildDialog(UnlockRequest request, int sceneType, int sceneActionType) {
        // With both types positive and a scene given, the caller's scene object itself is reused
        // and changed in place. It must be an InfoUnlockDialog, or the cast throws
        // ClassCastException.
        if (sceneType > 0 && sceneActionType > 0 && request.scene != null) {
            InfoUnlockDialog sceneDialog = ((InfoUnlockDialog) request.scene);
            sceneDialog.from = request.from;
            sceneDialog.lock_Id = request.lockId;
            sceneDialog.mRoute = request.route;
            sceneDialog.isShowLater = request.showLater;
            sceneDialog.sceneType = sceneType;
            sceneDialog.sceneActionType = sceneActionType;
            return sceneDialog;
        }

        InfoUnlockDialog dialog = new InfoUnlockDialog();
        if (request.scene != null) {
            dialog.copy(request.scene);
        }
        // from is set before decoration because the SMB2 branch of decorateDialog chooses its
        // message from it.
        dialog.from = request.from;
        UnlockContentFactory.decorateDialog(dialog, request.lockId);

        // Style and lock fields are written after decoration, so they always hold the request's
        // values.
        dialog.dialogStyle = 4;
        dialog.lock_Id = request.lockId;
        dialog.mRoute = request.route;
        dialog.isShowLater = request.showLater;
        dialog.sceneType = sceneType;
        dialog.sceneActionType = sceneActionType;
        return dialog;
    }

    private InfoUnlockNotification buildNotification(UnlockRequest request) {
        if (request.sceneType > 0 && request.actionType > 0 && request.scene != null) {
            // A reused scene is returned without decoration; dispatchNotification then fills its
            // lock and scene fields.
            return (InfoUnlockNotification) request.scene;
        }

        InfoUnlockNotification notification = new InfoUnlockNotification();
        if (request.scene != null) {
            notification.copy(request.scene);
        }
        UnlockContentFactory.decorateNotification(notification, request.lockId);

        return notification;
    }

    private void fallbackToScene(UnlockRequest request) {
        // A fallback needs both types positive; otherwise the request ends silently.
        if (request.actionType <= 0 || request.sceneType <= 0) {
            return;
        }
        openScene(request.sceneType, request.actionType);
    }

    private void openScene(int sceneType, int sceneActionType) {
        SceneManager.getInstance().notifyListeners(sceneType, sceneActionType, false);
    }
}
