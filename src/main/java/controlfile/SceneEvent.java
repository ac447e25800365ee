package controlfile;

/**
 * What the user did with a shown scene: 2 closed it, 3 pressed its button, 4 tapped one of its
 * items.
 */
public class SceneEvent {
    public static final int TYPE_CLOSE = 2;
    public static final int TYPE_ACTION = 3;
    public static final int TYPE_CLICK = 4;

    public int type;

    public SceneEvent(int type) {
        this.type = type;
    }
}
