/*
 * Extends File so that directory listings come back as ExtFile objects, filtered and sorted by
 * FileComparators.DEFAULT. It also adds stream helpers that open the file's path and rethrow
 * FileNotFoundException unchecked.
 */
package com.manager.io.model;

import com.manager.explorer.util.FileComparators;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

/**
 * A File whose listings are returned as sorted ExtFile instances.
 */
public class ExtFile extends File{

    public ExtFile(String pathname) {
        super(pathname);
    }

    @Override
    public File[] listFiles() {
        // Passes a null filter, so the unfiltered listing is sorted the same way as a filtered
        // one.
        return this.listFiles((FileFilter) null);
    }

    @Override
    public File[] listFiles(FileFilter filter) {
        // super.listFiles returns null when this is not a directory or cannot be read, and that
        // null is passed straight back; a null filter keeps every child.
        File[] list = super.listFiles();
        if(list!=null){
            ArrayList<File> files = new ArrayList<File>();
            for(int i=0;i<list.length;i++){
                if(filter!=null && !filter.accept(list[i])){
                    continue;
                }
                // Each child is rebuilt from its absolute path, so listings of nested folders are
                // sorted too.
                files.add(new ExtFile(list[i].getAbsolutePath()));
            }
            Collections.sort(files,FileComparators.DEFAULT);
            return files.toArray(new File[0]);
        }else{
            return null;
        }
    }

    public InputStream getInputStream(){
        try {
            return new FileInputStream(getPath());
        } catch (FileNotFoundException e) {
            throw rethrow(e);
        }
    }

    /**
     * FileOutputStream creates the file or truncates an existing one.
     */
    public OutputStream getOutputStream(){
        try {
            return new FileOutputStream(getPath());
        } catch (FileNotFoundException e) {
            throw rethrow(e);
        }
    }

    public void copyTo(File target){
        // Does nothing.
    }

    // Rethrows checked exceptions without wrapping them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static final long serialVersionUID = 1L;
}
