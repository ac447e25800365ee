package controlfile;

/**
 * One thing a scene can do (a prompt, a notification...). sceneId is its action type, which
 * Scene.start picks it by; data is the action's own argument.
 */
public abstract class SceneAction {
    protected final int sceneId;
    protected final int data;

    public SceneAction(int sceneId, int data) {
        this.sceneId = sceneId;
        this.data = data;
    }

    public int getActionType() {
        return sceneId;
    }

    /** Whether the action may run now. */
    public abstract boolean canShow();

    /** Runs the action; called only after canShow returned true. */
    protected abstract void show();
}
