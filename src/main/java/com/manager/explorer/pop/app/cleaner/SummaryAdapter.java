/*
 * Holds the scanned categories and a flat list of rows built from them: each category, followed by
 * its children when it is open. prepareItems must run after the categories are added, because
 * nothing else builds the rows at first and getItemCount reads only the rows. Tapping a header
 * opens or closes it and rebuilds the rows. Tapping a check box or a child row changes the check
 * state through the host's scanner, shows the scanner's new selected size, and rebinds every row.
 */
package com.manager.explorer.pop.app.cleaner;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.manager.explorer.view.ScanHost;
import com.manager.fs.util.FileSizeFormatter;
import com.velvatra.exfile.explorer.exmanager.R;

import controlfile.CleanItem;
import controlfile.JunkCleanHeaderHolder;
import controlfile.JunkCleanItemHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The scan's result: a row per category that opens and closes on a tap, and under an open one a
 * row per group, file or app, each with its check box. Checking changes the size to clean shown
 * by the host.
 */
public class SummaryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private final Context context;
    private final ScanHost scanHost;
    /**
     * Categories in the order they were added, without duplicates. rows is derived from them by
     * buildRows and must be rebuilt whenever an expanded flag changes.
     */
    private final List<CleanItem> categories = new ArrayList<CleanItem>();
    private final List<CleanItem> rows = new ArrayList<CleanItem>();

    public SummaryAdapter(Context context, ScanHost scanHost) {
        this.context = context;
        this.scanHost = scanHost;
    }

    /**
     * Adds no row and notifies nothing; the category appears only after prepareItems or another
     * rebuild.
     */
    public void addItem(CleanItem category) {
        if (!categories.contains(category)) {
            categories.add(category);
        }
    }

    /**
     * Builds the rows once the scan is done; categories with something in them start open.
     */
    public void prepareItems() {
        for (CleanItem category : categories) {
            // A category with no children starts closed, so its header shows no arrow and has no
            // tap handler.
            category.setExpanded(!category.getChildren().isEmpty());
        }
        buildRows();
    }

    /**
     * Example: category A (open, two children) and category B (closed) give the rows A, a1, a2, B.
     * A full notify follows because every later position can shift.
     */
    private void buildRows() {
        rows.clear();
        for (CleanItem category : categories) {
            rows.add(category);
            if (category.isExpanded()) {
                rows.addAll(category.getChildren());
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The categories with something checked, for the list of what was cleaned.
     */
    public List<CleanItem> getSelectedItems() {
        List<CleanItem> selected = new ArrayList<CleanItem>();
        for (CleanItem category : categories) {
            // A category counts if it has selected bytes or any check state other than unchecked,
            // so a partly checked category with zero bytes is still listed.
            if (category.getSelectedSize() > 0 || (category.getCheckState() != CleanItem.STATE_UNCHECKED)) {
                selected.add(category);
            }
        }
        return selected;
    }

    /**
     * True when the scan found nothing at all.
     */
    public boolean hasNothingToClean() {
        // Only children are looked at; an empty category list also returns true.
        for (CleanItem category : categories) {
            if (!category.getChildren().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int getItemViewType(int position) {
        // Only category items become headers; groups, files and apps all use the item layout.
        return rows.get(position).getType() == CleanItem.TYPE_CATEGORY ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_HEADER) {
            return new JunkCleanHeaderHolder(inflater.inflate(R.layout.junk_clean_header, parent, false));
        }
        return new JunkCleanItemHolder(inflater.inflate(R.layout.junk_clean_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final CleanItem item = rows.get(position);
        // A checked item becomes unchecked, and a partly checked or unchecked one becomes checked.
        // Every row is rebound, not just this one, so headers and children all show whatever the
        // scanner changed.
        View.OnClickListener toggle = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanHost.getScanner().setChecked(item, item.getCheckState() != CleanItem.STATE_CHECKED);
                scanHost.showSize(scanHost.getScanner().getSelectedSize());
                notifyDataSetChanged();
            }
        };
        if (holder instanceof JunkCleanHeaderHolder) {
            JunkCleanHeaderHolder header = (JunkCleanHeaderHolder) holder;
            boolean empty = item.getChildren().isEmpty();
            header.titleView.setText(item.getTitle());
            header.sizeView.setText(FileSizeFormatter.formatSize(item.getSize()));
            header.checkBox.setState(item.getCheckState());
            // An empty category keeps the space of its check box but hides it, so titles stay
            // aligned.
            header.checkboxWrap.setVisibility(empty ? View.INVISIBLE : View.VISIBLE);
            header.checkboxWrap.setOnClickListener(toggle);
            // The first row gets no divider above it.
            header.divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            if (empty) {
                // A recycled header may still carry the arrow and tap handler of an earlier
                // category, so both are cleared here.
                header.titleView.setCompoundDrawables(null, null, null, null);
                header.itemView.setOnClickListener(null);
            } else {
                header.setArrow(!item.isExpanded());
                header.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        item.setExpanded(!item.isExpanded());
                        buildRows();
                    }
                });
            }
            return;
        }
        JunkCleanItemHolder row = (JunkCleanItemHolder) holder;
        // Processes get the category icon; every other child type gets the folder icon.
        row.icon.setImageResource(item.getType() == CleanItem.TYPE_PROCESS ? R.drawable.clean_category_icon : R.drawable.format_folder);
        row.nameView.setText(item.getTitle());
        row.advanceView.setText(describe(item));
        // A suggestion of 1 shows the advice line; any other value hides it, so a recycled row
        // loses the line.
        if (item.getSuggestion() == 1) {
            row.advanceResultView.setVisibility(View.VISIBLE);
            row.advanceResultView.setText(R.string.clean_suggest_check);
        } else {
            row.advanceResultView.setVisibility(View.GONE);
        }
        row.sizeView.setText(FileSizeFormatter.formatSize(item.getSize()));
        row.checkBox.setState(item.getCheckState());
        row.checkboxWrap.setOnClickListener(toggle);
        row.itemView.setOnClickListener(toggle);
    }

    /**
     * The line under a row's name: the folder of a file, the number of files of a group, the
     * policy of an app.
     */
    private String describe(CleanItem item) {
        if (item.getType() == CleanItem.TYPE_GROUP) {
            return context.getResources().getQuantityString(R.plurals.clean_group_files,
                    item.getChildren().size(), item.getChildren().size());
        }
        if (item.getType() == CleanItem.TYPE_PROCESS) {
            return item.getPolicy();
        }
        String path = item.getPath();
        // Example: /sdcard/Download/a.tmp gives /sdcard/Download. A path with no slash, or with
        // its only slash at index 0 such as /a, is returned whole, and a null path returns null.
        int slash = path == null ? -1 : path.lastIndexOf('/');
        return slash > 0 ? path.substring(0, slash) : path;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }
}
