/*
 * Shows classified files using a holder kind chosen by one adapter-wide viewType, not per row.
 * View types 1 and 5 use ImageGridViewHolder, 2 uses ImageViewHolder, and 3 and 4 use
 * ClassifyMusicHolder. Each holder fills itself from a FileItem2 through bindData.
 */
package controlfile;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.fs.FileItem;

import java.util.List;

public class ClassifyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<FileItem2> items;
    /**
     * Defaults to 1, the image grid cell.
     */
    private int viewType = 1;

    private int itemWidth = 0;
    private int spacing = 0;

    public ClassifyAdapter(Context context) {
        this.context = context;
        // One dp converted to whole pixels; it is used as the gap on each side of a square image.
        spacing = context.getResources().getDimensionPixelOffset(R.dimen.dp_1);
    }

    public void setItemWidth(int width) {
        this.itemWidth = width;
    }

    public void setItems(List<FileItem2> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    /**
     * Does not notify, so the new type only affects holders created and bound afterward.
     */
    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        BindableHolder holder = null;
        // The position parameter is not used; the holder kind comes from the field instead.
        switch (viewType) {
            case 1:
            case 5: {
                holder = new ImageGridViewHolder(context);
                break;
            }
            case 2: {
                holder = new ImageViewHolder(context);
                break;
            }
            case 3:
            case 4: {
                holder = new ClassifyMusicHolder(context);
                break;
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BindableHolder viewHolder = (BindableHolder) holder;
        if (viewType == 2) {
            // The square image side is the item width minus one spacing on each side, e.g.
            // itemWidth 300 and spacing 3 give 300 - 6 = 294 pixels.
            int width = itemWidth - spacing * 2;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width);
            ((ImageViewHolder) viewHolder).imageView.setLayoutParams(params);
        }
        // Calls bindData with no index check, so position must be within the list given to
        // setItems.
        viewHolder.bindData(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Finds the item by equals in the list passed to setItems and removes it from that same list
     * object, then animates only that one row out.
     */
    public void removeItem(FileItem removeItem) {
        if (removeItem != null) {
            int position = items.indexOf(removeItem);
            if (position != -1) {
                items.remove(position);
                this.notifyItemRemoved(position);
            }
        }
    }
}
