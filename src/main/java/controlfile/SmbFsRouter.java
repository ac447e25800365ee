/*
 * Routes SMB file operations to one of two backends by host: hosts in smbDeviceHosts go to
 * SmbFileSystem, hosts in smbServerHosts go to SmbFiles, and both sets are keyed by
 * PathUtils.getHostKey. The host classification lives in static sets, and loadSmbHosts can refill
 * them from saved network locations and host types in AppSettings. A host seen for the first time
 * is probed by ensureAuthorized through probeSmbHost, which tries a jcifs listing and then an SMB2
 * check and records the host in whichever set matched. Every dispatch method follows the same
 * order: authorize or classify, look up the key, call the matching backend, else throw.
 */
package controlfile;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.velvatra.exfile.explorer.exmanager.R;
import com.hierynomus.ntlm.NtlmException;
import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.pop.NetworkLocationManager;
import com.manager.explorer.pop.app.unlock.UnlockHelper;
import com.manager.explorer.pop.app.unlock.UnlockManager;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.statistics.TraceRoute;
import com.manager.explorer.ui.dialog.BaseDialog;
import com.manager.explorer.util.Logger;
import com.manager.explorer.util.PathUtils;
import com.manager.fs.FileEntry2;
import com.manager.fs.FileFilter2;
import com.manager.fs.FileItem;
import com.manager.fs.FileSystemException;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jcifs.smb.SmbAuthException;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import lombok.SneakyThrows;

/**
 * 定义Router,根据不同文件进行文件操作
 */
public class SmbFsRouter {

    /**
     * When set, tryUnlockSmb returns false straight away.
     */
    public static volatile boolean disabled = false;

    public static volatile boolean unlockRequired = AppSettings.getInstance().isSmbUnlockRequired();

    /**
     * Host keys handled by SmbFiles; addServerHost and markSmbDevice each add a key to one set and
     * remove it from the other.
     */
    private static Set<String> smbServerHosts = new HashSet<>();
    /**
     * Host keys handled by SmbFileSystem.
     */
    private static Set<String> smbDeviceHosts =  new HashSet<>();
    /**
     * Device type per host key, 1 or 2, as passed through markSmbDevice or read from AppSettings;
     * tryUnlockSmb turns it into a route label.
     */
    private static HashMap<String, Integer> hostTypes = new HashMap<>();

