/*
 * Counts recent files and recently installed apps per category and reports the counts on the
 * handler's thread. The constructor registers a listener based on
 * FileExplorerApplication.useFileQuery. That is either a FileQueryManager change listener that
 * reruns loadStats on every change, or a LogManager listener. loadStats counts packages on the
 * calling thread, then a worker thread queries file counts since stored times and builds a fresh
 * stats map. The worker then posts a message whose handling clears the loading flag and passes the
 * map to the callback. unregisterListeners removes the listeners and drops the context.
 */
package com.manager.explorer.ui.topclassify;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.pop.app.log.LogManager;

import controlfile.Analytics;
import controlfile.FileQueryManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassifyStatsLoader {

	public interface StatsCallback {
		void onStatsLoaded(Map<Integer, CategoryStat> stats);
	}

	public class CategoryStat {
		public int kind;
		public int categoryId;
		public int count;
		public boolean visible = true;
	}

	private StatsCallback callback;
	private FileQueryManager.ChangeListener changeListener;
	private LogManager.Listener logListener;
	private Map<Integer, CategoryStat> stats;
	private List<Integer> keys;
	private boolean loading;
	private Context appContext;

	/**
	 * Created without a Looper argument, so it binds to the looper of the thread that builds this
	 * loader, and the callback runs there. loading is cleared only here, after the worker has
	 * published stats.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loading = false;

			if (callback != null) {
				callback.onStatsLoaded(stats);
			}
		}
	};

	public ClassifyStatsLoader(Context context) {
		appContext = context.getApplicationContext();
		initKeys();
		registerListeners();
	}

	private void registerListeners() {
		if (FileExplorerApplication.useFileQuery) {
			changeListener = new FileQueryManager.ChangeListener() {
				@Override
				public void onChange() {
					loadStats();
					Analytics.getInstance().onFilesChanged();
				}
			};

			FileQueryManager.getInstance().addChangeListener(changeListener);
		} else {
			logListener = new LogManager.Listener() {
			};

			LogManager.addListener(logListener);
		}
	}

	/**
	 * Reloads only in file-query mode; otherwise it does nothing.
	 */
	public void refresh() {
		if (FileExplorerApplication.useFileQuery) {
			loadStats();
		}
	}

	/**
	 * Removes whichever listener was registered and drops the application context.
	 */
	public void unregisterListeners() {
		FileQueryManager.getInstance().removeChangeListener(changeListener);
		LogManager.removeListener(logListener);
		appContext = null;
	}

	public void setCallback(StatsCallback callback) {
		this.callback = callback;
	}

	/**
	 * Calls made while a load is running are dropped, not queued, so a change during a load shows
	 * up only after a later call.
	 */
	public void loadStats() {
		if (loading) {
			return;
		}
		loading = true;

		// The app count uses category 4's start time and runs on the caller's thread before the
		// worker starts.
		final int appCount = countInstalledSince(getStatTime(4));

		new Thread() {
			@Override
			public void run() {
				// file type id -> time since which files are counted
				Map<Integer, Long> dataMap = new HashMap<Integer, Long>();
				dataMap.put(2, getStatTime(6));
				dataMap.put(7, getStatTime(3));
				dataMap.put(5, getStatTime(2));
				dataMap.put(3, getStatTime(7));
				dataMap.put(1, getStatTime(9));
				dataMap.put(4, getStatTime(5));
				dataMap.put(20165, getStatTime(1));
				// numMap is keyed by the same file type ids, and a missing entry counts as 0
				// below.
				Map<Integer, Integer> numMap = FileQueryManager.getInstance().queryCounts(
						dataMap, AppSettings.getInstance().isShowHiddenFiles());
				Map<Integer, CategoryStat> statsTmp = new HashMap<Integer, CategoryStat>();

				// Each type's count goes to the category whose stored time bounded it. For
				// example, type 20165, timed from category 1, fills category 1, and type 2, timed
				// from category 6, fills category 6.
				CategoryStat cs = new CategoryStat();
				cs.kind = 2;
				cs.categoryId = 1;
				cs.count = numMap.get(20165) == null ? 0 : numMap
						.get(20165);
				statsTmp.put(1, cs);

				CategoryStat cs2 = new CategoryStat();
				cs2.kind = 4;
				cs2.categoryId = 2;
				cs2.count = numMap.get(5) == null ? 0 : numMap
						.get(5);
				statsTmp.put(2, cs2);

				CategoryStat cs3 = new CategoryStat();
				cs3.kind = 4;
				cs3.categoryId = 3;
				cs3.count = numMap.get(7) == null ? 0 : numMap
						.get(7);
				statsTmp.put(3, cs3);

				CategoryStat cs4 = new CategoryStat();
				cs4.kind = 4;
				cs4.categoryId = 6;
				cs4.count = numMap.get(2) == null ? 0
						: numMap.get(2);
				statsTmp.put(6, cs4);

				CategoryStat cs5 = new CategoryStat();
				cs5.kind = 4;
				cs5.categoryId = 7;
				cs5.count = numMap.get(3) == null ? 0 : numMap
						.get(3);
				statsTmp.put(7, cs5);

				CategoryStat cs6 = new CategoryStat();
				cs6.kind = 4;
				cs6.categoryId = 5;
				cs6.count = numMap.get(4) == null ? 0 : numMap
						.get(4);
				statsTmp.put(5, cs6);

				CategoryStat cs7 = new CategoryStat();
				cs7.kind = 4;
				cs7.categoryId = 9;
				cs7.count = numMap.get(1) == null ? 0 : numMap
						.get(1);
				statsTmp.put(9, cs7);

				CategoryStat cs8 = new CategoryStat();
				cs8.kind = 4;
				cs8.categoryId = 4;
				cs8.count = appCount;
				statsTmp.put(4, cs8);

				// Category 12 gets kind 5 and no count, so its count stays 0.
				CategoryStat cs9 = new CategoryStat();
				cs9.kind = 5;
				cs9.categoryId = 12;
				statsTmp.put(12, cs9);

				// The map is built completely before it is assigned and the message is sent.
				stats = statsTmp;

				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	private void initKeys() {
		keys = new ArrayList<Integer>();

		keys.add(20165);
		keys.add(5);
		keys.add(7);

		keys.add(1);
		keys.add(2);
		keys.add(3);
		keys.add(4);
	}

	/**
	 * Counts packages whose first install time is at or after the threshold. When the install time
	 * is 0 or less, the last update time is used instead.
	 */
	private int countInstalledSince(long threshold) {
		int result = 0;

		List<PackageInfo> apps = FileExplorerApplication.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
		for (PackageInfo aInfo : apps) {
			long firstInstallTime = aInfo.firstInstallTime;
			if (firstInstallTime <= 0) {
				firstInstallTime = aInfo.lastUpdateTime;
			}
			if (firstInstallTime >= threshold) {
				result++;
			}
		}

		return result;
	}

	/**
	 * Returns the stored start time for a category. The stored value -1 means none, and then the
	 * start falls back to now minus 3*24*60*60*1000 = 259,200,000 ms, three days back.
	 */
	public static long getStatTime(int categoryId) {
		long v = AppSettings.getInstance().getCategoryTime(categoryId);
		if (v == -1) {
			v = new Date().getTime() - 3L * 24L * 60L * 60L * 1000L;
		}
		return v;
	}

}
