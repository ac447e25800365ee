/*
 * Builds the cleaner screen from one layout and keeps two fields current: the collapsing bar's
 * offset and the path the scanner last reported. It then hands its views, handler and scanner to
 * the page that drives the scan, through getters. While scanning, the page calls updateProgress to
 * show the path last reported, and cancelScan only raises a flag and stops the dial's animation.
 * startClean runs the scanner's clean on a worker thread and posts the freed size back to the main
 * thread, where onCleaned fills the end panel and plays the end animation.
 */
package com.manager.explorer.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.manager.explorer.pop.app.cleaner.ScanEndAnimator;
import com.manager.explorer.ui.view.ScanProgressView;
import com.manager.fs.util.FileSizeFormatter;
import com.velvatra.exfile.explorer.exmanager.R;

import controlfile.CleanContext;
import controlfile.ScanListener;

/**
 * The junk cleaner's screen: the dial with the found size in a collapsing bar, a line of text
 * under it, the shared list and the action button at the bottom. It holds the scanner, and cleans
 * what is checked when the page asks.
 */
public class ScanHost extends BaseView {
    /**
     * Kept for string lookups in updateProgress and onCleaned, and passed to the end animation.
     */
    private final Activity activity;
    /**
     * Bound to the main looper, so runnables posted here, including the clean result, run on the
     * UI thread whichever thread posts them.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private final CleanContext scanner = new CleanContext();
    private final AppBarLayout appBar;
    private final RecyclerView recyclerView;
    private final TextView headerView;
    private final TextView sizeView;
    private final TextView actionButton;
    private final ScanProgressView progressView;
    /**
     * Last offset the bar reported: 0 when fully expanded and negative as it collapses; read by
     * isAppBarExpanded.
     */
    private int appBarOffset;
    private long cleanedSize;
    private boolean cancelled;
    /**
     * Volatile because the scanner's listener writes it and updateProgress reads it, possibly on
     * different threads; null until the first path is reported.
     */
    private volatile String scanningPath;

    public ScanHost(Activity activity) {
        super(activity);
        this.activity = activity;
        appBar = (AppBarLayout) findViewById(R.id.clean_app_bar);
        recyclerView = (RecyclerView) findViewById(R.id.clean_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        headerView = (TextView) findViewById(R.id.scan_header_text);
        sizeView = (TextView) findViewById(R.id.scan_size_text);
        actionButton = (TextView) findViewById(R.id.clean_action_btn);
        progressView = (ScanProgressView) findViewById(R.id.scan_progress_view);
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                appBarOffset = offset;
            }
        });
        scanner.addPathListener(new ScanListener() {
            @Override
            public void onScanPath(String path) {
                // Only stores the path; the header changes when updateProgress is next called, so
                // no view is touched from the listener.
                scanningPath = path;
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.clean_scan_host;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public Handler getUiHandler() {
        return uiHandler;
    }

    public CleanContext getScanner() {
        return scanner;
    }

    public TextView getHeaderView() {
        return headerView;
    }

    public TextView getActionButton() {
        return actionButton;
    }

    public ScanProgressView getProgressView() {
        return progressView;
    }

    public void showScanText(String text) {
        headerView.setText(text);
    }

    public void showSize(long size) {
        sizeView.setText(FileSizeFormatter.formatSize(size));
    }

    /**
     * Shows the path the scan has reached.
     */
    public void updateProgress() {
        // Read once into a local so the null check and the text use the same value even if the
        // listener writes again in between.
        String path = scanningPath;
        if (path != null) {
            headerView.setText(activity.getString(R.string.clean_scanning_path, path));
        }
    }

    public void cancelScan() {
        // Only a flag for callers to poll through isCancelled; the scanner itself is not stopped
        // here.
        cancelled = true;
        progressView.stopScanAnimation();
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCleanedSize(long size) {
        cleanedSize = size;
    }

    public long getCleanedSize() {
        return cleanedSize;
    }

    public boolean isAppBarExpanded() {
        // Any collapse, even a partial one, makes this false.
        return appBarOffset == 0;
    }

    public void setAppBarExpanded(boolean expanded) {
        appBar.setExpanded(expanded, true);
    }

    public void addOffsetListener(AppBarLayout.OnOffsetChangedListener listener) {
        appBar.addOnOffsetChangedListener(listener);
    }

    public void removeOffsetListener(AppBarLayout.OnOffsetChangedListener listener) {
        appBar.removeOnOffsetChangedListener(listener);
    }

    /**
     * Removes what is checked off the UI thread, then turns the dial over to the freed size.
     */
    public void startClean() {
        // Disabled first so a second tap cannot start another clean while this one runs.
        actionButton.setEnabled(false);
        actionButton.setText(R.string.clean_cleaning);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocks the worker thread until the scanner finishes; the value it returns is
                // shown as the freed size.
                final long freed = scanner.clean();
                // Views may only be touched on the UI thread, so the result is handed over through
                // the main-looper handler.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onCleaned(freed);
                    }
                });
            }
        }, "clean-run").start();
    }

    private void onCleaned(long freed) {
        cleanedSize = freed;
        actionButton.setVisibility(View.GONE);
        sizeView.setText(FileSizeFormatter.formatSize(freed));
        // Zero freed gives the nothing-found text instead of the done message, while the size
        // views still show the formatted 0.
        headerView.setText(freed > 0 ? activity.getString(R.string.clean_done, FileSizeFormatter.formatSize(freed))
                : activity.getString(R.string.clean_scan_nothing));
        ((TextView) findViewById(R.id.end_mem_text)).setText(FileSizeFormatter.formatSize(freed));
        ((TextView) findViewById(R.id.end_desc_text)).setText(R.string.clean_end_desc);
        // Once the end animation finishes, the list is scrolled back to its first row.
        ScanEndAnimator.playScanEndAnimation(activity, this, new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollToPosition(0);
            }
        });
    }
}
