/*
 * Shows a grid of the file explorer's open windows (tabs), with buttons to open a new window, edit
 * default window settings, or close all windows. The tab state comes from `FileExplorerActivity`'s
 * `TabManager`. When that manager is null, most actions do nothing, and the handler finishes this
 * screen. Grid cells are inflated 200ms after creation, and again after each orientation change: 6
 * rows of 2 in portrait, 3 rows of 4 in landscape, 12 cells either way. Every cell shares one
 * `Handler`. Message 1 switches to the given window and closes this screen; message 2 closes the
 * given window and refreshes the grid.
 */
package com.manager.explorer.ui.navigation;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ads.core.AdCenter;
import com.velvatra.exfile.explorer.exmanager.R;
import com.velvatra.explorer.Action;
import com.manager.explorer.pop.app.DefaultWindowSetting;
import com.manager.explorer.pop.esclasses.ThemedLayoutInflater;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.ui.dialog.BaseDialog;
import com.manager.explorer.ui.dialog.NewWindowDialog;
import com.manager.explorer.ui.theme.ThemeManager;
import com.manager.explorer.ui.view.PopMultiWindowGrid;
import com.manager.explorer.ui.view.ToastHelper;

import controlfile.BaseActivity;
import controlfile.TabManager;

import java.util.ArrayList;
import java.util.List;

