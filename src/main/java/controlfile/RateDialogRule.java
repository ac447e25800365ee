/*
 * Keeps the rate dialog state for one scene in AppSettings2: a trigger count per scene, plus shown
 * and clicked flags that delete_file has to itself and all other scenes share. Callers increment
 * the count as the scene happens and ask shouldShow. That needs the threshold reached, neither
 * flag set and a network connection. markShown and markClicked then block later prompts until
 * reset.
 */
package controlfile;

import com.manager.explorer.pop.AppSettings2;
import com.manager.explorer.util.NetworkUtil;

/**
 * Rules for triggering rate dialog in different scenes.
 */
public class RateDialogRule {

	/**
	 * The threshold the stored count must reach; when enabled is false, the dialog is blocked
	 * whatever the count.
	 */
	public int triggerCount = 1;
	public boolean enabled;
	public String scene;

	public RateDialogRule(String scene) {
		this.scene = scene;
		this.enabled = true;
	}

	public void setTriggerCount(int triggerCount) {
		this.triggerCount = triggerCount;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String triggerCountKey() {
		return "rate_dialog_scene_trigger_count_" + scene;
	}

	public String shownKey() {
		// Marking any non-delete scene as shown also counts as shown for every other non-delete
		// scene.
		if ("delete_file".equals(scene))
			return "rate_dialog_shown_" + scene;
		else
			return "rate_dialog_shown" + "_others";
	}

	public String clickedKey() {
		if ("delete_file".equals(scene))
			return "rate_dialog_clicked_" + scene;
		else
			return "rate_dialog_clicked" + "_others";
	}

	private int readTriggerCount() {
		return AppSettings2.getInstance().getInt(triggerCountKey(), 0);
	}

	private void resetTriggerCount() {
		AppSettings2.getInstance().putInt(triggerCountKey(), 0);
	}

	public void incrementTriggerCount() {
		// Adds one to the stored count, starting from 0 when nothing is stored.
		int count = readTriggerCount();
		AppSettings2.getInstance().putInt(triggerCountKey(), ++count);
	}

	public void markShown() {
		AppSettings2.getInstance().putBoolean(shownKey(), true);
	}

	public void markClicked() {
		AppSettings2.getInstance().putBoolean(clickedKey(), true);
	}

	public boolean isShown() {
		return AppSettings2.getInstance().getBoolean(shownKey(), false);
	}

	public boolean isClicked() {
		return AppSettings2.getInstance().getBoolean(clickedKey(), false);
	}

	public boolean shouldShow() {
		return reachedTriggerCount() && notShownOrClicked() && isEligibleEnvironment();
	}

	private boolean reachedTriggerCount() {
		// A zero count never passes, even with a threshold of 0 or less. With a threshold of 2,
		// counts 1 and 2 give false and true.
		if (!enabled)
			return false;
		int count = readTriggerCount();
		if (count == 0)
			return false;
		return count >= triggerCount;
	}

	private boolean notShownOrClicked() {
		if (isShown())
			return false;
		if (isClicked())
			return false;
		return true;
	}

	private boolean isEligibleEnvironment() {
		return NetworkUtil.isNetworkAvailable();
	}

	/**
	 * Returns the scene to its first-run state; for non-delete scenes this clears the shared flags
	 * too.
	 */
	public void reset() {
		AppSettings2.getInstance().putBoolean(shownKey(), false);
		AppSettings2.getInstance().putBoolean(clickedKey(), false);
		resetTriggerCount();
	}
}
