package controlfile;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.pop.app.IntentFactory;
import com.manager.explorer.pop.app.analysis.AnalysisResultDetailActivity;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.statistics.StatisticsManager;
import com.manager.explorer.util.BackgroundExecutor;
import com.manager.fs.FileItem;
import com.manager.fs.util.FileSizeFormatter;
import com.velvatra.exfile.explorer.exmanager.R;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Base of the analysis result screens: a fragment of AnalysisResultDetailActivity that lists the
 * files of one result group, with a summary line, a notice, an empty view and a bottom bar whose
 * buttons delete or move the selected rows. The list is loaded off the UI thread (reloadFiles)
 * and shown on it (refreshContent).
 */
public abstract class AnalysisListAdapter extends Fragment {
    public static final String ARG_PATH = "analysis_path";
    public static final String ARG_GROUP = "analysis_group";
    public static final String ARG_ID = "analysis_id";
    public static final String ARG_VIEW_TYPE = "view_type";

    /**
     * One row: a file and whether it is selected.
     */
    public static class ListItem {
        public FileItem file;
        public boolean selected;
    }

    /**
     * The bar above the list; in list mode (1) it ends with a divider, in grid mode (0) it has none.
     */
    public static class HeaderView {
        private final View view;
        private final View divider;

        HeaderView(View view) {
            this.view = view;
            this.divider = view.findViewById(R.id.analysis_result_header_divider);
        }

        public void setMode(int mode) {
            if (divider != null) {
                divider.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
            }
        }

        public void setBackgroundColor(int color) {
            view.setBackgroundColor(color);
        }
    }

    /**
     * A line of advice above the list, such as what the big-file group holds.
     */
    public static class NoticeBar {
        private final TextView text;

        NoticeBar(TextView text) {
            this.text = text;
        }

        public void setVisible(boolean visible) {
            text.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        public void setText(int resId) {
            text.setText(resId);
        }
    }

    /** The folder or volume that was analysed. */
    protected String analysisPath;
    /** The result group shown, such as "largefile" or "duplicate". */
    protected String groupName;
    /** The analysis run the group belongs to. */
    protected int analysisId;
    /** How rows are drawn (see SelectableAdapter); 3 hides the bottom bar. */
    protected int viewType;

    protected View rootView;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    protected View contentView;
    protected View toolbarView;
    protected TextView deleteButton;
    protected TextView moveButton;
    protected HeaderView headerView;
    protected NoticeBar noticeBar;
    protected TextView emptyView;
    protected TextView summaryView;
    /** Bytes the user has asked to delete or move from this screen. */
    protected final AtomicLong pendingSize = new AtomicLong();
    /**
     * On-screen y at which a bar moved by offsetView is held because the list fits on the screen;
     * NaN while the bar follows the list.
     */
    protected float anchorY = Float.NaN;

    private int loadedCount;
    private long loadedSize;
    private int loadSerial;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            analysisPath = args.getString(ARG_PATH);
            groupName = args.getString(ARG_GROUP);
            analysisId = args.getInt(ARG_ID);
            viewType = args.getInt(ARG_VIEW_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        initViews(rootView);
        setupAdapter();
        setupDecoration();
        initPath();
        return rootView;
    }

    protected int getLayoutId() {
        return R.layout.analysis_result_fragment;
    }

