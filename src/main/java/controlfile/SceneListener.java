package controlfile;

/**
 * Told when a scene's action ends: onSuccess when it was done, onFailure when it was not and the
 * caller should go on to the scene itself.
 */
public interface SceneListener {
    void onSuccess(int scene, int type);

    void onFailure(int scene, int type);
}
