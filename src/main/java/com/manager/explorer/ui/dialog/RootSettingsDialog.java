/*
 * Lists the device's mount points with a read-only or read-write choice for each, and remounts the
 * changed ones on confirm. The constructor turns the flat array from LocalFileOps into MountEntry
 * objects. MountAdapter shows these entries and edits them in place through radio groups. Each
 * entry remembers its starting mode, so only modified ones are collected. tryRootAccess is
 * separate: it turns root on in settings, requests it, and turns the setting back off if the
 * request fails.
 */
package com.manager.explorer.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.pop.esclasses.ThemedLayoutInflater;
import com.manager.explorer.statistics.StatisticsManager;
import com.manager.explorer.util.PathUtils;
import com.manager.fs.impl.local.LocalFileOps;

import controlfile.ClipboardHelper;

public class RootSettingsDialog extends BaseDialog {
	private ListView mountList;
	private MountAdapter mountAdapter;

	public RootSettingsDialog(Context context) {
		super(context);
		
		View view = ThemedLayoutInflater.wrap(context).inflate(R.layout.root_explorer, null);
		
		setContentView(view);
		setTitle(R.string.preference_root_settings);
		
		mountList = (ListView) view.findViewById(R.id.mountList);
        
        mountList.setSelector(R.drawable.popupbox_listview_selector);
        
        // Mount table as triples: device path, mount point, mode
        String[] result = LocalFileOps.getMounts();
        // Each entry uses three strings, so integer division drops a trailing partial triple; for
        // example, 7 strings give 2 entries. A null result gives an empty list.
        final MountEntry[] entries = new MountEntry[(result != null ? result.length : 0) / 3];
        
        if (result != null) {
        	for (int i = 0; i < entries.length; i++) {
        		// Any mode other than "ro", in any letter case, is stored as "rw", so the rest of
        		// the class only sees these two values.
        		if (result[i * 3 + 2].toLowerCase().equals("ro")) {
        			entries[i] = new MountEntry(result[i * 3], result[i * 3 + 1], "ro");
        		} else {
        			entries[i] = new MountEntry(result[i * 3], result[i * 3 + 1], "rw");
        		}
        	}
        }
        
        mountAdapter = new MountAdapter(mContext, entries);
        mountList.setDivider(mContext.getResources().getDrawable(R.drawable.toolbar_search_sp));
        mountList.setFocusable(true);
        mountList.setCacheColorHint(0);
        mountList.setAdapter(mountAdapter);
        
        setConfirmButton(context.getText(R.string.confirm_ok), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only entries whose mode differs from the one read at startup count as changed.
				// With none, nothing is saved or remounted and the dialog just closes.
				String[] newMounts = mountAdapter.getChangedEntries();
				if (newMounts.length > 0) {
					// save mounts list
					AppSettings.getInstance().setMounts(LocalFileOps.joinMounts(mountAdapter.getEntriesArray()));
					try {
						// A remount exception is only printed. The list has already been saved,
						// the dialog still closes, and the mounts-changed flag is set only when
						// remount returns normally.
						LocalFileOps.remount(newMounts);
						PathUtils.setMountsChanged(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				RootSettingsDialog.this.dismiss();
			}
		});
		
        setCancelButton(context.getText(R.string.confirm_cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				RootSettingsDialog.this.dismiss();
			}
		});
	}
	
	/**
	 * Root is enabled in settings before the request, so the setting is already on while it runs,
	 * and a failed request reverts it. Either way ClipboardHelper is refreshed and the request
	 * result is returned.
	 */
	public static boolean tryRootAccess(Context context) {
		AppSettings.getInstance().setRootEnabled(true);
		boolean result = LocalFileOps.requestRoot(context, true);
		if (result) {
			// statistics
			StatisticsManager statisticsMgr = StatisticsManager.getInstance();
			if (statisticsMgr != null) {
				statisticsMgr.logEvent("Root_Try");
			}
		} else {
			AppSettings.getInstance().setRootEnabled(false);
		}
		ClipboardHelper.getInstance().refresh();
		return result;
	}
	
	/**
	 * Edits the shared entries array directly, so the choices made in the list are exactly what
	 * getChangedEntries and getEntriesArray read.
	 */
	private class MountAdapter extends BaseAdapter {
		private MountEntry[] entries;
		private Context context;
		
		public MountAdapter(Context context, MountEntry[] entries) {
			this.context = context;
	    	this.entries = entries;
	    }
		
		public String[] getEntriesArray() {
			// Flattens the entries back into the same device, mount point and mode triple layout
			// that was read from LocalFileOps.getMounts.
			String[] result = new String[entries.length * 3];
			for (int i = 0; i < entries.length; i++) {
				result[3 * i] = entries[i].devicePath;
				result[3 * i + 1] = entries[i].mountPoint; 
				result[3 * i + 2] = entries[i].mode;
			}
			return result;
		}
		
		/**
		 * Uses two passes. The first counts modified entries to size the array, and the second
		 * copies their triples in order, with i indexing output triples and j indexing entries.
		 * For example, if entries 1 and 3 of 4 changed, the result holds 6 strings: entry 1's
		 * triple, then entry 3's.
		 */
		public String[] getChangedEntries() {
			int count = 0;
			for (int i = 0; i < entries.length; i++) {
				if (entries[i].isModified()) {
					count++;
				}
			}
			String[] result = new String[count * 3];
			for (int i = 0, j = 0; i < count && j < entries.length; j++) {
				if (entries[j].isModified()) {
					result[3 * i] = entries[j].devicePath;
					result[3 * i + 1] = entries[j].mountPoint; 
					result[3 * i + 2] = entries[j].mode;
					i++;
				}
			}
			return result;
		}

		@Override
		public int getCount() {
			return entries == null ? 0 : entries.length;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = ThemedLayoutInflater.wrap(context).inflate(R.layout.root_explorer_mount_item, null);
			}
			
			TextView path = ((TextView) convertView.findViewById(R.id.pathName));
			path.setText(entries[position].devicePath);
			
			RadioGroup rwModeChooser = (RadioGroup) convertView.findViewById(R.id.rw_type);
			// The row position is stored as the tag so the listener writes to the row this view
			// currently shows, since convertView is reused for other rows.
			rwModeChooser.setTag(position);
			// check runs after the tag is updated but before the new listener is set. A listener
			// left over from a recycled row therefore writes back this row's own current mode and
			// changes nothing.
			if (entries[position].mode.equals("ro")) {
				rwModeChooser.check(R.id.readOnly);
			} else {
				rwModeChooser.check(R.id.readWrite);
			}
			rwModeChooser.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					int pos = (Integer) group.getTag();
					if (checkedId == R.id.readOnly) {
						entries[pos].mode = "ro";
					} else {
						entries[pos].mode = "rw";
					}
				}
			});
			return convertView;
		}
		
	}
	
	/**
	 * mode is the editable value, and originalMode is fixed at construction for isModified.
	 * Switching a row away and back again counts as unchanged.
	 */
	private class MountEntry {
    	String devicePath = "";
    	String mountPoint = "";
    	String mode = "";
    	private String originalMode = "";
    	
    	MountEntry(String devicePath, String mountPoint, String mode) {
    		this.devicePath = devicePath;
    		this.mountPoint = mountPoint;
    		this.mode = mode;
    		this.originalMode = mode;
    	}
    	
    	boolean isModified() {
    		if (!originalMode.equals(mode)) {
    			return true;
    		}
    		return false;
    	}
    }
}
