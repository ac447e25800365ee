package com.manager.explorer.view;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.velvatra.exfile.explorer.exmanager.R;

import controlfile.FloatingFinder;
import controlfile.PageHost;

/**
 * Page with a floating button that shows or hides the shared FloatingFinder.
 */
public class FinderPage extends ExplorerPage implements FloatingFinder.FinderListener {

    private ImageView floatingButton;

    public FinderPage(Activity context, PageHost host, ExplorerPage.ExplorerOptions options) {
        super(context, host, options);
    }

    @Override
    public String getPath() {
        return super.getPath();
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
