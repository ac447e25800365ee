package controlfile;

/**
 * Scene type 7, registered by SceneManager.registerDefaultScenes.
 */
public class Type7Scene extends Scene {
    public Type7Scene(int type) {
        super(type);
    }
}
