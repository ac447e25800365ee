package controlfile;

/**
 * One thing a scene is about (a file, an app...), shown by name.
 */
public class SceneItem {
    public String name;
}