    /**
     * Adds saved locations to the sets. A host key whose saved host type is 2 goes to
     * smbDeviceHosts along with its saved device type, and any other key goes to smbServerHosts.
     * The sets are not cleared first, and an exception ends the loop and is only printed.
     */
    public static synchronized void loadSmbHosts() {
        try {
            List<FileItem> items = new ArrayList<FileItem>();
            NetworkLocationManager.getInstance().loadServers(items);
            for (FileItem item : items) {
                if (item == null) continue;
                String path = item.getPath();
                String key = PathUtils.getHostKey(path);
                Logger.e("", "get smb info from preferences:" + path);
                Logger.e("", "host info:" + key);
                // Locations whose path gives no host key are skipped.
                if (TextUtils.isEmpty(key)) continue;
                if (AppSettings.getInstance().getSmbHostType(key) == 2) {
                    smbDeviceHosts.add(key);
                    Logger.e("", "" + smbDeviceHosts);
                    int type = AppSettings.getInstance().getSmbDeviceType(key);
                    hostTypes.put(key, type);
                } else {
                    smbServerHosts.add(key);
                    Logger.e("", "" + smbServerHosts);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static synchronized void addServerHost(String path) {
        if (TextUtils.isEmpty(path)) return;
        Logger.e("", "" + path);
        // Persisting type 1 makes a later loadSmbHosts put the key back in smbServerHosts.
        AppSettings.getInstance().setSmbHostType(path, 1);
        smbServerHosts.add(path);
        smbDeviceHosts.remove(path);
    }

    public static synchronized void markSmbDevice(String path, boolean isSmbDevice) {
        if (TextUtils.isEmpty(path)) return;
        Logger.e("", "" + path);
        // Persisting type 2 makes a later loadSmbHosts put the key back in smbDeviceHosts with its
        // device type.
        AppSettings.getInstance().setSmbHostType(path, 2);
        smbDeviceHosts.add(path);
        smbServerHosts.remove(path);
        // isSmbDevice true stores device type 1 and false stores 2, both in hostTypes and in
        // AppSettings.
        if (isSmbDevice) {
            hostTypes.put(path, 1);
            AppSettings.getInstance().setSmbDeviceType(path, 1);
        } else {
            hostTypes.put(path, 2);
            AppSettings.getInstance().setSmbDeviceType(path, 2);
        }
    }

    /**
     * Both lookups reduce the path to its host key first, so any path on the same host gives the
     * same answer.
     */
    public static synchronized boolean isServerHost(String path) {
        String key = PathUtils.getHostKey(path);
        return smbServerHosts.contains(key);
    }

    public static synchronized boolean isDeviceHost(String path) {
        String key = PathUtils.getHostKey(path);
        return smbDeviceHosts.contains(key);
    }


    /**
     * Returns 0 on success, -1 on a general failure, -2 on an authentication or runtime failure,
     * and -3 when the path is unsupported or not SMB. A jcifs directory listing is tried first and
     * success records the host as a server. Otherwise an SMB2 check runs and success records it as
     * a device.
     */
    public static int probeSmbHost(String location) {
        if (PathUtils.isUnsupportedPath(location)) return -3;
        if (!PathUtils.isSmbPath(location)) return -3;

        String key = PathUtils.getHostKey(location);
        int result;
        try {
            // Credentials go into the URL before jcifs opens it.
            String url = SmbFiles.addCredentials(location);
            SmbFile smbFile = new SmbFile(url);
            // A null listing counts as -1 and falls through to the SMB2 attempt.
            if (smbFile.list() != null) {
                result = 0;
            } else {
                result = -1;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            Logger.e("", "MalformedURLException:" + e);
            result = -1;
        } catch (SmbAuthException e) {
            e.printStackTrace();        // can not authenticate
            Logger.e("", "SmbAuthException:" + e);
            result = -2;
        } catch (SmbException e) {
            e.printStackTrace();        // failed to iterator remote directory
            Logger.e("", "SmbException:" + e);
            result = -1;
        } catch (RuntimeException e) {
            e.printStackTrace();
            Logger.e("", "RuntimeException:" + e);
            result = -2;
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("", "Exception:" + e);
            result = -1;
        }
        if (result == 0) {
            addServerHost(key);
            return result;
        }

        // Try Smb2 ...
        try {
            // If supportsSmb2 returns false without throwing, result keeps the first attempt's
            // value, for example -2 after a jcifs authentication failure.
            boolean okay = SmbFileSystem.supportsSmb2(location);
            if (okay) {
                markSmbDevice(key, true);
                result = 0;
            }


        } catch (NtlmException e) {
            e.printStackTrace();
            Logger.e("", "NtlmException:" + e);
            result = -2;
        } catch (RuntimeException e) {
            e.printStackTrace();
            Logger.e("", "RuntimeException:" + e);
            e.printStackTrace();
            result = -2;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("", "Exception:" + e);
            result = -1;
        }
        return result;

    }

    /**
     * Probes only hosts that are in neither set, so once a host is classified it is never checked
     * again here. Any non-zero probe result, -3 included, becomes a FileSystemException that wraps
     * an NtlmException reading "Logon failure".
     */
    private static void ensureAuthorized(String location) throws FileSystemException {
        String key = PathUtils.getHostKey(location);
        if (!smbDeviceHosts.contains(key) && !smbServerHosts.contains(key)) {
            // check to see whether it is server or device
            Logger.e("", "first check smb version:" + location);
            int result = probeSmbHost(location);
            if (result != 0) {
                Logger.e("", "can not auth the smb server!");
                throw new FileSystemException(new NtlmException("Logon failure"));
            }
        }
    }


    /**
     * When UnlockHelper.isLockEnabled reports false, shows a one-button dialog on the current
     * FileExplorerActivity and returns true so tryUnlockSmb stops there. Otherwise it shows
     * nothing and returns false.
     */
    private static boolean showUnlockDialog() {
        if (!UnlockHelper.isLockEnabled("", true)) {
            new BaseDialog.Builder(FileExplorerActivity.getInstance())
                    .setTitle(R.string.unlock)
                    .setMessage(R.string.smb2_unlock_desc)
                    .setSingleButton(R.string.action_close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
            return true;
        }
        return false;
    }

    /**
     * Acts only on device hosts. Returns false for an empty path, when disabled is set, for a
     * server or unknown host, and when a password is set but not verified. Returns true after
     * showing the dialog or after handing a type-4 unlock request to UnlockManager.
     */
    public static boolean tryUnlockSmb(String path) {
        FileExplorerActivity activity = FileExplorerActivity.getInstance();
        if (TextUtils.isEmpty(path)) return false;
        if (disabled) return false;

        if (isDeviceHost(path)) {
            if (showUnlockDialog()) {
                return true;
            }
            HomeItemData info = UnlockHelper.getLockInfo("");
            if (info != null && info.isPasswordSet() && !info.isVerified()) {
                return false;
            }
            String key = PathUtils.getHostKey(path);

            // The route label defaults to "smbFromInit"; a stored device type of 1 gives
            // "smbserver" and 2 gives "smbdevice", and any other or missing value keeps the
            // default.
            String from = "smbFromInit";
            HashMap<String, Integer> hosts = hostTypes;
            if (hosts != null) {
                Integer type = hosts.get(key);
                if (type != null) {
                    if (type.intValue() == 1) {
                        from = "smbserver";
                    } else if (type.intValue() == 2) {
                        from = "smbdevice";
                    }
                }
            }

            UnlockManager.UnlockRequest request = new UnlockManager.UnlockRequest<>();
            request.setContext(activity)
                    .setType(4)
                    .setLockId("")
                    .setRoute(TraceRoute.create(from, ""))
                    .setFrom(from);
            UnlockManager.getInstance().execute(request);
            return true;
        }
        return false;
    }

    @SneakyThrows
    public static List<FileItem> listFiles(String location, FileFilter2 filter) {
        // listFiles is the only dispatch method that calls SmbEnvironment.ensureReady before
        // authorizing.
        SmbEnvironment.ensureReady();
        ensureAuthorized(location);
        String key = PathUtils.getHostKey(location);
        if (smbDeviceHosts.contains(key)) {
            return SmbFileSystem.listFiles(location, filter);
        }
        if (smbServerHosts.contains(key)) {
            return SmbFiles.listSmbFiles(location, filter);
        }
        throw new FileSystemException("listFiles:No such FileSystem to handle:" + key);
    }

    @SneakyThrows
    public static boolean createFile(String location, boolean isDir) {
        // A new host is probed here, so the first call on it can block on network round trips
        // before the backend call runs.
        ensureAuthorized(location);
        String key = PathUtils.getHostKey(location);
        if (smbDeviceHosts.contains(key)) {
            return SmbFileSystem.createFile(location, isDir);
        }
        if (smbServerHosts.contains(key)) {
            return SmbFiles.createFile(location, isDir);
        }
        throw new FileSystemException("createFile:No such FileSystem to handle:" + key);
    }

    @SneakyThrows
    public static boolean exists(String location) {
        ensureAuthorized(location);
        String key = PathUtils.getHostKey(location);
        if (smbDeviceHosts.contains(key)) {
            return SmbFileSystem.exists(location);
        }
        if (smbServerHosts.contains(key)) {
            return SmbFiles.exists2(location);
        }
        throw new FileSystemException("exists:No such FileSystem to handle:" + key);
    }

    @SneakyThrows
    public static boolean deleteFile(Context context, String src) {
        ensureAuthorized(src);
        String key = PathUtils.getHostKey(src);
        if (smbDeviceHosts.contains(key)) {
            return SmbFileSystem.deleteFile(context, src);
        }
        if (smbServerHosts.contains(key)) {
            return SmbFiles.deleteFile(context, src);
        }
        throw new FileSystemException("deleteFile:No such FileSystem to handle:" + key);
    }

    @SneakyThrows
    public static boolean renameFile(String oldDir, String newDir) {
        Logger.e("rename", "src:" + oldDir + "|dest:" + newDir);
        ensureAuthorized(oldDir);
        String key = PathUtils.getHostKey(oldDir);
        if (smbDeviceHosts.contains(key)) {
            return SmbFileSystem.renameFile(oldDir, newDir);
        }
        if (smbServerHosts.contains(key)) {
            return SmbFiles.renameFile(oldDir, newDir);
        }
        throw new FileSystemException("renameFile:No such FileSystem to handle:" + key);
    }

    @SneakyThrows
    public static boolean makeDirs(String location) {
        ensureAuthorized(location);
        String key = PathUtils.getHostKey(location);
        if (smbDeviceHosts.contains(key)) {
            return SmbFileSystem.mkDirs(location);
        }
        if (smbServerHosts.contains(key)) {
            return SmbFiles.makeDirs(location);
        }
        throw new FileSystemException("mkDirs:No such FileSystem to handle:" + key);
    }

    @SneakyThrows
    public static long getFileLength(String location) {
        ensureAuthorized(location);
        String key = PathUtils.getHostKey(location);
        if (smbDeviceHosts.contains(key)) {
            return SmbFileSystem.getFileLength(location);
        }
        if (smbServerHosts.contains(key)) {
            return SmbFiles.fileLength(location);
        }
        throw new FileSystemException("getFileLength:No such FileSystem to handle:" + key);
    }

    @SneakyThrows
    public static boolean isDirectory(String location) {
        ensureAuthorized(location);
        String key = PathUtils.getHostKey(location);
        if (smbDeviceHosts.contains(key)) {
            return SmbFileSystem.isDir(location);
        }
        if (smbServerHosts.contains(key)) {
            return SmbFiles.isDirectory(location);
        }
        throw new FileSystemException("isDir:No such FileSystem to handle:" + key);
    }

    @SneakyThrows
    public static boolean moveFile(String oldDir, String newDir) {
        ensureAuthorized(oldDir);
        String key = PathUtils.getHostKey(oldDir);
        // On device hosts a move goes through SmbFileSystem.renameFile, the same call renameFile
        // makes, while server hosts use SmbFiles.moveFile.
        if (smbDeviceHosts.contains(key)) {
            return SmbFileSystem.renameFile(oldDir, newDir);
        }
        if (smbServerHosts.contains(key)) {
            return SmbFiles.moveFile(oldDir, newDir);
        }
        throw new FileSystemException("moveFile:No such FileSystem to handle:" + key);
    }

    @SneakyThrows
    public static FileEntry2 getFileInfo(String location) {
        ensureAuthorized(location);
        String key = PathUtils.getHostKey(location);
        if (smbDeviceHosts.contains(key)) {
            return SmbFileSystem.getFileInfo(location);
        }
        if (smbServerHosts.contains(key)) {
            return SmbFiles.getFileInfo(location);
        }
        throw new FileSystemException("getFileInfo:No such FileSystem to handle:" + key);
    }

    /**
     * skip is handed unchanged to whichever backend opens the stream.
     */
    @SneakyThrows
    public static InputStream openInputStream(String location, long skip) {
        ensureAuthorized(location);
        String key = PathUtils.getHostKey(location);
        if (smbDeviceHosts.contains(key)) {
            return SmbFileSystem.getFileInputStreamFrom(location, skip);
        }
        if (smbServerHosts.contains(key)) {
            return SmbFiles.openInputStreamAt(location, skip);
        }
        throw new FileSystemException("getFileInputStream:No such FileSystem to handle:" + key);
    }

    @SneakyThrows
    public static OutputStream openOutputStream(String location, long skip) {
        ensureAuthorized(location);
        String key = PathUtils.getHostKey(location);
        if (smbDeviceHosts.contains(key)) {
            return SmbFileSystem.getFileOutputStreamAt(location, skip);
        }
        if (smbServerHosts.contains(key)) {
            return SmbFiles.openOutputStreamAt(location, skip);
        }
        throw new FileSystemException("getFileOutputStream:No such FileSystem to handle:" + key);
    }

    /**
     * Same routing as openOutputStream, but the backends' calls take no start position.
     */
    @SneakyThrows
    public static OutputStream getOutputStream(String location) {
        ensureAuthorized(location);
        String key = PathUtils.getHostKey(location);
        if (smbDeviceHosts.contains(key)) {
            return SmbFileSystem.getFileOutputStream(location);
        }
        if (smbServerHosts.contains(key)) {
            return SmbFiles.openOutputStream(location);
        }
        throw new FileSystemException("getFileOutputStream:No such FileSystem to handle:" + key);
    }

    /**
     * Unlike the other dispatch methods, returns null instead of throwing when ensureAuthorized
     * throws FileSystemException or the host ends up in neither set.
     */
    public static FileItem getFileItem(String location) {
        try {
            ensureAuthorized(location);
        } catch (FileSystemException e) {
            return null;
        }
        String key = PathUtils.getHostKey(location);
        if (smbDeviceHosts.contains(key)) {
            return SmbFileSystem.getFileObject(location);
        }
        if (smbServerHosts.contains(key)) {
            return SmbFiles.toFileItem(location);
        }
        return null;
    }

    @SneakyThrows
    public static void adjustDestFileProperties(String destFile, FileItem srcFile) {
        ensureAuthorized(destFile);
        String key = PathUtils.getHostKey(destFile);
        if (smbDeviceHosts.contains(key)) {
            SmbFileSystem.adjustDestFileProperties(destFile, srcFile);
            return;
        }
        if (smbServerHosts.contains(key)) {
            SmbFiles.setModified(destFile, srcFile);
            return;
        }
        throw new FileSystemException("adjustDestFileProperites:No such FileSystem to handle:" + key);
    }
}
