package controlfile;

import android.graphics.drawable.Drawable;

import com.manager.explorer.pop.FileExplorerApplication;
import com.velvatra.exfile.explorer.exmanager.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Icons of the kinds of entries, by FileMode key. Kinds without a registered icon show the plain
 * file icon.
 */
public class IconLoader {
    private static final Map<String, Drawable> icons = new HashMap<String, Drawable>();

    public static synchronized void register(String key, Drawable icon) {
        icons.put(key, icon);
    }

    public static synchronized Drawable getIcon(String key) {
        Drawable icon = icons.get(key);
        if (icon == null) {
            icon = FileExplorerApplication.getInstance().getResources().getDrawable(R.drawable.format_file);
        }
        return icon.getConstantState() != null ? icon.getConstantState().newDrawable() : icon;
    }
}
