package controlfile;

import android.content.Context;
import android.text.TextUtils;

import com.manager.explorer.ui.topclassify.TopClassifyManager;
import com.manager.explorer.util.PathUtils;
import com.velvatra.exfile.explorer.exmanager.R;

import java.util.List;

/**
 * Splits a location into the segments an address bar shows: for each segment the location it
 * stands for (paths) and the name shown for it (names), from the top down.
 */
public class AddressPathResolver {

    public static void resolve(Context context, String path, List<String> paths, List<String> names) {
        if (path == null) {
            return;
        }
        if (path.startsWith("filesend://")) {
            // The transfer page, then the category opened in it.
            paths.add("filesend://");
            names.add(context.getString(R.string.file_transfer_title));
            String type = path.substring("filesend://".length());
            if (!TextUtils.isEmpty(type) && TextUtils.isDigitsOnly(type)) {
                paths.add(path);
                names.add(context.getString(TopClassifyManager.getTitleRes(Integer.parseInt(type))));
            }
            return;
        }
        String rest = path;
        StringBuilder current = new StringBuilder();
        int scheme = path.indexOf("://");
        if (scheme > 0) {
            current.append(path.substring(0, scheme + 3));
            rest = path.substring(scheme + 3);
            paths.add(current.toString());
            names.add(current.toString());
        } else if (path.startsWith("/")) {
            paths.add("/");
            names.add("/");
        }
        for (String part : rest.split("/")) {
            if (TextUtils.isEmpty(part)) {
                continue;
            }
            if (current.length() > 0 && current.charAt(current.length() - 1) != '/') {
                current.append('/');
            } else if (current.length() == 0 && path.startsWith("/")) {
                current.append('/');
            }
            current.append(part);
            paths.add(current.toString());
            // a server's host is named without the user name and password before it
            names.add(scheme > 0 && paths.size() == 2 ? PathUtils.getHost(path) : part);
        }
    }
}
