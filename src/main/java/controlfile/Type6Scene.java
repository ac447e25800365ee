package controlfile;

/**
 * Scene type 6, registered by SceneManager.registerDefaultScenes.
 */
public class Type6Scene extends Scene {
    public Type6Scene(int type) {
        super(type);
    }
}
