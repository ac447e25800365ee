/*
 * Lists one local directory by filling a fresh ListingState and passing it to
 * LocalFileOps.listDirectory; entries come back through parseEntry or addEntry, which take that
 * state as a plain Object. A single shared instance holds the latest non-null Context. Each listed
 * entry becomes a LocalFile appended to the state's result list, and is also sent to the current
 * DownloadTask when there is one.
 */
package com.manager.fs.impl.local;

import android.content.Context;

import com.manager.explorer.pop.AppSettings;
import com.manager.fs.FileEntry2;
import com.manager.fs.FileItem;
import com.manager.fs.FileMode;

import controlfile.DownloadTask;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class LocalFileProvider {

	private Context context = null;
	/**
	 * Created by the first getInstance call; a later call with a non-null Context replaces the
	 * stored one, and a null Context keeps the old one.
	 */
	private static LocalFileProvider instance = null;
	private NumberFormat numberFormat = NumberFormat.getInstance();

	/**
	 * Mutable state for one listFiles call, so it is never shared between listings.
	 */
	private class ListingState {
		public String pathPrefix;
		public Map extras;
		public boolean dirsFirst;
		public boolean showHidden;
		public Map seenPaths;
		/**
		 * Lets addEntry drop only the first directory entry it sees for this state; later
		 * directories and any files are kept.
		 */
		public boolean skipFirst = true;
		public boolean collecting;
		public Queue<FileEntry2> pending;
		public List<FileItem> results;
	}

	private LocalFileProvider(Context context) {
		this.context = context;
		numberFormat.setMaximumFractionDigits(1);
	}

	public static LocalFileProvider getInstance(Context context) {
		if (instance == null) {
			instance = new LocalFileProvider(context);
		} else {
			if (context != null) {
				instance.context = context;
			}
		}
		return instance;
	}

	/**
	 * Turns one ls-style line into a FileEntry2, then hands it to addEntry. For example, perm
	 * "drwxr-xr-x", name "docs" and prefix "/sdcard/" give path "/sdcard/docs/", size 0 and
	 * permissions "rwxr-xr-x".
	 */
	public boolean parseEntry(String perm, long size, int date, int linkCount,
			String name, Object state) {
		ListingState liststate = (ListingState) state;
		FileEntry2 curFile = new FileEntry2("");
		curFile.name = name;
		// Type 'e' counts as a directory here and as a link below, so it gets both flags.
		curFile.directory = ((perm.charAt(0) == 'd') || (perm.charAt(0) == 'e'));
		if (curFile.directory) {
			curFile.path = liststate.pathPrefix + curFile.name + "/";
		} else {
			curFile.path = liststate.pathPrefix + curFile.name;
		}
		if (curFile.directory) {
			curFile.size = 0;
		} else {
			curFile.size = size;
		}
		curFile.modified = date;
		// Scaling is done after the assignment, so the multiply happens in the field's type rather
		// than in int arithmetic.
		curFile.modified *= 1000;
		curFile.mode = linkCount;
		// perm must be at least 10 characters, or substring throws.
		curFile.permissions = perm.substring(1, 10);

		if ((perm.charAt(0) == 'l')||(perm.charAt(0) == 'e'))
		{
			curFile.link = true;
		}
		return addEntry(curFile, state);
	}

	/**
	 * Always returns true. While collecting is set, entries are only queued in pending, unfiltered
	 * and not converted.
	 */
	public boolean addEntry(FileEntry2 file, Object obj) {
		ListingState state = (ListingState) obj;
		// Collect these first and batch
		if (state.collecting) {
			state.pending.add(file);
			return true;
		}
		if (file.directory) {
			if (state.skipFirst) {
				state.skipFirst = false;
				return true;
			}
		}
		if (!state.showHidden) {
			// A hidden-file check on an empty name would throw at charAt(0).
			if (file.name.charAt(0) == '.') {
				return true;
			}
		}

		LocalFile newItem = new LocalFile(file.path, file.link);

		newItem.setModified(file.modified);
		newItem.setName(file.name);
		if (file.directory) {
			newItem.setFileMode(FileMode.DIRECTORY);
		} else {
			newItem.setFileMode(FileMode.FILE);
		}
		newItem.setSize(file.size);
		newItem.setPermissions(file.permissions);
		DownloadTask downloadTask              = DownloadTask.getCurrent();
		if (downloadTask != null) {
			Object []items          	           = new Object[1];
			items[0]                              = newItem;
			// Message code 11 carries the new item as the single array element.
			downloadTask.sendMessage(11, items);
		}
		state.results.add(newItem);
		return true;
	}

	/**
	 * Returns null for a null path. If listing throws, the error is printed and the list built so
	 * far is returned.
	 */
	public List<FileItem> listFiles(String path) {
		if (path == null)
			return null;

		List<FileItem> results = null;
		try {
			boolean dirsFirst = AppSettings.getInstance().getSortType() == 2;
			boolean showHidden = AppSettings.getInstance().isShowHiddenFiles();
			Map<String, Boolean> seenPaths = new HashMap<String, Boolean>();
			results = new LinkedList<FileItem>();
			ListingState state = new ListingState();
			// Ensures a trailing slash, so "/sdcard" becomes prefix "/sdcard/" while "/" stays as
			// it is.
			if (path.equals("/") || path.endsWith("/"))
				state.pathPrefix = path;
			else
				state.pathPrefix = path + "/";
			state.extras = null;
			state.dirsFirst = dirsFirst;
			state.showHidden = showHidden;
			state.seenPaths = seenPaths;
			state.collecting = false;
			state.results = results;
			LocalFileOps.listDirectory(path, state);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return results;
	}

	public boolean exists(String path) {
		if (LocalFileOps.getFile(path) != null) {
			return true;
		} else {
			return false;
		}
	}


}
