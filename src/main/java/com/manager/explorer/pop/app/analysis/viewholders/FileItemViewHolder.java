/*
 * Binds one row of an analysis file list. The row shows the file's icon, name and size, with a
 * checkbox that only mirrors the selection state. The third text shows the modified date for the
 * "newcreate" and "longtime" modes, and the path for any other mode. initViews runs from the
 * constructor, so the public view fields are ready before any bind.
 */
package com.manager.explorer.pop.app.analysis.viewholders;

import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.fs.util.FileSizeFormatter;

import controlfile.AnalysisListAdapter;
import controlfile.ImageLoaderHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class FileItemViewHolder extends RecyclerView.ViewHolder {

	public ImageView icon;
	public TextView messageView;
	public TextView sizeView;
	public TextView pathView;
	public CheckBox checkBox;
	/**
	 * Each holder keeps its own formatter, used only to render modified dates as year-month-day.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Chooses what the third text shows. It may be null here, and bindFileItem then falls back to
	 * showing the path.
	 */
	protected String listMode;

	public FileItemViewHolder(View itemView, String listMode) {
		super(itemView);
		this.listMode = listMode;
		initViews();
	}

	public void initViews(){
		icon = (ImageView) this.itemView.findViewById(R.id.analysis_result_file_grid_item_icon_iv);
		messageView = (TextView) this.itemView.findViewById(R.id.analysis_result_file_grid_item_message_tv);
		sizeView = (TextView) this.itemView.findViewById(R.id.analysis_result_file_grid_item_size_tv);
		pathView = (TextView) this.itemView.findViewById(R.id.analysis_result_file_grid_item_path_tv);
		checkBox = (AppCompatCheckBox) this.itemView.findViewById(R.id.analysis_result_file_grid_item_checkbox);
	}


	public void bindFileItem(AnalysisListAdapter.ListItem item, boolean isShareTrans) {
		// A selected row gets a flat pressed colour; an unselected row gets the selector back,
		// which undoes the colour on a recycled row.
		this.itemView.setBackgroundResource(item.selected ? R.color.analysis_result_file_grid_pressed_color : R.drawable.analysis_result_file_grid_item_bg_selector);
		ImageLoaderHelper.displayFileIcon(item.file, icon);
		messageView.setText(item.file.getName());
		long fileSize = item.file.getSize();
		// Negative and zero sizes both display as 0.
		if (fileSize <= 0) {
			fileSize = 0;
		}
		sizeView.setText(FileSizeFormatter.formatSize(fileSize));
		if (this.listMode != null && (this.listMode.equals("newcreate") || this.listMode.equals("longtime"))) {
			pathView.setText(dateFormat.format(Long.valueOf(item.file.getLastModified())));
			pathView.setGravity(Gravity.RIGHT
				| Gravity.CENTER_VERTICAL);
		} else {
			pathView.setText(item.file.getPath());
			pathView.setGravity(Gravity.LEFT
				| Gravity.CENTER_VERTICAL);
		}
		// The checkbox cannot be clicked, so taps reach the row and its state follows
		// item.selected alone; it is shown only in share mode.
		checkBox.setClickable(false);
		checkBox.setChecked(item.selected);
		checkBox.setVisibility(isShareTrans ? View.VISIBLE : View.GONE);
	}

}
