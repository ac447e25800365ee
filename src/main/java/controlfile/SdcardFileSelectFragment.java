/*
 * Selection tab that browses the local file system through FileSelectAdapter, starting at
 * rootPath, which is saved under "root_path" and read back when the fragment is recreated. Unlike
 * the other tabs, its address bar stays visible and shows the resolved segments of the current
 * path; tapping a segment before the last moves the adapter back to that level. Back presses go
 * through the base filter and selection rules first, then to the adapter's restoreSelection.
 */
package controlfile;

import android.os.Bundle;
import android.view.View;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.app.filetransfer.TransferFileSelectActivity;
import com.manager.explorer.pop.app.log.WrapContentLinearLayoutManager;
import com.manager.explorer.ui.addressbar.AdvancedAddressBar;
import com.manager.explorer.ui.recycler.DividerDecoration;
import com.manager.explorer.ui.theme.ThemeManager;
import com.manager.explorer.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SdcardFileSelectFragment extends BaseSelectFragment {

    public String rootPath;
    public String parentPath;
    public String grandParentPath;
    public List<String> selectedPaths = new ArrayList<>();
    private String TAG = "tag";
    private boolean needsReturn = false;

    @Override
    protected void initAdapter(Bundle savedInstanceState, SelectHandler handler) {
        // The saved root is restored before the adapter is built, so the adapter starts there. On
        // a fresh start initPaths sets the root first.
        if (savedInstanceState != null) {
            setRootPath(savedInstanceState.getString("root_path"));
        }
        initPaths();
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        adapter = new FileSelectAdapter(getActivity(), handler, rootPath);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        setupAddressBar();
        showAddressBar();
        createItemDecoration();
    }

    @Override
    protected void updateAddressBar() {
        if (adapter.isFiltering()) {
            addressBar.setDisplayPaths(getString(R.string.window_name_search));
            return;
        }
        ArrayList<String> ps = new ArrayList<>();
        ArrayList<String> ds = new ArrayList<>();
        String path = adapter.getPathTitle();
        // The resolver fills ps and ds from the adapter's path title; the bar shows the entries of
        // ds.
        AddressPathResolver.resolve(getActivity(), path, ps, ds);
        addressBar.setOnAddressBarClickListener(new AdvancedAddressBar.OnAddressBarClickListener() {
            @Override
            public void onAddressBarClick(View v, int which, int total) {
                // The last segment is skipped: with total 3, taps on 0 and 1 call popTo and a tap
                // on 2 does nothing.
                if (which < total - 1) {
                    ((FileSelectAdapter) adapter).popTo(which);
                }
            }
        });

        String[] p = new String[ds.size()];
        ds.toArray(p);
        addressBar.setDisplayPaths(p);

    }


    protected void createItemDecoration() {
        DividerDecoration decoration = new DividerDecoration(getActivity());
        decoration.setDividerHeight(1);
        decoration.setDividerColor(ThemeManager.getInstance().getColor2(R.color.list_divider));
        recyclerView.addItemDecoration(decoration);
    }


    public void initPaths() {
        // Paths are filled only when no root was set or restored. For the default root "/",
        // getParentFile returns null, so parentPath and grandParentPath stay null.
        try {
            if (rootPath == null) {
                rootPath = "/";
                File file = new File(rootPath);
                if (file.getParentFile() != null) {
                    parentPath = file.getParentFile().getAbsolutePath();
                }
                if (file.getParentFile() != null && file.getParentFile().getParentFile() != null) {
                    grandParentPath = file.getParentFile().getParentFile().getAbsolutePath();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Read back in initAdapter when the fragment is recreated.
        outState.putString("root_path", rootPath);
        super.onSaveInstanceState(outState);
    }

    public void setRootPath(String path) {
        this.rootPath = path;
    }

    @Override
    public void onItemClick(View view, int position) {
        super.onItemClick(view, position);
        Logger.debug(TAG, "AppFragment onItem click");
        if (listener != null) {
            listener.onItemSelected(24);
        }
    }

    @Override
    public boolean onBackPressed() {
        Logger.debug(TAG, "SdcardFileFragment onBackPressed");
        if (super.onBackPressed()) {
            return true;
        } else if (adapter != null) {
            return ((FileSelectAdapter) adapter).restoreSelection();
        }
        return true;
    }

    @Override
    protected void onDataChanged() {
        // Replaces the base onDataChanged, so this tab never calls the host's onSelectionDone.
        adapter.notifyDataSetChanged();
        ((FileSelectAdapter) adapter).findSelectionRange();
        hideLoading();
        updateAddressBar();
        if (needsReturn) {
            returnSelection();
        }
        needsReturn = false;
    }


    private void returnSelection() {
        // Only a TransferFileSelectActivity host is told that files have loaded.
        if (getActivity() instanceof TransferFileSelectActivity) {
            ((TransferFileSelectActivity) getActivity()).onFilesLoaded();
        }
    }

}
