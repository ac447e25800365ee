/*
 * RecyclerView view holder for rows of the scan screen list. It keeps the icon, name, size,
 * progress bar and completion icon, each found by id in the row layout.
 */
package controlfile;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;

/**
 * 扫描界面中的列表元素
 */
public class JunkScanItemHolder extends RecyclerView.ViewHolder {
    public ImageView   icon;
    public TextView    nameView;
    public TextView    sizeView;
    public ProgressBar progressBar;
    public ImageView   okIcon;

    public JunkScanItemHolder(View itemView) {
        super(itemView);

        // Lookups happen once per holder, and RecyclerView reuses the holder for later rows. A
        // wrong view type for an id throws ClassCastException here.
        icon        = (ImageView)   findView(R.id.junk_scan_fram_icon);
        nameView    = (TextView)    findView(R.id.junk_scan_item_name);
        sizeView    = (TextView)    findView(R.id.junk_scan_item_size);
        progressBar = (ProgressBar) findView(R.id.junk_scan_item_progressbar);
        okIcon      = (ImageView)   findView(R.id.junk_scan_item_ok);
    }

    private View findView(int id) {
        return itemView.findViewById(id);
    }
}
