package controlfile;

/**
 * For the notification of a scene: how many things it tells about (put into its title).
 */
public class NotificationExtra extends SceneExtra {
    public int count;

    public NotificationExtra(int count) {
        this.count = count;
    }
}
