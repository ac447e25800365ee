/*
 * Fills a recent-files card with vertical rows; each row shows one file's icon and name and opens
 * that file on a tap. createChildView inflates hidden rows into the shared content layout, and
 * setupLayout stacks them vertically. bindData fills one row per child of the entry, at most four.
 */
package controlfile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.app.log.LogChild;
import com.manager.explorer.pop.app.log.LogEntry;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.fs.impl.local.LocalFile;

import java.io.File;

/**
 * Recent files entry shown as rows: icon and name of up to four files, one under the other.
 */
public class ListHolder extends LogItemHolder {

    public ListHolder(Context context) {
        super(context);
    }

    @Override
    protected View createChildView() {
        // The row is inflated with attachToRoot false and then added by hand, so it joins
        // contentLayout only once. It starts GONE, so only rows that bindChild fills become
        // visible.
        View child = LayoutInflater.from(context).inflate(R.layout.log_item_list_child, contentLayout, false);
        child.setVisibility(View.GONE);
        contentLayout.addView(child);
        return child;
    }

    @Override
    protected void setupLayout() {
        contentLayout.setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    public void bindData(Object data) {
        super.bindData(data);
        LogEntry entry = (LogEntry) data;
        View[] slots = {firstChildSlot, secondChildSlot, thirdChildSlot, fourthChildSlot};
        // For example, an entry with six children fills the four slots with children 0 to 3, while
        // one with two children fills only the first two slots.
        int count = Math.min(4, entry.children.size());
        for (int i = 0; i < count; i++) {
            bindChild(entry, entry.children.get(i), slots[i]);
        }
    }

    /**
     * Entries shown as rows are local, so each child is a LogChild.
     */
    private void bindChild(final LogEntry entry, Object data, View slot) {
        final LogChild child = (LogChild) data;
        ImageView iconView = (ImageView) slot.findViewById(R.id.img);
        ImageLoaderHelper.displayFileIcon(new LocalFile(new File(child.getPath())), iconView);
        ((TextView) slot.findViewById(R.id.txt_name)).setText(child.getName());
        slot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file opens only when the holder's context is the explorer activity. The
                // entry's click listener runs either way, with true as its second argument.
                if (context instanceof FileExplorerActivity) {
                    ((FileExplorerActivity) context).openFile((String) null, child.getPath());
                }
                entry.clickListener.onEntryClick(entry, true);
            }
        });
        slot.setVisibility(View.VISIBLE);
    }
}
