/*
 * Shows the location history in a popup window, with a bottom button that wipes the history. One
 * shared popup lives in a static field. getInstance creates it on first use, and destroys and
 * rebuilds it whenever the requested index or the anchor's context differ from the current one;
 * dismiss destroys it and clears the field. buildContent inflates an orientation-specific layout
 * and wires the list to a HistoryAdapter. updateContent refreshes that adapter's pinned entries
 * from the activity's current page before redrawing.
 */
package controlfile;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.esclasses.ThemedLayoutInflater;
import com.manager.explorer.pop.utils.DeviceUtil;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.ui.adapter.HistoryAdapter;
import com.manager.explorer.ui.theme.ThemeManager;
import com.manager.explorer.util.HistoryManager;
import com.manager.explorer.view.ExplorerPage;
import com.manager.explorer.widget.BasePopupWindow;

public class HistoryPopup extends BasePopupWindow {
    private static HistoryPopup instance;

    private ThemeManager theme;

    private HistoryAdapter historyAdapter;

    private ListView listView;
    private LinearLayout bottomButton;

    public HistoryPopup(Context context, View anchor, String tab, int index,
                        Rect location, boolean full) {
        super(context, anchor, tab, index, location, full);
    }

    public Context getContext() {
        return context;
    }

    @Override
    protected void buildContent() {
        theme = ThemeManager.getInstance();
        View view = null;

        // Portrait devices get the port_window_history layout and others get window_history. Both
        // layouts must contain the bottom button and list ids looked up below.
        boolean isPortrait = DeviceUtil.isPortrait(context);
        if(isPortrait)
            view = ThemedLayoutInflater.wrap(context).inflate(R.layout.port_window_history, null);
        else
            view = ThemedLayoutInflater.wrap(context).inflate(R.layout.window_history, null);
        bottomButton = (LinearLayout) view
                .findViewById(R.id.window_history_bottom_button);
        bottomButton.setFocusable(true);
        bottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Both history lists are emptied and then saved so the cleared state persists, and
                // the adapter is notified before the popup closes.
                HistoryManager.getInstance().clearBackList();
                HistoryManager.getInstance().clearForwardList();
                HistoryManager.getInstance().saveHistory();
                historyAdapter.notifyDataSetChanged();
                HistoryPopup.this.close();
            }
        });

        listView = (ListView) view.findViewById(R.id.listview_history);

        historyAdapter = new HistoryAdapter(context, true);
        listView.setAdapter(historyAdapter);
        // The adapter doubles as the item click listener, so taps on history rows are handled
        // inside HistoryAdapter.
        listView.setOnItemClickListener(historyAdapter);
        // The title view is found in the base window's container rather than in the inflated
        // content.
        TextView titleView = (TextView)getContainer().findViewById(R.id.popup_title);
        titleView.setText(R.string.location_history);

        setContent(view, new FrameLayout.LayoutParams(-1, -1));
    }

    @Override
    public void updateContent() {
        // Any NullPointerException raised by the refresh, such as one from a still-null adapter or
        // list, is printed and otherwise ignored.
        try {
            super.updateContent();
            // Pinned entries come only from a FileExplorerActivity's current page. When there is
            // no page, the adapter gets a null array; for any other context the pinned items are
            // left unchanged.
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
            // Scrolls the list back to the first row after each refresh.
            listView.setSelection(0);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void updateHistory(FileExplorerActivity.PathClickListener listener) {
        try {
            // Until buildContent has created the adapter, this call throws and the listener is
            // silently dropped.
            historyAdapter.setPathClickListener(listener);
        } catch (NullPointerException e) {

        }

    }

    public static HistoryPopup getInstance(View anchor, String tab, int index,
                                           Rect location, boolean full) {
        if (instance == null) {
            instance = new HistoryPopup(anchor.getContext(), anchor, tab,
                    index, location, full);
        }
        // Example: a cached popup for index 0 that is asked for index 1, or asked from an anchor
        // in another activity, is destroyed and replaced. With the same index and context, the
        // cached popup is returned even if tab, location or full differ.
        if (instance.getIndex() != index
                || anchor.getContext() != instance.getContext()) {
            instance.destroy();
            instance = new HistoryPopup(anchor.getContext(), anchor, tab,
                    index, location, full);
        }

        return instance;
    }

    public static void dismiss() {
        if (instance != null) {
            instance.destroy();
        }
        // The field is cleared even when it was already null, so the next getInstance builds a
        // fresh popup.
        instance = null;
    }
}
