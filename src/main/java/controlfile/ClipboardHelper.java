package controlfile;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.manager.explorer.pop.FileExplorerApplication;

/**
 * Puts text on the system clipboard.
 */
public class ClipboardHelper {
    private static ClipboardHelper instance;
    private static Context instanceApp;
    private final Context context;

    private ClipboardHelper(Context context) {
        this.context = context;
    }

    public static synchronized ClipboardHelper getInstance() {
        Context app = FileExplorerApplication.getInstance();
        if (instance == null || instanceApp != app) {
            instance = new ClipboardHelper(app);
            instanceApp = app;
        }
        return instance;
    }

    private ClipboardManager manager() {
        return (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /**
     * Replaces the clipboard with this text.
     */
    public void setText(String text) {
        manager().setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * Adds this text as one more item of the clip on the clipboard, or sets it when the
     * clipboard is empty.
     */
    public void add(String text) {
        ClipboardManager cm = manager();
        ClipData clip = cm.getPrimaryClip();
        if (clip == null) {
            setText(text);
            return;
        }
        clip.addItem(new ClipData.Item(text));
        cm.setPrimaryClip(clip);
    }
}
