package controlfile;

import android.graphics.Rect;

/**
 * A host screen that tells popup menus where to sit: the on-screen rectangle they hang from, or
 * null to let them wrap their content.
 */
public interface AnchorProvider {
    Rect getAnchorRect();
}
