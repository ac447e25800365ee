/*
 * Selection tab that lists AppListAdapter items in the shared four-column grid and uses its own
 * empty-state image. Each click first rebinds the clicked row through the base class, then reports
 * the fixed value 24 to the host listener when one is attached.
 */
package controlfile;

import android.os.Bundle;
import android.view.View;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.util.Logger;

public class AppSelectFragment extends BaseSelectFragment {

    private static final String TAG = "AppSelectFragment";

    @Override
    protected int getEmptyImageRes() {
        return R.drawable.none_app;
    }

    @Override
    protected void initAdapter(Bundle savedInstanceState, SelectHandler handler) {
        recyclerView.setLayoutManager(createLayoutManager());
        adapter = new AppListAdapter(getActivity(), handler);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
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
