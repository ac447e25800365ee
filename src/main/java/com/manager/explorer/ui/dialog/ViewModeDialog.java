/*
 * Offers view modes and sort orders from one grid layout. The view-mode grid has three rows of
 * three cells (indexes 0–8), and the sort grid has two rows of four (indexes 0–7). The constructor
 * calls setupViews, which subclasses override. A click passes its index to the matching listener,
 * and view-mode clicks on tracked paths also log a statistics event. disableGrids lets subclasses
 * grey out one sort column.
 */
package com.manager.explorer.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.pop.esclasses.ESImageView;
import com.manager.explorer.pop.esclasses.ThemedLayoutInflater;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.statistics.StatisticsManager;
import com.manager.explorer.ui.adapter.SortAdapter;
import com.manager.explorer.ui.adapter.ViewAdapter;
import com.manager.explorer.util.PathUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewModeDialog extends BaseDialog {
    protected View view;
    protected View row1;
    protected View row2;
    protected View row3;

    protected View sortView;
    protected View sortRow1;
    protected View sortRow2;

    /**
     * Sort adapter shared with subclasses through bindSortRow and disableGrids.
     */
    protected SortAdapter adapter;
    private ViewAdapter viewAdapter;

    /**
     * Row r of view modes covers r*3 through r*3+2; for example, row 2 gives 6, 7 and 8.
     */
    protected final int columns = 3;
    protected final int sortColumns = 4;

    /**
     * Set only by this class's setupViews; a subclass that overrides setupViews leaves it null.
     */
    ScrollView scrollView;
    protected ViewModeListener viewModeListener;
    protected SortListener sortListener;

    public ViewModeDialog(Context context) {
        super(context);
        setTitle(R.string.action_view);
        // Runs from the constructor, so an overriding setupViews executes before the subclass's
        // constructor body and field initializers.
        setupViews();
    }

    protected void setupViews() {
        scrollView = (ScrollView) ThemedLayoutInflater
                .wrap(mContext).inflate(
                        R.layout.dialog_grid_view, null);
        view = scrollView.findViewById(R.id.view);
        row1 = view.findViewById(R.id.row1);
        row2 = view.findViewById(R.id.row2);
        row3 = view.findViewById(R.id.row3);

        viewAdapter = new ViewAdapter(mContext);
        bindViewModeRow(row1, 0);
        bindViewModeRow(row2, 1);
        bindViewModeRow(row3, 2);

        sortView = scrollView.findViewById(R.id.sort);
        sortRow1 = sortView.findViewById(R.id.row1);
        sortRow2 = sortView.findViewById(R.id.row2);

        adapter = new SortAdapter(mContext);
        bindSortRow(sortRow1, 0);
        bindSortRow(sortRow2, 1);

        setContentView(scrollView);
        scrollView.setScrollbarFadingEnabled(false);

        boolean sortByFileType = AppSettings.getInstance().isSortByFileType();
        boolean showFileNumber = AppSettings.getInstance().isShowFileNumber();
        // The sort section and its divider are hidden only when file-type sorting and file-number
        // display are both off.
        if (!sortByFileType & !showFileNumber) {
            sortView.setVisibility(View.GONE);
            scrollView.findViewById(R.id.sort_divider).setVisibility(
                    View.GONE);
        }
    }

    public void setViewModeListener(ViewModeListener viewModeListener) {
        this.viewModeListener = viewModeListener;
    }

    public void setSortListener(SortListener sortListener) {
        this.sortListener = sortListener;
    }


    private void bindViewModeRow(View row, int rowIndex) {
        View grid1 = row.findViewById(R.id.grid1);
        int index = rowIndex * columns;
        bindViewModeItem(grid1, index);

        View grid2 = row.findViewById(R.id.grid2);
        bindViewModeItem(grid2, index + 1);

        View grid3 = row.findViewById(R.id.grid3);
        bindViewModeItem(grid3, index + 2);
    }

    private void bindViewModeItem(View gridView, final int index) {
        View convert = viewAdapter.getView(index, gridView, null);
        convert.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //statistics
                if ((mContext instanceof FileExplorerActivity) && ((PathUtils.isTrackedPath(((FileExplorerActivity) mContext).getCurrentPath())))) {
                    String viewmode = "";
                    switch (index) {
                        case 0:
                            viewmode = "icon1";
                            break;
                        case 1:
                            viewmode = "icon2";
                            break;
                        case 2:
                            viewmode = "icon3";
                            break;
                        case 3:
                            viewmode = "list1";
                            break;
                        case 4:
                            viewmode = "list2";
                            break;
                        case 5:
                            viewmode = "list3";
                            break;
                        case 6:
                            viewmode = "detail1";
                            break;
                        case 7:
                            viewmode = "detail2";
                            break;
                        case 8:
                            viewmode = "detail3";
                            break;
                    }
                    try {
                        JSONObject data = new JSONObject();
                        data.put("view", viewmode);
                        if (!TextUtils.isEmpty(viewmode)) {
                            StatisticsManager.getInstance().logEvent("sd", data);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                // The listener is notified whether or not an event was logged.
                if (viewModeListener != null) {
                    viewModeListener.onViewModeSelected(index);
                }
            }
        });
    }

    protected void bindSortRow(View row, int rowIndex) {
        View grid1 = row.findViewById(R.id.grid1);
        // Example: rowIndex 1 gives base 4, so the cells get indexes 4 through 7.
        int index = rowIndex * sortColumns;
        bindSortItem(grid1, index);

        View grid2 = row.findViewById(R.id.grid2);
        bindSortItem(grid2, index + 1);

        View grid3 = row.findViewById(R.id.grid3);
        bindSortItem(grid3, index + 2);

        View grid4 = row.findViewById(R.id.grid4);
        bindSortItem(grid4, index + 3);
    }

    private void bindSortItem(View gridView, final int index) {
        View convert = adapter.getView(index, gridView, null);
        convert.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicks are ignored while no sort listener is set.
                if (sortListener != null) {
                    sortListener.onSortSelected(index);
                }
            }
        });
    }

    public interface ViewModeListener {
        public void onViewModeSelected(int type);
    }

    public interface SortListener {
        public void onSortSelected(int type);
    }

    // Greys out the sort column at the given position in both sort rows and its label.
    protected void disableGrids(int type) {
        // Type t ends up greying grid(t+1) in both rows and the grid(t+1) label; each case
        // overrides only the defaults that differ. Example: type 1 sets both rows to grid2 and
        // keeps the grid2 label default. Any type outside 0–3 returns without change.
        int firstRowGrid = R.id.grid4;
        int secondRowGrid = R.id.grid3;
        int labelGrid = R.id.grid2;
        switch (type) {
            case 0:
                firstRowGrid = R.id.grid1;
                secondRowGrid = R.id.grid1;
                labelGrid = R.id.grid1;
                break;
            case 1:
                firstRowGrid = R.id.grid2;
                secondRowGrid = R.id.grid2;
                break;
            case 2:
                firstRowGrid = R.id.grid3;
                labelGrid = R.id.grid3;
                break;
            case 3:
                secondRowGrid = R.id.grid4;
                labelGrid = R.id.grid4;
                break;
            default:
                return;

        }
        View grid12 = null;
        View grid22 = null;
        TextView grid32 = null;
        // The label is looked up from sortView and cast to TextView. A failed lookup or cast is
        // caught, and the remaining greying steps are skipped.
        try {

            grid12 = sortRow1.findViewById(firstRowGrid);
            grid22 = sortRow2.findViewById(secondRowGrid);
            grid12.setEnabled(false);
            grid22.setEnabled(false);
            grid32 = (TextView) sortView.findViewById(labelGrid);
            grid32.setTextColor(Color.GRAY);
            ESImageView iv = (ESImageView) grid12
                    .findViewById(R.id.icon);
            ESImageView iv2 = (ESImageView) grid22
                    .findViewById(R.id.icon);
            // From Jelly Bean on, the icons are made translucent. Before that, a lighting filter
            // that multiplies by 0x000001 nearly zeroes each color channel, and adding GRAY turns
            // the icon flat grey.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                iv.setTranslucent(true);
                iv2.setTranslucent(true);
            } else {
                LightingColorFilter lightingColorFilter = new LightingColorFilter(
                        0x00000001, Color.GRAY);
                iv.setColorFilter(lightingColorFilter);
                iv2.setColorFilter(lightingColorFilter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
