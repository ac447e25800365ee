package com.manager.fs.impl.local;

import android.app.Activity;
import android.content.Context;

import com.manager.explorer.pop.view.FileExplorerActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.util.List;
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

    /**
     * Lists the window of the activity again, after local files changed under it.
     */
    public static void refresh(Activity activity) {
        FileExplorerActivity explorer = activity instanceof FileExplorerActivity
                ? (FileExplorerActivity) activity : FileExplorerActivity.getInstance();
        if (explorer != null) {
            explorer.refreshCurrentPage();
        }
    }

    /**
     * Asks the root shell for root; ask shows its prompt to the user. True when root is granted.
     */
    public static boolean requestRoot(Context context, boolean ask) {
        return RootShell.requestRoot();
    }

    /**
     * The mounted file systems as flat triples: device, mount point, then "ro" or "rw".
     */
    public static String[] getMounts() {
        List<String[]> mounts = RootShell.getMounts();
        String[] result = new String[mounts.size() * 3];
        for (int i = 0; i < mounts.size(); i++) {
            String[] mount = mounts.get(i);
            result[i * 3] = mount[0];
            result[i * 3 + 1] = mount[1];
            result[i * 3 + 2] = mount[2].startsWith("ro") && (mount[2].length() == 2 || mount[2].charAt(2) == ',') ? "ro" : "rw";
        }
        return result;
    }

    /**
     * Mount triples in the form they are saved in: one "device mountpoint mode" a line.
     */
    public static String joinMounts(String[] entries) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 2 < entries.length; i += 3) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(entries[i]).append(' ').append(entries[i + 1]).append(' ').append(entries[i + 2]);
        }
        return sb.toString();
    }

    /**
     * Remounts each triple (device, mount point, "ro" or "rw") through the root shell.
     */
    public static void remount(String[] entries) throws IOException {
        for (int i = 0; i + 2 < entries.length; i += 3) {
            RootShell.remount(entries[i], entries[i + 1], entries[i + 2]);
        }
    }
}
