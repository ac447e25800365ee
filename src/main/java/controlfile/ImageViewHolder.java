/*
 * Image-only cell for a FileItem2 with a check box that mirrors item.selected. It has the same
 * open, toggle and long-press rules as the grid cell but shows no name. ClassifyAdapter sizes its
 * image view before each bind for view type 2.
 */
package controlfile;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.view.FileTransferPage;

public class ImageViewHolder extends BindableHolder {

    public ImageView imageView;

    public ImageViewHolder(Context context) {
        super(context, R.layout.file_send_classify_image_item);
    }

    @Override
    protected void initViews(View view) {
        imageView = (ImageView) view.findViewById(R.id.view);
        checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        // Not clickable, so only the tap and long-press handlers change the box.
        checkBox.setClickable(false);
        checkBox.setChecked(false);
    }

    @Override
    public void bindData(final Object data) {
        // drop the old listener so that setChecked below does not call it
        checkBox.setOnCheckedChangeListener(null);
        final FileItem2 item = (FileItem2) data;
        ImageLoaderHelper.displayFileIcon(item, imageView);
        // Visibility follows the static selectionMode flag as it is when the cell is bound.
        if (FileTransferPage.selectionMode) {
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
        }
        // Safe to set now because the previous listener was removed above.
        checkBox.setChecked(item.selected);

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Stored on the item so the state carries over when the cell is recycled.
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
                    // Goes through setChecked so the listener updates the item and its badge.
                    checkBox.setChecked(!item.selected);
                }
            }
        });

        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press so no click follows it.
                checkBox.setChecked(true);
                return true;
            }
        });
    }
}
