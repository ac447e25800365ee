package controlfile;

import android.content.Context;
import android.content.SharedPreferences;

import com.manager.explorer.pop.FileExplorerApplication;

/**
 * The user's last action on each scene type, kept in the "scene_store" preferences.
 */
public class SceneStore {
    private static final String PREFS = "scene_store";

    private SharedPreferences prefs() {
        return FileExplorerApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public int getActionState(int type) {
        return prefs().getInt("action_state_" + type, 0);
    }

    public void setActionState(int type, int state) {
        prefs().edit().putInt("action_state_" + type, state).apply();
    }
}
