/*
 * Wraps one installed app as a folder item, named and addressed by its package name, with a list
 * of that app's files.
 */
package controlfile;

import android.content.pm.ApplicationInfo;

import com.manager.fs.FileItem;
import com.manager.fs.FileMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The files of one installed app shown as one folder, "appfolder://<package>".
 */
public class AnalysisGroup extends VirtualFile {
    public final ApplicationInfo appInfo;
    /**
     * The list is created empty and is never replaced, only filled.
     */
    public final List<FileItem> files = new ArrayList<FileItem>();

    public AnalysisGroup(ApplicationInfo appInfo) {
        this.appInfo = appInfo;
        // The path is built from the package name alone, so two groups for the same package have
        // equal paths.
        setPath("appfolder://" + appInfo.packageName);
        setName(appInfo.packageName);
        setFileMode(FileMode.DIRECTORY);
    }
}
