/*
 * A popup panel holding one full-size themed ListView driven by a PlaylistAdapter, which both
 * supplies the rows and handles their clicks. buildContent creates the list with a divider,
 * selector and transparent cache hint taken from the theme. show refreshes the adapter and scrolls
 * back to the first row each time the panel opens, and clearInstance closes the shared static
 * panel, if one is held, and drops the reference.
 */
package controlfile;

import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.ui.adapter.PlaylistAdapter;
import com.manager.explorer.ui.theme.ThemeManager;
import com.manager.explorer.widget.BasePopupWindow;

public class ThemedListPanel extends BasePopupWindow {

	private static ThemedListPanel instance;

	protected ThemedListPanel() {
		super(null, null, null, 0, null, false);
	}

	private ListView listView;
	private PlaylistAdapter adapter;
	private ThemeManager theme;

	@Override
	protected void buildContent() {
		theme = ThemeManager.getInstance();
		listView = new ListView(context);
		listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		listView.setDivider(theme.getDrawable2(R.drawable.toolbar_search_sp));
		listView.setCacheColorHint(theme.getColor2(android.R.color.transparent));
		listView.setSelector(theme.getCombinedDrawable(R.drawable.popupbox_content_bg, R.drawable.listview_background_blue));
		adapter = new PlaylistAdapter(context, true);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);
		// 16 pixels of bottom padding leave space below the last row.
		listView.setPadding(0, 0, 0, 16);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		setContent(listView, params);
	}

	@Override
	public void show() {
		try {
			super.show();
			// Refreshing after super.show and resetting to row 0 shows current data from the top
			// on each opening; any exception is printed and not passed to the caller.
			adapter.notifyDataSetChanged();
			listView.setSelection(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void clearInstance() {
		if (instance != null)
			instance.close();
		instance = null;
	}
}
