/*
 * Builds RateDialogRule objects for each scene from the current RateConfig, and clears stored rule
 * state when the configured scene version changes.
 */
package controlfile;

import android.text.TextUtils;

import com.manager.explorer.pop.AppSettings2;

public class RateDialogHelper {

	public static RateDialogRule createRule(String scene) {
		RateDialogRule rule = new RateDialogRule(scene);
		// A null or empty scene keeps the rule defaults: a threshold of 1, enabled.
		if (TextUtils.isEmpty(scene)) {
			return rule;
		}
		int count = 1;
		boolean enabled = true;
		RateConfig manager = RateConfig.getInstance();
		// With config loaded, only delete_file takes its count from the config, and the rule is
		// enabled only when both config flags are on. Without config, delete_file waits for 2
		// triggers and every other scene for 1, with the rule left enabled.
		if (manager != null && manager.data != null) {
			RateConfigData data = manager.data;
			if ("delete_file".equals(scene)) {
				count = data.deleteFileTriggerCount;
			} else {
				count = 1;
			}
			enabled = data.enabled && data.dialogEnabled;
		} else {
			if ("delete_file".equals(scene)) {
				count = 2;
			} else {
				count = 1;
			}
		}

		rule.setTriggerCount(count);
		rule.setEnabled(enabled);
		return rule;
	}

	public static void resetIfSceneChanged(String scene) {
		String versionKey = "rate_dialog_scene_version";
		String savedScene = AppSettings2.getInstance().getString(versionKey, "");
		// A changed version clears the shown and clicked flags and the trigger counts of every
		// listed scene. Scenes other than delete_file share one pair of flags, so resetting any of
		// them clears those shared flags.
		if (!savedScene.equals(scene)) {
			// reset all rule flags
			String[] scenes = new String[] { "delete_file", "compress", "encrypt", "sender", "exit_compress",
					"exit_download", "exit_logger", "exit_music", "exit_music_window", "exit_mynetwork",
					"exit_netdisk" };
			for (String s : scenes) {
				new RateDialogRule(s).reset();
			}
			AppSettings2.getInstance().putString(versionKey, scene);
		}
	}
}
