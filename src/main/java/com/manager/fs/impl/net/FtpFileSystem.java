/*
 * Serves ftp and ftps paths from an FTP server, keeping no state between calls. Each operation
 * opens a fresh client through connect, which picks plain or TLS from the scheme, logs in, and
 * sets passive binary mode. The operation then closes that client in a finally block. Streams
 * instead keep their client until they are closed, then finish the transfer and log out. Listings
 * become entries through the NetFsRouter helpers, and stat is answered by listing the parent
 * folder.
 */
package com.manager.fs.impl.net;

import com.manager.explorer.util.PathUtils;
import com.manager.fs.FileItem;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;
import org.apache.commons.net.util.TrustManagerUtils;

import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

/**
 * ftp and ftps (explicit TLS) servers through commons-net; each call logs in on a connection of
 * its own and logs out at its end (a stream's at its close).
 */
public class FtpFileSystem implements RemoteFs {
    /**
     * In milliseconds (20 s), used both for opening the connection and as the default socket
     * timeout afterwards.
     */
    private static final int TIMEOUT = 20000;

    private FTPClient connect(String path) throws IOException {
        boolean secure = "ftps".equals(PathUtils.getScheme(path));
        // FTPSClient(false) is explicit TLS: it connects on the normal control port and upgrades
        // from there. Only the "ftps" scheme chooses it; every other scheme gets a plain client.
        FTPClient client = secure ? new FTPSClient(false) : new FTPClient();
        if (secure) {
            try {
                ((FTPSClient) client).setTrustManager(TrustManagerUtils.getDefaultTrustManager(null));
            } catch (GeneralSecurityException e) {
                throw new IOException("no trust manager: " + e.getMessage(), e);
            }
            ((FTPSClient) client).setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
        }
        client.setConnectTimeout(TIMEOUT);
        client.setDefaultTimeout(TIMEOUT);
        client.setControlEncoding("UTF-8");
        // The port falls back to FTP.DEFAULT_PORT when the path gives none or one that does not
        // parse, for ftps as well.
        client.connect(NetFsRouter.getHostName(path), NetFsRouter.getPort(path, FTP.DEFAULT_PORT));
        try {
            // The server's greeting must be a positive completion reply; otherwise the catch below
            // disconnects before rethrowing.
            if (!FTPReply.isPositiveCompletion(client.getReplyCode())) {
                throw new IOException("ftp server refused: " + client.getReplyString());
            }
            String user = PathUtils.getUsername(path);
            String password = PathUtils.getPassword(path);
            // An absent or empty user logs in as "anonymous"; a missing password is sent as "".
            if (user == null || user.length() == 0) {
                user = "anonymous";
            }
            if (!client.login(user, password == null ? "" : password)) {
                throw new IOException("ftp login failed: " + client.getReplyString());
            }
            // Runs only after login: PBSZ 0 and PROT P protect the data connections as well as the
            // control connection.
            if (secure) {
                ((FTPSClient) client).execPBSZ(0);
                ((FTPSClient) client).execPROT("P");
            }
            // Passive mode makes the client open each data connection, and binary type keeps file
            // bytes unchanged.
            client.enterLocalPassiveMode();
            client.setFileType(FTP.BINARY_FILE_TYPE);
            return client;
        } catch (IOException e) {
            // Any failure after the socket opened disconnects it, so callers never receive a
            // half-prepared client.
            close(client);
            throw e;
        }
    }

    /**
     * Logs out only while connected, then always disconnects; both errors are swallowed, so
     * cleanup never throws.
     */
    private static void close(FTPClient client) {
        try {
            if (client.isConnected()) {
                client.logout();
            }
        } catch (IOException e) {
            // the connection is dropped below anyway
        }
        try {
            client.disconnect();
        } catch (IOException e) {
            // nothing more to release
        }
    }

    private static List<FileItem> toItems(String folder, FTPFile[] files) {
        List<FileItem> items = new ArrayList<FileItem>();
        if (files == null) {
            return items;
        }
        for (FTPFile f : files) {
            if (f == null || ".".equals(f.getName()) || "..".equals(f.getName())) {
                continue;
            }
            long modified = f.getTimestamp() == null ? 0 : f.getTimestamp().getTimeInMillis();
            items.add(NetFsRouter.newEntry(NetFsRouter.getChildPath(folder, f.getName()), f.isDirectory(), f.getSize(), modified));
        }
        return items;
    }

