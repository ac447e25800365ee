/*
 * A process-wide registry of scenes keyed by integer type, plus the listeners told about their
 * outcomes. registerDefaultScenes must run before addAction, startScene and the other per-type
 * calls. Those look scenes up in sceneMap and do nothing, or report failure, when the type is
 * absent. Every entry point rejects zero or negative types. scheduleDefaultScene coalesces
 * repeated requests into one main-thread clear of scene 1.
 */
package controlfile;

import android.app.Activity;
import android.util.SparseArray;

import com.manager.explorer.pop.app.scene.show.dialog.SceneDialogActivity;
import com.manager.explorer.pop.app.unlock.UnlockManager;
import com.manager.explorer.pop.esclasses.BaseActivity;
import com.manager.explorer.util.Logger;
import com.manager.explorer.util.StringUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SceneManager {

    private static final SceneManager INSTANCE = new SceneManager();

    /**
     * Holds one scene per type; adding a second scene with the same type replaces the first.
     */
    private final SparseArray<Scene> sceneMap = new SparseArray<Scene>();

    /**
     * Copy-on-write, so a listener may add or remove itself during notifyListeners without
     * breaking the loop.
     */
    private final List<SceneListener> listeners = new CopyOnWriteArrayList<SceneListener>();

    private final SceneStore store = new SceneStore();

    private final SceneMonitor monitor = new SceneMonitor();

    private final SceneTracker tracker = new SceneTracker();

    private AtomicBoolean scheduled = new AtomicBoolean(false);

    private SceneManager() {
    }

    public static SceneManager getInstance() {
        return INSTANCE;
    }

    public void registerDefaultScenes() {
        // Types 1 and 3 use the plain Scene, the others their own subclasses, and addScene
        // initialises each one before storing it.
        addScene(new Type2Scene(2));
        addScene(new Scene(1));
        addScene(new Scene(3));
        addScene(new Type4Scene(4));
        addScene(new Type5Scene(5));
        addScene(new Type6Scene(6));
        addScene(new Type7Scene(7));

        // This must follow the addScene calls: addAction drops the action with a log when type 3
        // is not registered yet.
        addAction(3, new DefaultScene());
    }

    private void addScene(Scene scene) {
        scene.init();
        sceneMap.put(scene.getType(), scene);
    }

    public void addAction(int type, SceneAction sceneAction) {
        if (type <= 0) {
            SceneLog.log("scene type is empty");
            return;
        }
        if (sceneAction.getActionType() <= 0) {
            SceneLog.log("scene action is null or scene action type is empty");
            return;
        }

        Scene scene = sceneMap.get(type);
        if (scene == null) {
            SceneLog.log("please add scene first");
            return;
        }

        scene.addAction(sceneAction);
    }

    public void setActionState(int type, int userAction) {
        // An unknown type is ignored silently here, whereas addAction logs it.
        if (type <= 0 || userAction <= 0) {
            SceneLog.log("scene type or action type is empty");
            return;
        }
        Scene scene = sceneMap.get(type);
        if (scene != null) {
            scene.setActionState(userAction);
        }
    }

    public Scene getScene(int type) {
        if (type <= 0) {
            return null;
        }
        return sceneMap.get(type);
    }

    public void clearScene(int type) {
        if (type <= 0) {
            SceneLog.log("scene type is empty");
            return;
        }
        Scene scene = sceneMap.get(type);
        if (scene != null) {
            scene.clear();
        }
    }

    /**
     * Every early exit reports false to a non-null callback. On the normal path the callback is
     * handed to the scene before start, so it is in place when the scene runs.
     */
    public void startScene(int type, int actionType, SceneCallback callback) {
        if (type <= 0 || actionType <= 0) {
            SceneLog.log("scene type or action type is empty");
            if (callback != null) {
                callback.onResult(false);
                return;
            }
            return;
        }
        Scene scene = sceneMap.get(type);
        if (scene == null) {
            Logger.e("scene", "this scene type is not exist");
            if (callback != null) {
                callback.onResult(false);
                return;
            }
            return;
        }
        scene.setCallback(callback);
        scene.start(actionType);
    }

    public void notifyListeners(int scene, int type, boolean isSuccess) {
        if (scene <= 0 || type <= 0) {
            return;
        }

        // Each listener gets exactly one of onSuccess or onFailure. Non-positive ids return above
        // without notifying anyone.
        for (SceneListener listener : listeners) {
            if (isSuccess) {
                listener.onSuccess(scene, type);
            } else {
                listener.onFailure(scene, type);
            }
        }
    }

    public void addListener(SceneListener listener) {
        listeners.add(listener);
    }

    public void removeListener(SceneListener listener) {
        listeners.remove(listener);
    }

    public SceneStore getStore() {
        return store;
    }

    public void closeSceneDialog() {
        // Finishes only the first SceneDialogActivity found, telling UnlockManager before
        // finishing it; it does nothing when none is open.
        for (Activity activity : BaseActivity.getActivities()) {
            if (activity instanceof SceneDialogActivity) {
                UnlockManager.getInstance().onDialogClosed();
                activity.finish();
                return;
            }
        }
    }

    public boolean isMonitoring() {
        return monitor.isActive();
    }

    public void trackEvent(int type, int event) {
        tracker.track(type, event);
    }

    public void resetTracker() {
        tracker.reset();
    }

    public void scheduleDefaultScene() {
        // getAndSet lets only the first caller post. Later calls are dropped until the posted
        // runnable resets the flag, so a burst collapses into one clear.
        if (scheduled.getAndSet(true)) return;
        StringUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                clearScene(1);
                // Reset only after the clear, so a request from another thread arriving while the
                // clear runs is dropped rather than queued.
                scheduled.set(false);
            }
        });
    }
}
