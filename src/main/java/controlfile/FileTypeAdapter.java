/*
 * The checks live in a boolean array parallel to items, sized once in the constructor, so the item
 * list must not change length afterwards. A row tap flips its slot, updates its box and reports
 * the new total to the listener when one is given; setAllChecked and restoreSelection change the
 * array without telling the listener, and setAllChecked does not refresh the rows either, so its
 * caller must.
 */
package controlfile;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.manager.explorer.pop.app.log.LogChooseFileTypeItem;
import com.velvatra.exfile.explorer.exmanager.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of choices (file types or APK sources) with a check box each. The checks start as the
 * items' isChecked and are kept apart from the items until the dialog reads them, so
 * restoreSelection can drop what the user changed.
 */
public class FileTypeAdapter extends RecyclerView.Adapter<FileTypeAdapter.Holder> {
    private final Context context;
    private final List<LogChooseFileTypeItem> items;
    private final FileTypeAdapterContract.OnCheckedCountListener listener;
    private final boolean[] checked;

    public FileTypeAdapter(Context context, List<LogChooseFileTypeItem> items,
                           FileTypeAdapterContract.OnCheckedCountListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        checked = new boolean[items.size()];
        // Copies each item's isChecked into the array and refreshes the rows.
        restoreSelection();
    }

    /**
     * Checks every row (true) or none.
     */
    public void setAllChecked(boolean all) {
        for (int i = 0; i < checked.length; i++) {
            checked[i] = all;
        }
    }

    /**
     * Back to the checks the rows started with.
     */
    public void restoreSelection() {
        for (int i = 0; i < checked.length; i++) {
            // isChecked is read again at each call, so a restore takes the items' current flags,
            // not those seen at construction.
            checked[i] = items.get(i).isChecked;
        }
        notifyDataSetChanged();
    }

    /**
     * In item order; the items' own isChecked are left unchanged.
     */
    public List<LogChooseFileTypeItem> getCheckedItems() {
        List<LogChooseFileTypeItem> result = new ArrayList<LogChooseFileTypeItem>();
        for (int i = 0; i < checked.length; i++) {
            if (checked[i]) {
                result.add(items.get(i));
            }
        }
        return result;
    }

    public List<LogChooseFileTypeItem> getAllItems() {
        return items;
    }

    private int getCheckedCount() {
        int count = 0;
        for (boolean c : checked) {
            if (c) {
                count++;
            }
        }
        return count;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.log_choose_file_type_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        LogChooseFileTypeItem item = items.get(position);
        holder.nameView.setText(item.name);
        if (item.icon != null) {
            holder.iconView.setImageDrawable(item.icon);
            holder.iconView.setVisibility(View.VISIBLE);
        } else {
            holder.iconView.setVisibility(View.GONE);
        }
        // The box is set from the array on each bind, since a recycled holder keeps the state of
        // the row it showed before.
        holder.checkBox.setChecked(checked[position]);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is taken at tap time, as the bound position can be stale after
                // changes; NO_POSITION means the row is being removed or laid out again.
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                checked[pos] = !checked[pos];
                holder.checkBox.setChecked(checked[pos]);
                // The listener may be null, as FileTypeReminderAdapter passes none.
                if (listener != null) {
                    listener.onCheckedCountChanged(getCheckedCount());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final CheckBox checkBox;
        final ImageView iconView;
        final TextView nameView;

        Holder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.log_file_type_item_cb);
            iconView = (ImageView) itemView.findViewById(R.id.log_file_type_item_icon);
            nameView = (TextView) itemView.findViewById(R.id.log_file_type_item_name);
        }
    }
}
