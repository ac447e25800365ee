package com.manager.explorer.pop.app.analysis.viewholders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;

import controlfile.SensitivePermissionGroup;

/**
 * The header row of a sensitive permission: its name, how many apps hold it, and an arrow that
 * points down while the group is open.
 */
public class GroupViewHolder extends RecyclerView.ViewHolder {
	private final Context context;
	private final TextView titleView;
	private final TextView countView;
	private final ImageView arrowView;

	public GroupViewHolder(Context context, View itemView) {
		super(itemView);
		this.context = context;
		titleView = (TextView) itemView.findViewById(R.id.sensitive_permission_group_title);
		countView = (TextView) itemView.findViewById(R.id.sensitive_permission_group_count);
		arrowView = (ImageView) itemView.findViewById(R.id.sensitive_permission_group_arrow);
	}

	public void bind(SensitivePermissionGroup group, boolean expand) {
		titleView.setText(group.label);
		countView.setText(context.getString(R.string.sensitive_permission_app_count, group.appCount));
		arrowView.animate().rotation(expand ? 90f : 0f).setDuration(150).start();
	}

	/**
	 * Stops the arrow's turn so the reused row starts from rest.
	 */
	public void unbind() {
		arrowView.animate().cancel();
		arrowView.setRotation(0f);
	}
}
