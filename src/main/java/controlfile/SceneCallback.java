package controlfile;

/**
 * Gets the outcome of SceneManager.startScene: whether an action of the scene was shown.
 */
public interface SceneCallback {
    void onResult(boolean success);
}
