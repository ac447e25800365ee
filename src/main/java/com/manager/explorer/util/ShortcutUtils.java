/*
 * Stores each shortcut as a UTF-8 JSON object with name and target keys. readShortcut and
 * writeShortcut convert between a file and a ShortcutFormat, createShortcut writes one into the
 * bookmark folder under its name, and getBookmarks reads every file there back.
 */
package com.manager.explorer.util;

import com.manager.explorer.pop.Constants;
import com.manager.explorer.pop.app.shortcut.ShortcutFormat;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads and writes shortcut files: a small JSON object {"name", "target"}. Bookmarks are
 * shortcut files in the bookmark folder, named after the bookmark.
 */
public class ShortcutUtils {
    private static final String KEY_NAME = "name";
    private static final String KEY_TARGET = "target";

    public static File getBookmarkDir() {
        return new File(Constants.SHORTCUT_DIR);
    }

    public static ShortcutFormat readShortcut(File file) throws Exception {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];
            int n;
            // The whole file is gathered before parsing, since the JSON text can only be parsed
            // complete; read returns -1 at the end of the file.
            while ((n = in.read(chunk)) > 0) {
                buffer.write(chunk, 0, n);
            }
            JSONObject json = new JSONObject(new String(buffer.toByteArray(), "UTF-8"));
            // getString throws when either key is missing, so such a file fails here.
            return new ShortcutFormat(json.getString(KEY_NAME), json.getString(KEY_TARGET));
        } finally {
            in.close();
        }
    }

    public static void writeShortcut(ShortcutFormat shortcut, File file) throws Exception {
        File dir = file.getParentFile();
        // mkdirs returns false for a folder that already exists, so the isDirectory check must
        // come first.
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        JSONObject json = new JSONObject();
        json.put(KEY_NAME, shortcut.shortcutName);
        json.put(KEY_TARGET, shortcut.targetLocation);
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(json.toString().getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    /**
     * Saves a bookmark named name that opens location.
     */
    public static void createShortcut(String name, String location) throws Exception {
        // The bookmark name is the file name, so saving the same name again overwrites the earlier
        // bookmark.
        writeShortcut(new ShortcutFormat(name, location), new File(getBookmarkDir(), name));
    }

    /**
     * The saved bookmarks by name; files that cannot be read are left out.
     */
    public static List<ShortcutFormat> getBookmarks() {
        List<ShortcutFormat> list = new ArrayList<ShortcutFormat>();
        File[] files = getBookmarkDir().listFiles();
        // listFiles gives null when the folder does not exist or cannot be read, which means no
        // bookmarks.
        if (files == null) {
            return list;
        }
        // Files of one folder sort by path, so the list comes out in bookmark-name order.
        Arrays.sort(files);
        for (File file : files) {
            try {
                list.add(readShortcut(file));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }
}
