/*
 * Builds the multi-window switcher panel. The constructor moves the shared clipboard view into the
 * switcher container, inflates the window grid, collects its cells into a flat list indexed by
 * position, and wires the new, default and close-all buttons. refreshGrids then shows one cell per
 * open tab from the activity's TabManager and pads the last row with invisible cells so the rows
 * stay aligned. The cells and the close-all action both run their work through the shared Handler,
 * while opening and closing windows goes through the activity.
 */
package com.manager.explorer.ui.navigation;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.app.DefaultWindowSetting;
import com.manager.explorer.pop.esclasses.ThemedLayoutInflater;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.ui.dialog.BaseDialog;
import com.manager.explorer.ui.dialog.NewWindowDialog;
import com.manager.explorer.ui.theme.ThemeManager;
import com.manager.explorer.ui.view.PopMultiWindowGrid;
import com.manager.explorer.ui.view.ToastHelper;
import com.manager.explorer.view.ClipboardPanel;

import controlfile.TabManager;

import java.util.ArrayList;
import java.util.List;

public class MultiWindowPanel {

    private FileExplorerActivity activity;

    private View multiWindowView;

    private View portView;

    private FrameLayout portContainer;

    private View rootView;

    private FrameLayout switcherContainer;

    private List<PopMultiWindowGrid> grids;

    private Handler handler;

    private ThemeManager themeManager;

    /**
     * True when the configuration was portrait at construction. It fixes the grid shape (6 rows of
     * 2, or 3 rows of 4) and is only assigned in the constructor.
     */
    private boolean portrait;

