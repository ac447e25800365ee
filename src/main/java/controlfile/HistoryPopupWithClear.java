/*
 * Shows the location history in a popup window whose bottom button clears it, and keeps one shared
 * popup in a static field. getInstance returns the cached popup unless the index or the anchor's
 * context has changed; in that case it destroys the popup and builds another. dismiss destroys the
 * popup and nulls the field. Unlike HistoryPopup, it always inflates window_history, keeps the
 * inflated view in contentView and sets no title. Its updateContent also swallows errors without
 * printing them.
 */
package controlfile;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.esclasses.ThemedLayoutInflater;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.ui.adapter.HistoryAdapter;
import com.manager.explorer.ui.theme.ThemeManager;
import com.manager.explorer.util.HistoryManager;
import com.manager.explorer.view.ExplorerPage;
import com.manager.explorer.widget.BasePopupWindow;

public class HistoryPopupWithClear extends BasePopupWindow {
    private static HistoryPopupWithClear instance;

    private ThemeManager theme;

    private HistoryAdapter historyAdapter;
    private View contentView;
    private ListView listView;

    public HistoryPopupWithClear(Context context, View anchor, String tab, int index,
                                 Rect location, boolean full) {
        super(context, anchor, tab, index, location, full);
    }

    public Context getContext() {
        return context;
    }

    @Override
    protected void buildContent() {
        theme = ThemeManager.getInstance();
        contentView = ThemedLayoutInflater.wrap(context).inflate(R.layout.window_history, null);
        listView = (ListView) contentView.findViewById(R.id.listview_history);
        historyAdapter = new HistoryAdapter(context, true);
        listView.setAdapter(historyAdapter);
        // HistoryAdapter is both the list's adapter and its item click listener, so row taps are
        // resolved by the adapter.
        listView.setOnItemClickListener(historyAdapter);

        LinearLayout clearButton = (LinearLayout) contentView.findViewById(R.id.window_history_bottom_button);
        clearButton.setFocusable(true);
        ImageView clearImage = (ImageView) contentView.findViewById(R.id.history_image_clear);
        // The icon inside the clear button is made non-clickable so the image does not consume
        // taps and they reach the button's listener.
        clearImage.setClickable(false);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Clearing both the back and forward lists and then calling saveHistory writes out
                // the empty history. The adapter is redrawn before the popup closes.
                HistoryManager.getInstance().clearBackList();
                HistoryManager.getInstance().clearForwardList();
                HistoryManager.getInstance().saveHistory();
                historyAdapter.notifyDataSetChanged();
                HistoryPopupWithClear.this.close();
            }
        });
        // -1 is MATCH_PARENT for both width and height.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);

        setContent(contentView, params);
    }

    @Override
    public void updateContent() {
        // Any NullPointerException inside this block, such as one from an adapter or list that
        // buildContent has not yet created, is caught and dropped without logging.
        try {
            super.updateContent();
            // Pinned items are updated only when the context is a FileExplorerActivity. Its
            // current page supplies them, or null is set when there is no page.
            if (this.context instanceof FileExplorerActivity) {
                ExplorerPage page = ((FileExplorerActivity) this.context).getCurrentPage();
                if (page != null) {
                    historyAdapter.setPinnedItems(page.getPinnedItems());
                } else {
                    historyAdapter
                            .setPinnedItems((HistoryManager.HistoryEntry[]) null);
                }
            }
            historyAdapter.notifyDataSetChanged();
            // Resets the scroll position to the top row.
            listView.setSelection(0);
        } catch (NullPointerException e) {

        }
    }

    public void updateHistory(FileExplorerActivity.PathClickListener listener) {
        try {
            // The listener is stored on the adapter, so calling this before buildContent throws
            // inside the try and the listener is lost.
            historyAdapter.setPathClickListener(listener);
        } catch (NullPointerException e) {

        }

    }

    public static HistoryPopupWithClear getInstance(View anchor, String tab, int index,
                                                    Rect location, boolean full) {
        if (instance == null) {
            instance = new HistoryPopupWithClear(anchor.getContext(), anchor, tab,
                    index, location, full);
        }
        // A request with a new index, or from an anchor in a different context, replaces the
        // popup. Other arguments such as tab, location and full are ignored while a popup is
        // cached.
        if (instance.getIndex() != index
                || anchor.getContext() != instance.getContext()) {
            instance.destroy();
            instance = new HistoryPopupWithClear(anchor.getContext(), anchor, tab,
                    index, location, full);
        }

        return instance;
    }

    public static void dismiss() {
        if (instance != null) {
            instance.destroy();
        }
        // Nulled unconditionally so the next getInstance starts from scratch.
        instance = null;
    }
}
