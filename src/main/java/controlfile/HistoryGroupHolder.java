/*
 * Binds a header row of the transfer history list: the group's type name goes into a localized
 * title template with its count appended, and the arrow shows whether the group is expanded.
 */
package controlfile;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.view.FileTransferPage;

import java.text.MessageFormat;

public class HistoryGroupHolder extends RecyclerView.ViewHolder
{
    public TextView nameView;
    public View divider;
    public ImageView arrow;
    public HistoryGroupHolder(View itemView)
    {
        super(itemView);
        bindViews();
    }

    public void bindViews()
    {
        nameView = (TextView)itemView.findViewById(R.id.file_transfer_group_name);
        divider = itemView.findViewById(R.id.v_divider);
        arrow = (ImageView)itemView.findViewById(R.id.iv_btn_uparrow);
    }

    public void bindGroup(FileTransferPage.HistoryGroup group, boolean isExpand)
    {
        String strNameTitle = "";
        try
        {
            strNameTitle = group.typeName;
            // The count is appended in parentheses directly after the formatted title, e.g. a
            // count of 3 adds "(3)".
            strNameTitle = MessageFormat.format(FileExplorerActivity.getInstance().getString(R.string.sender_history_group_tile), strNameTitle);
            strNameTitle += "(" + group.count + ")";
            nameView.setText(strNameTitle);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        // A down arrow marks a collapsed group and an up arrow an expanded one.
        if (!isExpand)
        {
            arrow.setImageResource(R.drawable.icon_downarrow);
        }
        else
        {
            arrow.setImageResource(R.drawable.icon_uparrow);
        }
    }
}
