package controlfile;

import android.graphics.Rect;
import android.view.View;

public class DensityUtil {
    /**
     * Where the view sits on screen.
     */
    public static Rect getViewBounds(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }
}
