/*
 * Lets the user pick which installed app is associated with a file, offering a "none" row, an
 * optional recommended app, and a checkbox to remember the choice. The constructor builds the list
 * view and adapter, shows the dialog, and then starts a worker thread. That thread looks up the
 * current association and the recommendation, wraps every installed app, sorts them, and posts the
 * list to the adapter on the UI thread. The static fields of AssociateAppInfo carry the current
 * and recommended package names into the wrapping and sorting, so they are set before either runs.
 * OK calls AnalysisLoader.setAssociation only when the selected row differs from the one
 * preselected at load, then refreshes the explorer page once the association is stored.
 */
package com.manager.explorer.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.pop.esclasses.ThemedLayoutInflater;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.ui.theme.ThemeManager;
import com.manager.fs.FileItem;

import controlfile.AnalysisLoader;
import controlfile.DensityUtil;

import java.text.Collator;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class AssociateAppDialog {
	private ThemeManager theme;
	CheckBox checkBox;
	AssociateAppAdapter adapter;
	PackageManager packageManager;
	/**
	 * Maps package name to icon, filled lazily by getView.
	 */
	private HashMap<String, Drawable> iconCache = new HashMap<String, Drawable>();
	Handler handler;
	Context context;
	FileItem fileObj;

	public AssociateAppDialog(final Context context, final FileItem fileObj) {
		packageManager = context.getPackageManager();
		handler = new Handler();

		this.context = context;
		this.fileObj = fileObj;
		View view = createView(context);

		BaseDialog.Builder aad = new BaseDialog.Builder(context).setTitle(R.string.associate_app_dialog_title)
				.setView(view)
				.setPositiveButton(context.getResources().getString(R.string.confirm_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Leaving the preselected row unchanged closes the dialog without saving
						// anything.
						if (!adapter.hasSelectionChanged()) {
							dialog.dismiss();
							return;
						}

						// Null when the "none" row is selected.
						String selectedPackage = adapter.getSelectedPackage();
						AnalysisLoader.getInstance().setAssociation(context, fileObj, selectedPackage, true,
								new AnalysisLoader.AssociationCallback() {
									@Override
									public void onAssociated() {
										// The refresh is posted with runOnUiThread, so it runs on
										// the UI thread whatever thread invokes the callback; it
										// is skipped when getInstance returns null.
										final FileExplorerActivity activity = FileExplorerActivity.getInstance();
										if (activity != null) {
											activity.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													activity.refreshCurrentPage();
													activity.refreshTitleBar();
												}
											});
										}
									}
								});

						dialog.dismiss();
					}
				})
				.setNegativeButton(context.getResources().getString(R.string.confirm_cancel), null);

		aad.create().show();

		// Started after the dialog is shown; until data arrives, the list shows the progress bar
		// as its empty view.
		loadAppsAsync();
	}

	protected View createView(Context context) {
		adapter = new AssociateAppAdapter();

		// Inflate
		View view = ThemedLayoutInflater.wrap(context).inflate(getLayoutId(), null);
		ListView lv = (ListView) view.findViewById(R.id.listView1);
		theme = ThemeManager.getInstance();
		lv.setDivider(new ColorDrawable(theme.getColor2(R.color.es_base_divider_color)));
		lv.setDividerHeight(context.getResources().getDimensionPixelOffset(R.dimen.dp_1));
		lv.setCacheColorHint(0);
		// While the adapter has no rows, this progress bar stands in for the list.
		lv.setEmptyView(view.findViewById(R.id.progressBar1));

		lv.setAdapter(adapter);

		checkBox = (CheckBox) view.findViewById(R.id.checkBox1);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapter.setSelectedIndex(position);
				updateButtons(position);
			}

		});

		// Index 0 is the "none" row, so the checkbox starts disabled and unchecked.
		updateButtons(0);

		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The remember setting is saved as soon as the box is clicked, whether or not the
				// user then presses OK or Cancel.
				AppSettings.getInstance().setRememberAssociation(checkBox.isChecked());
			}
		});

		return view;
	}

	private void loadAppsAsync() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				AssociateAppInfo info = null;

				AnalysisLoader.AssociationInfo ai = AnalysisLoader.getInstance().getAssociation(fileObj);
				String current = ai != null ? ai.packageName : null;
				final AnalysisLoader.RecommendedApp recommended = AnalysisLoader.getInstance().getRecommendedApp(fileObj);

				final List<AssociateAppInfo> items = new ArrayList<AssociateAppInfo>();
				// These statics must be set before fromApplicationInfo and the sort, which read
				// them to mark the current app and to place the recommended app.
				AssociateAppInfo.currentPackage = current;
				AssociateAppInfo.currentAssociated = recommended == null ? null : recommended.packageName;
				// The null entry is the "none" row.
				items.add(null);

				PackageManager pm = context.getPackageManager();

				List<ApplicationInfo> apps = FileExplorerApplication.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
				for (ApplicationInfo app : apps) {
					info = AssociateAppInfo.fromApplicationInfo(pm, app);
					items.add(info);
				}

				// compareWith puts every app after the null row, then orders the recommended
				// package first, non-system apps by collator label, and system apps last, e.g.
				// [none, Recommended, Alpha, Beta, SystemX].
				Collections.sort(items);

				// Stays at the "none" row when no entry is the current association; otherwise it
				// becomes the index of the first current entry.
				int defaultIndex = 0;
				for (int i = 0, len = items.size(); i < len; ++i) {
					info = items.get(i);
					if (info == null) {
						continue;
					}

					if (info.isCurrent) {
						defaultIndex = i;
						break;
					}
				}

				final int selectedIndex = defaultIndex;

				handler.post(new Runnable() {
					@Override
					public void run() {
						// The recommended row is given as index 1, where the sort places it after
						// the "none" row; without a recommendation, both index and count are -1.
						adapter.setData(items, recommended == null ? -1 : 1,
								recommended != null ? recommended.count : -1, selectedIndex);
					}
				});
			}
		}).start();
	}

	protected void updateButtons(int position) {
		// Row 0 ("none") disables the checkbox; other rows check it only when the remember setting
		// is on, and the text colour follows the enabled state.
		checkBox.setEnabled(position != 0);
		checkBox.setChecked(position != 0 && AppSettings.getInstance().isRememberAssociation());
		checkBox.setTextColor(context.getResources().getColor(
				checkBox.isEnabled() ? R.color.popupbox_button_text : R.color.popupbox_button_text_disabled));
	}

	protected int getLayoutId() {
		return R.layout.associate_app_dialog;
	}

	private final static class AssociateAppInfo implements Comparable<Object> {
		/**
		 * Shared by all instances and written by loadAppsAsync before wrapping and sorting;
		 * currentAssociated holds the recommended package, not the current association.
		 */
		public static String currentPackage = null;
		public static String currentAssociated = null;
		public String packageName = null;
		public String label = null;
		public boolean isCurrent = false;
		ApplicationInfo info;
		boolean isSystem;
		private static Collator collator = Collator.getInstance();

		@Override
		public int compareTo(Object another) {
			return compareWith((AssociateAppInfo) another);
		}

		/**
		 * Returns 1 against null or against the recommended package, and -1 when this is the
		 * recommended package, so that package sorts first among apps. Otherwise non-system apps
		 * precede system apps, and ties compare labels with the collator.
		 */
		public int compareWith(AssociateAppInfo that) {
			if (that == null || that.packageName.equals(currentAssociated)) {
				return 1;
			}

			if (this.packageName.equals(currentAssociated)) {
				return that == null ? 1 : -1;
			}

			if (this.isSystem && !that.isSystem) {
				return 1;
			}

			if (!this.isSystem && that.isSystem) {
				return -1;
			}

			return collator.compare(this.label, that.label);
		}

		@Override
		public boolean equals(Object that) {
			if (that == this) // whether same object
			{
				return true;
			} else if (that instanceof AssociateAppInfo) // whether the target
															// is an AssociateAppInfo
															// object
			{
				// Two entries are equal when compareWith gives 0: same system flag, collator-equal
				// labels, and the other entry is not the recommended package.
				return compareWith((AssociateAppInfo) that) == 0;
			} else {
				return false;
			}
		}

		public static AssociateAppInfo fromApplicationInfo(PackageManager pm, ApplicationInfo info) {
			if (info == null) {
				return null;
			}

			AssociateAppInfo all = new AssociateAppInfo();
			// The label starts as the package name and keeps it if the label lookup fails.
			all.label = all.packageName = info.packageName;
			all.info = info;
			all.isSystem = (info.flags & ApplicationInfo.FLAG_SYSTEM) > 0;

			try {
				all.label = pm.getApplicationLabel(pm.getApplicationInfo(info.packageName, 0)).toString();
			} catch (PackageManager.NameNotFoundException e) {
			}

			// isCurrent marks the package of the file's existing association.
			all.isCurrent = info.packageName.equals(currentPackage);

			return all;
		}
	}

	private static class AssociateViewHolder {
		ImageView icon;
		TextView name;
		TextView tip;
		ImageView radio;
	}

	class AssociateAppAdapter extends BaseAdapter {
		List<AssociateAppInfo> items;
		int selectedIndex = 0;
		/**
		 * The row preselected at load; hasSelectionChanged compares it with selectedIndex.
		 */
		int checkedIndex = 0;
		/**
		 * -1 means there is no recommended row; set by setData.
		 */
		int recommendedIndex = -1;
		int recommendedCount = -1;

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			if (position == recommendedIndex) {
				return 1;
			} else {
				return 0;
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AssociateViewHolder holder;
			if (convertView == null) {
				if (position == recommendedIndex) {
					convertView = ThemedLayoutInflater.wrap(context).inflate(R.layout.associate_app_recommend_item,
							null);
				} else {
					convertView = ThemedLayoutInflater.wrap(context).inflate(R.layout.associate_app_item, null);
				}

				holder = new AssociateViewHolder();

				holder.icon = (ImageView) convertView.findViewById(R.id.imageView1);
				holder.name = (TextView) convertView.findViewById(R.id.textView1);
				holder.name.setTextColor(ThemeManager.getInstance().getColor2(R.color.popupbox_content_text));
				holder.radio = (ImageView) convertView.findViewById(R.id.imageView2);
				holder.tip = (TextView) convertView.findViewById(R.id.textView2);

				// Each row is forced to a height of 50dp.
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil
						.dpToPx(context, 50.0F)));

				convertView.setTag(holder);
			} else {
				holder = (AssociateViewHolder) convertView.getTag();
			}

			AssociateAppInfo item = items.get(position);
			if (item == null) {
				// The null "none" row hides its icon and shows the none string.
				holder.icon.setVisibility(View.GONE);
				holder.name.setText(R.string.none);
			} else {
				Drawable drawable = iconCache.get(item.packageName);
				if (drawable == null) {
					try {
						drawable = packageManager.getApplicationIcon(item.packageName);
						iconCache.put(item.packageName, drawable);
					} catch (PackageManager.NameNotFoundException e) {
					}
				}

				// Restores the icon in case this view was recycled from the "none" row, which hid
				// it.
				holder.icon.setVisibility(View.VISIBLE);
				holder.icon.setImageDrawable(drawable);
				holder.name.setText(item.label);
                if (position==recommendedIndex){
                    // The tip view is null-checked before use; the count is formatted into the tip
                    // text, e.g. 1200 appears as 1,200 in an English locale.
                    if (holder.tip!=null){
                        holder.tip.setText(MessageFormat.format(context.getString(R.string.recommend_app_tip), recommendedCount));
                    }
                }
			}

			holder.radio.setImageResource(selectedIndex == position ? R.drawable.popupbox_radio_button_checked
					: R.drawable.popupbox_radio_button_unchecked);

			return convertView;
		}

		protected void setData(List<AssociateAppInfo> items, int recommendedIndex, int recommendedCount, int defaultIndex) {
			this.items = items;
			this.recommendedIndex = recommendedIndex;
			this.recommendedCount = recommendedCount;
			this.selectedIndex = defaultIndex;
			// Both indexes start at the preselected row, so hasSelectionChanged stays false until
			// the user taps another row.
			this.checkedIndex = defaultIndex;

			if (AppSettings.getInstance().isRememberAssociation()) {
				checkBox.setEnabled(defaultIndex != 0);
			}
			
			updateButtons(defaultIndex);
			notifyDataSetChanged();
		}

		protected void setSelectedIndex(int index) {
			this.selectedIndex = index;
			notifyDataSetChanged();
		}

		protected String getSelectedPackage() {
			AssociateAppInfo selected = items.get(selectedIndex);
			return selected == null ? null : selected.packageName;
		}

		protected boolean hasSelectionChanged() {
			return checkedIndex != selectedIndex;
		}
	}
}
