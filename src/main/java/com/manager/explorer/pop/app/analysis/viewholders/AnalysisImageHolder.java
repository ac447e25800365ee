package com.manager.explorer.pop.app.analysis.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;

import controlfile.AnalysisListAdapter;
import controlfile.ImageLoaderHelper;

/**
 * A cell of a picture grid (a picture, or an album folder): the thumbnail, with the name below it
 * when extra is shown, and a check box while the grid is selectable.
 */
public class AnalysisImageHolder extends RecyclerView.ViewHolder {
	public ImageView icon;
	public TextView nameView;
	public CheckBox checkBox;
	private int iconWidth;
	private int iconHeight;
	private boolean showExtra;

	public AnalysisImageHolder(View itemView) {
		super(itemView);
		icon = (ImageView) itemView.findViewById(R.id.analysis_image_item_icon);
		nameView = (TextView) itemView.findViewById(R.id.analysis_image_item_name);
		checkBox = (CheckBox) itemView.findViewById(R.id.analysis_image_item_checkbox);
	}

	public void setIconWidth(int iconWidth) {
		this.iconWidth = iconWidth;
	}

	public void setIconHeight(int iconHeight) {
		this.iconHeight = iconHeight;
	}

	public void setShowExtra(boolean showExtra) {
		this.showExtra = showExtra;
	}

	/**
	 * Cells are square, as wide as a column; without a column width the height given is used.
	 */
	public void bindImageItem(int position, AnalysisListAdapter.ListItem item, boolean selectable) {
		int side = iconWidth > 0 ? iconWidth : iconHeight;
		if (side > 0) {
			ViewGroup.LayoutParams lp = icon.getLayoutParams();
			lp.width = side;
			lp.height = side;
			icon.setLayoutParams(lp);
		}
		ImageLoaderHelper.displayFileIcon(item.file, icon);
		nameView.setText(item.file.getName());
		nameView.setVisibility(showExtra ? View.VISIBLE : View.GONE);
		checkBox.setChecked(item.selected);
		checkBox.setVisibility(selectable ? View.VISIBLE : View.GONE);
	}
}
