/*
 * Binds an app entry in the analysis grid, reusing the parent's views and changing what they show.
 * It uses the app's internal size for the "internal_storage" mode and its total size otherwise,
 * and it puts the app's display path in the third text.
 */
package com.manager.explorer.pop.app.analysis.viewholders;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.fs.util.FileSizeFormatter;

import controlfile.AnalysisListAdapter;
import controlfile.AppEntry;
import controlfile.ImageLoaderHelper;

public class GridFileViewHolder extends FileItemViewHolder {

	private Context context;

	public GridFileViewHolder(Context context, View itemView,
			String listMode) {
		super(itemView, listMode);
		this.context = context;
	}

	public void bindGridItem(AnalysisListAdapter.ListItem item) {
		// The list item's file must be an AppEntry, or the cast throws.
		AppEntry appEntry = (AppEntry) (item.file);
		this.itemView.setBackgroundResource(R.drawable.analysis_result_file_grid_item_bg_selector);
		checkBox.setClickable(false);
		// The checkbox shows a settings icon in place of a tick, and its checked state is not set
		// here.
		checkBox.setButtonDrawable(R.drawable.icon_analysis_setting);
		ImageLoaderHelper.displayFileIcon(appEntry, icon);
		messageView.setText(appEntry.getName());
		long fileSize = appEntry.getSize();
		// Unlike bindFileItem, this needs a non-null listMode, or the call throws.
		if (this.listMode.equals("internal_storage")) {
			fileSize = appEntry.getInternalSize();
		}
		if (fileSize < 0) {
			fileSize = 0;
		}
		sizeView.setText(FileSizeFormatter.formatSize(fileSize));
		pathView.setGravity(Gravity.LEFT
			| Gravity.CENTER_VERTICAL);
		pathView.setText(appEntry.getDisplayPath());
	}
}
