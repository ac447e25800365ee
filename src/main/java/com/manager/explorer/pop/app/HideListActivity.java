/*
 * Lists the hidden entries from HiddenFileUtils and lets the user restore one, restore all of them
 * from the menu, or open one. Each restore reloads the array, builds a new adapter over it, syncs
 * HiddenFileUtils and clears its changed flag. Opening an entry stores it and sets an OK result
 * carrying its real path and isDir before finishing. finish adds an OK result without data only
 * when something was restored and nothing is being opened. Row buttons carry their row index as a
 * tag, and -1 means the row has no action.
 */
package com.manager.explorer.pop.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.esclasses.ThemedLayoutInflater;
import com.manager.explorer.pop.utils.HiddenFileUtils;
import com.manager.explorer.pop.utils.HiddenFileUtils.HiddenItem;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.ui.theme.ThemeManager;
import com.manager.explorer.ui.view.ToastHelper;
import com.manager.explorer.util.MimeUtils;
import com.manager.explorer.util.PathUtils;
import com.manager.fs.FileMode;

import controlfile.IconLoader;
import controlfile.MenuEntry;
import controlfile.BaseActivity;

import java.util.List;

public class HideListActivity extends BaseActivity {
	/**
	 * Backing array for the current adapter; button tags index into it, so it is always replaced
	 * together with the adapter.
	 */
	private HiddenItem[] hiddenItems = null;
	private HideListAdapter adapter;
	private ListView lv = null;
	/**
	 * Entry being opened; if it is non-null when finish runs, the result has already been set with
	 * its path.
	 */
	private HiddenItem item = null;
	/**
	 * Set by any restore, so that finish tells the caller the hidden set changed.
	 */
	private boolean dataChanged = false;
	private ThemeManager theme;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.location_hidelist);
		setTitle(R.string.location_hidelist);
		setContentView(R.layout.gesture_manage_activity);
		initViews();
	}

	private void initViews() {
		findViewById(R.id.float_label).setVisibility(View.GONE);
		lv = (ListView) findViewById(R.id.listview);
		theme = ThemeManager.getInstance();
		lv.setDivider(new ColorDrawable(theme.getColor2(R.color.es_base_divider_color)));
		lv.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.dp_0_5));

		TextView tvEmpty = (TextView) findViewById(R.id.empty);
		tvEmpty.setText(R.string.hide_list_empty);
		lv.setEmptyView(tvEmpty);
		hiddenItems = HiddenFileUtils.getHiddenItems();
		// When there are no entries, no adapter is set and the list's empty view shows the message
		// instead.
		if (null != hiddenItems && hiddenItems.length != 0) {
			adapter = new HideListAdapter(this, R.layout.hidelist_item,
					hiddenItems);
			lv.setAdapter(adapter);
		}
	}

	@Override
	public void finish() {
		// Items were restored and none is being opened: RESULT_OK without data has the caller list
		// its folder again.
		if (dataChanged && item == null) {
			setResult(RESULT_OK);
		}
		super.finish();
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back finishes; the result is set in finish().
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		finish();
			return true;
		}
    	return super.onKeyDown(keyCode, event);
    }

	public class HideListAdapter extends ArrayAdapter<HiddenItem> {
		private HiddenItem[] items;

		public HideListAdapter(Context context, int textViewResourceId,
				HiddenItem[] item) {
			super(context, textViewResourceId, item);
			this.items = item;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused as they are; button texts, listeners and tags are set again
			// on every call, so a recycled row never keeps an old position.
			if (convertView == null) {
				convertView = ThemedLayoutInflater.wrap(getContext()).inflate(R.layout.hidelist_item, null);
				convertView.setFocusable(false);
			}
			Button bDetele = (Button) convertView.findViewById(R.id.hidelist_delete);
			bDetele.setText(R.string.action_restore);
			bDetele.setOnClickListener(restoreClickListener);
			Button bOpen = (Button) convertView.findViewById(R.id.hidelist_open);
			bOpen.setText(R.string.action_open);
			bOpen.setOnClickListener(openClickListener);
			HiddenItem hItem = null;
			// An out-of-range position is swallowed and leaves hItem null, which gives the row's
			// buttons the tag -1.
			try {
				hItem = items[position];
			} catch (Exception e) {
			}
			if (hItem != null) {
				ImageView icon = (ImageView) convertView.findViewById(R.id.hidelist_item_icon);
				TextView name = (TextView) convertView.findViewById(R.id.hidelist_item_name);
				TextView path = (TextView) convertView.findViewById(R.id.hidelist_item_path);
				// A null path marks the placeholder row built after the last restore, and that row
				// shows the empty message instead of an entry.
				if (hItem.path != null) {
					bDetele.setVisibility(View.VISIBLE);
					path.setVisibility(View.VISIBLE);
					icon.setVisibility(View.VISIBLE);

					Drawable drawable = null;
					// Any failure while loading the type icon leaves drawable null, which falls
					// back to the folder image or the unknown-format image.
					try {
						if(hItem.isDir){ //是文件夹，尝试获取类型图标
							IconLoader.getInstance(FileExplorerActivity.getInstance());
							drawable = IconLoader.getIcon(com.manager.fs.FileMode.FOLDER.getKey());
						}else{ //是文件，尝试获取类型图标
							IconLoader.getInstance(FileExplorerActivity.getInstance());
							drawable = IconLoader.getIcon(String.valueOf(MimeUtils.getFileType(hItem.path)));
						}
					} catch (Exception e) {
						
					}
					
					if(drawable != null){
						icon.setImageDrawable(drawable);
					}else if (hItem.isDir) { //那么文件就显示文件夹
						icon.setImageResource(R.drawable.format_folder);
	                } else {
	                	icon.setImageResource(R.drawable.format_unkown);
	                }
					String fileName = PathUtils.getFileName(hItem.path);
					if(fileName == null) {
						name.setText("/");
					} else {
						name.setText(fileName);
					}
					path.setVisibility(View.VISIBLE);
					path.setText(PathUtils.toDisplayPath(hItem.location));

					// The shared click listeners read back these tags to find which row was
					// pressed.
					bDetele.setTag(position);
					bOpen.setTag(position);
				} else {
					bDetele.setVisibility(View.GONE);
					bOpen.setVisibility(View.GONE);
					icon.setVisibility(View.GONE);
					path.setVisibility(View.GONE);
					name.setText(R.string.hide_list_empty);
					name.setGravity(Gravity.CENTER);
					ViewGroup.LayoutParams nameLp = name.getLayoutParams();
					// Sizes the message from the icon height; a 36 px icon gives a 43 px name
					// height and 5 px of bottom padding.
					int hight = icon.getLayoutParams().height;
					nameLp.height = (int) (hight / 36.0 * 43);
					name.setLayoutParams(nameLp);
					name.setPadding(0, 0, 0, (int) (hight / 36.0 * 5));
					bDetele.setTag(-1);
					bOpen.setTag(-1);
				}
			} else {
				bDetele.setTag(-1);
				bOpen.setTag(-1);
			}
			convertView.setBackgroundColor(Color.TRANSPARENT);
			return convertView;
		}
		
	}
	
	@Override
	protected void populateMenu(List<MenuEntry> entries) {

		// Acts only when entries exist; the reloaded array replaces the old one in a new adapter.
		// Returning false lets the menu's normal click handling go on.
		MenuEntry re = new MenuEntry(R.drawable.toolbar_restore, R.string.hide_list_restore_all)
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if (hiddenItems != null && hiddenItems.length > 0) {
					dataChanged = true;
					HiddenFileUtils.unhideAll();
					try {
						// Sync failures are swallowed, and the changed flag is cleared only when
						// sync returns normally.
						HiddenFileUtils.sync();
						HiddenFileUtils.changed = false;
					} catch (Exception e) {
					}
						
					hiddenItems = HiddenFileUtils.getHiddenItems();
						
					adapter = new HideListAdapter(HideListActivity.this, R.layout.hidelist_item,
							hiddenItems);
					lv.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					ToastHelper.show(HideListActivity.this,
							R.string.hidelist_clean, Toast.LENGTH_LONG);
				}
				
				return false;
			}
		});
		entries.add(re);
	
	}
	
	public View.OnClickListener restoreClickListener = new View.OnClickListener() {
		public void onClick(View arg0) {
			int position = (Integer) arg0.getTag();
			if (position == -1) {
				return;
			}

			// The list's scroll state is saved before the adapter is swapped and restored
			// afterwards, so the list does not jump back to the top.
			Parcelable listViewState = lv.onSaveInstanceState();
			HiddenItem hItem = hiddenItems[position];
			
			dataChanged = true;
			
			HiddenFileUtils.unhide(hItem.path);
			
			hiddenItems = HiddenFileUtils.getHiddenItems();
			// When nothing is left, a single placeholder entry with a null path is shown, so the
			// row itself shows the empty message rather than the list's empty view.
			if (null == hiddenItems || hiddenItems.length == 0) {
				HiddenItem noneItems[] = { new HiddenItem(null, false, null) };
				adapter = new HideListAdapter(HideListActivity.this, R.layout.hidelist_item, noneItems);
			} else {
				adapter = new HideListAdapter(HideListActivity.this, R.layout.hidelist_item,
						hiddenItems);
			}
			
			lv.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			try {
				lv.onRestoreInstanceState(listViewState);
			} catch (Exception e1) {
			}
			
			try {
				  HiddenFileUtils.sync();
				  HiddenFileUtils.changed = false;
				 } catch (Exception e) {
				 }
		}

	};
	
	public View.OnClickListener openClickListener = new View.OnClickListener() {
		public void onClick(View arg0) {
			int position = (Integer) arg0.getTag();
			if (position == -1) {
				return;
			}
			// Reads the array that backs the adapter which set the tag, so the index matches the
			// pressed row.
			item = hiddenItems[position];

			String path = HiddenFileUtils.getRealPath(item.path);
			// If getRealPath returns null, no result is set and item is cleared, so finish falls
			// back to the dataChanged check.
			if (null != path) {
				Intent data = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("path", path);
				bundle.putBoolean("isDir", item.isDir);
				data.putExtras(bundle);
				HideListActivity.this.setResult(RESULT_OK, data);
			} else {
				item = null;
			}
			finish();
		}

	};

}
