/*
 * Selection tab that lists MusicListAdapter items in a single column separated by divider lines,
 * with its own empty-state image. Clicks rebind the row through the base class and then report the
 * fixed value 24 to the host listener, like the other tabs.
 */
package controlfile;

import android.os.Bundle;
import android.view.View;

import com.velvatra.exfile.explorer.exmanager.R;

import com.manager.explorer.pop.app.log.WrapContentLinearLayoutManager;
import com.manager.explorer.ui.recycler.DividerDecoration;
import com.manager.explorer.ui.theme.ThemeManager;
import com.manager.explorer.util.Logger;

public class MusicSelectFragment extends BaseSelectFragment {


    private static final String TAG = "MusicSelectFragment";

    @Override
    protected int getEmptyImageRes() {
        // Fully qualified, as the app's R is also imported.
        return com.velvatra.exfile.explorer.exmanager.R.drawable.none_music;
    }

    @Override
    protected void initAdapter(Bundle savedInstanceState, SelectHandler handler) {
        adapter = new MusicListAdapter(getActivity(), handler);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        // A linear layout replaces the base four-column grid, so createLayoutManager is not used
        // here.
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        createItemDecoration();
    }

    /**
     * Adds one divider decoration of height 1; calling it again would add another decoration to
     * the same list.
     */
    protected void createItemDecoration() {
        DividerDecoration decoration = new DividerDecoration(getActivity());
        decoration.setDividerHeight(1);
        // The divider color is the theme's list divider.
        decoration.setDividerColor(ThemeManager.getInstance().getColor2(R.color.list_divider));
        recyclerView.addItemDecoration(decoration);
    }

    @Override
    public void onItemClick(View view, int position) {
        super.onItemClick(view, position);
        Logger.debug(TAG, "AppFragment onItem click");
        if (listener != null) {
            listener.onItemSelected(24);
        }
    }


}
