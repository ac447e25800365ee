/*
 * Shows one log entry's local files as a row of up to four square thumbnails, each with a
 * checkbox. The thumbnail size is fixed in initViews before the base holder builds its four slots
 * through createChildView. bindData lets the base class reset the card and hide every slot, then
 * fills only the slots it needs. Checking a thumbnail stores the state in its LogChild and reports
 * it through the entry's listeners, and tapping it asks the hosting activity to open the file.
 */
package controlfile;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.app.log.LogChild;
import com.manager.explorer.pop.app.log.LogEntry;
import com.manager.explorer.pop.utils.DeviceUtil;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.util.MimeUtils;
import com.manager.fs.impl.local.LocalFile;

import java.io.File;

/**
 * 本地文件网格展示 Item
 */
public class LogGridLocalItem extends LogItemHolder {

    private int childWidth;

    public LogGridLocalItem(Context context) {
        super(context);
    }

    @Override
    protected void initViews(View v) {
        // Start from the preferred tile size; the grid calculation below can only shrink it, never
        // grow it.
        childWidth = context.getResources().getDimensionPixelSize(R.dimen.dp_72);

        // Screen width minus the fixed side margins and the three gaps between four tiles, split
        // four ways with integer division. If dp_10 resolves to 20 px and dp_5 to 10 px on a 480
        // px screen, the deductions total 130 px and (480 - 130) / 4 = 87, which is below a 144 px
        // dp_72, so tiles become 87 px.
        int gridChildWidth = (DeviceUtil.getScreenWidth(context) -
                context.getResources().getDimensionPixelSize(R.dimen.dp_10) -
                context.getResources().getDimensionPixelSize(R.dimen.dp_10) -
                context.getResources().getDimensionPixelSize(R.dimen.dp_5) -
                context.getResources().getDimensionPixelSize(R.dimen.dp_5) -
                context.getResources().getDimensionPixelSize(R.dimen.dp_10) -
                context.getResources().getDimensionPixelSize(R.dimen.dp_10) -
                context.getResources().getDimensionPixelSize(R.dimen.dp_5) * 3) / 4;

        if (gridChildWidth < childWidth) {
            childWidth = gridChildWidth;
        }
        // This must run after childWidth is set, because the base initViews calls createChildView,
        // which sizes each slot with it.
        super.initViews(v);
    }

    @Override
    public void bindData(Object data) {
        super.bindData(data);
        final LogEntry entry = (LogEntry) data;
        // At most four slots are used: with six children only the first four are shown, and with
        // none the default branch binds nothing, so every slot stays hidden.
        final int fileCount = entry.children.size() > 4 ? 4 : entry.children.size();

        // The cases fall through on purpose, so a count of 3 binds indices 2, 1 and 0.
        switch (fileCount) {
            case 4:
                bindLocalChild(entry, 3, fourthChildSlot);
            case 3:
                bindLocalChild(entry, 2, thirdChildSlot);
            case 2:
                bindLocalChild(entry, 1, secondChildSlot);
            case 1:
                bindLocalChild(entry, 0, firstChildSlot);
                break;
            default:
                break;
        }
    }

    @Override
    protected View createChildView() {
        View child = LayoutInflater.from(context).inflate(R.layout.log_item_grid_child, null);
        LinearLayout.LayoutParams childLp = new LinearLayout.LayoutParams(childWidth, childWidth);
        childLp.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.dp_5);
        childLp.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        // The slot starts hidden until bindLocalChild fills it.
        child.setVisibility(View.GONE);
        contentLayout.addView(child, childLp);
        return child;
    }

    @Override
    protected void setupLayout() {
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
    }


    private void bindLocalChild(final LogEntry entry, int position, View slot) {
        final LogChild child = (LogChild) entry.children.get(position);
        ImageView imageView = slot.findViewById(R.id.img);
        CheckBox checkBox = slot.findViewById(R.id.checkBox);
        LocalFile localFile = new LocalFile(new File(child.getPath()));

        int fileType = MimeUtils.getFileType(child.getPath());
        // Only image types keep their own icon type; every other file gets the same fixed type.
        if (MimeUtils.isImage(fileType)) {
            localFile.setIconType(fileType);
        } else {
            localFile.setIconType(65552);
        }

        ImageLoaderHelper.displayFileIcon(localFile, imageView);

        // The listener is removed before setChecked so that restoring the saved state on a reused
        // slot does not fire the previous binding's callback and overwrite another child's flag.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(child.checked);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                child.checked = isChecked;
                entry.checkListener.onCheckChanged(child, isChecked);
                // Both entry.checkListener and entry.clickListener must be set, or these calls
                // throw.
                entry.clickListener.onEntryClick(entry, true);
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The file opens only inside FileExplorerActivity, but the entry click is reported
                // in any context.
                if (context instanceof FileExplorerActivity) {
                    ((FileExplorerActivity) context).openFile(child.getName(), child.getPath());
                }
                entry.clickListener.onEntryClick(entry, true);
            }
        });
        slot.setVisibility(View.VISIBLE);
    }

}
