package com.manager.explorer.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.fs.FileItem;

import java.util.Comparator;
import java.util.List;

import controlfile.AutoBackupSelectorContract;
import controlfile.PageHost;

/**
 * A page for choosing entries, with a button under the list that confirms (or acts on) the
 * choice. What taps and the button do is left to the selector set on it: a tap on an entry goes
 * to the selector first; outside selection mode a tap or a long press starts choosing, inside it
 * toggles the entry.
 */
public abstract class ConfirmExplorerPage extends ExplorerPage {
    protected AutoBackupSelectorContract selector;
    private TextView confirmButton;

    public ConfirmExplorerPage(Context context, PageHost host) {
        super(context, host, new ExplorerOptions(), false);
        confirmButton = (TextView) findView(R.id.confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmClick();
            }
        });
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position) {
                if (selector == null || selector.onItemClick(parent, view, position)) {
                    return;
                }
                if (isSelectionMode()) {
                    toggle(parent, view, position);
                } else {
                    onEntryTapped(parent, view, position);
                }
            }
        });
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(RecyclerView parent, View view, int position, boolean fromTouch, boolean showContextMenu) {
                if (selector == null) {
                    return false;
                }
                if (isSelectionMode()) {
                    toggle(parent, view, position);
                } else {
                    selector.onItemSelected(parent, view, position, true, fromTouch);
                    onSelectionChanged();
                }
                return true;
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.autobackup_folder_page;
    }

    public void setSelector(AutoBackupSelectorContract selector) {
        this.selector = selector;
        selector.setEmptyText((TextView) findView(R.id.content_empty_tv));
    }

    /**
     * A tap on an entry outside selection mode; it starts choosing.
     */
    protected void onEntryTapped(RecyclerView parent, View view, int position) {
        selector.onItemSelected(parent, view, position, true, true);
        onSelectionChanged();
    }

    private void toggle(RecyclerView parent, View view, int position) {
        RecyclerView.ViewHolder holder = parent.findContainingViewHolder(view);
        if (!selector.onItemLongClick(holder instanceof GridViewHolder ? (GridViewHolder) holder : null, position)) {
            toggleSelection(position);
        }
        onSelectionChanged();
    }

    /**
     * The chosen entries changed: the list and the button show it.
     */
    protected void onSelectionChanged() {
        refresh();
        if (selector != null) {
            selector.updateActionButton();
        }
    }

    @Override
    public void setSelectionMode(boolean enable) {
        super.setSelectionMode(enable);
        if (selector != null) {
            selector.updateActionButton();
        }
    }

    protected void onConfirmClick() {
        if (selector != null) {
            selector.saveSelection();
        }
    }

    public TextView getConfirmButton() {
        return confirmButton;
    }

    public void setConfirmVisible(boolean visible) {
        confirmButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The order the entries are listed in.
     */
    public Comparator<FileItem> getComparator() {
        return host;
    }

    /**
     * The entries the selector listed are shown; a choice made before comes back on them.
     */
    @Override
    public void setItems(List<FileItem> list) {
        items = list;
        super.setItems(list);
        if (selector != null) {
            selector.restoreSelection(list);
            selector.onDataLoaded(list);
            selector.onFoldersUpdated(list);
            selector.updateActionButton();
        }
    }
}
