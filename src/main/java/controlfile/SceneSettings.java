package controlfile;

/**
 * How a scene action behaves: which reminders the scene turns on by itself, how it is shown
 * (0 by the app's state: a dialog in front, a notification behind; 1 notification, 2 dialog, 3 full
 * screen), and how often: at most showLimit times (0: no limit), intervalHours apart.
 */
public class SceneSettings {
    public static final int SHOW_AUTO = 0;
    public static final int SHOW_NOTIFICATION = 1;
    public static final int SHOW_DIALOG = 2;
    public static final int SHOW_FULL_SCREEN = 3;

    public boolean notificationBarChecked;
    public boolean floatChecked;
    public int showType = SHOW_AUTO;
    public int showLimit = 3;
    public int intervalHours = 24;
}
