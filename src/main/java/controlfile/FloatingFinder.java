package controlfile;

import android.app.Activity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.util.PathUtils;
import com.velvatra.exfile.explorer.exmanager.R;

/**
 * A find box floating over the bottom of a page: the name typed in is looked for on the primary
 * storage, in every folder, and the results open in the main window. One finder serves the
 * page that registered last.
 */
public class FloatingFinder {

    /**
     * Told when the finder goes away.
     */
    public interface FinderListener {
        void onFinderHidden();
    }

    private static FloatingFinder instance;

    private FinderListener listener;
    private PopupWindow window;

    public static synchronized FloatingFinder getInstance() {
        if (instance == null) {
            instance = new FloatingFinder();
        }
        return instance;
    }

    public void setListener(FinderListener listener) {
        this.listener = listener;
    }

    public boolean isShowing() {
        return window != null && window.isShowing();
    }

    public void show(final Activity activity) {
        if (isShowing()) {
            return;
        }
        final EditText input = new EditText(activity);
        input.setSingleLine(true);
        input.setHint(R.string.finder_hint);
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        input.setBackgroundResource(R.color.window_bg);
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String name = input.getText().toString().trim();
                if (name.length() == 0) {
                    return true;
                }
                hide();
                if (activity instanceof FileExplorerActivity) {
                    ((FileExplorerActivity) activity).openPath("search://searchPath="
                            + PathUtils.getStorageRoots().get(0) + "&&keyword=" + name + "&&recursion=true");
                }
                return true;
            }
        });
        window = new PopupWindow(input, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                window = null;
                if (listener != null) {
                    listener.onFinderHidden();
                }
            }
        });
        View anchor = activity.getWindow().getDecorView();
        window.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    public void hide() {
        if (window != null) {
            window.dismiss();
        }
    }

    /**
     * The page that used the finder is gone: the finder closes and forgets it.
     */
    public void release() {
        listener = null;
        hide();
    }
}
