package com.manager.explorer.view;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.ui.recycler.HeaderAdapter;
import com.manager.explorer.ui.recycler.HeaderSpanSizeLookup;
import com.manager.explorer.ui.topclassify.ClassifyProvider;
import com.manager.explorer.util.PathUtils;
import com.manager.explorer.util.TypedMap;
import com.manager.fs.FileItem;
import com.manager.fs.FileSystem;
import com.manager.fs.impl.media.MediaSource;

import controlfile.FloatingFinder;
import controlfile.ImageLoaderHelper;
import controlfile.PageHost;

/**
 * Page with a floating button that shows or hides the shared FloatingFinder. It is the page of
 * the library (pictures, music, videos, documents): the category's files with previews, under
 * the category's header tiles.
 */
public class FinderPage extends ExplorerPage implements FloatingFinder.FinderListener {

    private ImageView floatingButton;
    /**
     * False while the finder is shown: a long press does not start selecting then.
     */
    private boolean editable = true;

    public FinderPage(Activity context, PageHost host, ExplorerPage.ExplorerOptions options) {
        super(context, host, options);
    }

    @Override
    public String getCurrentPath() {
        return super.getCurrentPath();
    }

    /**
     * The category's tiles above the entries, when the category has tiles.
     */
    @Override
    protected void onInit() {
        super.onInit();
        String key = options.path == null ? null : PathUtils.getScheme(options.path) + "://";
        if (activity instanceof FileExplorerActivity && ClassifyProvider.isSupported(key)) {
            HeaderSpanSizeLookup lookup = new HeaderSpanSizeLookup(layoutManager);
            lookup.setHeaderSpanEnabled(true);
            layoutManager.setSpanSizeLookup(lookup);
            recyclerView.setAdapter(new HeaderAdapter(activity, recyclerView, key));
        }
        final OnItemLongClickListener longClick = itemLongClickListener;
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(RecyclerView parent, View view, int position, boolean fromTouch, boolean showContextMenu) {
                return !editable || longClick.onItemLongClick(parent, view, position, fromTouch, showContextMenu);
            }
        });
    }

    /**
     * A place outside the library opens in a window of its own, as this page shows the library.
     */
    @Override
    public void openPath(String path, TypedMap args) {
        if (path != null && !MediaSource.isLibraryPath(path) && activity instanceof FileExplorerActivity) {
            ((FileExplorerActivity) activity).openNewWindow(path, args);
            return;
        }
        super.openPath(path, args);
    }

    /**
     * A view or folder of a category goes back to the whole category.
     */
    @Override
    public FileItem peekParent() {
        String path = getCurrentPath();
        if (path == null || PathUtils.isRootPath(path)) {
            return null;
        }
        return FileSystem.getFileItem(PathUtils.getScheme(path) + "://");
    }

    @Override
    public FileItem navigateUp() {
        FileItem parent = peekParent();
        if (parent != null) {
            openPath(parent.getPath(), null);
        }
        return parent;
    }

    @Override
    protected void bindIcon(ImageView iconView, FileItem item) {
        ImageLoaderHelper.displayFileIcon(item, iconView);
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Registers this page with the finder singleton. The finder is released in onDetach.
        FloatingFinder.getInstance().setListener(this);

        // 悬浮的Finder按钮
        floatingButton = (ImageView) findViewById(R.id.finder_floating_button);
        floatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button toggles the finder between shown and hidden.
                if(!FloatingFinder.getInstance().isShowing()) {
                    setEditable(false);
                    FloatingFinder.getInstance().show(getActivity());
                } else {
                    FloatingFinder.getInstance().hide();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        FloatingFinder.getInstance().release();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * When the finder is hidden, the page becomes editable again.
     */
    @Override
    public void onFinderHidden() {
        setEditable(true);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.finder_gridview_wrapper_layout;
    }
}
