package controlfile;

/**
 * Scene type 4, registered by SceneManager.registerDefaultScenes.
 */
public class Type4Scene extends Scene {
    public Type4Scene(int type) {
        super(type);
    }
}
