package controlfile;

/**
 * Scene type 2, registered by SceneManager.registerDefaultScenes.
 */
public class Type2Scene extends Scene {
    public Type2Scene(int type) {
        super(type);
    }
}
