/*
 * Binds one music file row in the transfer page's classify section, showing icon, name, formatted
 * size and modified date. Selection lives on the FileItem2 itself in its selected flag, and the
 * checkbox listener installed in bindData is what writes it and tells the item's icon badge. The
 * more button, a long press and a click in selection mode all work by changing the checkbox, so
 * they pass through that listener. The static FileTransferPage.selectionMode flag decides both
 * which control is shown and what a plain click does.
 */
package controlfile;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.view.FileTransferPage;
import com.manager.fs.util.FileSizeFormatter;

import java.text.SimpleDateFormat;

public class ClassifyMusicHolder extends BindableHolder
{
    public ImageView icon;
    public TextView nameView;
    public TextView sizeView;
    public TextView dateView;
    public ImageView moreButton;

    public ClassifyMusicHolder(Context context)
    {
        super(context, R.layout.file_transfer_classify_music_item);
    }

    @Override
    protected void initViews(View view)
    {
        icon = (ImageView)view.findViewById(R.id.file_transfer_icon);
        nameView = (TextView)view.findViewById(R.id.tv_file_name);
        sizeView = (TextView)view.findViewById(R.id.tv_file_size);
        dateView = (TextView)view.findViewById(R.id.file_transfer_txt_date);
        checkBox = (CheckBox)view.findViewById(R.id.file_transfer_item_right_icon_iv);
        moreButton = (ImageView) view.findViewById(R.id.grid_item_more_iv);
        // Shows and checks the box; this only updates an item once bindData has attached the
        // checked-change listener for it.
        moreButton.setOnClickListener(
            new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    checkBox.setVisibility(View.VISIBLE);
                    checkBox.setChecked(true);
                }
            }
        );
    }

    @Override
    public void bindData(Object object)
    {
        final FileItem2 item = (FileItem2)object;

        ImageLoaderHelper.displayFileIcon(item, icon);
        nameView.setText(item.getName());
        sizeView.setText(FileSizeFormatter.formatSize(item.getSize()));
        // The date is rendered as four-digit year, month and day joined by dashes.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String str = sdf.format(item.getLastModified());
        dateView.setText(str);

        // In selection mode the more button is hidden with INVISIBLE so it keeps its space;
        // otherwise the checkbox is removed from layout with GONE.
        if (FileTransferPage.selectionMode)
        {
            checkBox.setVisibility(View.VISIBLE);
            moreButton.setVisibility(View.INVISIBLE);
        }
        else
        {
            checkBox.setVisibility(View.GONE);
            moreButton.setVisibility(View.VISIBLE);
        }

        // The listener is detached before syncing the checked state, so setting a recycled row's
        // box does not fire the previous item's listener and overwrite its selection.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(item.selected);
        checkBox.setOnCheckedChangeListener(
            new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton cb, boolean checked)
                {
                    item.selected = checked;
                    if (item.iconBadge != null)
                    {
                        // The badge is given a null listener here, whereas the history rows
                        // forward the adapter's listener.
                        item.iconBadge.onSelectionChanged(item, checked, null);
                    }
                }
            }
        );

        itemView.setOnClickListener(
            new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Outside selection mode a click opens a folder as a path in the explorer
                    // activity, and any other file by its name and path.
                    if (!FileTransferPage.selectionMode)
                    {
                        String path = item.getPath();
                        if (item.getFileType().isDirectory())
                        {
                            FileExplorerActivity.getInstance().openPath(path);
                        }
                        else
                        {
                            FileExplorerActivity.getInstance().openFile(item.getName(), path);
                        }

                    }
                    else
                    {
                        // In selection mode the click flips the checkbox, and the listener above
                        // stores the new value in item.selected.
                        checkBox.setChecked(!item.selected);
                    }
                }
            }
        );
        itemView.setOnLongClickListener(
            new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    // A long press only ever checks the box and consumes the event so no click
                    // follows it.
                    checkBox.setChecked(true);
                    return true;
                }
            }
        );
    }
}
