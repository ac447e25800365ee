/*
 * Gives the analysis screen's card rows a shared base: each subclass fills its row in bindData,
 * and can use the helpers here to show or collapse a text, load a file's thumbnail or plain icon,
 * and toggle a progress bar looked up by id in the row.
 */
package com.manager.explorer.pop.app.analysis.viewholders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.fs.FileItem;

import controlfile.BaseCard;
import controlfile.IconLoader;
import controlfile.ImageLoaderHelper;

public abstract class AnalysisBaseViewHolder extends RecyclerView.ViewHolder {

	public AnalysisBaseViewHolder(View itemView) {
		super(itemView);
	}

	public abstract void bindData(BaseCard item, Context context);

	/**
	 * A null or empty text collapses the view with GONE, so it takes no layout space; any other
	 * text makes it visible again, which matters when a recycled row had hidden it.
	 */
	public void setTextOrHide(TextView textView, String text) {
		if (TextUtils.isEmpty(text)) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setVisibility(View.VISIBLE);
			textView.setText(text);
		}
	}

	/**
	 * Files that IconLoader says can have a thumbnail get their path loaded as an image, with the
	 * type icon as the placeholder; all other files get only the type icon.
	 */
	protected void loadFileIcon(FileItem item, ImageView imageView) {
		if (IconLoader.isThumbnailSupported(item)) {
			ImageLoaderHelper.displayImage(item.getPath(), imageView, item, IconLoader.getIconResId(item), true);
		} else {
			ImageLoaderHelper.displayFileIcon(item, imageView);
		}
	}

	/**
	 * The progress bar is optional in a row layout; rows without that id simply skip the change.
	 */
	protected void showLoading() {
		ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.analysis_loadingview);
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	protected void hideLoading() {
		ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.analysis_loadingview);
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
	}
}
