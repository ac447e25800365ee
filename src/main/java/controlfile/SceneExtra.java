package controlfile;

/**
 * Extra data for one way of showing a scene.
 */
public class SceneExtra {
}
