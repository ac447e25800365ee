/*
 * Explorer page for ordinary paths that pins its page type to 7 and rebuilds the current item from
 * the current path and category. resolveItem returns null at a root path, with no current item, or
 * when either string normalizes to null. At a root-level category it reuses the first loaded item.
 * Otherwise it wraps the path in a local file named after the category and makes that the current
 * item.
 */
package com.manager.explorer.view;

import android.app.Activity;

import com.manager.explorer.util.TypedMap;
import com.manager.explorer.util.PathUtils;
import com.manager.fs.FileItem;

import com.manager.fs.impl.local.LocalFile;
import controlfile.PageHost;

import java.io.File;

public class DefaultPathView extends ExplorerPage {
    public DefaultPathView(Activity context, PageHost host, ExplorerPage.ExplorerOptions options) {
        super(context, host, options);
    }

    @Override
    protected void onItemSelected(FileItem item, TypedMap state) {
        super.onItemSelected(item, state);
    }

    // This page always uses page type 7, whatever is requested.
    @Override
    public void setPageType(int pageType) {
        super.setPageType(7);
    }

    @Override
    public FileItem resolveItem() {
        if (this.current != null) {
            String path = this.current.getPath();
            if (PathUtils.isRootPath(path)) {
                return null;
            }
        }

        String resolvedPathStr = this.current == null ? null : PathUtils.normalizePath(this.current.getPath());
        if (resolvedPathStr == null) {
            return null;
        } else {
            String category = this.current == null ? null : PathUtils.normalizePath(this.current.getCategory());
            if (category == null) {
                return null;
            } else {
                FileItem resolvedItem;
                if (PathUtils.isRootLevel(category)) {
                    // This requires items to hold at least one entry; get(0) throws on an empty
                    // list.
                    resolvedItem = this.items.get(0);
                } else {
                    LocalFile fileNode = new LocalFile(new File(resolvedPathStr));
                    // The node keeps the normalized path but shows the normalized category string
                    // as its name.
                    fileNode.setName(category);
                    resolvedItem = fileNode;
                }

                this.setCurrentItem(resolvedItem);
                return resolvedItem;
            }
        }
    }
}
