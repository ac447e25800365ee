package controlfile;

import android.content.Context;
import android.media.MediaScannerConnection;

import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.util.NetworkUtil;
import com.manager.fs.FileItem;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Takes the files a copy has written, so the system's media store knows them and lists them in
 * galleries and players; and moves files between phones (FileShareServer on the receiving one).
 */
public class TransferManager {
    private static TransferManager instance;
    private static Context instanceApp;
    private final Context context;

    private TransferManager(Context context) {
        this.context = context;
    }

    public static synchronized TransferManager getInstance() {
        Context app = FileExplorerApplication.getInstance();
        if (instance == null || instanceApp != app) {
            instance = new TransferManager(app);
            instanceApp = app;
        }
        return instance;
    }

    /**
     * The files a copy wrote. weight is how much the copy counts (1 for a plain copy); every
     * file is scanned whatever its weight.
     */
    public void addFiles(List<? extends FileItem> files, int weight) {
        List<String> paths = new ArrayList<String>();
        for (FileItem file : files) {
            paths.add(file.getPath());
        }
        notifyFilesChanged(paths);
    }

    /**
     * Files a task wrote at these paths: the local ones are handed to the media scanner.
     */
    public void notifyFilesChanged(List<String> files) {
        List<String> paths = new ArrayList<String>();
        for (String path : files) {
            if (path != null && path.startsWith("/")) {
                paths.add(path);
            }
        }
        if (!paths.isEmpty()) {
            MediaScannerConnection.scanFile(context, paths.toArray(new String[paths.size()]), null, null);
        }
    }

    /**
     * An offer from a phone running this app, sent with its name: its files go to saveDir.
     */
    public static class IncomingTransfer extends FileRequests.FileTransferRequest {
        public String saveDir;
        public String senderName;

        public IncomingTransfer(String message, String name, String savePath, Socket socket, long size) {
            super(message, name, savePath, socket, size);
        }
    }

    /**
     * Hears how the transfers go: each file done, then the end of a transfer. Called off the UI
     * thread.
     */
    public interface TransferListener {
        void onFileDone(File file, boolean incoming);

        void onTransferFinished(boolean incoming, boolean success, int files);
    }

    private final List<TransferListener> listeners = new CopyOnWriteArrayList<TransferListener>();

    public void addListener(TransferListener listener) {
        listeners.add(listener);
    }

    public void removeListener(TransferListener listener) {
        listeners.remove(listener);
    }

    /**
     * Receives an accepted offer into its saveDir off the UI thread; its files are listed in the
     * history as received from its sender.
     */
    public void add(final IncomingTransfer transfer) {
        new Thread() {
            @Override
            public void run() {
                List<File> files = FileRequests.receive(transfer, transfer.saveDir,
                        transfer.senderName, new FileRequests.ReceiveListener() {
                            @Override
                            public void onFileReceived(File file) {
                                for (TransferListener l : listeners) {
                                    l.onFileDone(file, true);
                                }
                            }
                        });
                for (TransferListener l : listeners) {
                    l.onTransferFinished(true, !files.isEmpty(), files.size());
                }
            }
        }.start();
    }

    /**
     * Sends files and folders to the phone at host:port off the UI thread: offers them under this
     * phone's name, and once it accepts streams each file (a line with its path under the sent
     * item, a line with its size, the bytes). Sent files are listed in the history as sent to
     * peerName.
     */
    public void send(final String host, final int port, final String myName, final String peerName,
                     final List<String> paths) {
        new Thread() {
            @Override
            public void run() {
                boolean ok = sendNow(host, port, myName, peerName, paths);
                for (TransferListener l : listeners) {
                    l.onTransferFinished(false, ok, ok ? paths.size() : 0);
                }
            }
        }.start();
    }

    private boolean sendNow(String host, int port, String myName, String peerName, List<String> paths) {
        List<File> files = new ArrayList<File>();
        List<String> names = new ArrayList<String>();
        long total = 0;
        for (String path : paths) {
            File top = new File(path);
            collect(top, top.getName(), files, names);
        }
        for (File f : files) {
            total += f.length();
        }
        if (files.isEmpty()) {
            return false;
        }
        File first = new File(paths.get(0));
        String type = paths.size() > 1 ? "application/files"
                : first.isDirectory() ? "application/folder" : "application/octet-stream";
        Socket socket = null;
        try {
            socket = new Socket(host, port);
            socket.setSoTimeout(60 * 1000);
            OutputStream out = new BufferedOutputStream(socket.getOutputStream());
            String head = "MYPOST /" + first.getName() + " HTTP/1.1\r\n"
                    + "Host: " + NetworkUtil.getLocalIpAddress() + "\r\n"
                    + "Content-Type: " + type + "\r\n"
                    + "Content-Length: " + total + "\r\n"
                    + "Files-Number: " + paths.size() + "\r\n"
                    + "Items-Number: " + files.size() + "\r\n"
                    + "Sender-Name: " + myName + "\r\n\r\n";
            out.write(head.getBytes("UTF-8"));
            out.flush();
            InputStream in = socket.getInputStream();
            String status = FileShareServer.readLine2(in);
            long body = 0;
            for (String line; (line = FileShareServer.readLine2(in)).length() > 0; ) {
                if (line.toLowerCase().startsWith("content-length:")) {
                    body = Long.parseLong(line.substring(15).trim());
                }
            }
            // the answer's body, read so that the socket closes rather than resets
            FileRequests.copy(in, new ByteArrayOutputStream(), body);
            if (!status.contains(" 200 ")) {
                return false;
            }
            long time = System.currentTimeMillis();
            String group = FileRequests.groupKey(time);
            TransferRecordManager records = TransferRecordManager.getInstance();
            for (int i = 0; i < files.size(); i++) {
                File f = files.get(i);
                out.write((names.get(i) + "\n" + f.length() + "\n").getBytes("UTF-8"));
                InputStream fin = new FileInputStream(f);
                try {
                    FileRequests.copy(fin, out, f.length());
                } finally {
                    fin.close();
                }
                out.flush();
                records.addRecord(f.getAbsolutePath(), records.getFileCategory(f.getName()), time,
                        peerName, 0, group, f.getName());
                for (TransferListener l : listeners) {
                    l.onFileDone(f, false);
                }
            }
            records.notifyListener();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private static void collect(File file, String name, List<File> files, List<String> names) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    collect(child, name + "/" + child.getName(), files, names);
                }
            }
        } else if (file.isFile()) {
            files.add(file);
            names.add(name);
        }
    }
}
