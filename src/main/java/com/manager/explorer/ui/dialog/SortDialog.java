/*
 * Shows only the sort grid from the shared grid layout: two rows of four cells, mapped to sort
 * indexes 0–7, with each click passed to the SortListener. The constructor that takes select
 * preselects that index in the adapter before the cells are bound.
 */
package com.manager.explorer.ui.dialog;

import android.content.Context;
import android.view.View;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.esclasses.ThemedLayoutInflater;
import com.manager.explorer.ui.adapter.SortAdapter;

public class SortDialog extends BaseDialog {
    private View sortView;
    private View row1;
    private View row2;
    private SortAdapter adapter;
    private ViewModeDialog.SortListener listener;

    /**
     * Cells per row, so row r covers indexes r*4 through r*4+3.
     */
    private final int columns = 4;

    public SortDialog(Context context) {
        super(context);
        setTitle(R.string.action_sort);
        init(false, 0);
    }


    public SortDialog(Context context, int select) {
        super(context);
        setTitle(R.string.action_sort);
        init(true, select);
    }

    protected void init(boolean selected, int select) {
        View contentView = ThemedLayoutInflater
                .wrap(mContext).inflate(
                        R.layout.dialog_grid_view, null);
        // The view-mode section and its divider are hidden, so only the sort section is visible.
        contentView.findViewById(R.id.view).setVisibility(View.GONE);
        contentView.findViewById(R.id.sort_divider).setVisibility(
                View.GONE);
        sortView = contentView.findViewById(R.id.sort);
        row1 = sortView.findViewById(R.id.row1);
        row2 = sortView.findViewById(R.id.row2);

        adapter = new SortAdapter(mContext);
        // Set before binding so the cells are drawn with the selection; the one-argument
        // constructor keeps the adapter's default.
        if (selected) {
            adapter.setSelection(select);
        }
        fillRow(row1, 0);
        fillRow(row2, 1);
        setContentView(contentView);
    }

    public void setSortListener(ViewModeDialog.SortListener listener) {
        this.listener = listener;
    }

    private void fillRow(View row, int rowIndex) {
        View grid1 = row.findViewById(R.id.grid1);
        // Example: rowIndex 1 gives base 4, so the cells get indexes 4, 5, 6 and 7.
        int index = rowIndex * columns;
        bindItem(grid1, index);

        View grid2 = row.findViewById(R.id.grid2);
        bindItem(grid2, index + 1);

        View grid3 = row.findViewById(R.id.grid3);
        bindItem(grid3, index + 2);

        View grid4 = row.findViewById(R.id.grid4);
        bindItem(grid4, index + 3);
    }

    private void bindItem(View gridView, final int index) {
        // The existing cell is passed as the view to reuse; the click listener goes on whatever
        // view getView returns.
        View convert = adapter.getView(index, gridView, null);
        convert.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicks are ignored while no listener is set, and this handler does not close the
                // dialog.
                if (listener != null) {
                    listener.onSortSelected(index);
                }
            }
        });
    }
}
