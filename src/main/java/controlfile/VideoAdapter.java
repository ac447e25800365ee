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

public class VideoAdapter extends AbstractFileListAdapter {
    /**
     * Day precision only; the time of day is left out of the stamp.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public VideoAdapter(Context context, Handler handler) {
        super(context, handler);

        loadPath("video://", false);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createVideoViewHolder(parent, viewType);
    }

    public VideoViewHolder createVideoViewHolder(ViewGroup parent, int viewType) {
        return new VideoViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_video, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder_, int position) {
        final int pos = position;
        VideoViewHolder holder = (VideoViewHolder) holder_;
        FileItem i = getItem(pos);
        if (i == null)
            return;
        final FileItem item = (FileItem) i;
        ImageLoaderHelper.displayFileIcon(item, holder.icon);
        holder.name.setText(item.getName());
        holder.size.setText(FileSizeFormatter.formatSize(item.getSize()));
        String stamp = dateFormat.format(item.getLastModified());
        holder.stamp.setText(stamp);

        // The listener is replaced on each bind and captures this row's item and position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Selection is toggled before the listener runs, so a listener that rebinds the
                // row sees the new state.
                if (isSelected(item))
                    deselectItem(item);
                else
                    selectItem(item);

                if (mListener != null) {
                    mListener.onItemClick(holder.itemView, pos);
                }
            }
        });

        // Set on every bind because holders are reused; without the else branch a recycled row
        // could keep another item's tick.
        if(isSelected(item))
            holder.checkbox.setChecked(true);
        else
            holder.checkbox.setChecked(false);
    }

    class VideoViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView name;
        public TextView stamp;
        public TextView size;
        public CheckBox checkbox;

        public VideoViewHolder(View itemView) {
            super(itemView);

            icon = (ImageView) itemView.findViewById(R.id.item_video_icon);
            name = (TextView) itemView.findViewById(R.id.item_video_name);
            stamp = (TextView) itemView.findViewById(R.id.item_video_stamp);
            size = (TextView) itemView.findViewById(R.id.item_video_size);
            checkbox = (CheckBox) itemView.findViewById(R.id.item_video_checkbox);
        }
    }
}
