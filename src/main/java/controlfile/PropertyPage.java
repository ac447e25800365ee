package controlfile;

import android.app.Activity;
import android.view.View;

import com.manager.explorer.ui.dialog.PropertyDialog2;
import com.manager.fs.FileItem;

/**
 * The properties of one entry as a page of views, for the older properties dialog.
 */
public class PropertyPage extends PropertyDialog2 {

    public PropertyPage(Activity activity, FileItem item) {
        super(activity, item);
    }

    public View getRootView() {
        return getContentView();
    }
}
