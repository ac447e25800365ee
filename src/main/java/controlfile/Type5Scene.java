package controlfile;

/**
 * Scene type 5, registered by SceneManager.registerDefaultScenes.
 */
public class Type5Scene extends Scene {
    public Type5Scene(int type) {
        super(type);
    }
}
