/*
 * Runs a junk scan inside a host screen, then turns that screen into a results list with a clean
 * button. The host supplies the list, the scanner, the UI handler and the header views. The page
 * registers a listener on the scanner and turns the action button into cancel. A task repeating
 * every 200 ms advances the size counter, and each item's tick is paced so the scan appears to
 * take about scanDuration ms. When every item is marked, showScanResult swaps in the summary list
 * and the clean button. The flags cancelled and scanFinished are shared by these posted tasks and
 * stop them.
 */
package com.manager.explorer.pop.app.cleaner;

import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.AppSettings2;
import com.manager.explorer.pop.esclasses.BaseActivity;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.statistics.StatisticsManager;
import com.manager.explorer.ui.theme.ThemeManager;
import com.manager.explorer.util.Logger;
import com.manager.explorer.util.TypedMap;
import com.manager.explorer.view.ExplorerPage;
import com.manager.explorer.view.ScanHost;
import com.manager.fs.FileItem;

import controlfile.CleanItem;
import controlfile.ScanListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CleanScanPage extends ExplorerPage  {
    private final ScanHost scanHost;
    private boolean cancelled;
    private boolean started;
    private RecyclerView recyclerView;
    private SummaryAdapter summaryAdapter;
    private ResultAdapter resultAdapter;
    private ScanAdapter scanAdapter;
    private ScanListener scanListener;
    private long startTime;
    /**
     * Target length in ms of the shown scan; the instance initializer adds 0 to 400 ms, so it ends
     * between 2500 and 2900.
     */
    private int scanDuration = 2500;
    private List<CleanItem> scannedItems = new ArrayList<>();

    /**
     * Counts onItemScanned calls; the nth call is scheduled to land at n shares of scanDuration.
     */
    private int updateCount = 0;
    /**
     * Set on the UI thread once every item is marked; it stops the size task from reposting and
     * switches the counter to the selected size.
     */
    private boolean scanFinished;
    private long totalSize = 0;

    {
        // Vary the displayed scan duration slightly
        scanDuration += new Random().nextInt(5) * 100;
    }

    /**
     * Puts the host's whole view tree into this page's root and reuses the host's RecyclerView;
     * the listener built here uses scanAdapter and summaryAdapter, and it is only registered with
     * the scanner in initAdapters, after both exist.
     */
    public CleanScanPage(BaseActivity clearActivity, ScanHost scanHost) {
        super(clearActivity, null, new ExplorerOptions());
        this.scanHost = scanHost;
        ((ViewGroup) getRootView()).addView(scanHost.getRootView(), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.recyclerView = this.scanHost.getRecyclerView();

        scanListener = new ScanListener() {
            @Override
            public void onItemScanned(final CleanItem cleanItem) {
                // Each scanned item gets an equal time slot, with 6 slots assumed while the
                // adapter is empty; e.g. with 2700 ms and 6 items the third call targets 2700/6*3
                // = 1350 ms after start, so if 1000 ms have passed the mark is posted 350 ms
                // later, and at once if that time has already gone.
                int scanItemsCount = scanAdapter.getItemCount();
                if (scanItemsCount == 0) {
                    scanItemsCount = 6;
                }
                ++updateCount;
                final int total = scanDuration / scanItemsCount * updateCount;
                long cost = System.currentTimeMillis() - startTime;
                final int delt = cost < total ? (int) (total - cost ) : 0;
                CleanScanPage.this.scanHost.getUiHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Pending marks are dropped after cancel or close, so no result screen
                        // appears afterwards.
                        if (cancelled) {
                            return;
                        }
                        scanAdapter.markScanned(cleanItem);
                        // When the last item is marked, the size task sees scanFinished and stops
                        // reposting, and the result screen replaces the scan list.
                        if (scanAdapter.isAllScanned()) {
                            scanFinished = true;
                            showScanResult();
                        }
                    }
                }, delt);
            }

            @Override
            public void onItemAdded(CleanItem cleanItem) {

            }

            @Override
            public void onScanError(String err) {
                CleanScanPage.this.scanHost.showScanText(err);
            }

            @Override
            public void onItemsFound(List<CleanItem> list) {
                // Each found item also goes to the summary adapter, so the result list shown later
                // holds what the scan found.
                for (CleanItem item : list) {
                    scanAdapter.addItem(item);
                    summaryAdapter.addItem(item);
                }
                scanAdapter.setItems(list);
            }
        };
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.clean_scan_page;
    }

    /**
     * The page's screen is the host's; there is no file grid to build.
     */
    @Override
    protected void initViews() {
    }

    @Override
    public String getPagePath() {
        return "clean://";
    }

    @Override
    public int getTitleResId() {
        return R.string.clean_page_title;
    }

    /**
     * The first opening of the page starts the scan; opening it again shows it as it is.
     */
    @Override
    protected void onItemSelected(FileItem folder, TypedMap state) {
        if (started) {
            return;
        }
        started = true;
        initAdapters();
        startScanning();
    }

    /**
     * Makes fresh adapters, shows the scan list and registers the listener; it has to run before
     * startScanning, whose size task calls scanAdapter.
     */
    public void initAdapters() {
        scanFinished = false;

        scanAdapter = new ScanAdapter(activity);
        summaryAdapter = new SummaryAdapter(activity, scanHost);

        recyclerView.setAdapter(scanAdapter);

        scanHost.getScanner().setScanListener(scanListener);

        scanHost.getHeaderView().setGravity(Gravity.LEFT);
    }

    /**
     * Records the start time that both the item pacing and the size counter measure from, then
     * starts the scanner, the progress animation and the repeating size task.
     */
    public void startScanning() {
        startTime = System.currentTimeMillis();
        recyclerView.setItemAnimator(null);
        recyclerView.setClipToPadding(true);

        TextView cancel = scanHost.getActionButton();
        cancel.setText(R.string.confirm_cancel);
        cancel.setBackgroundResource(R.drawable.btn_80_01_selector);
        cancel.setTextColor(ThemeManager.getInstance().getColor2(R.color.clean_cancel_text));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting cancelled first makes pending item marks and the size task stop before
                // the page goes away.
                cancelled = true;
                scanHost.getScanner().stopScan();
                scanHost.cancelScan();
                // Inside the explorer only this page closes; any other activity is finished.
                if (activity instanceof FileExplorerActivity) {
                    ((FileExplorerActivity)activity).closePage(CleanScanPage.this);
                } else {
                    activity.finish();
                }
            }
        });
        scanHost.getProgressView().startScanAnimation();
        scanHost.getScanner().startScan();

        // Advances the displayed size towards the scanned size while the scan runs
        final Runnable action = new Runnable() {
            @Override
            public void run() {
                int time = (int) (System.currentTimeMillis() - startTime);
                // Once the result shows, it shows the size of what is checked; a last run keeps it.
                if (scanFinished) {
                    scanHost.showSize(scanHost.getScanner().getSelectedSize());
                } else if (time < scanDuration) {
                    totalSize = scanHost.getScanner().getScannedSize();
                    // Shows a share of the scanned size in proportion to elapsed time; e.g. at
                    // 1350 ms of 2700 with 40,000,000 scanned it shows 20,000,000.
                    long size = time * totalSize / scanDuration;
                    scanHost.showSize(size);
                } else {
                    // Past scanDuration but before the last mark lands, the full scanned size is
                    // shown.
                    scanHost.showSize(scanHost.getScanner().getScannedSize());
                }

                // This reposts itself every 200 ms until scanFinished is set or the scan is
                // cancelled or the page is closed. The final run still refreshes the list.
                if(!scanFinished && !cancelled) {
                    scanHost.updateProgress();
                    scanHost.getUiHandler().postDelayed(this, 200);
                }

                scanAdapter.notifyItemRangeChanged(0, scanAdapter.getItemCount());
            }
        };

        scanHost.getUiHandler().postDelayed(action, 200);
    }

    /**
     * Saves the finished state and result text, swaps the scan list for the summary list, and
     * turns the action button into the clean button.
     */
    public void showScanResult() {
        AppSettings2.getInstance().markScanFinished();
        AppSettings2.getInstance().setLastScanResult(scanHost.getScanner().getScanResult());

        // Item animations stay off on API 11 to 13 and are switched on otherwise for the result
        // lists.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            recyclerView.setItemAnimator(null);
        } else {
            recyclerView.setItemAnimator(new DefaultItemAnimator());
        }

        scanHost.showScanText(scanHost.getScanner().getScanResult());
        scanHost.showSize(scanHost.getScanner().getSelectedSize());
        scanHost.getProgressView().stopScanAnimation();

        scanHost.getHeaderView().setGravity(Gravity.CENTER);

        summaryAdapter.prepareItems();
        // Top padding is dropped for the summary list; left, right and bottom padding are kept.
        recyclerView.setPadding(recyclerView.getPaddingLeft(), 0, recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
        recyclerView.setAdapter(summaryAdapter);

        TextView cleanBtn = scanHost.getActionButton();
        cleanBtn.setText(R.string.home_cleaner_block_clean_btn_text);
        cleanBtn.setTextColor(ThemeManager.getInstance().getColor2(R.color.clean_button_text));
        cleanBtn.setBackgroundResource(R.drawable.btn_80_02_selector);
        // The white colour set last is the one the button keeps.
        cleanBtn.setTextColor(ThemeManager.getInstance().getColor2(R.color.white));

        cleanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsManager.getInstance().logEvent("clean", "click");

                int bottomH = recyclerView.getBottom();

                resultAdapter = new ResultAdapter(activity, bottomH);
                List<CleanItem> data = summaryAdapter.getSelectedItems();

                // The selected size at click time is what the host, the running cleaned total and
                // the last-cleaned value all record.
                long oldSize = scanHost.getScanner().getSelectedSize();
                scanHost.setCleanedSize(oldSize);

                // With the app bar already open, results show and cleaning starts now; otherwise
                // offsetListener does both once the bar reports offset 0.
                if (scanHost.isAppBarExpanded()) {
                    recyclerView.setAdapter(resultAdapter);
                    resultAdapter.setItems(data);
                    scanHost.startClean();
                } else {
                    // Expand the app bar first; cleaning starts once it is fully expanded
                    recyclerView.stopScroll();
                    recyclerView.scrollToPosition(0);
                    scanHost.setAppBarExpanded(true);
                    scanHost.addOffsetListener(offsetListener);
                }

                AppSettings2.getInstance().addCleanedSize(oldSize);
                AppSettings2.getInstance().setLastCleanedSize(oldSize);

                try {
                    StatisticsManager sm = StatisticsManager.getInstance();
                    if (sm != null)
                        sm.logEvent("clean", "C_scanresult_click");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // When the summary adapter reports nothing to clean, the last cleaned size is recorded as
        // 0 and cleaning starts without a click, by the same expanded-bar rule as the button.
        if (summaryAdapter.hasNothingToClean()) {
            AppSettings2.getInstance().setLastCleanedSize(0);
            if(scanHost.isAppBarExpanded()) {
                scanHost.startClean();
            } else {
                scanHost.setAppBarExpanded(true);
                scanHost.addOffsetListener(offsetListener);
            }
        }

        try {
            StatisticsManager sm = StatisticsManager.getInstance();
            if (sm != null)
                sm.logEvent("clean", "C_scanresult_show");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offset 0 means the app bar is fully expanded; the listener removes itself so cleaning starts
     * once per registration, and switches to the result list only when selected items exist.
     */
    private AppBarLayout.OnOffsetChangedListener offsetListener =  new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
            if (i == 0 ) {

                Logger.e("offset", i + " click ");

                scanHost.removeOffsetListener(offsetListener);

                List<CleanItem> data = summaryAdapter.getSelectedItems();
                if (data != null && data.size() > 0) {
                    recyclerView.setAdapter(resultAdapter);
                    resultAdapter.setItems(data);
                }

                scanHost.startClean();
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();

        // Only the scanner is stopped; the flags are left alone, so pending marks and the size
        // task keep running.
        scanHost.getScanner().stopScan();
    }

    @Override
    public void onDestroy() {
        // A closed page stops the size updates, as cancel does.
        cancelled = true;
        super.onDestroy();
    }
}
