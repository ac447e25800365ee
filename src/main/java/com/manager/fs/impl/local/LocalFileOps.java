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
     * A read handle on the file for read/seek/close, or null when it cannot be opened.
     */
    public static Object open(String path) {
        try {
            return new java.io.RandomAccessFile(path, "r");
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Reads up to length bytes at the handle's position; 0 or less at the end.
     */
    public static int read(Object handle, byte[] buffer, int offset, int length) throws IOException {
        return ((java.io.RandomAccessFile) handle).read(buffer, offset, length);
    }

    /**
     * Moves the handle as lseek(2) does (whence 0 from the start, 1 from the position, 2 from the
     * end) and returns the new position.
     */
    public static long seek(Object handle, long offset, int whence) throws IOException {
        java.io.RandomAccessFile file = (java.io.RandomAccessFile) handle;
        long base = whence == 1 ? file.getFilePointer() : whence == 2 ? file.length() : 0;
        file.seek(base + offset);
        return file.getFilePointer();
    }

    public static void close(Object handle) {
        try {
            ((java.io.RandomAccessFile) handle).close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Size and disk blocks of the file, or null when it is not there.
     */
    public static com.manager.fs.FileStat stat(String path) {
        try {
            android.system.StructStat st = android.system.Os.stat(path);
            return new com.manager.fs.FileStat(st.st_size, st.st_blocks);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Writes a 32-bit value in the helper socket's order (little-endian, as the native helper
     * writes a C int).
     */
    public static void writeInt(java.io.OutputStream out, int value) throws IOException {
        out.write(new byte[] {(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)});
        out.flush();
    }

    /**
     * Reads a 32-bit value written by writeInt; the stream ending first is an error.
     */
    public static int readInt(java.io.InputStream in) throws IOException {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            int b = in.read();
            if (b < 0) {
                throw new java.io.EOFException();
            }
            value |= b << (8 * i);
        }
        return value;
    }

    public static java.io.InputStream openInputStream(String path) {
        try {
            return new java.io.FileInputStream(path);
        } catch (IOException e) {
            return null;
        }
    }

    public static java.io.OutputStream openOutputStream(String path) {
        try {
            return new java.io.FileOutputStream(path);
        } catch (IOException e) {
            return null;
        }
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
