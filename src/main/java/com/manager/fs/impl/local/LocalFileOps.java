package com.manager.fs.impl.local;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Set;

/**
 * Low-level access to local storage. A listing reports each entry in ls form to
 * LocalFileProvider.parseEntry: the directory itself first as ".", then its entries.
 */
public class LocalFileOps {

    public static void listDirectory(String path, Object state) throws IOException {
        File dir = new File(path);
        String[] names = dir.list();
        if (names == null) {
            throw new IOException("cannot list " + path);
        }
        LocalFileProvider provider = LocalFileProvider.getInstance(null);
        report(provider, dir, ".", state);
        for (String name : names) {
            report(provider, new File(dir, name), name, state);
        }
    }

    private static void report(LocalFileProvider provider, File file, String name, Object state) {
        Path p = file.toPath();
        boolean link = Files.isSymbolicLink(p);
        boolean dir = file.isDirectory();
        char type = link ? (dir ? 'e' : 'l') : (dir ? 'd' : '-');
        provider.parseEntry(type + permissions(p), file.length(), (int) (file.lastModified() / 1000), 1,
                name, state);
    }

    /**
     * The nine rwx characters of the entry; '-' for each bit the file system does not report.
     */
    private static String permissions(Path p) {
        char[] out = "---------".toCharArray();
        try {
            Set<PosixFilePermission> set = Files.getPosixFilePermissions(p, LinkOption.NOFOLLOW_LINKS);
            PosixFilePermission[] order = PosixFilePermission.values();
            for (int i = 0; i < 9; i++) {
                if (set.contains(order[i])) {
                    out[i] = "rwx".charAt(i % 3);
                }
            }
        } catch (Exception e) {
            File f = p.toFile();
            out[0] = f.canRead() ? 'r' : '-';
            out[1] = f.canWrite() ? 'w' : '-';
            out[2] = f.canExecute() ? 'x' : '-';
        }
        return new String(out);
    }

    /**
     * The file at this path, or null when nothing is there.
     */
    public static File getFile(String path) {
        File file = new File(path);
        return file.exists() ? file : null;
    }
}