    @Override
    public List<FileItem> list(String path) throws IOException {
        FTPClient client = connect(path);
        try {
            String dir = NetFsRouter.getServerPath(path);
            // Changing into the folder first makes a missing folder fail with an IOException
            // instead of listing something else.
            if (!client.changeWorkingDirectory(dir)) {
                throw new IOException("no folder " + dir);
            }
            return toItems(path, client.listFiles());
        } finally {
            close(client);
        }
    }

    @Override
    public FileItem stat(String path) throws IOException {
        // The entry is found by listing its parent and matching the name exactly. A parent that
        // cannot be entered, or an absent name, gives null rather than an exception.
        String name = PathUtils.getFileName(path);
        String parent = PathUtils.getParentPath(path);
        FTPClient client = connect(path);
        try {
            if (!client.changeWorkingDirectory(NetFsRouter.getServerPath(parent))) {
                return null;
            }
            for (FileItem item : toItems(parent, client.listFiles())) {
                if (name.equals(item.getName())) {
                    return item;
                }
            }
            return null;
        } finally {
            close(client);
        }
    }

    @Override
    public InputStream openInputStream(String path, long offset) throws IOException {
        final FTPClient client = connect(path);
        // A positive offset sets a restart point, so the transfer begins at that byte; 0 or less
        // starts at the beginning.
        if (offset > 0) {
            client.setRestartOffset(offset);
        }
        InputStream in;
        try {
            in = client.retrieveFileStream(NetFsRouter.getServerPath(path));
        } catch (IOException e) {
            close(client);
            throw e;
        }
        // A null stream means the server did not open the transfer, so the client is released
        // here.
        if (in == null) {
            close(client);
            throw new IOException("cannot read " + NetFsRouter.getServerPath(path));
        }
        // The returned stream owns the client, which stays connected until this stream is closed.
        return new FilterInputStream(in) {
            @Override
            public void close() throws IOException {
                try {
                    super.close();
                    // Reads the server's reply that ends the transfer; it has to follow closing
                    // the data stream. The finally block drops the client even when this throws.
                    client.completePendingCommand();
                } finally {
                    FtpFileSystem.close(client);
                }
            }
        };
    }

    @Override
    public OutputStream openOutputStream(String path, long offset) throws IOException {
        final FTPClient client = connect(path);
        if (offset > 0) {
            client.setRestartOffset(offset);
        }
        OutputStream out;
        try {
            out = client.storeFileStream(NetFsRouter.getServerPath(path));
        } catch (IOException e) {
            close(client);
            throw e;
        }
        if (out == null) {
            close(client);
            throw new IOException("cannot write " + NetFsRouter.getServerPath(path));
        }
        return new FilterOutputStream(out) {
            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                // Writes the whole block at once, where FilterOutputStream's own version would
                // write it byte by byte.
                out.write(b, off, len);
            }

            @Override
            public void close() throws IOException {
                try {
                    super.close();
                    // A negative final reply turns into an IOException, raised after the finally
                    // block has released the client.
                    if (!client.completePendingCommand()) {
                        throw new IOException("upload failed: " + client.getReplyString());
                    }
                } finally {
                    FtpFileSystem.close(client);
                }
            }
        };
    }

    @Override
    public boolean mkdir(String path) throws IOException {
        FTPClient client = connect(path);
        try {
            return client.makeDirectory(NetFsRouter.getServerPath(path));
        } finally {
            close(client);
        }
    }

    @Override
    public boolean delete(String path, boolean isDirectory) throws IOException {
        FTPClient client = connect(path);
        try {
            String p = NetFsRouter.getServerPath(path);
            // The caller's isDirectory alone chooses between removing a directory and deleting a
            // file; nothing is checked here.
            return isDirectory ? client.removeDirectory(p) : client.deleteFile(p);
        } finally {
            close(client);
        }
    }

    @Override
    public boolean rename(String from, String to) throws IOException {
        // Connects with the host and login of from; to contributes only its server path, so both
        // must be on the same server.
        FTPClient client = connect(from);
        try {
            return client.rename(NetFsRouter.getServerPath(from), NetFsRouter.getServerPath(to));
        } finally {
            close(client);
        }
    }
}
