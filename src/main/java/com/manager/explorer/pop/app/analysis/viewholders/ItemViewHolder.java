/*
 * Looks up the row's three views once when the holder is made, so that each later bind only has to
 * copy text from an AnalysisItem into them.
 */
package com.manager.explorer.pop.app.analysis.viewholders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.manager.explorer.pop.app.analysis.AnalysisItem;
import com.velvatra.exfile.explorer.exmanager.R;

/**
 * A row under a sensitive permission: an app that holds it, by name, with where it lives.
 */
public class ItemViewHolder extends RecyclerView.ViewHolder {
	/**
	 * Left public, unlike the two text views, so code outside the holder can reach the whole row,
	 * for instance to attach a tap handler.
	 */
	public final View itemLayout;
	private final TextView titleView;
	private final TextView pathView;

	public ItemViewHolder(Context context, View itemView) {
		super(itemView);
		itemLayout = itemView.findViewById(R.id.sensitive_permission_item_layout);
		titleView = (TextView) itemView.findViewById(R.id.sensitive_permission_item_title);
		pathView = (TextView) itemView.findViewById(R.id.sensitive_permission_item_path);
	}

	/**
	 * Only the title and path are shown here; the item's type and finished flag have no effect on
	 * the row.
	 */
	public void bind(AnalysisItem item) {
		titleView.setText(item.title);
		pathView.setText(item.path);
	}
}
