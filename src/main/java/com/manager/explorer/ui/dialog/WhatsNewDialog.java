/*
 * Builds a what's-new popup listing three fixed groups, taken from string resources, in an
 * expandable list that opens fully and cannot be collapsed. showAfterUpdate compares the stored
 * app version to decide whether to show it, and showWhatsNew records the version before showing.
 * While the popup is showing it listens for theme unlocks to refresh the list. show registers that
 * listener, and the dismiss listener set in initDialog removes it.
 */
package com.manager.explorer.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.pop.AppSettings2;
import com.manager.explorer.pop.esclasses.ThemedLayoutInflater;
import com.manager.explorer.pop.app.unlock.UnlockManager;
import com.manager.explorer.pop.utils.DeviceUtil;
import com.manager.explorer.pop.view.AppInfo;
import com.manager.explorer.statistics.StatisticsManager;
import com.manager.explorer.ui.adapter.GroupItem;
import com.manager.explorer.ui.adapter.GroupedAdapter;
import com.manager.explorer.util.StringUtils;

import controlfile.HomeItemData;
import controlfile.LockManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WhatsNewDialog extends Dialog {
	private Context context;
	private ImageView closeImage;
	private Button doneButton;
	private ExpandableListView listView;
	private GroupedAdapter adapter;
	private UnlockManager.UnlockListener themeListener;
	
	public WhatsNewDialog(Context context) {
		super(context, R.style.common_alert_dialog);
		this.context = context;
		initDialog();
	}

	private void initDialog() {
		initViews();
		// Outside taps do not close it, but the back key still cancels it, which also fires the
		// dismiss listener.
		this.setCanceledOnTouchOutside(false);
		this.setCancelable(true);
		
		// This is the only place the theme listener is removed. Replacing this dismiss listener
		// through setOnDismissListener would leave the theme listener registered with
		// UnlockManager.
		this.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				unregisterThemeListener();
			}
		});
	}
	
	private void registerThemeListener() {
		// The null check keeps repeated show calls from adding a second listener.
		if ( themeListener == null ) {
			themeListener = new UnlockManager.UnlockListener() {
				
				@Override
				public void onUnlocked(String lockId) {
					// Only the "lock_summer_theme" id, compared without case, redraws the list,
					// and only once LockManager reports it unlocked.
					if("lock_summer_theme".equalsIgnoreCase(lockId)){
						HomeItemData item = LockManager.getInstance().findLock(lockId);
						if (item != null && item.isUnlocked() && adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
			};
			
			UnlockManager.getInstance().addListener(themeListener);
		}
	}
	
	private void unregisterThemeListener() {
		if ( themeListener != null ) {
			UnlockManager.getInstance().removeListener(themeListener);
			// Clearing the field lets a later show register a fresh listener.
			themeListener = null;
		}
	}
	
	private void initViews() {
		View dialog = ThemedLayoutInflater.wrap(context).inflate(R.layout.dialog_update_msg, null);
		// Uses wrap-content size; adjustWindowHeight later forces the height once the dialog is
		// showing.
		super.setContentView(dialog, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		closeImage = (ImageView) dialog.findViewById(R.id.dialog_update_msg_img_close);
		doneButton = (Button) dialog.findViewById(R.id.dialog_update_msg_btn_done);
		listView = (ExpandableListView) dialog.findViewById(R.id.dialog_update_msg_listview);
		
		closeImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WhatsNewDialog.this.dismiss();
			}
		});
		
		doneButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WhatsNewDialog.this.dismiss();
			}
		});
		
		populateList();
	}
	
	public void showWhatsNew(Context context, String version) {
		// With a null or invalid activity context, nothing is stored or shown.
		if (context == null) {
			return;
		}
	    if(StringUtils.isActivityValid(context)) {
	    	// The version name and the current version code are saved before the dialog is shown.
	    	AppSettings2.getInstance().setWhatsNewVersion(version);
	    	AppSettings2.getInstance().setWhatsNewVersionCode(AppInfo.getVersionCode());
	    	this.show();
	    	
	    	StatisticsManager.getInstance().logEvent("whatsnew_show", "show");
	    }
	}
	
	/**
	 * At the main window's start: shows what's new once after the app was updated, that is when
	 * the version stored at an earlier start differs from this one. The first start only stores it.
	 */
	public static boolean showAfterUpdate(Activity activity) {
		if (AppSettings.getStoredVersion(activity) == null) {
			// Stores the version code as a decimal string, so 105 becomes "105"; the first start
			// only records it and shows nothing.
			AppSettings.saveVersion(activity, "" + AppInfo.getVersionCode());
			return false;
		}
		if (!AppInfo.updateStoredVersion(activity)) {
			return false;
		}
		new WhatsNewDialog(activity).showWhatsNew(activity, AppInfo.getVersionName());
		return true;
	}

	@Override
	public void show() {
		// super.show must come first because adjustWindowHeight does nothing unless the dialog is
		// showing.
		super.show();
		registerThemeListener();
		this.adjustWindowHeight();
	}
	
	
	public void adjustWindowHeight() {
		if (this.isShowing()) {
			Window window = this.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			
			WindowManager wm = (WindowManager) context.getSystemService(
					Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			lp = window.getAttributes();
			
			// The height is a fraction of the display height: 0.4 on a portrait tablet, 0.6 on a
			// portrait phone and 0.7 in landscape. For example, a 1920-pixel portrait phone gets
			// 1152 and a 1080-pixel landscape display gets 756.
			boolean isTablet = DeviceUtil.isTablet(context);
			if (DeviceUtil.isPortrait(context)) {
				if (isTablet) {
					lp.height = (int) (display.getHeight() * 0.4); // 高度设置为屏幕的0.4
				} else {
					lp.height = (int) (display.getHeight() * 0.6); // 高度设置为屏幕的0.6
				}
			} else {
				lp.height = (int) (display.getHeight() * 0.7);
			}
			
			window.setAttributes(lp);
		}
	}
	
	private void populateList() {
	    final GroupItem group1 = new GroupItem(
	    		R.string.what_is_new_first_group, R.drawable.what_is_new_icon_theme);
	    final GroupItem group2 = new GroupItem(
	    		R.string.what_is_new_second_group, R.drawable.what_is_new_feature);
	    final GroupItem group3 = new GroupItem(
	    		R.string.what_is_new_third_group, R.drawable.what_is_new_bug_fix);

	    List<GroupItem> groupList = new ArrayList<GroupItem>();
	    // Child lists are built only for the second and third groups, in that order; the first
	    // group gets none here.
	    List<List<String>> childList = new ArrayList<List<String>>();

	    List<String> child2 = splitLines(R.string.what_is_new_second_group_child);
	    List<String> child3 = splitLines(R.string.what_is_new_third_group_child);
	    
	    groupList.add(group1);
	    groupList.add(group2);
	    groupList.add(group3);
	    
	    childList.add(child2);
	    childList.add(child3);
	    
	    adapter = new GroupedAdapter(context, true, groupList, childList);
	    listView.setAdapter(adapter);
	    
	    // Every group starts expanded, and the group-click listener below returns true to consume
	    // clicks, so groups cannot be collapsed.
	    for (int i = 0; i < adapter.getGroupCount(); i++) {
	    	listView.expandGroup(i);
	    }

		// Disable Group Click
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
				return true;
			}
		});
	}
	
	private List<String> splitLines(int resId) {
		String langStr = context.getString(resId);
		// String.split drops trailing empty strings, so "A\nB\n" gives ["A", "B"]. Arrays.asList
		// returns a fixed-size list.
		String[] langArr = langStr.split("\n");
		
		return Arrays.asList(langArr);
	}
	
}
