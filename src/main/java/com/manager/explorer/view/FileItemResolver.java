package com.manager.explorer.view;

import com.manager.fs.FileItem;
import com.manager.fs.FileSystem;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Turns a link entry (a ".lnk" file whose first line is the path it points at) into the entry it
 * points at.
 */
public class FileItemResolver {

    /**
     * The target of the link. When it cannot be read or found, null if mustExist, else the link
     * itself.
     */
    public static FileItem resolve(FileItem link, boolean mustExist) {
        String target = null;
        try (BufferedReader reader = new BufferedReader(new FileReader(link.getPath()))) {
            target = reader.readLine();
        } catch (IOException e) {
            target = null;
        }
        FileItem item = target == null ? null : FileSystem.getFileItem(target.trim());
        if (item == null) {
            return mustExist ? null : link;
        }
        return item;
    }
}
