package com.manager.fs.impl.media;

import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.pop.utils.AppInstallChecker;
import com.manager.explorer.ui.topclassify.ClassifyGroup;
import com.manager.explorer.util.Logger;
import com.manager.explorer.util.PathUtils;
import com.manager.explorer.util.TypedMap;
import com.manager.fs.FileFilter2;
import com.manager.fs.FileItem;
import com.manager.fs.impl.local.LocalFile;

import controlfile.AnalysisGroup;
import controlfile.AppFolderFileProvider;
import controlfile.ListUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class AssociatedAppGrouper {

	public List<FileItem> listGrouped(FileItem source, FileFilter2 filter,TypedMap extras) {
		List<FileItem> dest           		= new ArrayList<FileItem>();
        if(source==null||!(source instanceof ClassifyGroup)){
            return listItems(source, filter, extras);
        }
		ClassifyGroup group      = (ClassifyGroup)source;
		int position             = group.getPosition();
        String cateName  = FileExplorerApplication.getInstance().getString(group.getCategoryResId());
        if(position== 20&&group.getFiles()!=null){
            Iterator<FileItem> iterator     = group.getFiles().iterator();
            while(iterator.hasNext()){
                FileItem item               = iterator.next();
                if(item.getFileType().isDirectory()){
                    dest.add(item);
                }
            }
            return dest;
        }
        // Grouping happens only when position is 2, or when the category name is non-empty and
        // appears in the source path.
        if(position!= 2&&!(!"".equals(cateName)&&source.getPath().contains(cateName))){
			return listItems(source, filter, extras);
		}
		// 获取相关分组
		List<FileItem> items		= listItems(source, filter, extras);
		Map<AnalysisGroup, List<String>> groups		= getAssociatedPaths();
		// If the app lookup failed, the plain listing is returned ungrouped.
		if (groups == null) {
			return items;
		}
		// 指定要按应用分组
		Iterator<AnalysisGroup> keys = groups.keySet().iterator();
		while (keys.hasNext()) {
			AnalysisGroup appGroup 				= keys.next();
			List<FileItem> files 				= new LinkedList<FileItem>();
			// 匹配应用中注册所有目录
			String path							= null;
			// An item under several registered paths of one app is added once per match. Items
			// under no app's path are left out of dest.
			for (String item : groups.get(appGroup)) {
				for (FileItem child : items) {
					if (PathUtils.isSubPath(child.getPath(), item)) {
						files.add(child);
						// The group title is the first registered path, in list order, that
						// matched any item.
						if(path==null){
							path				= item;
						}
					}
				}
			}
			if (!files.isEmpty()) {
				// Tag is the source's string form, then a separator, then the app's label.
				String tags 								= source + File.separator+ AppInstallChecker.getAppLabel(FileExplorerApplication
						.getInstance().getPackageManager(), appGroup.appInfo);
				ClassifyGroup newGroup 			= new ClassifyGroup(tags, 20);
				newGroup.setFiles(files);
				newGroup.setTitle(path);
				dest.add(newGroup);
			}
		}
		return dest;
	}

	/**
	 * Runs under this object's lock and builds a new provider on every call. It returns null on
	 * any exception and an empty map when the listing is null.
	 */
	private Map<AnalysisGroup, List<String>> getAssociatedPaths() {
		synchronized (this) {
			Map<AnalysisGroup, List<String>> groups 		= new HashMap<AnalysisGroup, List<String>>();
			LocalFile node 							= new LocalFile();
			node.setPath("appfolder://");
			AppFolderFileProvider list 					= new AppFolderFileProvider();
			try {
				List<FileItem> files     				= list.list(node, new FileFilter2.Criteria(), null);
				if(files != null) {
					Iterator<FileItem> i 				= files.iterator();
					while(i.hasNext()) {
						FileItem item 					= i.next();
						if(item instanceof AnalysisGroup) {
							AnalysisGroup group 		= (AnalysisGroup) item;
							Logger.e("getAssociatedPaths", "appname: "+group.appInfo.packageName);
							List<String> paths 			= new ArrayList<String>();
							for (FileItem value : group.files) {
								Logger.e("getAssociatedPaths", "----> " + value.getPath());
								paths.add(value.getPath());
							}
							groups.put(group, ListUtils.copyOf(paths));
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				return null;
			}
			return groups;
		}
	}

	/**
	 * Subclasses return the ungrouped items of source. listGrouped calls this for plain listings
	 * and as input to grouping.
	 */
	public abstract List<FileItem> listItems(FileItem source,FileFilter2 filter,TypedMap extras);
}
