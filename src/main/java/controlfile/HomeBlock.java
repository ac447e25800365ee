/*
 * Base for home page blocks: holds the owning activity and stores the root view in bindView before
 * handing it to the subclass's onBindView.
 */
package controlfile;

import android.view.View;

import com.manager.explorer.pop.view.FileExplorerActivity;

public abstract class HomeBlock {
    protected View blockView;
    protected FileExplorerActivity activity;

    public HomeBlock(FileExplorerActivity activity) {
        this.activity = activity;
    }

    public void bindView(View blockView) {
        this.blockView = blockView;
        onBindView(blockView);
    }

    protected abstract void onBindView(View blockView);
}
