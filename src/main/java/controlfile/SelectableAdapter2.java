package controlfile;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A two-level list: each group row (data G) is followed by its child rows (data C) while it is
 * open. A tap on a group row opens or closes it; an open group without children shows one empty
 * row. Subclasses make and bind the rows.
 */
public abstract class SelectableAdapter2<G, C> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_GROUP = 1;
    private static final int TYPE_CHILD = 2;
    private static final int TYPE_EMPTY = 3;

    /**
     * A group row: its position in the list as last laid out, its data and whether it is open.
     */
    public static class GroupInfo {
        public int position;
        public int index;
        public boolean expanded;
        public Object data;
    }

    /**
     * A child row, handed to the row so that a selection change can name it (and the page can
     * remove it later): its group, its index in the group and its data.
     */
    public static class HistorySelectListener {
        public GroupInfo group;
        public int position;
        public Object data;
    }

    public interface ItemClickListener<G, C> {
        void onGroupClick(int position, GroupInfo groupInfo, G group);

        void onChildClick(int position, HistorySelectListener infoWrapper, C child);
    }

    /**
     * Told when a group opens or closes, since the number of rows changes.
     */
    public interface DataObserver {
        void onGroupExpanded(int position);

        void onGroupCollapsed(int position);
    }

    protected final Context context;
    private final List<GroupInfo> groups = new ArrayList<GroupInfo>();
    private final List<List<C>> children = new ArrayList<List<C>>();
    /** The rows as shown: a GroupInfo, a HistorySelectListener, or the GroupInfo of an empty row. */
    private final List<Object> rows = new ArrayList<Object>();
    private final List<Integer> rowTypes = new ArrayList<Integer>();
    private ItemClickListener<G, C> itemClickListener;
    private DataObserver dataObserver;
    private boolean editMode;

    public SelectableAdapter2(Context context) {
        this.context = context;
    }

    public abstract RecyclerView.ViewHolder onCreateGroupViewHolder(ViewGroup parent);

    public abstract RecyclerView.ViewHolder onCreateHistoryViewHolder(ViewGroup parent);

    public abstract void onBindGroupViewHolder(RecyclerView.ViewHolder holder, GroupInfo group, G data, boolean isExpand);

    public abstract void onBindEmptyViewHolder(RecyclerView.ViewHolder holder);

    public abstract void onBindHistoryViewHolder(RecyclerView.ViewHolder holder, HistorySelectListener listener, C data);

    /**
     * The groups in the map's order with their children; the groups marked in openGroups (by
     * index) start open.
     */
    public void setData(Map<G, List<C>> data, SparseBooleanArray openGroups) {
        groups.clear();
        children.clear();
        if (data != null) {
            int index = 0;
            for (Map.Entry<G, List<C>> entry : data.entrySet()) {
                GroupInfo info = new GroupInfo();
                info.index = index;
                info.data = entry.getKey();
                info.expanded = openGroups != null && openGroups.get(index);
                groups.add(info);
                children.add(entry.getValue() != null ? entry.getValue() : new ArrayList<C>());
                index++;
            }
        }
        layoutRows();
        notifyDataSetChanged();
    }

    /**
     * While editing, a tap on a child row is left to the row (it selects) and is not reported.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setOnItemClickListener(ItemClickListener<G, C> listener) {
        this.itemClickListener = listener;
    }

    public void setDataObserver(DataObserver observer) {
        this.dataObserver = observer;
    }

    /**
     * The data of the group row at this list position, or null when no group row is there.
     */
    public Object getGroup(int position) {
        if (position < 0 || position >= rows.size() || rowTypes.get(position) != TYPE_GROUP) {
            return null;
        }
        return ((GroupInfo) rows.get(position)).data;
    }

    /**
     * Takes the child out of its group; the rows are laid out again.
     */
    public void removeChild(HistorySelectListener child) {
        if (child == null || child.group == null || child.group.index >= children.size()) {
            return;
        }
        children.get(child.group.index).remove(child.data);
        layoutRows();
        notifyDataSetChanged();
    }

    private void layoutRows() {
        rows.clear();
        rowTypes.clear();
        for (int g = 0; g < groups.size(); g++) {
            GroupInfo info = groups.get(g);
            info.position = rows.size();
            rows.add(info);
            rowTypes.add(TYPE_GROUP);
            if (!info.expanded) {
                continue;
            }
            List<C> list = children.get(g);
            if (list.isEmpty()) {
                rows.add(info);
                rowTypes.add(TYPE_EMPTY);
                continue;
            }
            for (int c = 0; c < list.size(); c++) {
                HistorySelectListener child = new HistorySelectListener();
                child.group = info;
                child.position = c;
                child.data = list.get(c);
                rows.add(child);
                rowTypes.add(TYPE_CHILD);
            }
        }
    }

    private void toggleGroup(GroupInfo info) {
        info.expanded = !info.expanded;
        layoutRows();
        notifyDataSetChanged();
        if (dataObserver != null) {
            if (info.expanded) {
                dataObserver.onGroupExpanded(info.position);
            } else {
                dataObserver.onGroupCollapsed(info.position);
            }
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        return rowTypes.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_GROUP) {
            return onCreateGroupViewHolder(parent);
        } else if (viewType == TYPE_CHILD) {
            return onCreateHistoryViewHolder(parent);
        }
        TextView empty = new TextView(context);
        empty.setText(R.string.folder_empty);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.dp_10);
        empty.setPadding(padding, padding, padding, padding);
        return new RecyclerView.ViewHolder(empty) {
        };
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        int type = rowTypes.get(position);
        if (type == TYPE_GROUP) {
            final GroupInfo info = (GroupInfo) rows.get(position);
            onBindGroupViewHolder(holder, info, (G) info.data, info.expanded);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleGroup(info);
                    if (itemClickListener != null) {
                        itemClickListener.onGroupClick(info.position, info, (G) info.data);
                    }
                }
            });
        } else if (type == TYPE_CHILD) {
            final HistorySelectListener child = (HistorySelectListener) rows.get(position);
            onBindHistoryViewHolder(holder, child, (C) child.data);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!editMode && itemClickListener != null) {
                        itemClickListener.onChildClick(position, child, (C) child.data);
                    }
                }
            });
        } else {
            onBindEmptyViewHolder(holder);
        }
    }
}