public class MultiWindowActivity extends BaseActivity {
    /**
     * Cells in position order (0..11), filled only by `addGrid`. `refreshGrids` indexes into this
     * list by tab index, so it must be rebuilt together with the inflated view.
     */
    private List<PopMultiWindowGrid> gridList = new ArrayList<>();
    private FrameLayout container;
    /**
     * Chooses the layout of the grid (2 or 4 cells per row). It is read again in
     * `onConfigurationChanged`.
     */
    private boolean isPortrait;
    /**
     * One listener for all three buttons, dispatching on the view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.multiwindow_new:
                    if (getTabManager() == null)
                        return;
                    // The limit of 12 tabs equals the number of grid cells in both orientations,
                    // so every open window has a cell.
                    if (getTabManager().getTabCount() >= 12) {
                        ToastHelper.show(MultiWindowActivity.this, R.string.toast_max_window_count, Toast.LENGTH_SHORT);
                    } else {
                        NewWindowDialog dialog = new NewWindowDialog(MultiWindowActivity.this);
                        dialog.setListener(new NewWindowDialog.OnPathConfirmedListener() {
                            @Override
                            public void onPathConfirmed(int type, final String path) {
                                // The new window is opened in the main explorer, and this screen
                                // is closed at once.
                                FileExplorerActivity.getInstance().openNewWindow(path);
                                finish();
                            }
                        });
                        dialog.show();
                    }
                    break;
                case R.id.multiwindow_default: {
                    Intent i = new Intent(MultiWindowActivity.this, DefaultWindowSetting.class);
                    MultiWindowActivity.this.startActivity(i);
                    break;
                }
                case R.id.multiwindow_closeall:

                    // Needs confirmation. Cancel does nothing, and OK closes the dialog and this
                    // screen before closing the windows.
                    BaseDialog.Builder builder = new BaseDialog.Builder(MultiWindowActivity.this);
                    builder.setTitle(R.string.action_clear_all)
                            .setMessage(R.string.remove_all_windows_confirm)
                            .setNegativeButton(R.string.confirm_cancel, null)
                            .setPositiveButton(R.string.confirm_ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    MultiWindowActivity.this.finish();
                                    // Posted to the main-thread handler, so the windows are closed
                                    // after this screen starts finishing, in a later message.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (getTabManager() == null)
                                                return;
                                            // Repeatedly closes the window at index 1 until one
                                            // tab is left, so the window at index 0 is always
                                            // kept. Example: with 4 tabs, index 1 is closed three
                                            // times.
                                            while (getTabManager().getTabCount() > 1) {
                                                FileExplorerActivity.getInstance().closeWindow(1);
                                            }
                                        }
                                    });

                                }
                            }).show();

                    break;
            }
        }

    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        getSupportActionBar().setHomeAsUpIndicator(ThemeManager.getInstance().tintResourceDrawable(getHomeAsUpIcon(), R.color.white));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preloads the "back_ads" placement, which `onBackPressed` shows.
        AdCenter.loadAds(this, "back_ads");
        setContentView(R.layout.port_multiwindow);
        Action.setBanner(this);
        setTitle(R.string.new_navi_windows);
        container = (FrameLayout) findViewById(R.id.container_window);
        // Captures the orientation now, so that `inflateWindowGrid` picks the matching row layout.
        isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        newWindowButton = (TextView) findViewById(R.id.multiwindow_new);
        defaultButton = (TextView) findViewById(R.id.multiwindow_default);
        closeAllButton = (TextView) findViewById(R.id.multiwindow_closeall);
        newWindowButton.setOnClickListener(clickListener);
        defaultButton.setOnClickListener(clickListener);
        closeAllButton.setOnClickListener(clickListener);
        newWindowButton.setFocusable(true);
        defaultButton.setFocusable(true);
        closeAllButton.setFocusable(true);
        // Created before the delayed grid inflation, because `inflateWindowGrid` hands this
        // handler to every cell.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Message newMsg = new Message();
                newMsg.what = msg.what;
                newMsg.arg1 = msg.arg1;
                if (getTabManager() == null) {
                    MultiWindowActivity.this.finish();
                    return;
                }
                // `arg1` holds the window index for both message types.
                if (msg.what == 1) {
                    int pCur = msg.arg1;
                    if (pCur == getTabManager().getCurrentIndex()) {
                    }
                }
                // 1: switch to the tapped window, 2: close it
                if (msg.what == 1) {
                    FileExplorerActivity.getInstance().switchToWindow(msg.arg1);
                    finish();
                } else if (msg.what == 2) {
                    // Unlike a switch, a close keeps this screen open and redraws the grid with
                    // the reduced tab count.
                    FileExplorerActivity.getInstance().closeWindow(msg.arg1);
                    refreshGrids();
                }
            }
        };
        // The grid is built 200ms later, not directly in `onCreate`.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                inflateWindowGrid();
                refreshGrids();
            }
        }, 200);

    }

    private TextView newWindowButton;
    private TextView defaultButton;
    private TextView closeAllButton;
    private View windowGridView;


    @Override
    public void onBackPressed() {
        // Shows the ad preloaded in `onCreate` before the normal back handling finishes this
        // screen.
        AdCenter.showAds(this, "back_ads");
        super.onBackPressed();
    }

    /**
     * Inflates a new grid view and fills `gridList`. The caller must clear `gridList` and the
     * container first, or the cells would pile up; `onConfigurationChanged` does this.
     */
    private void inflateWindowGrid() {
        LayoutInflater layoutInflater = ThemedLayoutInflater.wrap(this);
        windowGridView = layoutInflater.inflate(R.layout.pop_multi_window, null);
        if (isPortrait) {
            LinearLayout[] rows = new LinearLayout[]{
                    (LinearLayout) windowGridView.findViewById(R.id.row1),
                    (LinearLayout) windowGridView.findViewById(R.id.row2),
                    (LinearLayout) windowGridView.findViewById(R.id.row3),
                    (LinearLayout) windowGridView.findViewById(R.id.row4),
                    (LinearLayout) windowGridView.findViewById(R.id.row5),
                    (LinearLayout) windowGridView.findViewById(R.id.row6)
            };
            // Portrait: row i holds positions 2i and 2i+1. For example, row 3 (i=2) holds 4 and 5.
            for (int i = 0; i < rows.length; ++i) {
                addGrid((PopMultiWindowGrid) rows[i].findViewById(R.id.grid1), 0 + i * 2);
                addGrid((PopMultiWindowGrid) rows[i].findViewById(R.id.grid2), 1 + i * 2);
            }
        } else {
            LinearLayout[] rows = new LinearLayout[]{
                    (LinearLayout) windowGridView.findViewById(R.id.row1),
                    (LinearLayout) windowGridView.findViewById(R.id.row2),
                    (LinearLayout) windowGridView.findViewById(R.id.row3)
            };
            // Landscape: row i holds positions 4i to 4i+3. For example, row 2 (i=1) holds 4 to 7.
            for (int i = 0; i < rows.length; ++i) {
                addGrid((PopMultiWindowGrid) rows[i].findViewById(R.id.grid1), 0 + i * 4);
                addGrid((PopMultiWindowGrid) rows[i].findViewById(R.id.grid2), 1 + i * 4);
                addGrid((PopMultiWindowGrid) rows[i].findViewById(R.id.grid3), 2 + i * 4);
                addGrid((PopMultiWindowGrid) rows[i].findViewById(R.id.grid4), 3 + i * 4);
            }


        }
        for (PopMultiWindowGrid grid : gridList) {
            grid.setHandler(handler);
        }
        container.addView(windowGridView);
    }

