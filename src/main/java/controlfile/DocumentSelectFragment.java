/*
 * Selection tab that lists BookListAdapter items in the shared four-column grid with its own
 * empty-state image. A click rebinds the clicked row through the base class first, then reports
 * the fixed value 24 to the host listener when one is attached.
 */
package controlfile;

import android.os.Bundle;
import android.view.View;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.util.Logger;

public class DocumentSelectFragment extends BaseSelectFragment {

    private static final String TAG = "DocumentSelectFragment";

    @Override
    protected int getEmptyImageRes() {
        return R.drawable.none_document;
    }

    @Override
    protected void initAdapter(Bundle savedInstanceState, SelectHandler handler) {
        adapter = new BookListAdapter(getActivity(), handler);
        adapter.setOnItemClickListener(this);
        recyclerView.setLayoutManager(createLayoutManager());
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