    protected void initViews(View root) {
        recyclerView = (RecyclerView) root.findViewById(R.id.analysis_result_list);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        contentView = root.findViewById(R.id.analysis_result_content);
        toolbarView = root.findViewById(R.id.analysis_result_toolbar);
        deleteButton = (TextView) root.findViewById(R.id.analysis_result_delete);
        moveButton = (TextView) root.findViewById(R.id.analysis_result_move);
        headerView = new HeaderView(root.findViewById(R.id.analysis_result_header));
        noticeBar = new NoticeBar((TextView) root.findViewById(R.id.analysis_result_notice));
        noticeBar.setVisible(false);
        emptyView = (TextView) root.findViewById(R.id.analysis_result_empty);
        summaryView = (TextView) root.findViewById(R.id.infobar_top);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSelected();
            }
        });
        moveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectAll();
            }
        });
    }

    /**
     * Rows of a plain list are parted by a thin line.
     */
    protected void setupDecoration() {
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
    }

    protected abstract void setupAdapter();

    /**
     * Sets up where the list starts and loads it.
     */
    protected abstract void initPath();

    /**
     * Loads the list on a background thread (reloadFiles) and shows it on the UI thread
     * (refreshContent). A load overtaken by a newer one is not shown.
     */
    protected void onReload() {
        final int serial = ++loadSerial;
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (AnalysisListAdapter.this) {
                    loadedCount = 0;
                    loadedSize = 0;
                    reloadFiles();
                }
                BackgroundExecutor.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (serial != loadSerial || getActivity() == null || rootView == null) {
                            return;
                        }
                        refreshContent();
                        showSummary();
                    }
                });
            }
        });
    }

    /** Runs off the UI thread: fills the rows to show. */
    protected abstract void reloadFiles();

    /** Runs on the UI thread: shows the rows reloadFiles filled. */
    protected abstract void refreshContent();

    /**
     * The files a load found, counted in the summary line.
     */
    protected void onFilesLoaded(List<FileItem> files) {
        if (files == null) {
            return;
        }
        for (FileItem f : files) {
            loadedCount++;
            loadedSize += Math.max(0, f.getSize());
        }
    }

    /**
     * One group of files (such as one set of equal files); counted like onFilesLoaded.
     */
    protected void onGroupLoaded(List<FileItem> files) {
        onFilesLoaded(files);
    }

    /**
     * The files listed at path, the top of the result, count in the summary line.
     */
    protected void setPathFiles(String path, List<FileItem> files) {
        onFilesLoaded(files);
    }

    private void showSummary() {
        if (summaryView != null) {
            summaryView.setText(getString(R.string.analysis_result_summary, loadedCount,
                    FileSizeFormatter.formatSize(loadedSize)));
        }
    }

    /**
     * notBlank: the list has rows; otherwise the empty view shows instead.
     */
    protected void updateEmptyView(boolean notBlank) {
        emptyView.setVisibility(notBlank ? View.GONE : View.VISIBLE);
        recyclerView.setVisibility(notBlank ? View.VISIBLE : View.GONE);
    }

    protected void showNotice(int resId) {
        noticeBar.setText(resId);
    }

    /**
     * Rows are about to be removed in a batch: the list holds its layout until finishChanges.
     */
    protected void beginChanges() {
        recyclerView.setLayoutFrozen(true);
    }

    protected void finishChanges() {
        recyclerView.setLayoutFrozen(false);
        if (recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
        onItemsRemoved();
    }

    /**
     * Rows were removed (their files deleted): the summary counts what is left, and the page that
     * opened this screen is told the result changed.
     */
    protected void onItemsRemoved() {
        if (getActivity() != null) {
            getActivity().setResult(android.app.Activity.RESULT_OK);
        }
        RecyclerView.Adapter<?> a = recyclerView.getAdapter();
        if (a instanceof SelectableAdapter) {
            SelectableAdapter sa = (SelectableAdapter) a;
            synchronized (this) {
                loadedCount = 0;
                loadedSize = 0;
                for (int i = 0; i < sa.getItemCount(); i++) {
                    ListItem item = sa.getItem(i);
                    if (item != null && item.file != null) {
                        loadedCount++;
                        loadedSize += Math.max(0, item.file.getSize());
                    }
                }
                showSummary();
            }
        }
    }

    /**
     * Opens a row: a folder in a window of the main screen, a file in the app for its type (with
     * chooser true, the user picks the app each time).
     */
    protected void openItem(ListItem item, boolean chooser) {
        if (item == null || item.file == null || getActivity() == null) {
            return;
        }
        FileItem file = item.file;
        FileExplorerActivity explorer = FileExplorerActivity.getInstance();
        if (file.getFileType().isDirectory()) {
            if (explorer != null) {
                explorer.openPath(file.getPath());
                startActivity(new Intent(getActivity(), FileExplorerActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
            }
            return;
        }
        if (!chooser && explorer != null) {
            explorer.openFile(file.getName(), file.getPath());
            return;
        }
        Intent view = new Intent(Intent.ACTION_VIEW);
        view.setDataAndType(IntentFactory.getContentUri(getActivity(), file.getPath()), "*/*");
        view.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(Intent.createChooser(view, file.getName()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves a bar that sits over the list along with a vertical scroll of dy (0: back to its
     * place), until it is out of sight. While the list fits on the screen the bar stays and its
     * y is kept in anchorY.
     */
    protected void offsetView(View view, int dy) {
        if (view == null) {
            return;
        }
        if (dy == 0 || (!recyclerView.canScrollVertically(1) && !recyclerView.canScrollVertically(-1))) {
            view.setTranslationY(0);
            if (dy != 0) {
                int[] loc = new int[2];
                view.getLocationOnScreen(loc);
                anchorY = loc[1];
            }
            return;
        }
        anchorY = Float.NaN;
        float t = view.getTranslationY() - dy;
        view.setTranslationY(Math.max(-view.getHeight(), Math.min(0, t)));
    }

    protected String getResString(int resId) {
        return getRes().getString(resId);
    }

    protected Resources getRes() {
        return getActivity() != null ? getActivity().getResources() : FileExplorerApplication.getInstance().getResources();
    }

    /**
     * Back was pressed; true when this screen used it (such as to leave a folder).
     */
    public boolean onBackPressed() {
        return false;
    }

    public abstract void addMenuItems(List<MenuEntry> items);

    public abstract void selectAll();

    public abstract void selectNone();

    public abstract void selectInterval();

    /**
     * The user picked the folder to move the selection to.
     */
    protected void onMoveConfirmed() {
        StatisticsManager.getInstance().logEvent("Analysis_move");
    }

    /** The bottom bar's delete button. */
    protected abstract void deleteSelected();

    /** The bottom bar's move button. */
    protected abstract void onSelectAll();

    protected abstract AnalysisResultDetailActivity getDetailActivity();
}
