/*
 * Measures an app's process count, memory use and selected cache size, and turns permission
 * entries from a locale-chosen asset JSON into descriptions and icons. analyzeAsync can first
 * clear the app's cache on a background thread, then calls queryAppInfo and hands the figures to
 * an AnalysisCallback on completion. A null result from queryAppInfo is reported as an uninstalled
 * app. loadPermissionConfig supplies the JSON that parsePermission reads one permission from, and
 * getPermissionIcon maps the permission's type code to a drawable.
 */
package com.manager.explorer.pop.app.analysis;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.pop.esclasses.LocaleHelper;
import com.manager.explorer.pop.utils.FeatureChecker;
import com.manager.explorer.util.Logger;
import com.manager.fs.util.StreamUtils;

import controlfile.CacheCleaner;
import controlfile.CategoryRules;
import controlfile.AppEntry;
import controlfile.CacheEntry;

import java.io.InputStream;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class AppAnalysisHelper {


	/**
	 * 应用级别的权限分组
	 * 安全、隐私、关键、电量、骚扰
	 *
	 */

	public static class PermissionInfo {
		/**
		 * Filled by parsePermission from the JSON keys "key", "cus_des", "des", "level" and
		 * "type"; iconRes is derived from type rather than read.
		 */
		public String key;
		public String customDescription;
		public String description;
		public int type;
		public String level;
		public int iconRes;
	}


	/**
	 * Type codes as stored under "type" in the permission JSON; getPermissionIcon maps each of the
	 * five to its own drawable.
	 */
	public static final int PERMISSION_TYPE_SAFE = 0;
	public static final int PERMISSION_TYPE_ELECTRC = 1;
	public static final int PERMISSION_TYPE_KEY = 2;
	public static final int PERMISSION_TYPE_HARAS = 3;
	public static final int PERMISSION_TYPE_PRIVACY = 4;


	/**
	 * Returns null when the package name is empty or when any step throws, including the lookup of
	 * a package that is gone; report in analyzeAsync treats that null as uninstalled.
	 */
	public static AppSizeInfo queryAppInfo(Context context, AppEntry info) {
		AppSizeInfo sizeInfo = null;
		try {
			String pkg = info.getPackageName();
			if (TextUtils.isEmpty(pkg)) {
				return null;
			}

			// Throws if the package is no longer installed
			int flags = PackageManager.GET_META_DATA | PackageManager.GET_SHARED_LIBRARY_FILES;
			context.getPackageManager().getApplicationInfo(pkg, flags);

			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// Integer.MAX_VALUE asks for every running service so no process of the package is
			// missed.
			List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
			List<ActivityManager.RunningAppProcessInfo> process = am.getRunningAppProcesses();
			int[] pids = CategoryRules.findPids(services, process, pkg);
			// The process count is simply how many pids CategoryRules found for the package.
			int processCount = pids.length;
			long memory = CategoryRules.sumMemory(am, services, process, pkg, pids);

			sizeInfo = new AppSizeInfo();

			// Only selected entries are added, and null entries are skipped; a null list leaves 0.
			// For example, selected sizes 100 and 50 with an unselected 30 give 150.
			sizeInfo.cacheSize = 0;
			sizeInfo.processCount = processCount;
			sizeInfo.memorySize = memory;

			List<CacheEntry> caches = info.getCacheEntries();
			if (caches != null) {
				for (CacheEntry c : caches) {
					if (c != null && c.isSelected()) {
						sizeInfo.cacheSize += c.getSize();
					}
				}
			}

			return sizeInfo;
		} catch (Exception e) {
			e.printStackTrace();
			sizeInfo = null;
		}
		return sizeInfo;
	}

	public static class AppSizeInfo {

		public long cacheSize;

		public int processCount;

		public long memorySize;
	}

	public static interface AnalysisCallback {

		void onStart();

		void onResult(boolean isUninstalled, int processCount, long cacheSize, long memorySize);
	}

	@SuppressLint("InlinedApi")
	public static void analyzeAsync(final Context context, final AppEntry info, final
	AnalysisCallback callback, final boolean keepCache) {
		AsyncTask<Void, Void, AppSizeInfo> task = new AsyncTask<Void, Void,
				AppSizeInfo>() {

			@Override
			protected AppSizeInfo doInBackground(Void... params) {

				// With keepCache false the cache is cleared before measuring, so the reported
				// cacheSize reflects the state after clearing.
				if (!keepCache) {
					CacheCleaner.getInstance().clearCache(info);
				}
				return queryAppInfo(context, info);
			}

			@Override
			protected void onPostExecute(AppSizeInfo result) {
				report(result);
			}

			protected void report(AppSizeInfo result) {
				if (callback != null) {
					boolean isUninstalled;
					int processCount;
					long cacheSize;
					long memorySize;
					// A null result becomes isUninstalled true with all counts 0.
					if (result == null) {
						isUninstalled = true;
						processCount = 0;
						cacheSize = 0;
						memorySize = 0;
					} else {
						isUninstalled = false;
						processCount = result.processCount;
						cacheSize = result.cacheSize;
						memorySize = result.memorySize;
					}

					Logger.info("appInfo", "isUninstalled = " + isUninstalled +
							" , processCount = " + processCount + " " +
							", cacheSize = " + cacheSize + ", memorySize = " + memorySize);
					callback.onResult(isUninstalled, processCount, cacheSize, memorySize);
				}
			}
		};

		if (callback != null) {
			callback.onStart();
		}

		// From Honeycomb on, the thread pool executor lets this task run in parallel with other
		// AsyncTasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}

	/**
	 * Any exception from the lookup, including a missing package, is logged and yields false.
	 */
	public static boolean isInstalled(Context context, String packageName) {
		boolean installed = false;
		try {
			context.getPackageManager().getPackageInfo(
					packageName, 0);
			installed = true;
		} catch (Exception e) {
			Logger.error(e.toString());
		}
		return installed;
	}


	public static JSONObject loadPermissionConfig() {
		// LocaleHelper.currentLanguage, when set, takes precedence over the default locale's
		// country.
		String countryCode = null;
		if (LocaleHelper.currentLanguage == null) {
			countryCode = Locale.getDefault().getCountry();
		} else {
			countryCode = LocaleHelper.currentLanguage;
		}
		Logger.d("country = " + countryCode + ",curr_lang = " + LocaleHelper.currentLanguage);
		// isChina is only logged; the file choice below depends on countryCode alone.
		boolean isChina = FeatureChecker.isChinese();
		Logger.d("isChina = " + isChina);

		// "cn" selects the simplified file, "tw" the zh-Hant file, any other code the English
		// file; case is ignored.
		String jsonFile = countryCode.equalsIgnoreCase("cn") ?
				"app_permissions_cn.txt"
				: countryCode.equalsIgnoreCase("tw") ? "app_permissions_zh-Hant.txt" : "app_permissions_en.txt";

		InputStream is = null;
		try {
			is = FileExplorerApplication.getInstance().getResources().getAssets().open(jsonFile);
			String json = StreamUtils.readString(is, "utf8");
			return new JSONObject(json);

		} catch (Exception e) {

		} finally {
			if (is != null) {
				StreamUtils.close(is);
			}
		}
		return null;
	}

	public static PermissionInfo parsePermission(JSONObject jsonObject, String p) {
		PermissionInfo permissionInfo = new PermissionInfo();
		// With no config, every field stays at its default, so iconRes is 0 rather than the safety
		// icon.
		if (jsonObject == null) {
			return permissionInfo;
		}
		// Fields are read in order, so when a later key such as "level" is missing, the earlier
		// fields stay set and iconRes falls back to the safety icon.
		try {
			JSONObject obj = jsonObject.getJSONObject(p);
			permissionInfo.key = obj.getString("key");
			permissionInfo.customDescription = obj.getString("cus_des");
			permissionInfo.description = obj.getString("des");
			permissionInfo.level = obj.getString("level");
			permissionInfo.type = obj.getInt("type");
			permissionInfo.iconRes = getPermissionIcon(permissionInfo);

		} catch (Exception pe) {
			permissionInfo.iconRes = R.drawable.icon_sensitive_permissions_safety;
		}

		return permissionInfo;
	}


	public static int getPermissionIcon(PermissionInfo permissionInfo) {
		int ret = R.drawable.icon_sensitive_permissions_safety;
		if (permissionInfo == null) {
			return ret;
		}


		// A type outside the five codes keeps the default safety icon.
		switch (permissionInfo.type) {
			case PERMISSION_TYPE_SAFE:
				ret = R.drawable.icon_sensitive_permissions_safety;
				break;

			case PERMISSION_TYPE_PRIVACY:
				ret = R.drawable.icon_sensitive_permissions_privacy;
				break;
			case PERMISSION_TYPE_HARAS:
				ret = R.drawable.icon_sensitive_permissions_harassment;
				break;

			case PERMISSION_TYPE_ELECTRC:
				ret = R.drawable.icon_sensitive_permissions_battery;
				break;

			case PERMISSION_TYPE_KEY:
				ret = R.drawable.icon_sensitive_permissions_critical;
				break;
		}


		return ret;
	}

}
