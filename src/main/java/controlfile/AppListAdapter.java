package controlfile;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.fs.FileItem;

public class AppListAdapter extends AbstractFileListAdapter {


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The second argument is the view type, passed on under inflateViewHolder's position
        // parameter.
        return inflateViewHolder(parent, viewType);
    }

    public AppListAdapter(Context context, Handler handler) {
        super(context, handler);
        // The load starts inside the constructor, before a caller can set a listener; its result
        // arrives later through the handler.
        loadPath("app://user", false);
    }

    public AppViewHolder inflateViewHolder(ViewGroup parent, int position) {
        // Inflated with a null parent, so the layout parameters on the XML root element are not
        // applied.
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.view_app_item, null);
        AppViewHolder viewHolder = new AppViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final AppViewHolder viewHolder = (AppViewHolder) holder;
        final FileItem item = getItem(position);
        if (item == null) {
            return;
        }
        ImageLoaderHelper.displayFileIcon(item, viewHolder.icon);
        viewHolder.name.setText(item.getName());
        // Selection is shown only by the check box's visibility; the box itself is never checked
        // here.
        if (isSelected(item)) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
        } else {
            viewHolder.checkBox.setVisibility(View.INVISIBLE);
        }
        viewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling does not refresh the row, so the check box visibility only changes when
                // the row is bound again.
                if (isSelected(item)) {
                    deselectItem(item);
                } else {
                    selectItem(item);
                }
                if (mListener != null) {
                    // Reports the position captured at bind time, not the holder's current adapter
                    // position.
                    mListener.onItemClick(viewHolder.layout, position);
                }
            }
        });
    }

    /**
     * Holds the row's views, looked up once when the holder is created.
     */
    class AppViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView name;
        CheckBox checkBox;
        LinearLayout layout;

        public AppViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.imageView);
            name = (TextView) view.findViewById(R.id.app_name);
            checkBox = (CheckBox) view.findViewById(R.id.item_app_checkbox);
            layout = (LinearLayout) view.findViewById(R.id.app_item_layout);
        }
    }

}
