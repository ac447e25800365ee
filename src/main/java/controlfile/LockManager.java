/*
 * Keeps an in-memory list of lock entries whose locked flag is read from the lock table of a
 * SQLite database. addLock loads the stored flag into the given entry before listing it, saveLock
 * writes an entry back through LockDbHelper, and isLocked answers from the list alone. The
 * singleton is rebuilt with an empty list whenever the application instance changes.
 */
package controlfile;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.statistics.StatisticsManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LockManager {

	private static LockManager instance;
	private List<HomeItemData> locks;
	private final LockDbHelper dbHelper;
	private String[] lockColumns;
	private final FileExplorerApplication app = FileExplorerApplication.getInstance();

	private LockManager() {
		// Copy-on-write lets findLock iterate while other threads add entries, at the cost of
		// copying the array on each add.
		locks = new CopyOnWriteArrayList<HomeItemData>();
		dbHelper = LockDbHelper.getInstance();
		String[] columns = { "locked" };
		lockColumns = new String[columns.length];
		System.arraycopy(columns, 0, lockColumns, 0, columns.length);
	}

	public static synchronized LockManager getInstance() {
		// Locks belong to one application run, so a new application gets a new manager.
		if (null == instance || instance.app != FileExplorerApplication.getInstance()) {
			instance = new LockManager();
		}
		return instance;
	}

	public List<HomeItemData> getLocks() {
		return locks;
	}

	public HomeItemData findLock(String name) {
		for (HomeItemData hi : this.locks) {
			// The first entry with a matching id wins, so a name added twice is only ever found
			// once.
			if (hi.getId().equals(name)) {
				return hi;
			}
		}
		return null;
	}

	public boolean isLocked(String name) {
		if (TextUtils.isEmpty(name)) {
			return false;
		}
		HomeItemData hi = findLock(name);
		if (hi == null) {
			return false;
		}
		else {
			return hi.isEnabled() && hi.isRequireUnlock();
		}
	}

	public void addLock(HomeItemData data) {
		HomeItemData hi = loadLockState(data);
		if (hi != null)
			this.locks.add(hi);
	}

	private HomeItemData loadLockState(HomeItemData data) {
		String lockName = data.getId();

		SQLiteDatabase db = null;
		try {
			db = dbHelper.openDatabase();
		} catch (Exception e) {
			StatisticsManager.getInstance().reportError("lockdb", e);
		}
		// If opening fails, the error is reported and null is returned, so addLock leaves the
		// entry out of the list.
		if (db == null)
			return null;

		// Double quotes inside the quoted name are escaped so the name cannot break out of the literal.
		String where = "lockname = \"" + String.valueOf(lockName).replace("\"", "\"\"") + "\"";
		// For an id of a"b the clause is lockname = "a""b".
		Cursor cursor = dbHelper.query("lock", lockColumns, where);
		if (cursor.getCount() != 0) {
			if (cursor.moveToFirst()) {
				do {
					// Each matching row overwrites the flag, so the last row wins; with no row the
					// entry keeps its state and is still returned.
					boolean locked = cursor.getInt(cursor.getColumnIndex("locked")) == 1;
					data.setLocked(locked, false);
				} while (cursor.moveToNext());
			}
		}
		cursor.close();
		dbHelper.close();
		return data;
	}

	public void saveLock(HomeItemData data) {
		SQLiteDatabase db = dbHelper.openDatabase();
		if (db == null)
			return;
		dbHelper.saveLock(data);
		dbHelper.close();
	}

}
