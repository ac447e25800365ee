/*
 * Answers questions about a lock's state and shows the restart prompt once a feature lock is
 * opened. Locks are looked up in LockManager, and the checks read each lock's enabled and
 * require-unlock flags. The three state checks share one shape: a missing or disabled lock is
 * false, and the require-unlock flag separates pending from active. When checkUnlock is set and
 * the lock has a non-empty unlock id, that id is looked up again as a lock id through the string
 * overload of isLockPending. isLockUnlocked treats an unlock id as a package name and asks
 * AppInstallChecker whether it is installed. showUnlockDialog records a deferral in AppSettings
 * before anything else, then offers an immediate restart.
 */
package com.manager.explorer.pop.app.unlock;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.pop.esclasses.BaseActivity;
import com.manager.explorer.pop.utils.AppInstallChecker;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.ui.dialog.BaseDialog;
import com.manager.explorer.util.Logger;

import controlfile.HomeItemData;
import controlfile.LockManager;

public class UnlockHelper {

    /**
     * Returns null when LockManager holds no lock with this id; every check below turns null into
     * false.
     */
    public static HomeItemData getLockInfo(String lockId) {
        return LockManager.getInstance().findLock(lockId);
    }

    /**
     * The string overloads of the three checks just resolve the id and defer to the HomeItemData
     * versions.
     */
    public static boolean isLockEnabled(String lockId, boolean checkUnlock) {
        return isLockEnabled(getLockInfo(lockId), checkUnlock);
    }

    public static boolean isLockPending(String lockId, boolean checkUnlock) {
        return isLockPending(getLockInfo(lockId), checkUnlock);
    }

    public static boolean isLockActive(String lockId, boolean checkUnlock) {
        return isLockActive(getLockInfo(lockId), checkUnlock);
    }

    //启用
    public static boolean isLockEnabled(HomeItemData homeItemData, boolean checkUnlock) {
        // Unlike the two checks below, this one ignores the require-unlock flag. An enabled lock
        // passes with checkUnlock false whether it still needs unlocking or not.
        if (homeItemData == null) {
            return false;
        }
        if (!homeItemData.isEnabled()) {
            return false;
        }
        // Without checkUnlock the answer rests only on the lock's own flags; the unlock id is
        // never consulted.
        if (!checkUnlock) {
            return true;
        }
        String pkg = homeItemData.getUnlockId();
        if (TextUtils.isEmpty(pkg)) {
            //★没填就算启用
            return true;
        }
        // A non-empty unlock id is resolved as a lock id, and that lock's pending state decides
        // the result. If no lock has that id, the lookup gives null and the answer is false.
        return isLockPending(pkg, checkUnlock);
    }

    //未锁定
    public static boolean isLockPending(HomeItemData homeItemData, boolean checkUnlock) {
        if (homeItemData == null) {
            return false;
        }
        if (!homeItemData.isEnabled()) {
            return false;
        }
        // A lock that still requires unlocking is never pending. With checkUnlock false, pending
        // means enabled and not requiring unlock, for example enabled=true and requireUnlock=false
        // gives true.
        if (homeItemData.isRequireUnlock()) {
            return false;
        }
        if (!checkUnlock) {
            return true;
        }
        String pkg = homeItemData.getUnlockId();
        if (TextUtils.isEmpty(pkg)) {
            //★没填就算启用
            return true;
        }
        return isLockPending(pkg, checkUnlock);
    }

    //锁定
    public static boolean isLockActive(HomeItemData homeItemData, boolean checkUnlock) {
        if (homeItemData == null) {
            return false;
        }

        if (!homeItemData.isEnabled()) {
            return false;
        }

        // Active is the mirror of pending among enabled locks. Enabled with requireUnlock=true
        // gives active true and pending false when checkUnlock is false.
        if (!homeItemData.isRequireUnlock()) {
            return false;
        }

        if (!checkUnlock) {
            return true;
        }

        String pkg = homeItemData.getUnlockId();

        if (TextUtils.isEmpty(pkg)) {
            return true;
        }

        // Even for an active lock, the final answer comes from the pending state of the lock its
        // unlock id points to.
        return isLockPending(pkg, checkUnlock);
    }

    //有解封id，再判断app是否已解封
    public static boolean isLockUnlocked(String unlockId) {
       // An empty or null id never counts as unlocked, and no install lookup is made.
       if (TextUtils.isEmpty(unlockId)) {
           return false;
       }

       return AppInstallChecker.isInstalled(unlockId);
    }

    public static boolean isPremium() {
        return FileExplorerApplication.getInstance().isPremiumEnabled();
    }

    public static void showUnlockDialog(HomeItemData homeItemData) {
        if(homeItemData == null) {
            return;
        }
        // The deferred flags are written before the top-activity check, so the unlock is recorded
        // even when no activity is on screen and no dialog can be shown.
        if(homeItemData.getId().equals("lock_realtimemonitor")) {
            AppSettings.getInstance().setRealtimeMonitorDeferred(true);
        } else if(homeItemData.getId().equals("lock_nomedia")) {
            AppSettings.getInstance().setNoMediaDeferred(true);
        }
        // With no visible activity, no dialog is shown; ids other than the two handled below also
        // get no dialog.
        if(BaseActivity.getTopActivity() == null) {
            return;
        }
        Logger.d(BaseActivity.getTopActivity().toString());
        if(homeItemData.getId().equals("lock_realtimemonitor")) {
            // Both buttons write a setting, and the dialog cannot be cancelled or dismissed by
            // touching outside it. This forces the user to choose between restarting now and
            // deferring.
            BaseDialog.Builder b = new BaseDialog.Builder(BaseActivity.getTopActivity())
                    .setTitle(R.string.message_hint)
                    .setMessage(R.string.unlock_dialog_real_time_monitor)
                    .setPositiveButton(R.string.unlock_dialog_button_restart_now, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppSettings.getInstance().setRealtimeMonitorOn(true);
                            dialog.dismiss();
                            try {
                                // The realtime-monitor path finishes every activity before
                                // restarting; the no-media path below only restarts.
                                BaseActivity.finishAll();
                                FileExplorerActivity.getInstance().restart();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(R.string.unlock_dialog_button_next_time, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppSettings.getInstance().setRealtimeMonitorDeferred(true);
                            dialog.dismiss();
                        }
                    });
            b.setCancelable(false);
            b.setCanceledOnTouchOutside(false);
            b.show();
        } else if(homeItemData.getId().equals("lock_nomedia")) {
            BaseDialog.Builder b = new BaseDialog.Builder(BaseActivity.getTopActivity())
                    .setTitle(R.string.message_hint)
                    .setMessage(R.string.unlock_dialog_no_media)
                    .setPositiveButton(R.string.unlock_dialog_button_restart_now, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppSettings.getInstance().setNoMediaOn(true);
                            dialog.dismiss();
                            try {
                                FileExplorerActivity.getInstance().restart();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(R.string.unlock_dialog_button_next_time, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppSettings.getInstance().setNoMediaDeferred(true);
                            dialog.dismiss();
                        }
                    });
            b.setCancelable(false);
            b.setCanceledOnTouchOutside(false);
            b.show();
        }
    }
}
