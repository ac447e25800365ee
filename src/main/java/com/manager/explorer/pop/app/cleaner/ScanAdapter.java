/*
 * Keeps the scan screen's category rows in the order they arrive, plus a separate set of
 * categories whose scan has ended. addItem and setItems change the rows, markScanned adds to the
 * set, and binding reads both to choose between the spinner and the tick. isAllScanned reports
 * when every listed category has finished.
 */
package com.manager.explorer.pop.app.cleaner;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.manager.fs.util.FileSizeFormatter;
import com.velvatra.exfile.explorer.exmanager.R;

import controlfile.CleanItem;
import controlfile.JunkScanItemHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The scan phase's list: one row per category with the size found so far, a spinner while it is
 * scanned and a tick once it is done.
 */
public class ScanAdapter extends RecyclerView.Adapter<JunkScanItemHolder> {
    private final Context context;
    private final List<CleanItem> items = new ArrayList<CleanItem>();
    private final Set<CleanItem> scanned = new HashSet<CleanItem>();

    public ScanAdapter(Context context) {
        this.context = context;
    }

    /**
     * A category that is already listed is ignored, so repeated reports during the scan never add
     * a second row; a new row is announced at the end of the list.
     */
    public void addItem(CleanItem item) {
        if (!items.contains(item)) {
            items.add(item);
            notifyItemInserted(items.size() - 1);
        }
    }

    /**
     * Replaces the rows but keeps the scanned set, so categories already marked still show their
     * tick.
     */
    public void setItems(List<CleanItem> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * The category's row stops spinning and shows its tick.
     */
    public void markScanned(CleanItem item) {
        // Recorded even when the category has no row yet, so the row shows its tick as soon as it
        // is added.
        scanned.add(item);
        int pos = items.indexOf(item);
        if (pos >= 0) {
            notifyItemChanged(pos);
        }
    }

    public boolean isAllScanned() {
        // An empty list counts as not finished, so nothing is reported done before the first
        // category appears.
        return !items.isEmpty() && scanned.containsAll(items);
    }

    @Override
    public JunkScanItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new JunkScanItemHolder(LayoutInflater.from(context).inflate(R.layout.junk_scan_item, parent, false));
    }

    @Override
    public void onBindViewHolder(JunkScanItemHolder holder, int position) {
        CleanItem item = items.get(position);
        boolean done = scanned.contains(item);
        holder.icon.setImageResource(R.drawable.clean_category_icon);
        holder.nameView.setText(item.getTitle());
        // The size is read again from the item on every bind, so notifyItemChanged shows the
        // latest total.
        holder.sizeView.setText(FileSizeFormatter.formatSize(item.getSize()));
        holder.progressBar.setVisibility(done ? View.GONE : View.VISIBLE);
        holder.okIcon.setVisibility(done ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
