package com.manager.explorer.pop.view;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.pop.DeviceInfo;
import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.pop.utils.AppInstallChecker;

/**
 * A wrapper for grabbing information from the manifest.
 * 
 * We grab these from the MetaData bundle
 *
 */
public class AppInfo {
	//----------------------------------------------------------------------------------
	//	Default constants. If the manifest info for these isn't available, just use these.
	//----------------------------------------------------------------------------------
	public static String oem = "Market";
	public static String channel = "";
	public static long firstInstallTime;
	
	private static int versionCode;
	private static String versionName;
	
	//----------------------------------------------------------------------------------
	//	The working piece, where we pull out the meta-data from the manifest parsing
	//----------------------------------------------------------------------------------
	public static void loadAppInfo(Context context) {
		// An exception at any step, such as metadata without these keys, ends the block. Fields
		// already assigned keep their new values and the rest keep their defaults.
		try {
			PackageInfo pkg = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			ApplicationInfo ai = pkg.applicationInfo;
			// A key missing from the metadata bundle leaves this field null, not the default.
			oem = ai.metaData.getString("oem");
			channel = ai.metaData.getString("channel");
			
			versionCode = pkg.versionCode;
			versionName = pkg.versionName;
			firstInstallTime = pkg.firstInstallTime;
		}
        catch (Exception e) {}
	}


	@SuppressWarnings("unused")
	public static int getVersionCode(){
		return versionCode;
	}
	@SuppressWarnings("unused")
	public static String getVersionName() {
		return versionName;
	}


	@SuppressWarnings("all")
	public static boolean updateStoredVersion(Context context) {
		// store the version of the app they have the last time they load. If
		// it's different this version, tag it.
		String oldValue = AppSettings.getStoredVersion(context);
		// True only when a stored version exists, differs, and versionCode was loaded (non-zero).
		// Stored "41" with versionCode 42 saves "42" and returns true. With nothing stored, it
		// returns false and saves nothing.
		boolean updated = ((oldValue != null)
				&& !oldValue.equals("" + versionCode) && (versionCode != 0));
		if (updated) {
			AppSettings.saveVersion(context, "" + versionCode);
		}
		return updated;
	}
	
	/**
	 * The Kindle Fire and Amazon-channel checks return before any package lookup.
	 */
	public static boolean isGenuineSignature() {
		if(isKindleFire())
			return true;
		if(channel.equals("Amazon"))
			return true;
		PackageInfo packageInfo = null;
        try {
            packageInfo = FileExplorerApplication.getContext().getPackageManager()
                    .getPackageInfo(FileExplorerApplication.getContext().getPackageName(),
                            PackageManager.GET_SIGNATURES);
            if (packageInfo.signatures == null || packageInfo.signatures.length == 0)
                return false;
            // Only the first signature is digested and compared.
            String sign = AppInstallChecker.digest(packageInfo.signatures[0].toByteArray());
            return "3079a983587b13f6861dedfb6fad5502".equals(sign);
        } catch (PackageManager.NameNotFoundException ex) {
        }
        return true;
	}
	
	public static boolean isKindleFire(){
		// Manufacturer and model comparisons are case-sensitive. A model of "Kindle Fire" or any
		// model starting with "KF" matches.
		return (Build.MANUFACTURER.equals("Amazon") && (DeviceInfo.getModel().equals("Kindle Fire") || (DeviceInfo
				.getModel().startsWith("KF"))));
	}
	
}
