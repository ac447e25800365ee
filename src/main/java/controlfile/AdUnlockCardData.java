package controlfile;

import org.json.JSONObject;

/**
 * An "adunlock" card: a function card that also names the lock it offers to release
 * ("lock_id"), whose state the card shows.
 */
public class AdUnlockCardData extends FunctionCardData {
    protected String lockId;

    public AdUnlockCardData(String source, JSONObject jsonObject) {
        super(source, jsonObject);
    }

    @Override
    protected void parseFields(JSONObject jsonObject) {
        super.parseFields(jsonObject);
        if (jsonObject != null) {
            lockId = jsonObject.optString("lock_id", "");
        }
    }

    public String getLockId() {
        return lockId;
    }

    /** The lock the card stands for, or null when the app holds none of that id. */
    public HomeItemData getUnlockInfo() {
        return LockManager.getInstance().findLock(lockId);
    }
}
