package com.manager.fs.impl.adb;

import com.manager.explorer.util.PathUtils;
import com.manager.fs.FileItem;
import com.manager.fs.impl.net.NetFsRouter;
import com.manager.fs.impl.net.RemoteFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * Android devices over network adb: "adb://host:port/path" (port 5555 when none is given) reaches
 * the path on the device through AdbDevice.
 */
public class AdbSupport implements RemoteFs {
    public static final int DEFAULT_PORT = 5555;

    /** True when adb can be used here, so the adb entry is offered. */
    public static boolean isAvailable() {
        return AdbDevice.hasTransport();
    }

    /**
     * The path in the one form it is saved under: with the port, and the root with its "/":
     * "adb://192.168.1.5" gives "adb://192.168.1.5:5555/".
     */
    public static String normalizePath(String path) {
        if (path == null || !"adb".equals(PathUtils.getScheme(path))) {
            return path;
        }
        String host = PathUtils.getHost(path);
        // The search starts at the host's offset, so the host text is matched where it stands and
        // not in an earlier part of the path.
        int hostStart = path.indexOf(host, PathUtils.getHostStart(path));
        String rest = path.substring(hostStart + host.length());
        // A port counts as present only when the last ':' comes after the last ']'. So "host" and
        // "[fe80::1]" get ":5555", while "host:7000" and "[fe80::1]:6000" keep their own port.
        if (host.lastIndexOf(':') <= host.lastIndexOf(']')) {
            host = host + ":" + DEFAULT_PORT;
        }
        if (rest.length() == 0) {
            rest = "/";
        }
        return path.substring(0, hostStart) + host + rest;
    }

    /** The device the path is on. */
    public static AdbDevice connect(String path) throws IOException {
        return AdbDevice.connect(NetFsRouter.getHostName(path), NetFsRouter.getPort(path, DEFAULT_PORT));
    }

    private static File file(String path) throws IOException {
        // Every operation calls connect again through here, so a single call such as rename
        // connects twice.
        return connect(path).file(NetFsRouter.getServerPath(path));
    }

    private static FileItem toItem(String path, File f) {
        return NetFsRouter.newEntry(path, f.isDirectory(), f.length(), f.lastModified());
    }

    @Override
    public List<FileItem> list(String path) throws IOException {
        File[] files = file(path).listFiles();
        // A null array means the path is not a folder that can be listed, and this is reported as
        // FileNotFoundException.
        if (files == null) {
            throw new FileNotFoundException("no folder " + NetFsRouter.getServerPath(path));
        }
        List<FileItem> items = new ArrayList<FileItem>();
        for (File f : files) {
            items.add(toItem(NetFsRouter.getChildPath(path, f.getName()), f));
        }
        return items;
    }

    @Override
    public FileItem stat(String path) throws IOException {
        File f = file(path);
        return f.exists() ? toItem(path, f) : null;
    }

    @Override
    public InputStream openInputStream(String path, long offset) throws IOException {
        FileInputStream in = new FileInputStream(file(path));
        if (offset > 0) {
            in.getChannel().position(offset);
        }
        return in;
    }

    @Override
    public OutputStream openOutputStream(String path, long offset) throws IOException {
        final RandomAccessFile out = new RandomAccessFile(file(path), "rw");
        // setLength(offset) drops everything past offset, so writing replaces the rest of the
        // file. An offset of 0 rewrites it whole.
        out.setLength(offset);
        out.seek(offset);
        return new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                out.write(b);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                out.write(b, off, len);
            }

            @Override
            public void close() throws IOException {
                out.close();
            }
        };
    }

    @Override
    public boolean mkdir(String path) throws IOException {
        return file(path).mkdir();
    }

    @Override
    public boolean delete(String path, boolean isDirectory) throws IOException {
        File f = file(path);
        // A file that is already gone counts as deleted, so deleting twice still returns true.
        // isDirectory is not used.
        return f.delete() || !f.exists();
    }

    @Override
    public boolean rename(String from, String to) throws IOException {
        return file(from).renameTo(file(to));
    }
}
