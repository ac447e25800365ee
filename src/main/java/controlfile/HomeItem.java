package controlfile;

/**
 * One fixed row of the home list: its view type (0 storage tiles, 1 category strip, 5 recent
 * files header, 8 devices) and the data it shows, if any.
 */
public class HomeItem {
    public final int type;
    public Object data;

    public HomeItem(int type) {
        this.type = type;
    }
}
