/*
 * Shows one network log entry as a row of up to four fixed 64dp tiles, each with an icon and a
 * name. It follows the base holder's sequence: the slots are created once, super.bindData hides
 * them, and then the first one to four children are bound in place. Tapping a tile asks the
 * hosting activity to open that child's path and reports the entry click.
 */
package controlfile;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.app.log.LogEntry;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.fs.FileItem;

/**
 * 网络连接文件网格展示 Item
 *
 */
public class LogGridNetItem extends LogItemHolder {


    public LogGridNetItem(Context context) {
        super(context);
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        // The content row is kept horizontal; setupLayout has already set this before the slots
        // were added.
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
    }

    @Override
    public void bindData(Object data) {
        super.bindData(data);
        final LogEntry entry = (LogEntry) data;
        // At most four children are shown, and the switch falls through, so a count of n binds
        // indices n-1 down to 0.
        final int fileCount = entry.children.size() > 4 ? 4 : entry.children.size();

        switch (fileCount) {
            case 4:
                bindNetChild(entry, 3, fourthChildSlot);
            case 3:
                bindNetChild(entry, 2, thirdChildSlot);
            case 2:
                bindNetChild(entry, 1, secondChildSlot);
            case 1:
                bindNetChild(entry, 0, firstChildSlot);
                break;
            default:
                break;
        }
    }

    @Override
    protected View createChildView() {
        View child = LayoutInflater.from(context).inflate(R.layout.log_item_grid_net_child, null);
        LinearLayout.LayoutParams childLp = new LinearLayout.LayoutParams(
                context.getResources().getDimensionPixelSize(R.dimen.dp_64),
                context.getResources().getDimensionPixelSize(R.dimen.dp_64));
        childLp.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.dp_10);
        childLp.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        // The slot is not hidden here; super.bindData sets every slot to GONE on each bind
        // instead.
        contentLayout.addView(child, childLp);
        return child;
    }

    @Override
    protected void setupLayout() {
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
    }

    private void bindNetChild(final LogEntry entry, int position, View slot) {
        // Every child of a network entry must be a FileItem, or this cast fails.
        final FileItem child = (FileItem) entry.children.get(position);
        ImageView imageView = slot.findViewById(R.id.img);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (context instanceof FileExplorerActivity) {
                    ((FileExplorerActivity) context).openPath(child.getPath());
                }
                entry.clickListener.onEntryClick(entry, true);
            }
        });
        imageView.setTag(child);
        int resId = IconLoader.getIconResId(child);
        // An item with a custom icon is loaded by its path with resId passed along; otherwise the
        // resource icon is shown directly.
        if (IconLoader.hasCustomIcon(child)) {
            ImageLoaderHelper.displayFileWithOptions(child.getPath(), imageView, child, resId, true);

        } else {
            ImageLoaderHelper.displayImageOrResource(resId, imageView, child);
        }
        ((TextView) slot.findViewById(R.id.txt_name)).setText(child.getName());
        // The slot becomes visible only after its icon, listener and name are set.
        slot.setVisibility(View.VISIBLE);
    }
}
