/*
 * Screen showing the daily new-file report. On creation it binds its views, starts a scan through
 * DailyReportManager and picks a weekday background. When the scan's result arrives, it fills a
 * list, a percentage chart and a description. The list and chart share one selected index: both
 * start at 0, and list clicks reach the chart through onItemClicked. Leaving by back press or
 * destruction resets the manager's scanner.
 */
package com.manager.explorer.pop.app.analysis.daily;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.app.analysis.daily.view.DailyChartView;
import com.manager.explorer.pop.app.analysis.daily.view.DailyListView;
import com.manager.explorer.pop.esclasses.BaseActivity;
import com.manager.explorer.statistics.StatisticsManager;
import com.manager.explorer.util.Logger;

import controlfile.DailyItem;
import controlfile.DailyReportData;
import controlfile.NewFileScanner;

import java.util.Date;
import java.util.List;

public class NewFileDailyActivity extends BaseActivity implements DailyListView.ItemClickListener {
    private DailyListView listView;
    private RelativeLayout backgroundView;
    private TextView findNowView;
    private TextView descriptionView;
    private View chartLayout;
    private ProgressBar loadingBar;
    private DailyChartView chartView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the view lookups in the next call. Those views must exist
        // before loadReport, whose callbacks use loadingBar, listView, chartView and
        // descriptionView.
        setContentView(R.layout.newfile_daily_activity);
        createDiskAnalysisShortcut();
        loadReport();
        StatisticsManager.getInstance().logEvent("storagedailyrepory_page_show");
    }

    /**
     * Looks up and wires the report views. The chart container is INVISIBLE, so it keeps its space
     * in the layout until showChart makes it visible.
     */
    private void createDiskAnalysisShortcut() {
        listView = (DailyListView) findViewById(R.id.daily_app_list_view);
        loadingBar = (ProgressBar) findViewById(R.id.daily_loading_pb);
        descriptionView = (TextView) findViewById(R.id.daily_des_tv);
        descriptionView.setText("");
        findNowView = findViewById(R.id.daily_find_now_tv);
        // The button logs a click and opens the analysis screen, which also finishes this
        // activity.
        findNowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsManager.getInstance().logEvent("storagedailyrepory_page_anlyze");
                DailyReportManager.getInstance().openAnalysisScene(NewFileDailyActivity.this);
            }
        });
        chartLayout = findViewById(R.id.daily_chart_ll);
        chartLayout.setVisibility(View.INVISIBLE);
        chartView = findViewById(R.id.daily_chart_view);
        backgroundView = (RelativeLayout) findViewById(R.id.new_file_daily_bg);
    }

    /**
     * The background is applied right after the scan is started, without waiting for its result.
     */
    private void loadReport() {
        DailyReportManager.getInstance().addLoadListener(new NewFileScanner.ScanCallback() {
            @Override
            public void onStart() {
                loadingBar.setVisibility(View.VISIBLE);
            }

            // The report is filled in before the progress bar is hidden.
            @Override
            public void onResult(DailyReportData result) {
                showReport(result);
                loadingBar.setVisibility(View.GONE);
            }
        });
        applyBackground();
    }

    private void showReport(DailyReportData data) {
        showList(data.getItems());
        showChart(data);
        showDescription(data);
    }

    /**
     * A null or empty item list hides the list entirely. Otherwise rows are added and this
     * activity becomes the row-click listener.
     */
    private void showList(List<DailyItem> data) {
        if (data == null || data.isEmpty()) {
            listView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.VISIBLE);
            listView.setItems(data);
            listView.setOnItemClickListener(this);
        }
    }

    /**
     * With new files the chart's size cap is cleared (0 means no cap in onMeasure); with none, the
     * chart is fixed at the dp_184 size. Index 0 is selected so the first segment is highlighted,
     * matching the list's initial selection.
     */
    private void showChart(DailyReportData data) {
        chartLayout.setVisibility(View.VISIBLE);
        if (data.hasNewFiles) {
            chartView.setMaxSize(0);
        } else {
            chartView.setMaxSizeRes(R.dimen.dp_184);
        }
        chartView.setData(data.percentages, 0);
    }

    private void showDescription(DailyReportData data) {
        if (data.hasNewFiles) {
            // The size is wrapped in a font tag before being placed into the localized string, and
            // Html.fromHtml turns that markup into colored styled text. The file count fills the
            // template's other placeholder.
            String templateWithSpan = "<font color='#f5d762'>%s</font>";
            String size = data.getSizeText();
            int count = data.getFileCount();
            String descriptionTemplate = getString(R.string.newfile_daily_des, String.format(templateWithSpan, size), count);
            Spanned description = Html.fromHtml(descriptionTemplate);
            descriptionView.setText(description);
        } else {
            descriptionView.setText(R.string.newfile_daily_no_file_des);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Both exit paths reset the shared scanner. onDestroy also covers exits that skip back,
        // such as the finish called by openAnalysisScene.
        DailyReportManager.getInstance().stopLoading();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DailyReportManager.getInstance().stopLoading();
    }

    /**
     * Keeps the chart's highlighted segment in step with the list row just selected. DailyListView
     * calls this only when the selection actually changes.
     */
    @Override
    public void onItemClicked(DailyItem item) {
        Logger.debug("onItemClicked", "index = " + item.index);
        if (chartView != null) {
            chartView.setSelectedIndex(item.index);
        }
    }

    private void applyBackground() {
        int resId;
        // Index 0 is Sunday and maps to style07, Monday (1) maps to style01, and so on through
        // Saturday (6) to style06.
        int index = DailyReportManager.getDayOfWeekIndex(new Date());
        switch (index) {
            case 0:
                resId = R.drawable.daily_report_load_page_bg_style07;
                break;
            case 1:
                resId = R.drawable.daily_report_load_page_bg_style01;
                break;
            case 2:
                resId = R.drawable.daily_report_load_page_bg_style02;
                break;
            case 3:
                resId = R.drawable.daily_report_load_page_bg_style03;
                break;
            case 4:
                resId = R.drawable.daily_report_load_page_bg_style04;
                break;
            case 5:
                resId = R.drawable.daily_report_load_page_bg_style05;
                break;
            case 6:
                resId = R.drawable.daily_report_load_page_bg_style06;
                break;
            default:
                resId = 0;
                break;
        }
        // The default case leaves resId at 0, and then the layout's own background stays.
        if (resId != 0) {
            backgroundView.setBackgroundResource(resId);
        }
    }
}
