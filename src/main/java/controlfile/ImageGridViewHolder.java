/*
 * Grid cell for a FileItem2 showing an icon, a name and a check box whose state mirrors
 * item.selected. Outside selection mode a tap opens the folder or file through the explorer
 * activity. In selection mode a tap flips the box, and a long press always checks it. Every change
 * to the box is written back to the item and reported to its iconBadge, if it has one.
 */
package controlfile;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.view.FileTransferPage;

public class ImageGridViewHolder extends BindableHolder {

    public ImageView imageView;
    public TextView textView;

    public ImageGridViewHolder(Context context) {
        super(context, R.layout.grid_view_item);
    }

    @Override
    protected void initViews(View view) {
        // Gives the cell a pressed and selected background.
        itemView.setBackgroundResource(R.drawable.file_select_list_selector);
        imageView = (ImageView) view.findViewById(R.id.view);
        checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        // Not clickable, so the box only changes through the tap and long-press handlers set in
        // bindData.
        checkBox.setClickable(false);
        checkBox.setChecked(false);
        textView = (TextView) view.findViewById(R.id.message);
    }

    @Override
    public void bindData(final Object data) {
        final FileItem2 item = (FileItem2) data;
        ImageLoaderHelper.displayFileIcon(item, imageView);
        // selectionMode is a static flag read at bind time; switching it changes visibility only
        // after rows are bound again.
        if (FileTransferPage.selectionMode) {
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
        }
        // Detached first so that setting this item's state does not fire the listener left by the
        // item this holder showed before.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(item.selected);
        // Text color is looked up from the application's resources on every bind.
        textView.setTextColor(FileExplorerApplication.getInstance().getResources()
                .getColor(R.color.c_cc000000));
        textView.setText(item.getName());

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // The item carries its own selection, so the state survives when the holder is
                // reused for another item.
                item.selected = isChecked;
                if (item.iconBadge != null) {
                    item.iconBadge.onSelectionChanged(item, isChecked, null);
                }
            }
        });

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!FileTransferPage.selectionMode) {
                    String path = item.getPath();
                    if (item.getFileType().isDirectory()) {
                        FileExplorerActivity.getInstance().openPath(
                                path);
                    } else {
                        FileExplorerActivity.getInstance().openFile(
                                item.getName(), path);
                    }
                } else {
                    // Flipping via setChecked fires the listener above, which updates
                    // item.selected and the badge.
                    checkBox.setChecked(!item.selected);
                }
            }
        });

        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Checks the box even outside selection mode; returning true consumes the long
                // press, so no click follows it.
                checkBox.setChecked(true);
                return true;
            }
        });
    }
}
