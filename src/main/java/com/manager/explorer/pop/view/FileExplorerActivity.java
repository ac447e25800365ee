package com.manager.explorer.pop.view;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.TextView;

import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.pop.esclasses.BaseActivity;
import com.manager.explorer.view.BaseView;
import com.manager.explorer.view.DefaultPathView;
import com.manager.explorer.view.ExplorerPage;
import com.manager.fs.FileItem;
import com.velvatra.exfile.explorer.exmanager.R;

import controlfile.FileComparator;

/**
 * The main window. Its first window is the home folder (the primary storage unless set
 * otherwise); the bar above the list shows the open path, and back goes up a folder before it
 * leaves.
 */
public class FileExplorerActivity extends BaseActivity {
    private static FileExplorerActivity instance;

    private ViewGroup pageContainer;
    private TextView pathBar;
    private ExplorerPage currentPage;

    public static FileExplorerActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!hasPermission()) {
            return;
        }
        instance = this;
        setContentView(R.layout.file_explorer_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        pageContainer = (ViewGroup) findViewById(R.id.page_container);
        pathBar = (TextView) findViewById(R.id.path_bar);
        openPath(AppSettings.getInstance().getHomePath(AppInfo.oem));
    }

    /**
     * Opens the folder in the current window; the first call creates the window.
     */
    public void openPath(String path) {
        if (currentPage == null) {
            ExplorerPage.ExplorerOptions options = new ExplorerPage.ExplorerOptions();
            options.path = path;
            currentPage = new DefaultPathView(this, new FileComparator(false), options);
            currentPage.setCallback(new BaseView.Callback() {
                @Override
                public void onResult(Object result) {
                    pathBar.setText(((FileItem) result).getPath());
                }
            });
            pageContainer.addView(currentPage.getRootView());
        }
        currentPage.openPath(path, null);
    }

    public ExplorerPage getCurrentPage() {
        return currentPage;
    }

    public String getCurrentPath() {
        return currentPage == null ? null : currentPage.getCurrentPath();
    }

    public void refreshCurrentPage() {
        if (currentPage != null) {
            currentPage.refreshList();
        }
    }

    @Override
    public void onBackPressed() {
        if (currentPage != null && currentPage.navigateUp() != null) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
