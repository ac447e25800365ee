package controlfile;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.fs.FileItem;
import com.manager.fs.util.FileSizeFormatter;

import java.text.SimpleDateFormat;

public class MusicListAdapter extends AbstractFileListAdapter
{
    /**
     * Shared by every row; formats the last-modified timestamp as four-digit year, month and day.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createItemViewHolder(parent, viewType);
    }

    public MusicListAdapter(Context context, Handler uiHandler)
    {
        super(context, uiHandler);
        loadPath("music://", false);
    }

    public MusicViewHolder createItemViewHolder(ViewGroup parent, int viewType)
    {
        // Inflated with no parent, so the row root's layout_ attributes from the XML are not
        // applied.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_music, null);
        return new MusicViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {
        MusicViewHolder vh = (MusicViewHolder) holder;

        final FileItem item = getItem(position);
        // A position with no item keeps whatever the recycled holder last showed.
        if(item == null) return;

        ImageLoaderHelper.displayFileIcon(item, vh.icon);

        vh.nameView.setText(item.getName());
        vh.sizeView.setText(FileSizeFormatter.formatSize(item.getSize()));

        String strDate = dateFormat.format(item.getLastModified());
        vh.dateView.setText(strDate);

        vh.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Toggles the item in the base adapter's selection, then reports the row view and
                // position to any listener.
                if (isSelected(item))
                {
                    deselectItem(item);
                }
                else
                {
                    selectItem(item);
                }
                
                if(mListener != null){
                    mListener.onItemClick(vh.itemView, position);
                }
            }
        });

        // Set on every bind since holders are reused across positions; this adapter attaches no
        // listener to the checkbox, so setting it has no side effect.
        if(isSelected(item))
        {
            vh.checkBox.setChecked(true);
        }
        else
        {
            vh.checkBox.setChecked(false);
        }
    }

    class MusicViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView icon;
        public TextView nameView;
        public TextView sizeView;
        public TextView dateView;
        public CheckBox checkBox;

        public MusicViewHolder(View itemView)
        {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.item_music_icon);
            nameView = (TextView) itemView.findViewById(R.id.item_music_name);
            sizeView = (TextView) itemView.findViewById(R.id.item_music_size);
            dateView = (TextView) itemView.findViewById(R.id.item_music_stamp);
            checkBox = (CheckBox) itemView.findViewById(R.id.item_music_checkbox);
        }
    }
}
