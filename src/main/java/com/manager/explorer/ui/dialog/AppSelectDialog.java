/*
 * Lists installed non-system apps that are not yet in the app check list, and lets the user add
 * each one with a tap, which removes it from the list at once. The constructor inflates the layout
 * and creates the adapter before starting loadApps, because the loader's UI-thread post fills that
 * adapter. Loading runs on a worker thread that filters the installed apps and then hands the
 * result to the Handler, which hides the progress view and refreshes the list. A caller can flag a
 * reload with setPendingLoad so that the next show() loads again.
 */
package com.manager.explorer.ui.dialog;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.pop.esclasses.ThemedLayoutInflater;
import com.manager.explorer.ui.theme.ThemeManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppSelectDialog extends BaseDialog {
	/**
	 * When true, the next show() clears the flag and reloads the app list.
	 */
	protected boolean pendingLoad = false;
	/**
	 * Maps package name to icon, shared across rows so each icon is fetched once per dialog.
	 */
	private HashMap<String, Drawable> iconCache;
	PackageManager packageManager;
	AppListAdapter adapter;
	Handler handler;

	public AppSelectDialog(Context context) {
		super(context);

		setTitle(R.string.app_add_check_list);
		// Must run before loadApps because it creates the adapter that the loader's posted
		// runnable uses.
		setupView(context);

		setSingleButton(context.getResources().getString(R.string.progress_done), null);

		iconCache = new HashMap<String, Drawable>();
		packageManager = context.getPackageManager();
		// Created on the constructing thread, so the loader's results are applied there.
		handler = new Handler();
		loadApps();
	}

	@Override
	public void show() {
		super.show();

		if (pendingLoad) {
			pendingLoad = false;
			loadApps();
		}
	}

	public void setPendingLoad(boolean pendingLoad) {
		this.pendingLoad = pendingLoad;
	}

	public void dismiss() {
		super.dismiss();
	}

	private void initListView() {
		ListView lv;
		lv = (ListView) findViewById(R.id.user_list);
		lv.setItemsCanFocus(true);
		lv.setCacheColorHint(0);

		adapter = new AppListAdapter(false);
		lv.setAdapter(adapter);
	}

	/**
	 * True for packages already in the check list, which the loader hides.
	 */
	private boolean isExcluded(String pname) {
		return AppSettings.isInCheckList(mContext, pname);
	}

	private void loadApps() {
		// gui
		findViewById(R.id.load_progress).setVisibility(View.VISIBLE);

		new Thread(new Runnable() {
			@Override
			public void run() {
				List<ApplicationInfo> heavyApps = FileExplorerApplication.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
				final List<ApplicationInfo> apps = new ArrayList<ApplicationInfo>();
				// filter list
					for (ApplicationInfo info : heavyApps) {
						// Skips packages already in the check list and any app with the
						// FLAG_SYSTEM bit set.
						if (isExcluded(info.packageName) || (info.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) > 0)
							continue;

						apps.add(info);
					}
				// set to list in UI thread
				handler.post(new Runnable() {
					@Override
					public void run() {
						findViewById(R.id.load_progress).setVisibility(View.GONE);
						// The filtered list becomes the adapter's own list, so removals made in
						// getView edit it directly.
						adapter.setApps(apps);
						adapter.notifyDataSetChanged();
					}
				});
			}
		}).start();
	}

	class AppListAdapter extends BaseAdapter {
		List<ApplicationInfo> apps;
		boolean includeSystemApps = false;

		public AppListAdapter(boolean includeSystemApps) {
			this.includeSystemApps = includeSystemApps;
		}

		public void setApps(List<ApplicationInfo> apps) {
			this.apps = apps;
		}

		@Override
		public int getCount() {
			// Reports zero rows until the loader has delivered a list.
			return apps != null ? apps.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return apps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid unnecessary calls
			// to findViewById() on each row.
			AppViewHolder holder;

			// When convertView is not null, we can reuse it directly, there is no need
			// to re-inflate it. We only inflate a new View when the convertView supplied
			// by ListView is null.
			if (convertView == null) {
				convertView = ThemedLayoutInflater.wrap(mContext).inflate(R.layout.app_select_list_item, null);

				// Creates a ViewHolder and store references to the child views
				// we want to bind data to
				holder = new AppViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.label = (TextView) convertView.findViewById(R.id.pkgname);
				holder.label.setTextColor(ThemeManager.getInstance().getColor2(R.color.popupbox_content_text));
				holder.actionButton = (ImageView) convertView.findViewById(R.id.taskman_list_item_button);
				holder.actionButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_pref_add));
				holder.actionButton.setFocusable(true);

				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextView
				// and the ImageView.
				holder = (AppViewHolder) convertView.getTag();
			}

			convertView.setFocusable(false);

			// Bind the data efficiently with the holder
			final ApplicationInfo appInfo = apps.get(position);

			// A failed icon lookup leaves ic null and uncached, so the row shows no icon and the
			// lookup is retried on the next bind.
			Drawable ic = iconCache.get(appInfo.packageName);
			if (ic == null) {
				try {
					ic = packageManager.getApplicationIcon(appInfo.packageName);
					iconCache.put(appInfo.packageName, ic);
				} catch (PackageManager.NameNotFoundException e) {
				}
			}
			holder.icon.setImageDrawable(ic);

			// Falls back to the package name when the label lookup fails.
			String label = appInfo.packageName;
			try {
				label = packageManager.getApplicationLabel(
						packageManager.getApplicationInfo(appInfo.packageName, 0)).toString();
			} catch (PackageManager.NameNotFoundException e) {
			}

			holder.label.setText(label);

			// Final copy of the label so the click listener can use it.
			final String laterLabel = label;
			holder.actionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Adds the app to the check list under its shown label, then drops it from the
					// adapter's list and refreshes so the row disappears at once.
					AppSettings.addToCheckList(mContext, appInfo.packageName, laterLabel);
					apps.remove(appInfo);
					notifyDataSetChanged();
				}
			});

			return convertView;
		}
	}

	private static class AppViewHolder {
		ImageView icon;
		TextView label;
		ImageView actionButton;
	}

	protected void setupView(Context context) {
		View view = ThemedLayoutInflater.wrap(context).inflate(getLayoutId(), null);
		// Widens the dialog content to at least 1000 pixels.
		view.setMinimumWidth(1000);
		setContentView(view);

		initListView();
	}

	protected int getLayoutId() {
		return R.layout.app_select_dialog;
	}

}
