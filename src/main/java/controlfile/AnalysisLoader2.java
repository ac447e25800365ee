/*
 * Builds a flat, selectable list of plain files from an analysis result. reloadFiles fetches the
 * result and its file items, then passes each item through collectFiles, which expands directories
 * recursively with a lazily created FileLister. Only non-directory items reach the list, and each
 * one is wrapped as an unselected list item.
 */
package controlfile;

import com.manager.explorer.pop.app.analysis.AnalysisCtrl;
import com.manager.explorer.util.Logger;
import com.manager.explorer.util.TypedMap;
import com.manager.fs.FileFilter2;
import com.manager.fs.FileItem;
import com.manager.fs.FileMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 分析结果列表(仅文件)
 */
public class AnalysisLoader2 extends AnalysisResultBaseFragment {

    /**
     * Created on the first collectFiles call and reused for every later call, including the
     * recursive ones.
     */
    private FileLister scanner;

    @Override
    protected void reloadFiles() {
        result = AnalysisCtrl.getResult(analysisPath, groupName, analysisId);

        // A missing result leaves items as an empty list rather than null.
        if (result == null) {
            items = new ArrayList<>();
            return;
        }

        // 转化数据
        List<FileItem> list = AnalysisCtrl.getFiles(groupName, result, analysisId);
        List<AnalysisListAdapter.ListItem> data;
        if (list != null) {
            data = new ArrayList<>();

            for (FileItem file : list) {
                List<FileItem> realFiles = collectFiles(file);

                for (FileItem f : realFiles) {
                    AnalysisListAdapter.ListItem item = new AnalysisListAdapter.ListItem();
                    item.selected = false;
                    item.file = f;
                    data.add(item);
                }
            }
        } else {
            data = new ArrayList<>();
        }

        items = data;
    }

    /**
     * Walks depth first: a directory contributes the files found under each of its children, and a
     * file contributes itself. Exceptions at this level are only logged, so the caller gets
     * whatever was gathered before the failure, possibly nothing.
     */
    private List<FileItem> collectFiles(FileItem file) {
        List<FileItem> dst = new ArrayList<>();

        if (scanner == null) {
            scanner = new FileLister();
        }

        try {
            if (file.getFileType() == FileMode.DIRECTORY) {
                List<FileItem> children = scanner.list(file, FileFilter2.DEFAULT, null);
                if (children != null) {
                    for (FileItem child : children) {
                        dst.addAll(collectFiles(child));
                    }
                }
            } else {
                dst.add(file);
            }
        } catch (Exception e) {
            Logger.d(e.toString());
        }

        return dst;
    }

    @Override
    public boolean isSelectMode() {
        return true;
    }
}
