/*
 * Implements RemoteFs over SFTP with jsch. getSession caches one connected Session per mount path
 * and logs in again when the cached one has dropped. Each operation opens its own sftp channel
 * through open and disconnects it in a finally, so no channel outlives its call. Streams differ:
 * the channel is handed to a wrapper stream and disconnected only when that stream is closed.
 * SftpException becomes IOException, except that a missing path yields null from stat and success
 * from delete.
 */
package com.manager.old.fs.impl.sftp;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.HostKey;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;
import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.util.PathUtils;
import com.manager.fs.FileItem;
import com.manager.fs.impl.net.NetFsRouter;
import com.manager.fs.impl.net.RemoteFs;

import java.io.File;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * sftp servers through jsch. One logged-in session is kept per server and login; each call runs
 * on an sftp channel of its own (a stream's channel closes with the stream).
 */
public class SftpFileSystem implements RemoteFs {
    /**
     * Milliseconds allowed for the session connect and for each channel connect.
     */
    private static final int TIMEOUT = 20000;
    /**
     * Keyed by mount path; only touched inside the synchronized getSession.
     */
    private final Map<String, Session> sessions = new HashMap<String, Session>();

    /**
     * Synchronized so that two threads cannot log in twice to the same server at once; a cached
     * session that is no longer connected is replaced by a fresh login.
     */
    private synchronized Session getSession(String path) throws IOException {
        String key = PathUtils.getMountPath(path);
        Session session = sessions.get(key);
        if (session != null && session.isConnected()) {
            return session;
        }
        try {
            String host = NetFsRouter.getHostName(path);
            int port = NetFsRouter.getPort(path, 22);
            File knownHosts = new File(FileExplorerApplication.getInstance().getFilesDir(), "known_hosts");
            // known_hosts in the app's files folder is created empty when absent, so jsch has a
            // file to read keys from and add new keys to.
            knownHosts.createNewFile();
            JSch jsch = new JSch();
            jsch.setKnownHosts(knownHosts.getPath());
            session = jsch.getSession(PathUtils.getUsername(path), host, port);
            String password = PathUtils.getPassword(path);
            if (password != null) {
                session.setPassword(password);
            }
            // A server met before has to show the key it showed then; a new one's key is kept in
            // known_hosts at its first login.
            HostKey[] known = jsch.getHostKeyRepository().getHostKey(port == 22 ? host : "[" + host + "]:" + port, null);
            // The key was looked up under the name known_hosts uses, the bare host on port 22 and
            // "[host]:port" on any other, such as "[example.org]:2222"; finding one makes the
            // check strict.
            session.setConfig("StrictHostKeyChecking", known != null && known.length > 0 ? "yes" : "no");
            session.connect(TIMEOUT);
        } catch (JSchException e) {
            // The login failure keeps jsch's message and cause.
            throw new IOException("sftp login failed: " + e.getMessage(), e);
        }
        // Reached only after connect succeeded, so a failed login leaves the map as it was.
        sessions.put(key, session);
        return session;
    }

    private ChannelSftp open(String path) throws IOException {
        try {
            // getSession may log in here first; the channel itself is always a new one.
            ChannelSftp channel = (ChannelSftp) getSession(path).openChannel("sftp");
            channel.connect(TIMEOUT);
            return channel;
        } catch (JSchException e) {
            throw new IOException(e);
        }
    }

    /**
     * SSH_FX_NO_SUCH_FILE is the protocol's status for a path that does not exist.
     */
    private static boolean isMissing(SftpException e) {
        return e.id == ChannelSftp.SSH_FX_NO_SUCH_FILE;
    }

    /**
     * The entry for the attributes of a listing; a link is listed with the attributes of what it
     * points at, so a link to a folder opens as one.
     */
    private static SftpFile toFile(ChannelSftp channel, String path, SftpATTRS attrs) {
        // target stays null for anything that is not a link.
        String target = null;
        if (attrs.isLink()) {
            String serverPath = NetFsRouter.getServerPath(path);
            try {
                target = channel.readlink(serverPath);
                attrs = channel.stat(serverPath);
            } catch (SftpException e) {
                // a broken link keeps its own attributes
            }
        }
        return new SftpFile(attrs, path, target);
    }

    @Override
    public List<FileItem> list(String path) throws IOException {
        ChannelSftp channel = open(path);
        try {
            List<FileItem> items = new ArrayList<FileItem>();
            Vector<?> entries = channel.ls(NetFsRouter.getServerPath(path));
            for (Object o : entries) {
                ChannelSftp.LsEntry entry = (ChannelSftp.LsEntry) o;
                String name = entry.getFilename();
                // ls also returns the folder itself and its parent, which are not children.
                if (".".equals(name) || "..".equals(name)) {
                    continue;
                }
                items.add(toFile(channel, NetFsRouter.getChildPath(path, name), entry.getAttrs()));
            }
            return items;
        } catch (SftpException e) {
            throw new IOException(e);
        } finally {
            channel.disconnect();
        }
    }

    @Override
    public FileItem stat(String path) throws IOException {
        ChannelSftp channel = open(path);
        try {
            // lstat, not stat, so that a link is seen as a link and toFile can read its target.
            return toFile(channel, path, channel.lstat(NetFsRouter.getServerPath(path)));
        } catch (SftpException e) {
            if (isMissing(e)) {
                // A missing path gives null instead of an exception; any other failure throws.
                return null;
            }
            throw new IOException(e);
        } finally {
            channel.disconnect();
        }
    }

    @Override
    public InputStream openInputStream(String path, long offset) throws IOException {
        final ChannelSftp channel = open(path);
        try {
            // Reading starts offset bytes into the file; the channel has to stay open while the
            // stream is read, so the stream's close disconnects it, not this method.
            return new FilterInputStream(channel.get(NetFsRouter.getServerPath(path), null, offset)) {
                @Override
                public void close() throws IOException {
                    try {
                        super.close();
                    } finally {
                        channel.disconnect();
                    }
                }
            };
        } catch (SftpException e) {
            // No stream was made to close the channel, so it is disconnected here.
            channel.disconnect();
            throw new IOException(e);
        }
    }

    @Override
    public OutputStream openOutputStream(String path, long offset) throws IOException {
        final ChannelSftp channel = open(path);
        try {
            String serverPath = NetFsRouter.getServerPath(path);
            OutputStream out;
            if (offset > 0) {
                // written on from offset: APPEND starts at the file's size plus the offset given
                long size = channel.stat(serverPath).getSize();
                // With a 1000-byte file and offset 400 this passes -600, so writing starts at byte
                // 400.
                out = channel.put(serverPath, null, ChannelSftp.APPEND, offset - size);
            } else {
                // An offset of 0 or less replaces the whole file.
                out = channel.put(serverPath, ChannelSftp.OVERWRITE);
            }
            return new FilterOutputStream(out) {
                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    // Passes the block straight to the sftp stream; FilterOutputStream would
                    // otherwise write it one byte at a time.
                    out.write(b, off, len);
                }

                @Override
                public void close() throws IOException {
                    try {
                        // The sftp stream is flushed and closed before its channel is
                        // disconnected.
                        super.close();
                    } finally {
                        channel.disconnect();
                    }
                }
            };
        } catch (SftpException e) {
            channel.disconnect();
            throw new IOException(e);
        }
    }

    @Override
    public boolean mkdir(String path) throws IOException {
        ChannelSftp channel = open(path);
        try {
            // Any refusal from the server throws, so this never returns false.
            channel.mkdir(NetFsRouter.getServerPath(path));
            return true;
        } catch (SftpException e) {
            throw new IOException(e);
        } finally {
            channel.disconnect();
        }
    }

    @Override
    public boolean delete(String path, boolean isDirectory) throws IOException {
        ChannelSftp channel = open(path);
        try {
            // The caller must say which kind the path is, since folders and files are removed by
            // different requests.
            if (isDirectory) {
                channel.rmdir(NetFsRouter.getServerPath(path));
            } else {
                channel.rm(NetFsRouter.getServerPath(path));
            }
            return true;
        } catch (SftpException e) {
            if (isMissing(e)) {
                // A path that is already gone counts as deleted, so deleting twice still succeeds.
                return true;
            }
            throw new IOException(e);
        } finally {
            channel.disconnect();
        }
    }

    @Override
    public boolean rename(String from, String to) throws IOException {
        // Both paths go through the channel of from's session; of to only its path on that server
        // is used.
        ChannelSftp channel = open(from);
        try {
            channel.rename(NetFsRouter.getServerPath(from), NetFsRouter.getServerPath(to));
            return true;
        } catch (SftpException e) {
            throw new IOException(e);
        } finally {
            channel.disconnect();
        }
    }
}
