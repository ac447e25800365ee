/*
 * Reworks the view-mode dialog for pictures: only the first row is shown, with two cells (album at
 * index 0, picture category at index 1), plus the inherited sort rows. setupViews is called from
 * ViewModeDialog's constructor, so everything here runs before this class's constructor body. On
 * sort-limited paths two sort columns are greyed through the inherited disableGrids.
 */
package com.manager.explorer.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.pop.esclasses.ThemedLayoutInflater;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.ui.adapter.SortAdapter;
import com.manager.explorer.ui.adapter.ViewAdapter;
import com.manager.explorer.util.PathUtils;
import com.manager.explorer.view.ExplorerPage;

public class PictureViewDialog extends ViewModeDialog {
    /**
     * A ViewAdapter whose loadCurrentMode picks between the two picture cells; it is assigned
     * during the superclass constructor.
     */
    private ViewAdapter pictureAdapter;

    public PictureViewDialog(Context context) {
        super(context);
    }

    @Override
    protected void setupViews() {
        ScrollView contentView = (ScrollView) ThemedLayoutInflater
                .wrap(mContext).inflate(R.layout.dialog_grid_view, null);
        view = contentView.findViewById(R.id.view);
        row1 = view.findViewById(R.id.row1);
        row2 = view.findViewById(R.id.row2);
        row2.setVisibility(View.GONE);
        row3 = view.findViewById(R.id.row3);
        row3.setVisibility(View.GONE);
        pictureAdapter = new ViewAdapter(mContext){
            @Override
            public void loadCurrentMode() {
                ExplorerPage explorerPage = null;
                // Mode 0 marks the album choice as current when the open page is an album path. If
                // a page exists but the dialog is not hosted by the explorer activity, the
                // adapter's mode is left as it was.
                if(FileExplorerActivity.getInstance()!=null){
                    explorerPage = FileExplorerActivity.getInstance().getCurrentPage();
                }
                if (explorerPage != null) {
                    if (PictureViewDialog.this.mContext instanceof FileExplorerActivity) {
                        // A non-album path marks the picture category (index 1) as current.
                        currentMode = PathUtils.isAlbumPath(explorerPage.getCurrentPath()) ? 0 : 1;
                    }
                } else {
                    // With no explorer activity or no open page, the album cell is marked current.
                    currentMode = 0;
                }
            }
        };
        // Called before setupCategories so currentMode is already set when getView builds the two
        // cells.
        pictureAdapter.loadCurrentMode();
        setupCategories(row1);

        sortView = contentView.findViewById(R.id.sort);
        sortRow1 = sortView.findViewById(R.id.row1);
        sortRow2 = sortView.findViewById(R.id.row2);

        adapter = new SortAdapter(mContext);
        // The inherited binding gives the first sort row indexes 0–3 and the second 4–7.
        bindSortRow(sortRow1, 0);
        bindSortRow(sortRow2, 1);

        setContentView(contentView);
        contentView.setScrollbarFadingEnabled(false);

        boolean sortByFileType = AppSettings.getInstance().isSortByFileType();
        boolean showFileNumber = AppSettings.getInstance().isShowFileNumber();
        // Hidden only when both settings are off; the non-short-circuit & gives the same result as
        // && for two booleans.
        if(!sortByFileType & !showFileNumber) {
            sortView.setVisibility(View.GONE);
            contentView.findViewById(R.id.sort_divider).setVisibility(View.GONE);
        }


        String currentPath = null;
        if(FileExplorerActivity.getInstance()!=null){
            currentPath = FileExplorerActivity.getInstance().getCurrentPath();
        }

        // disableGrids(1) greys grid2 in both sort rows and the grid2 label; disableGrids(2) does
        // the same for grid3.
        if(currentPath!=null && PathUtils.isSortLimitedPath(currentPath)){
            disableGrids(1);
            disableGrids(2);
        }
    }

    /**
     * getView fills each cell first, then the icon and label are replaced with picture-specific
     * ones. The third cell is hidden, so only modes 0 and 1 can be picked.
     */
    private void setupCategories(View row) {
        View grid1 = row.findViewById(R.id.grid1);
        bindViewModeRow(grid1, 0);
        ImageView iv = (ImageView) grid1.findViewById(R.id.icon);
        iv.setImageResource(R.drawable.history_pic_album);
        TextView tv = (TextView) grid1.findViewById(R.id.label);
        tv.setText(R.string.image_explore_album);

        View grid2 = row.findViewById(R.id.grid2);
        bindViewModeRow(grid2, 1);
        iv = (ImageView) grid2.findViewById(R.id.icon);
        iv.setImageResource(R.drawable.history_pic_mine);
        tv = (TextView) grid2.findViewById(R.id.label);
        tv.setText(R.string.category_picture);

        View grid3 = row.findViewById(R.id.grid3);
        grid3.setVisibility(View.GONE);
    }

    /**
     * The index reaches the listener unchanged as the selected view mode; clicks are ignored while
     * no listener is set.
     */
    private void bindViewModeRow(View grid, final int index) {
        View convert = pictureAdapter.getView(index, grid, null);
        convert.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (viewModeListener != null) {
                    viewModeListener.onViewModeSelected(index);
                }
            }
        });
    }

}
