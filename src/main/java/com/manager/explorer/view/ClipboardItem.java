/*
 * Keeps one clipboard entry: a private copy of a set of files plus a flag for whether they were
 * cut or copied, shown as a panel row with a file grid, a paste button and a delete button. Taps
 * on the grid or the paste button pass files to ClipboardPanel.addSelection, which runs the
 * transfer later. Copied entries leave the panel once pasted, while cut entries stay. The panel
 * owns the entry, gives it a new owner with setOwner, and rebuilds its grid through refreshGrid
 * after files are removed.
 */
package com.manager.explorer.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.fs.FileItem;

import controlfile.DensityUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ClipboardItem extends BaseView {
    /**
     * The owner's list is copied into this one, so later changes to that list do not reach this
     * entry. The adapter and ClipboardPanel share this list through getFiles.
     */
    private List<FileItem> files = new LinkedList<FileItem>();
    private boolean cut;
    private ClipboardGridAdapter adapter;
    private LinearLayout gridContainer;
    private ClipboardPanel owner;
    private TextView pasteButton;
    private TextView deleteButton;
    /**
     * Grid mode pastes the whole entry on any tap, and list mode pastes only the tapped file.
     */
    private boolean useGrid;
    private LinearLayout currentRow;

    public ClipboardItem(ClipboardPanel owner, List<FileItem> files, boolean isCut) {
        super(owner.getActivity());
        // For example, 7 files give list mode and 8 or more give grid mode.
        if (files.size() < 8)
            useGrid = false;
        else
            useGrid = true;
        this.files.addAll(files);
        this.owner = owner;
        this.cut = isCut;
        // Runs last because setupGrid reads files, cut and useGrid, which must already be set.
        setupViews();
    }

    private void setupViews() {
        gridContainer = (LinearLayout) findViewById(R.id.gridview_item_clipboard);
        setupGrid();
        setupButtons();
    }

    private void setupButtons() {
        pasteButton = (TextView) findViewById(R.id.clipboard_button_paste);
        deleteButton = (TextView) findViewById(R.id.clipboard_button_delete);
        pasteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    FileExplorerActivity activity = (FileExplorerActivity) owner.getActivity();
                    if (!activity.canPaste()) {
                        activity.showToastResource(R.string.paste_not_allow_msg);

                        return;
                    }
                    // The panel runs the transfer in a drawer-close callback that pasteFiles
                    // registers, so this comes before closeDrawer.
                    paste();
                    activity.closeDrawer();
                } catch (IndexOutOfBoundsException e) {

                }

            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Clearing first leaves the entry empty even while it is still held somewhere.
                    files.clear();
                    owner.removeItem(ClipboardItem.this);
                } catch (IndexOutOfBoundsException e) {

                }
            }
        });
    }

    private void setupGrid() {
        if (adapter == null) {
            // The adapter is built once and reads the same files list, so removals made here show
            // after notifyDataSetChanged.
            adapter = new ClipboardGridAdapter(context, files);
            adapter.setActionListener(new ClipboardGridAdapter.ActionListener() {

                @Override
                public void onAllSelected() {
                    refreshGrid();
                }

                @Override
                public void onItemSelected(final int position) {
                    FileExplorerActivity activity = (FileExplorerActivity) owner.getActivity();
                    if (!activity.canPaste()) {
                        activity.showToastResource(R.string.paste_not_allow_msg);
                        return;
                    }
                    // In grid mode a copied entry leaves the panel before its files are handed
                    // over, and a cut entry stays.
                    if (useGrid) {
                        if (!cut) {
                            owner.removeItem(ClipboardItem.this);
                        }
                        pasteFiles(files);
                    } else {
                        try {
                            // In list mode only the tapped file is pasted. A copied file is
                            // dropped from this entry and from the activity's selection, and the
                            // entry is removed once its last file is gone.
                            FileItem item = files.get(position);
                            if (!cut) {
                                files.remove(item);
                                activity.selectedFiles.remove(item);
                                if (files.size() == 0) {
                                    owner.removeItem(ClipboardItem.this);
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                            List<FileItem> selected = new ArrayList<FileItem>(1);
                            selected.add(item);
                            pasteFiles(selected);
                        } catch (IndexOutOfBoundsException e) {

                        }
                    }
                }

            });
        }
        // Runs on every call, so the grid flag set in the constructor reaches the adapter even
        // when the adapter already exists.
        adapter.setUseGrid(useGrid);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.item_listview_clipboard;
    }

    public void setOwner(ClipboardPanel owner) {
        this.owner = owner;
    }

    public boolean isCut() {
        return cut;
    }

    /**
     * Pastes every file. A copied entry then removes itself, and a cut entry stays for another
     * paste.
     */
    public void paste() {
        pasteFiles(files);
        if (!cut) {
            owner.removeItem(ClipboardItem.this);
        }
    }

    public List<FileItem> getFiles() {
        return files;
    }

    /**
     * Builds the grid by hand in rows of four equal-width cells. For 10 files, rows start at 0, 4
     * and 8, which gives rows of 4, 4 and 2 cells; the two cells in the last row each take half
     * its width.
     */
    protected void refreshGrid() {
        gridContainer.removeAllViews();
        int padding = DensityUtil.dpToPx(getContext(), 15f);
        LinearLayout.LayoutParams mItemParam = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        mItemParam.weight = 1;
        for (int i = 0; i <
                adapter.getCount(); i++) {
            if (i % 4 == 0) {
                currentRow = new LinearLayout(context);
                currentRow.setPadding(0, padding, 0, 0);
                currentRow.setOrientation(LinearLayout.HORIZONTAL);
                gridContainer.addView(currentRow);
            }
            // Each cell is made fresh with no view to reuse, because every old view was removed
            // above.
            View item = adapter.getView(i, null, null);
            currentRow.addView(item, mItemParam);
        }
    }

    /**
     * Sends the list with this entry's cut flag, and the panel pairs the two for the transfer.
     */
    private void pasteFiles(final List<FileItem> fileList) {
        owner.addSelection(fileList, cut);
    }


    /**
     * Two entries are equal when they hold the same number of files and this entry's files are all
     * in the other, in any order. ClipboardPanel.removeDuplicate relies on this.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ClipboardItem))
            return false;
        ClipboardItem item = (ClipboardItem) o;
        if (item.files.size() != files.size())
            return false;
        if (!item.files.containsAll(files))
            return false;
        return true;
    }

    /**
     * Adds up the file hashes so the result does not depend on order, which matches equals. For
     * example, [a, b] and [b, a] give the same value.
     */
    @Override
    public int hashCode() {
        int result = 0;
        for (Object x : files) {
            result += x == null ? 0 : x.hashCode();
        }
        return result;
    }

}
