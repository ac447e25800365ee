package controlfile;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.utils.DeviceUtil;
import com.manager.fs.FileItem;

public class ImageGridAdapter extends AbstractFileListAdapter
{
    /**
     * Cell edge in pixels set by computeItemSize; it stays 0 until that runs.
     */
    private int itemSize = 0;
    /**
     * Columns per row in portrait and on tablets; landscape phones get more.
     */
    private int columnCount = 4;
    private int itemPadding = 0;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createItemViewHolder(parent, viewType);
    }

    public ImageGridAdapter(Context context, Handler uiHandler)
    {
        super(context, uiHandler);
        computeItemSize();
        loadPath("pic://", false);
    }

    public void computeItemSize()
    {
        // Taking min and max makes the result independent of which way the screen metrics report
        // width and height.
        int[] mWidthHeightArray = {DeviceUtil.getScreenWidth(mContext), DeviceUtil.getScreenHeight(mContext)};
        int mMinWidth = Math.min(mWidthHeightArray[0], mWidthHeightArray[1]);
        int mMaxWidth = Math.max(mWidthHeightArray[0], mWidthHeightArray[1]);
        boolean isTab = DeviceUtil.isTablet(mContext);

        boolean isPort = mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        int itemCountPerRow = columnCount;
        if (isPort || isTab)
        {
            // Example: a 1080 x 1920 phone in portrait gets 1080 / 4 = 270 px; in landscape 4 x
            // 1920 / 1080 = 7.11 truncates to 7 columns, so 1920 / 7 = 274 px.
            itemSize = mMinWidth / itemCountPerRow;
        }
        else
        {
            // Phones in landscape scale the column count by the screen's aspect ratio
            itemSize = mMaxWidth / (int) (itemCountPerRow * ((double) mMaxWidth / mMinWidth));
        }
        // One dp of padding in pixels, taken off both sides of each cell in onBindViewHolder.
        itemPadding = mContext.getResources().getDimensionPixelOffset(R.dimen.dp_1);
    }

    public ImageViewHolder createItemViewHolder(ViewGroup parent, int viewType)
    {
        // Inflated without a parent, so the row root's layout_ attributes from the XML are not
        // applied; sizing comes from the params set at bind.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.view_image_item, null); 
        return new ImageViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {
        final ImageViewHolder vh = (ImageViewHolder) holder;
        // Example: a 270 px cell with 3 px of padding gives a 264 px square image.
        int containerWidth = itemSize - itemPadding * 2;
        RelativeLayout.LayoutParams lpp = new RelativeLayout.LayoutParams(containerWidth, containerWidth);
        // Size is set before the null-item check, so even a row with no item keeps the grid's cell
        // size.
        vh.imageView.setLayoutParams(lpp);

        final FileItem item = getItem(position);
        if(item == null) return;

        ImageLoaderHelper.displayFileWithOptions(item.getPath(), vh.imageView, item,
            R.drawable.format_picture, true);
        vh.container.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A tap anywhere on the cell toggles selection, then reports the container view
                // and position to any listener.
                if (isSelected(item))
                {
                    deselectItem(item);
                }
                else
                {
                    selectItem(item);
                }
                
                if(mListener != null){
                    mListener.onItemClick(vh.container, position);
                }

            }
        });

        // INVISIBLE rather than GONE keeps the checkbox's space, so the cell does not shift when
        // selection changes.
        if (isSelected(item))
        {
            vh.checkBox.setVisibility(View.VISIBLE);
        }
        else
        {
            vh.checkBox.setVisibility(View.INVISIBLE);
        }
    }

    class ImageViewHolder extends RecyclerView.ViewHolder
    {
        ImageView imageView;
        CheckBox checkBox;
        RelativeLayout container;

        public ImageViewHolder(View itemView)
        {
            super(itemView);
            imageView = (ImageView)itemView.findViewById(R.id.imageview);
            checkBox = (CheckBox)itemView.findViewById(R.id.item_image_checkbox);
            container = (RelativeLayout)itemView.findViewById(R.id.pic_item_layout);
        }
    }
}
