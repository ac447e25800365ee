package controlfile;

/**
 * The default action of scene 3: it always may run, and running it reports the scene as done to
 * the scene listeners.
 */
public class DefaultScene extends SceneAction {
    /** The action type this action answers to. */
    public static final int ACTION_TYPE = 1;

    public DefaultScene() {
        super(ACTION_TYPE, 0);
    }

    @Override
    public boolean canShow() {
        return true;
    }

    @Override
    protected void show() {
        SceneManager.getInstance().notifyListeners(3, ACTION_TYPE, true);
    }
}
