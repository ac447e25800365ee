/*
 * Drives a grouped RecyclerView list of SensitivePermissionGroup headers with AnalysisItem rows,
 * building on SelectableAdapter2. Each holder type is inflated from its own layout, and binding is
 * delegated to GroupViewHolder and ItemViewHolder. Row clicks are forwarded, along with the row's
 * HistorySelectListener, to the ItemClickListener given at construction. When group holders are
 * recycled they are unbound, and the empty row is filled with a fixed message.
 */
package controlfile;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.app.analysis.viewholders.GroupViewHolder;
import com.manager.explorer.pop.app.analysis.viewholders.ItemViewHolder;

import com.manager.explorer.pop.app.analysis.AnalysisItem;

public class SensitivePermissionAdapter extends SelectableAdapter2<SensitivePermissionGroup, AnalysisItem> {
    /**
     * This listener may be null, in which case row clicks are ignored.
     */
    private ItemClickListener listener;

    public interface ItemClickListener {
        void onItemClick(HistorySelectListener selectListener, AnalysisItem item);
    }

    public SensitivePermissionAdapter(Context context, ItemClickListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateGroupViewHolder(ViewGroup parent) {
        // Passing parent with attachToRoot false lets the inflated view take the parent's layout
        // params while RecyclerView attaches it itself.
        View view = LayoutInflater.from(context).inflate(R.layout.analysis_result_sensitive_permission_group_item, parent, false);
        return new GroupViewHolder(context, view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHistoryViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.analysis_result_sensitive_permission_item, parent, false);
        return new ItemViewHolder(context, view);
    }

    @Override
    public void onBindGroupViewHolder(RecyclerView.ViewHolder holder, GroupInfo groupInfo, SensitivePermissionGroup group, boolean expand) {
        GroupViewHolder groupViewHolder = (GroupViewHolder) holder;
        // The expand flag from SelectableAdapter2 lets the holder draw the group in its open or
        // closed state.
        groupViewHolder.bind(group, expand);
    }

    @Override
    public void onBindHistoryViewHolder(RecyclerView.ViewHolder holder, final HistorySelectListener selectListener, final AnalysisItem item) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        itemViewHolder.bind(item);
        // A fresh click listener is set on every bind and replaces the old one, so a recycled row
        // always reports the item it currently shows.
        itemViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SensitivePermissionAdapter.this.listener != null) {
                    SensitivePermissionAdapter.this.listener.onItemClick(selectListener, item);
                }
            }
        });
    }

    public void unbindGroupViewHolder(RecyclerView.ViewHolder holder) {
        // Assumes the holder was created by onCreateGroupViewHolder. Any other holder type would
        // throw ClassCastException here.
        GroupViewHolder groupViewHolder = (GroupViewHolder) holder;
        groupViewHolder.unbind();
    }

    /**
     * A permission no app holds says so in its empty row.
     */
    @Override
    public void onBindEmptyViewHolder(RecyclerView.ViewHolder holder) {
        // If the empty row's view is not a TextView, it is left unchanged.
        if (holder.itemView instanceof android.widget.TextView) {
            ((android.widget.TextView) holder.itemView).setText(R.string.sensitive_permission_no_app);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Only group holders are unbound, and item holders are simply rebound on their next use.
        if (holder instanceof GroupViewHolder) {
            unbindGroupViewHolder(holder);
        }
    }
}
