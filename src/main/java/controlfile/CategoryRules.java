package controlfile;

import android.app.ActivityManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Debug;

import com.manager.explorer.pop.FileExplorerApplication;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Rules that tie files and processes to installed apps: which names on storage belong to which
 * app, and which running processes are an app's.
 */
public class CategoryRules {

    /**
     * One group for each app the user installed, with the names its files and folders on
     * storage go by: its package name (the folder Android/data/&lt;package&gt; and the like).
     */
    public static Map<VirtualFile, List<String>> getCategoryFilters() {
        Map<VirtualFile, List<String>> rules = new LinkedHashMap<VirtualFile, List<String>>();
        List<ApplicationInfo> apps = FileExplorerApplication.getInstalledApplications(PackageManager.GET_META_DATA);
        if (apps == null) {
            return rules;
        }
        for (ApplicationInfo app : apps) {
            if ((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0 || app.packageName == null) {
                continue;
            }
            List<String> filters = new ArrayList<String>();
            filters.add(app.packageName);
            rules.put(new AnalysisGroup(app), filters);
        }
        return rules;
    }

    /**
     * The ids of the running processes of the package: its app processes and the processes of
     * its running services, each once.
     */
    public static int[] findPids(List<ActivityManager.RunningServiceInfo> services,
                                 List<ActivityManager.RunningAppProcessInfo> processes, String packageName) {
        List<Integer> pids = new ArrayList<Integer>();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (belongsTo(process, packageName) && !pids.contains(process.pid)) {
                    pids.add(process.pid);
                }
            }
        }
        if (services != null) {
            for (ActivityManager.RunningServiceInfo service : services) {
                if (service.service != null && packageName.equals(service.service.getPackageName())
                        && service.pid > 0 && !pids.contains(service.pid)) {
                    pids.add(service.pid);
                }
            }
        }
        int[] result = new int[pids.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = pids.get(i);
        }
        return result;
    }

    /**
     * The memory in bytes the package's processes use (their total PSS).
     */
    public static long sumMemory(ActivityManager am, List<ActivityManager.RunningServiceInfo> services,
                                 List<ActivityManager.RunningAppProcessInfo> processes, String packageName, int[] pids) {
        if (pids == null || pids.length == 0) {
            return 0;
        }
        Debug.MemoryInfo[] infos = am.getProcessMemoryInfo(pids);
        long kb = 0;
        if (infos != null) {
            for (Debug.MemoryInfo info : infos) {
                if (info != null) {
                    kb += info.getTotalPss();
                }
            }
        }
        return kb * 1024;
    }

    private static boolean belongsTo(ActivityManager.RunningAppProcessInfo process, String packageName) {
        if (process.pkgList != null) {
            for (String pkg : process.pkgList) {
                if (packageName.equals(pkg)) {
                    return true;
                }
            }
        }
        return packageName.equals(process.processName) || (process.processName != null
                && process.processName.startsWith(packageName + ":"));
    }
}
