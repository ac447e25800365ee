package controlfile;

import com.manager.explorer.pop.app.unlock.UnlockHelper;

/**
 * A feature lock (LockManager): its id ("lock_theme", "lock_SMB2"...), whether it is in force,
 * whether it still has to be unlocked, the package whose install releases it, and whether premium
 * releases it too.
 */
public class HomeItemData {
    private final String id;
    private final String unlockId;
    private final boolean premiumLocked;
    private boolean enabled = true;
    private boolean locked = true;
    private boolean passwordSet;
    private boolean verified;

    public HomeItemData(String id, String unlockId, boolean premiumLocked) {
        this.id = id;
        this.unlockId = unlockId;
        this.premiumLocked = premiumLocked;
    }

    public String getId() {
        return id;
    }

    /** Package name whose install releases the lock; empty when none is set. */
    public String getUnlockId() {
        return unlockId;
    }

    public boolean isPremiumLocked() {
        return premiumLocked;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** True while the feature is still locked; a premium-locked feature opens while premium. */
    public boolean isRequireUnlock() {
        return locked && !(premiumLocked && UnlockHelper.isPremium());
    }

    public String getLockId() {
        return id;
    }

    /** In force and not yet unlocked. */
    public boolean isLocked() {
        return enabled && isRequireUnlock();
    }

    /** 0 locked, 1 unlocked, 2 not in force. */
    public int getState() {
        return !enabled ? 2 : (isRequireUnlock() ? 0 : 1);
    }

    public boolean isUnlocked() {
        return !isLocked();
    }

    /** save also writes the state to the lock database. */
    public void setLocked(boolean locked, boolean save) {
        this.locked = locked;
        if (save) {
            LockManager.getInstance().saveLock(this);
        }
    }

    public boolean isPasswordSet() {
        return passwordSet;
    }

    public boolean isVerified() {
        return verified;
    }
}
