/*
 * Builds a one-level tree of running apps and their memory use under a fixed Memory root item.
 * startScan clears the old children, then starts a new thread. That thread gathers running
 * services and then running app processes into a map keyed by package name, skipping whitelisted
 * packages and excluded process names. It then measures each package's PIDs, adds an item per
 * package, and hands the root to the listener's onScanFinished. The volatile scanning flag lets
 * stopScan end the two gathering loops early; the measuring step does not check it.
 */
package controlfile;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Debug;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 内存扫描.
 */
public class MemoryScanner {
    /**
     * Only one listener is kept; setCallback replaces it, and it is called on the scan thread, not
     * on the caller's.
     */
    private ScanListener callback;
    private CleanItem root = new CleanItem(1);
    private final String cleanPolicy;
    /**
     * Volatile so that a write by stopScan on another thread is seen by the loops running on the
     * scan thread.
     */
    private volatile boolean scanning;

    public MemoryScanner() {
        root.setType(0);
        root.setLevel(1);
        root.setName("Memory");
        Context ctx = FileExplorerApplication.getContext();
        root.setTitle(ctx.getString(R.string.clean_category_memory));
        cleanPolicy = ctx.getString(R.string.clean_policy_clean);
        scanning = false;
    }

    /**
     * Returns at once, and results arrive only through the callback. Children are cleared on the
     * calling thread before the worker starts.
     */
    public void startScan() {
        clearChildren();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Logger.e("Memory", "Memory start scan...");
                scanning = true;
                ActivityManager am = (ActivityManager) FileExplorerApplication.getContext()
                        .getSystemService(Context.ACTIVITY_SERVICE);
                PackageManager pm = FileExplorerApplication.getContext().getPackageManager();
                Map<String, ProcessEntry> processes = new HashMap<>();
                // Services are gathered before processes, so when both report a package, the name
                // from the process list overwrites the service's process name.
                collectServices(am, pm, processes);
                collectProcesses(am, pm, processes);
                addMemoryNodes(am, processes);
                if (callback != null) {
                    callback.onScanFinished(root);
                }
                scanning = false;
                Logger.e("Memory", "Memory finish scan!");
                processes.clear();
            }
        }).start();
    }

    public void stopScan() {
        scanning = false;
    }

    public void setCallback(ScanListener callback) {
        this.callback = callback;
    }

    public void removeCallback(ScanListener callback) {
    }

    public CleanItem getRoot() {
        return root;
    }

    public void clearChildren() {
        List<CleanItem> children = root.getChildren();
        clearTree(children);
        children.clear();
    }

    /**
     * Depth-first: each node's children are emptied only after their own subtrees, so every level
     * below the given nodes ends up empty.
     */
    private void clearTree(List<CleanItem> nodes) {
        if (nodes == null) {
            return;
        }
        for (CleanItem item : nodes) {
            List<CleanItem> children = item.getChildren();
            clearTree(children);
            children.clear();
        }
    }

    private void collectServices(ActivityManager am, PackageManager pm,
                                        Map<String, ProcessEntry> processes) {
        // get running services
        List<ActivityManager.RunningServiceInfo> runningServices = am
                .getRunningServices(Integer.MAX_VALUE);
        if (runningServices == null) {
            return;
        }
        for (ActivityManager.RunningServiceInfo info : runningServices) {
            if (!scanning) {
                return;
            }
            // Keying by package merges several services or processes of one app into a single
            // entry, and addPid drops repeated PIDs.
            final String pkg = info.service.getPackageName();
            if (pkg == null) {
                continue;
            }
            if (PackageWhitelist.getInstance().isWhitelisted(pkg)) {
                continue;
            }
            final String processName = info.process;
            if (processName == null) {
                continue;
            }
            if (ProcessExclusions.isExcluded(processName)) {
                continue;
            }
            ProcessEntry entry;
            if (!processes.containsKey(pkg)) {
                entry = new ProcessEntry();
                processes.put(pkg, entry);
            } else {
                entry = processes.get(pkg);
            }
            entry.processName = processName;
            entry.addPid(info.pid);
        }
    }

    private void collectProcesses(ActivityManager am, PackageManager pm,
                                         Map<String, ProcessEntry> processes) {
        List<ActivityManager.RunningAppProcessInfo> processList = am.getRunningAppProcesses();
        if (processList == null) {
            return;
        }
        for (ActivityManager.RunningAppProcessInfo info : processList) {
            if (!scanning) {
                return;
            }
            // Only the first package in a process's package list is used as its key.
            String[] pkgs = info.pkgList;
            if (pkgs == null || pkgs.length <= 0) {
                continue;
            }
            final String pkg = pkgs[0];
            if (pkg == null) {
                continue;
            }
            if (PackageWhitelist.getInstance().isWhitelisted(pkg)) {
                continue;
            }
            final String processName = info.processName;
            if (processName == null) {
                continue;
            }
            if (ProcessExclusions.isExcluded(processName)) {
                continue;
            }
            ProcessEntry entry;
            if (!processes.containsKey(pkg)) {
                entry = new ProcessEntry();
                processes.put(pkg, entry);
            } else {
                entry = processes.get(pkg);
            }
            entry.processName = processName;
            entry.addPid(info.pid);
        }
    }

    private void addMemoryNodes(ActivityManager am, Map<String, ProcessEntry> processes) {
        for (String pkg : processes.keySet()) {
            ProcessEntry entry = processes.get(pkg);
            if (entry == null || entry.getPids() == null) {
                continue;
            }
            // Returns one memory info per PID, in the order that getPids produced them.
            final Debug.MemoryInfo[] memInfo = am.getProcessMemoryInfo(entry.getPids());
            long memSize = 0;
            for (Debug.MemoryInfo pidMemInfo : memInfo) {
                // dirty size measured in KiloByte
                int size = pidMemInfo.getTotalPrivateDirty() + pidMemInfo.getTotalSharedDirty();
                // Sums private and shared dirty memory across the app's PIDs; for example, 2,000 +
                // 500 KB for one PID and 1,000 + 0 KB for another give 3,500 KB.
                memSize += size;
            }
            // The package name's hash is used as the item id, so the same package gets the same id
            // on every scan.
            CleanItem item = new CleanItem(pkg.hashCode(), root.getDepth() + 1, root);
            item.setName(pkg);
            item.setTitle(entry.processName);
            item.setType(5);
            item.setLevel(1);
            // Shifting left by 10 multiplies by 1,024 and turns KB into bytes: 3,500 KB becomes
            // 3,584,000 bytes.
            item.setSize(memSize << 10);
            item.setPolicy(cleanPolicy);
            // The path holds the package name, not a file path.
            item.setPath(pkg);
        }
    }

    /**
     * Per-package accumulator holding the last process name seen and a list of unique PIDs.
     */
    class ProcessEntry {
        String processName;
        List<Integer> pids;

        public void addPid(int pid) {
            if (pids == null) {
                pids = new ArrayList<>();
                pids.add(pid);
            } else {
                if (!pids.contains(pid)) {
                    pids.add(pid);
                }
            }
        }

        /**
         * Copies the PID list into the primitive array that getProcessMemoryInfo takes. Returns
         * null when no PID was added, and addMemoryNodes skips that case.
         */
        public int[] getPids() {
            if (pids != null) {
                int[] targetPids = new int[pids.size()];
                int idx = 0;
                for (int pid : pids) {
                    targetPids[idx++] = pid;
                }
                return targetPids;
            } else {
                return null;
            }
        }
    }
}
