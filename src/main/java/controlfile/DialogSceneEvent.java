package controlfile;

/**
 * The button of a dialog scene was pressed; the flags carry the state of its two switches
 * (floating window, notification bar).
 */
public class DialogSceneEvent extends SceneEvent {
    public boolean openFloat;
    public boolean openNotification;

    public DialogSceneEvent(boolean openFloat, boolean openNotification) {
        super(TYPE_ACTION);
        this.openFloat = openFloat;
        this.openNotification = openNotification;
    }
}
