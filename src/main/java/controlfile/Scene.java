package controlfile;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A scene of one type (1 to 7) and the actions registered for it. start runs the first action of
 * the asked type that can show, and tells the callback whether one did.
 */
public class Scene {
    private final int type;
    private final List<SceneAction> actions = new CopyOnWriteArrayList<SceneAction>();
    private SceneCallback callback;
    private int actionState;

    public Scene(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /** Reads the user's last action on this scene back from the store. */
    public void init() {
        actionState = SceneManager.getInstance().getStore().getActionState(type);
    }

    public void addAction(SceneAction action) {
        actions.add(action);
    }

    /** Records what the user did with this scene (a positive action code). */
    public void setActionState(int userAction) {
        actionState = userAction;
        SceneManager.getInstance().getStore().setActionState(type, userAction);
    }

    /** Forgets the user's recorded action. */
    public void clear() {
        actionState = 0;
        SceneManager.getInstance().getStore().setActionState(type, 0);
    }

    public void setCallback(SceneCallback callback) {
        this.callback = callback;
    }

    public void start(int actionType) {
        boolean shown = false;
        for (SceneAction action : actions) {
            if (action.getActionType() == actionType && action.canShow()) {
                action.show();
                shown = true;
                break;
            }
        }
        if (shown) {
            SceneManager.getInstance().trackEvent(type, actionType);
        }
        if (callback != null) {
            callback.onResult(shown);
        }
    }
}