    /**
     * A missing cell view is skipped and gets no position, so later cells keep their fixed
     * positions but shift in `gridList`.
     */
    private void addGrid(PopMultiWindowGrid grid, int position) {
        if (grid == null) {
            return;
        }
        gridList.add(grid);
        grid.setPosition(position);
        // Cells start hidden; `refreshGrids` makes the cells in use visible.
        grid.setVisibility(View.GONE);
    }

    protected boolean shouldShowAds() {
        return false;
    }

    /**
     * Shows one cell per open tab and marks the current tab on each one. Unused cells up to the
     * end of the last partly filled row are kept INVISIBLE so they hold their space, and the rest
     * are GONE. A tab count above the cell count throws `IndexOutOfBoundsException`, which is
     * caught and only logged.
     */
    public void refreshGrids() {
        try {
            if (getTabManager() == null)
                return;
            int curPage;
            int pageCount = getTabManager().getTabCount();
            curPage = getTabManager().getCurrentIndex();
            int visible_end = 0;
            for (int i = 0; i < pageCount; i++) {
                PopMultiWindowGrid pageGrid = gridList.get(i);
                pageGrid.setVisibility(View.VISIBLE);
                pageGrid.setCurrentPage(curPage);
            }
            // Portrait example: 3 tabs gives 3 % 2 = 1 and visible_end = 3 - 1 + 2 - 1 = 3, so
            // cell 3 is invisible and cells 4 to 11 are gone. With an even count, visible_end
            // stays 0 and every unused cell is gone.
            if (isPortrait) {
                if (pageCount % 2 > 0) {//show until the end of the row
                    visible_end = pageCount - 1 + 2 - pageCount % 2;
                }
            } else {
                // Landscape example: 5 tabs gives 5 % 4 = 1 and visible_end = 5 - 1 + 4 - 1 = 7,
                // so cells 5 to 7 are invisible and cells 8 to 11 are gone.
                if (pageCount % 4 > 0) {
                    visible_end = pageCount - 1 + 4 - pageCount % 4;
                }
            }
            for (int i = pageCount; i < gridList.size(); i++) {
                if (i <= visible_end)
                    gridList.get(i).setVisibility(View.INVISIBLE);
                else
                    gridList.get(i).setVisibility(View.GONE);
            }
            // Focus goes to the whole grid view after each refresh.
            windowGridView.requestFocus();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    private Handler handler;

    /**
     * Returns null whenever the explorer instance is null, and every caller checks for that before
     * using tab data.
     */
    public TabManager getTabManager() {
        if (FileExplorerActivity.getInstance() != null)
            return FileExplorerActivity.getInstance().getTabManager();
        else
            return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The old cells are dropped and the container emptied first, so the posted rebuild starts
        // from an empty `gridList`.
        isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        gridList.clear();
        container.removeAllViews();
        // The rebuild is posted to run in a later message, not inline in this callback.
        handler.post(new Runnable() {

            @Override
            public void run() {
                inflateWindowGrid();
                refreshGrids();
            }
        });

    }
}
