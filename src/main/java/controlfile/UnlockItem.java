package controlfile;

/**
 * One row of the unlock list (ADUnlockActivity): the lock it stands for, its state taken from the
 * lock when the list was built, and the texts and icon it shows.
 */
public class UnlockItem {
    private final String lockId;
    private int state;
    private boolean unlocked;
    private boolean locked;

    public String title;
    public String message;
    public String buttonText;
    public int iconId;

    public UnlockItem(String lockId) {
        this.lockId = lockId;
    }

    public String getLockId() {
        return lockId;
    }

    /** The lock's state (HomeItemData.getState). */
    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
