/*
 * Selection tab that lists ImageGridAdapter items in the shared four-column grid with its own
 * empty-state image. Each click rebinds the row through the base class, then reports the fixed
 * value 24 to the host listener when one is attached.
 */
package controlfile;

import android.os.Bundle;
import android.view.View;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.util.Logger;

public class ImageSelectFragment extends BaseSelectFragment {

    private String TAG = "tag";

    @Override
    protected int getEmptyImageRes() {
        return R.drawable.none_image;
    }

    @Override
    protected void initAdapter(Bundle savedInstanceState, SelectHandler handler) {
        adapter = new ImageGridAdapter(getActivity(), handler);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(  createLayoutManager());
    }

    @Override
    public void onItemClick(View view, int position) {
        super.onItemClick(view, position);
        Logger.debug(TAG,"ImageFragment onItem click");
        if (listener != null) {
            listener.onItemSelected(24);
        }
    }

}
