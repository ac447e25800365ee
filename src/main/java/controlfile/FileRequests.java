package controlfile;

import android.app.Activity;

import com.manager.explorer.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Files another phone sends to this one over FileShareServer's connection. After the server
 * answers "200 OK", the sender writes each file as a line with its path under the sent item, a
 * line with its size in bytes, then the bytes.
 */
public class FileRequests {
    private static final String TAG = "FileRequests";

    /**
     * One offer from another phone: what it says, the name and size of what it sends, where it
     * goes, and the connection the files come over.
     */
    public static class FileTransferRequest {
        public String message;
        public String name;
        public String savePath;
        public Socket socket;
        public long size;
        /** A stream to play at once instead of files to save ("media/realtime"). */
        public String url;
        /** 1 a file, 2 a folder, 3 several files. */
        public int type;
        public int thumbnailWidth;
        public int thumbnailHeight;
        public byte[] thumbnail;
        public String address;
        public int fileCount;
        public int itemCount;
        public boolean openMode;

        public FileTransferRequest(String message, String name, String savePath, Socket socket, long size) {
            this.message = message;
            this.name = name;
            this.savePath = savePath;
            this.socket = socket;
            this.size = size;
        }
    }

    /**
     * Tells what a transfer has done so far.
     */
    public interface ReceiveListener {
        void onFileReceived(File file);
    }

    /**
     * Receives an accepted offer into its savePath off the UI thread; the files are listed in the
     * history as received from the sending address.
     */
    public static void handle(Activity activity, final FileTransferRequest request, boolean accepted) {
        if (!accepted) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                receive(request, request.savePath, request.address, null);
            }
        }.start();
    }

    /**
     * Reads the files of an accepted offer from its connection into dir, then closes it. Each
     * file is recorded in the history as received from sender. Returns the files saved.
     */
    public static List<File> receive(FileTransferRequest request, String dir, String sender, ReceiveListener listener) {
        List<File> saved = new ArrayList<File>();
        long time = System.currentTimeMillis();
        String group = groupKey(time);
        try {
            InputStream in = request.socket.getInputStream();
            int expected = request.itemCount;
            while (expected <= 0 || saved.size() < expected) {
                String path;
                try {
                    path = FileShareServer.readLine2(in);
                } catch (Exception e) {
                    break;
                }
                long length = Long.parseLong(FileShareServer.readLine2(in).trim());
                File target = targetFile(dir, path);
                if (target == null) {
                    throw new IOException("Bad path " + path);
                }
                target.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(target);
                try {
                    copy(in, out, length);
                } finally {
                    out.close();
                }
                saved.add(target);
                TransferRecordManager records = TransferRecordManager.getInstance();
                records.addRecord(target.getAbsolutePath(), records.getFileCategory(target.getName()), time,
                        sender, 1, group, target.getName());
                if (listener != null) {
                    listener.onFileReceived(target);
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "receive failed", e);
        } finally {
            try {
                request.socket.close();
            } catch (Exception e) {
            }
        }
        if (!saved.isEmpty()) {
            TransferRecordManager.getInstance().notifyListener();
            List<String> paths = new ArrayList<String>();
            for (File f : saved) {
                paths.add(f.getAbsolutePath());
            }
            TransferManager.getInstance().notifyFilesChanged(paths);
        }
        return saved;
    }

    /**
     * The history groups one transfer's files under its day: "yyyy-MM-dd_time".
     */
    static String groupKey(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time)) + "_" + time;
    }

    /**
     * Where a sent path lands under dir; null for a path that climbs out of it.
     */
    private static File targetFile(String dir, String path) {
        String rel = path.replace('\\', '/');
        while (rel.startsWith("/")) {
            rel = rel.substring(1);
        }
        if (rel.length() == 0) {
            return null;
        }
        for (String part : rel.split("/")) {
            if (part.equals("..")) {
                return null;
            }
        }
        return new File(dir, rel);
    }

    static void copy(InputStream in, OutputStream out, long length) throws IOException {
        byte[] buf = new byte[64 * 1024];
        long left = length;
        while (left > 0) {
            int n = in.read(buf, 0, (int) Math.min(buf.length, left));
            if (n < 0) {
                throw new IOException("Connection closed with " + left + " bytes to come");
            }
            out.write(buf, 0, n);
            left -= n;
        }
    }
}
