/*
 * Shows the files of one DLNA device in a list. Subclasses supply the adapter through
 * createAdapter, and initAdapter wires it into the recycler view with a linear layout and a
 * divider. A listener registered with DeviceRegistry redraws the list when the shown device
 * changes, and onDestroyView unregisters it. setDevice must be called before initAdapter runs,
 * because the device field is passed to createAdapter and used for the equality check in the
 * listener.
 */
package controlfile;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.velvatra.exfile.explorer.exmanager.R;

import com.manager.dlna.core.DeviceRegistry;
import com.manager.explorer.pop.app.log.WrapContentLinearLayoutManager;
import com.manager.explorer.ui.recycler.DividerDecoration;
import com.manager.explorer.ui.theme.ThemeManager;

abstract public class BaseDlnaDeviceFragment extends BaseSelectFragment {


    public void setDevice(DlnaDevice device) {
        this.device = device;
    }

    protected DlnaDevice device;

    @Override
    protected void initAdapter(Bundle savedInstanceState, SelectHandler handler) {
        adapter = createAdapter(getActivity(), device, handler);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        addDividerDecoration();
        // Only onDeviceChanged acts, and events for devices not equal to this fragment's device
        // are ignored.
        deviceListener = new DlnaDeviceListener() {

            @Override
            public void onDeviceFound(DlnaDevice device) {
            }

            @Override
            public void onDeviceChanged(DlnaDevice device) {
                if (adapter != null) {
                    if (device.equals(BaseDlnaDeviceFragment.this.device)) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        };
        // Paired with the removal in onDestroyView, so the registry stops calling into this
        // fragment once its view is gone.
        DeviceRegistry.getInstance().addDeviceListener(deviceListener);
    }

    protected void addDividerDecoration() {
        DividerDecoration dividerDecoration = new DividerDecoration(getActivity());
        dividerDecoration.setDividerHeight(1);
        dividerDecoration.setDividerColor(ThemeManager.getInstance().getColor2(R.color.list_divider));
        recyclerView.addItemDecoration(dividerDecoration);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DeviceRegistry.getInstance().removeDeviceListener(deviceListener);
    }

    public abstract AbstractFileListAdapter createAdapter(Activity activity, DlnaDevice device, SelectHandler handler);

    @Override
    public void onItemClick(View view, int index) {

    }

    private DlnaDeviceListener deviceListener;
}
