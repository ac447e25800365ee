/*
 * Decides whether a file counts as hidden by three checks: an exact match on a lowercased name, an
 * exact match on a path, and a prefix match on a directory. The sets are filled once in the
 * constructor from fixed names, each storage root and the app's base directory. An empty or null
 * argument counts as hidden in every check.
 */
package controlfile;

import android.text.TextUtils;

import com.manager.explorer.pop.AppPaths;
import com.manager.explorer.util.PathUtils;

import java.util.HashSet;
import java.util.Set;

public final class HiddenFileFilter {
    // 文件名黑名单
    private final Set<String> hiddenNames = new HashSet<>();
    // 需要隐藏的完整路径
    private final Set<String> hiddenPaths;
    // 需要隐藏的目录前缀
    private final Set<String> hiddenDirs;
    
    public HiddenFileFilter() {
        hiddenNames.add(".nomedia");
        hiddenNames.add(".estrongs");
        hiddenNames.add(".thumbdata3-1763508120");
        hiddenNames.add(".thumbdata3--1967290299");

        hiddenPaths = new HashSet<>();
        hiddenDirs = new HashSet<>();
        // Entries end in '/', so the prefix check matches root/.estrongs/a but not
        // root/.estrongsX. Empty roots are skipped so no entry becomes "/.estrongs/".
        for (String s:PathUtils.getStorageRoots()){
            if (TextUtils.isEmpty(s)){
                continue;
            }
            hiddenPaths.add(s + "/.estrongs/");
            hiddenDirs.add(s + "/.estrongs/");
        }

        hiddenPaths.add(AppPaths.BASE_DIR + "/");
        hiddenDirs.add(AppPaths.BASE_DIR + "/");
    }
    
    public boolean isInHiddenDir(String path) {
        if (TextUtils.isEmpty(path)) {
            return true;
        }
        for (String s:hiddenDirs){
            if (path.startsWith(s)){
                return true;
            }
        }
        return false;
    }
    
    public boolean isHiddenPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return true;
        }
        // Exact match only, so a directory path must include the trailing '/' to match.
        return hiddenPaths.contains(path);
    }
    
    public boolean isHiddenName(String path) {
        if (TextUtils.isEmpty(path)) {
            return true;
        }
        // Lowercasing makes the check case-insensitive, so every name in the set must itself be
        // lowercase.
        path = path.toLowerCase();
        return hiddenNames.contains(path);
    }
}
