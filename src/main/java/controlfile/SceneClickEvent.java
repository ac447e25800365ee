package controlfile;

/**
 * One of a scene's items was tapped; feature names the item (for the statistics).
 */
public class SceneClickEvent extends SceneEvent {
    public String feature;

    public SceneClickEvent(String feature) {
        super(TYPE_CLICK);
        this.feature = feature;
    }
}