    public MultiWindowPanel(FileExplorerActivity activity, Handler handler) {
        this.activity = activity;
        themeManager = ThemeManager.getInstance();
        rootView = activity.getSwitcherLayout();
        switcherContainer = rootView.findViewById(R.id.switcher);
        multiWindowView = ThemedLayoutInflater.wrap(activity).inflate(R.layout.pop_multi_window, null);
        portView = ThemedLayoutInflater.wrap(activity).inflate(R.layout.port_multiwindow, null);
        portContainer = portView.findViewById(R.id.container_window);

        TextView clipboard_clear = rootView.findViewById(R.id.clipboard_clear);
        TextView clipboard_paste = rootView.findViewById(R.id.clipboard_paste);
        clipboard_clear.setOnClickListener(ClipboardPanel.getInstance(activity).getClickListener());
        clipboard_paste.setOnClickListener(ClipboardPanel.getInstance(activity).getClickListener());

        View contentView = ClipboardPanel.getInstance(activity).getContentView();
        // A view can have only one parent, so the shared clipboard view is detached from wherever
        // it was last shown before it is added here; otherwise addView would throw
        // IllegalStateException.
        ViewGroup parent = (ViewGroup) contentView.getParent();
        if (parent != null) {
            parent.removeView(contentView);
        }
        switcherContainer.addView(contentView);
        this.handler = handler;

        portrait = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        grids = new ArrayList<>();

        // The window list sits above the clipboard: its cells post to the handler, and its
        // buttons run menuListener.
        portContainer.addView(multiWindowView);
        ((ViewGroup) rootView.findViewById(R.id.window_list_container)).addView(portView);
        // Both shapes give 12 cells, but missing rows or cells are skipped, so grids may hold
        // fewer. Each kept cell gets its index in grids as its position and starts GONE until
        // refreshGrids shows it.
        int rows = portrait ? 6 : 3;
        int columns = portrait ? 2 : 4;
        int[] rowIds = {R.id.row1, R.id.row2, R.id.row3, R.id.row4, R.id.row5, R.id.row6};
        int[] gridIds = {R.id.grid1, R.id.grid2, R.id.grid3, R.id.grid4};
        for (int r = 0; r < rows; r++) {
            View row = multiWindowView.findViewById(rowIds[r]);
            for (int c = 0; c < columns; c++) {
                PopMultiWindowGrid grid = row == null ? null : (PopMultiWindowGrid) row.findViewById(gridIds[c]);
                if (grid != null) {
                    grid.setPosition(grids.size());
                    grid.setHandler(handler);
                    grid.setVisibility(View.GONE);
                    grids.add(grid);
                }
            }
        }
        portView.findViewById(R.id.multiwindow_new).setOnClickListener(menuListener);
        portView.findViewById(R.id.multiwindow_default).setOnClickListener(menuListener);
        portView.findViewById(R.id.multiwindow_closeall).setOnClickListener(menuListener);
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Shows the first windowCount cells and marks the current tab on each, then hides the rest.
     * More tabs than cells makes grids.get throw IndexOutOfBoundsException, which is caught and
     * logged, leaving the grids partly updated.
     */
    public void refreshGrids() {
        try {
            int windowCount = getTabs().getTabCount();
            int windowCurrent = getTabs().getCurrentIndex();

            for (int i = 0; i < windowCount; ++i) {
                PopMultiWindowGrid grid = grids.get(i);
                grid.setVisibility(View.VISIBLE);

                grid.setCurrentPage(windowCurrent);
            }

            // 补齐最后一行所需的占位格子下标
            int visible = 0;
            // Example: portrait with 3 windows gives 3 + (2 - 1) - 1 = 3, so cell 3 is INVISIBLE
            // and cells 4 onward are GONE. Landscape with 5 windows gives 5 + 3 - 1 = 7, so cells
            // 5 to 7 keep their space. When at least one window exists and the count fills whole
            // rows, visible stays 0 and every spare cell is GONE.
            if (portrait) {
                if (windowCount % 2 > 0) {
                    visible = windowCount + (2 - windowCount % 2) - 1;
                }
            } else {
                if (windowCount % 4 > 0) {
                    visible = windowCount + (4 - windowCount % 4) - 1;
                }
            }

            for (int i = windowCount; i < grids.size(); ++i) {
                if (i <= visible) {
                    grids.get(i).setVisibility(View.INVISIBLE);
                } else {
                    grids.get(i).setVisibility(View.GONE);
                }
            }

            portView.setFocusable(true);
            portView.requestFocus();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every child of the switcher container, including the clipboard view added in the
     * constructor.
     */
    public void clearWindows() {
        switcherContainer.removeAllViews();
    }

    public TabManager getTabs() {
        return activity.getTabManager();
    }

    private View.OnClickListener menuListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.multiwindow_closeall:
                    new BaseDialog.Builder(activity)
                            .setTitle(R.string.action_clear_all)
                            .setMessage(R.string.remove_all_windows_confirm)
                            .setNegativeButton(R.string.confirm_cancel, null)
                            .setPositiveButton(R.string.confirm_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // The closing work is posted to the handler, so it runs after
                                    // the dialog click has returned.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Closing index 1 repeatedly keeps the first window
                                            // and removes the others one at a time. The loop
                                            // relies on closeWindow lowering the tab count, and
                                            // the grids are refreshed once at the end.
                                            while (getTabs().getTabCount() > 1) {
                                                activity.closeWindow(1);
                                            }

                                            refreshGrids();
                                        }
                                    });
                                }
                            }).show();
                    break;

                case R.id.multiwindow_default:
                    Intent intent = new Intent(activity, DefaultWindowSetting.class);
                    activity.startActivity(intent);
                    break;

                case R.id.multiwindow_new:
                    // The cap of 12 equals the number of cells the constructor looks up in either
                    // orientation.
                    if (getTabs().getTabCount() < 12) {
                        new NewWindowDialog(activity).setListener(new NewWindowDialog.OnPathConfirmedListener() {
                            @Override
                            public void onPathConfirmed(int result, String path) {
                                activity.openNewWindow(path);
                            }
                        }).show();
                    } else {
                        ToastHelper.show(activity, R.string.toast_max_window_count, Toast.LENGTH_SHORT);
                    }
                    break;

                default:
                    break;
            }
        }
    };
}
