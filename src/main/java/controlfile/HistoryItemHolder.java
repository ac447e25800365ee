/*
 * Binds one file row of the transfer history list and wires its selection. Selection is stored on
 * the FileItem2 in its selected flag; the checkbox listener set in bindData writes it and forwards
 * the change, together with the adapter's HistorySelectListener, to the item's icon badge. The
 * more button and a long press act only by checking the box, so they run through that listener,
 * and FileTransferPage.selectionMode decides which of the two controls is shown.
 */
package controlfile;

import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.view.FileTransferPage;
import com.manager.fs.util.FileSizeFormatter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class HistoryItemHolder extends RecyclerView.ViewHolder
{
    public ImageView icon;
    public ImageView moreButton;
    public ImageView sendIcon;
    public TextView nameView;
    public TextView sizeView;
    public TextView dateView;
    public AppCompatCheckBox checkBox;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private DateFormat dateFormatCopy = new SimpleDateFormat("yyyy-MM-dd");

    public HistoryItemHolder(View itemView)
    {
        super(itemView);
        bindViews();
    }

    public void bindViews()
    {
        icon = (ImageView)itemView.findViewById(R.id.file_transfer_icon);
        moreButton = (ImageView)itemView.findViewById(R.id.grid_item_more_iv);
        sendIcon = (ImageView)itemView.findViewById(R.id.file_transfer_img_send);
        nameView = (TextView)itemView.findViewById(R.id.tv_file_name);
        sizeView = (TextView)itemView.findViewById(R.id.tv_file_size);
        dateView = (TextView)itemView.findViewById(R.id.file_transfer_txt_date);
        checkBox = (AppCompatCheckBox)itemView.findViewById(R.id.file_transfer_item_right_icon_iv);
        // Logs an analytics event, then swaps the more button for a checked checkbox; the item
        // changes only if bindData has already attached the checked-change listener.
        moreButton.setOnClickListener(
            new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Analytics.getInstance().logEvent("sender", "history", true);
                    moreButton.setVisibility(View.INVISIBLE);
                    checkBox.setVisibility(View.VISIBLE);
                    checkBox.setChecked(true);
                }
            }
        );
    }

    public void bindData(FileItem2 item, SelectableAdapter2.HistorySelectListener listener)
    {
        ImageLoaderHelper.displayFileIcon(item, icon);
        // A non-empty displayName takes precedence over the file name.
        if (TextUtils.isEmpty(item.displayName))
        {
            nameView.setText(item.getName());
        }
        else
        {
            nameView.setText(item.displayName);
        }

        // Rows with hidden set show statusCode followed directly by the item label instead of a
        // file size.
        if (item.hidden)
        {
            sizeView.setText(item.statusCode + FileExplorerActivity.getInstance().getString(R.string.detail_item));
        }
        else
        {
            sizeView.setText(FileSizeFormatter.formatSize(item.getSize()));
        }

        dateView.setText(dateFormat.format(item.getLastModified()));
        // Both listeners are detached before the checked state is synced, so restoring a recycled
        // row's box does not fire the previous item's listener.
        checkBox.setOnCheckedChangeListener(null);
        itemView.setOnLongClickListener(null);
        checkBox.setChecked(item.selected);

        // fileType 0 shows the send icon; any other value shows the receive icon.
        if (item.fileType == 0)
        {
            sendIcon.setImageResource(R.drawable.file_send_img_send);
        }
        else
        {
            sendIcon.setImageResource(R.drawable.file_send_img_receive);
        }

        {
            if(FileTransferPage.selectionMode)
            {
                // In selection mode the more button is hidden with INVISIBLE and keeps its space;
                // otherwise the checkbox is removed from layout with GONE.
                moreButton.setVisibility(View.INVISIBLE);
                checkBox.setVisibility(View.VISIBLE);
                
            }
            else
            {
                checkBox.setVisibility(View.GONE);
                moreButton.setVisibility(View.VISIBLE);
            }
            
            checkBox.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(CompoundButton cb, boolean checked)
                    {
                        item.selected = checked;
                        if (item.iconBadge != null)
                        {
                            // The adapter's listener is passed to the badge along with the item
                            // and its new state.
                            item.iconBadge.onSelectionChanged(item, checked, listener);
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
}
