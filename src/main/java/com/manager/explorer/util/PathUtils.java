package com.manager.explorer.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.TextUtils;

import com.manager.explorer.pop.FileExplorerApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Path helpers. Local paths start with "/"; other file systems use "scheme://" paths:
 * "smb://[domain;][user[:password]@]host/share/...", the same form for ftp, ftps, sftp, webdav
 * and webdavs, "usb://" for drives the app reads itself, "pcs://" and the cloud schemes for net
 * disks, and the library pages "pic://", "music://", "video://", "book://", "apk://", "app://",
 * "gallery://", "log://", "analysis://" ... The home page is "#home_page#".
 */
public class PathUtils {
    public static final String HOME_PAGE = "#home_page#";

    private static final Set<String> FTP_SCHEMES = new HashSet<String>(Arrays.asList(
            "ftp", "ftps", "sftp", "webdav", "webdavs"));
    private static final Set<String> CLOUD_SCHEMES = new HashSet<String>(Arrays.asList(
            "pcs", "gdrive", "googledrive", "onedrive", "dropbox", "box", "mega", "yandex", "s3",
            "sugarsync", "vdisk"));
    /** The media categories of the library. */
    private static final Set<String> CATEGORY_SCHEMES = new HashSet<String>(Arrays.asList(
            "pic", "music", "video", "book", "apk"));
    /** Pages of the app that list things other than one folder. */
    private static final Set<String> VIRTUAL_SCHEMES = new HashSet<String>(Arrays.asList(
            "pic", "music", "video", "book", "apk", "app", "appfolder", "gallery", "log", "analysis",
            "clean", "filesend", "dlna_device", "archive", "search", "collection", "recycle",
            "emptyfile", "emptyfolder", "tmp", "cmpn", "encrypt"));
    /** The standard folders at the root of a storage volume. */
    private static final Set<String> SPECIAL_FOLDERS = new HashSet<String>(Arrays.asList(
            "DCIM", "Download", "Pictures", "Music", "Movies", "Documents", "Alarms", "Notifications",
            "Podcasts", "Ringtones"));
    /** Folders of a storage volume that other apps' files live in and that can't be listed freely. */
    private static final String[] RESTRICTED_FOLDERS = {"Android/data", "Android/obb"};
    /** The folder a storage volume keeps recycled files in. */
    private static final String RECYCLE_FOLDER = ".recycle";
    /** The ending of a file the app encrypted. */
    private static final String LOCKED_SUFFIX = ".eslock";
    /** The endings of a link file to another file and to another folder. */
    private static final String ALIAS_SUFFIX = ".lnk";
    private static final String ALIAS_FOLDER_SUFFIX = ".dir.lnk";

    /**
     * The scheme in lower case without "://" ("smb"), "file" for "file://" paths and "" for a
     * local path or null.
     */
    public static String getScheme(String path) {
        if (path == null) {
            return "";
        }
        int i = path.indexOf("://");
        if (i <= 0) {
            return "";
        }
        return path.substring(0, i).toLowerCase(Locale.US);
    }

    private static boolean hasScheme(String path, String scheme) {
        return scheme.equals(getScheme(path));
    }

    /**
     * True for "/" and for a bare scheme root such as "smb://".
     */
    public static boolean isRootPath(String path) {
        if (path == null) {
            return false;
        }
        String p = normalizePath(path);
        if ("/".equals(p)) {
            return true;
        }
        int i = p.indexOf("://");
        return i > 0 && i + 3 == p.length();
    }

    /**
     * True for a root path and for the root of a storage volume.
     */
    public static boolean isRootLevel(String path) {
        return isRootPath(path) || getStorageRoots().contains(normalizePath(path));
    }

    /**
     * The path in one form: "file://" dropped, doubled and trailing slashes removed, except for
     * "/" and a bare "scheme://". Null stays null.
     */
    public static String normalizePath(String path) {
        if (path == null) {
            return null;
        }
        if (path.startsWith("file://")) {
            path = path.substring("file://".length());
            if (!path.startsWith("/")) {
                path = "/" + path;
            }
        }
        String scheme = "";
        String rest = path;
        int i = path.indexOf("://");
        if (i > 0) {
            scheme = path.substring(0, i + 3);
            rest = path.substring(i + 3);
        }
        while (rest.contains("//")) {
            rest = rest.replace("//", "/");
        }
        if (rest.length() > 1 && rest.endsWith("/")) {
            rest = rest.substring(0, rest.length() - 1);
        }
        if (scheme.length() > 0 && "/".equals(rest)) {
            rest = "";
        }
        return scheme + rest;
    }

    /**
     * True when both name the same place once normalized.
     */
    public static boolean isSamePath(String path1, String path2) {
        if (path1 == null || path2 == null) {
            return path1 == path2;
        }
        return normalizePath(path1).equals(normalizePath(path2));
    }

    /**
     * The folder holding this path, or null for a root.
     */
    public static String getParentPath(String path) {
        if (path == null || isRootPath(path)) {
            return null;
        }
        String p = normalizePath(path);
        int slash = p.lastIndexOf('/');
        int schemeEnd = p.indexOf("://");
        if (schemeEnd > 0 && slash <= schemeEnd + 2) {
            return p.substring(0, schemeEnd + 3);
        }
        if (slash <= 0) {
            return "/";
        }
        return p.substring(0, slash);
    }

    /**
     * The last name in the path (a file or folder name, or the file of a URL); "" for a root.
     */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        String p = normalizePath(path);
        int query = p.indexOf('?');
        if (query > 0 && getScheme(p).startsWith("http")) {
            p = p.substring(0, query);
        }
        if (isRootPath(p)) {
            return "";
        }
        return p.substring(p.lastIndexOf('/') + 1);
    }

    /**
     * The name without its extension: "photo.tar.gz" gives "photo.tar", ".nomedia" gives "".
     * A path gives the base name of its last name.
     */
    public static String getBaseName(String name) {
        if (name == null) {
            return null;
        }
        if (name.indexOf('/') >= 0) {
            name = getFileName(name);
        }
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    /**
     * The extension with its dot (".gz" for "photo.tar.gz"), or null for a name without one.
     */
    public static String getExtension(String name) {
        if (name == null) {
            return null;
        }
        if (name.indexOf('/') >= 0) {
            name = getFileName(name);
        }
        int dot = name.lastIndexOf('.');
        return dot < 0 ? null : name.substring(dot);
    }

    /**
     * True when path is parent itself or lies below it.
     */
    public static boolean isSubPath(String path, String parent) {
        if (path == null || parent == null) {
            return false;
        }
        String p = normalizePath(path);
        String dir = normalizePath(parent);
        if (p.equals(dir)) {
            return true;
        }
        return p.startsWith(dir.endsWith("/") ? dir : dir + "/");
    }

    /**
     * A path that holds another path after its scheme, such as "encrypt:///sdcard/a": the scheme
     * is followed by a local path.
     */
    public static boolean hasWrappedPath(String path) {
        int i = path == null ? -1 : path.indexOf("://");
        return i > 0 && !path.startsWith("file://") && path.length() > i + 3 && path.charAt(i + 3) == '/';
    }

    /**
     * The path a wrapped path holds ("/sdcard/a" for "encrypt:///sdcard/a").
     */
    public static String unwrapPath(String path) {
        return path.substring(path.indexOf("://") + 3);
    }

    /**
     * The place on disk a page's path stands for: the path it holds, else the path itself.
     */
    public static String toRealPath(String path) {
        return hasWrappedPath(path) ? unwrapPath(path) : path;
    }

    // ---- local storage ----

    public static boolean isLocalPath(String path) {
        return path != null && (path.startsWith("/") || path.startsWith("file://"));
    }

    /**
     * Root folders of the mounted storage volumes, the primary one first.
     */
    public static List<String> getStorageRoots() {
        List<String> roots = new ArrayList<String>();
        roots.add(normalizePath(Environment.getExternalStorageDirectory().getAbsolutePath()));
        if (Build.VERSION.SDK_INT >= 30) {
            StorageManager sm = getStorageManager();
            if (sm != null) {
                for (StorageVolume volume : sm.getStorageVolumes()) {
                    File dir = volume.getDirectory();
                    if (dir != null && Environment.MEDIA_MOUNTED.equals(volume.getState())) {
                        String root = normalizePath(dir.getAbsolutePath());
                        if (!roots.contains(root)) {
                            roots.add(root);
                        }
                    }
                }
            }
        }
        return roots;
    }

    /**
     * The root of the storage volume that holds this local path, or null when none does.
     */
    public static String getStorageRoot(String path) {
        if (!isLocalPath(path)) {
            return null;
        }
        String p = normalizePath(path);
        String found = null;
        for (String root : getStorageRoots()) {
            if ((p.equals(root) || p.startsWith(root + "/")) && (found == null || root.length() > found.length())) {
                found = root;
            }
        }
        return found;
    }

    /**
     * True for a local path on one of the storage volumes.
     */
    public static boolean isSdcardPath(String path) {
        return getStorageRoot(path) != null;
    }

    /**
     * True for the root folder of a mounted storage volume.
     */
    public static boolean isStoragePath(String path) {
        return isLocalPath(path) && getStorageRoots().contains(normalizePath(path));
    }

    /**
     * The mount point from /proc/mounts that holds this local path (the longest one, "/" left
     * out), or null.
     */
    public static String findMountedVolume(String path) {
        if (!isLocalPath(path)) {
            return null;
        }
        String p = normalizePath(path);
        String found = null;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/mounts"));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.split(" ");
                if (parts.length < 2) {
                    continue;
                }
                String mount = parts[1];
                if (!"/".equals(mount) && (p.equals(mount) || p.startsWith(mount + "/"))
                        && (found == null || mount.length() > found.length())) {
                    found = mount;
                }
            }
        } catch (IOException e) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // Ignore
                }
            }
        }
        return found;
    }

    /**
     * True for a local path outside the storage volumes: the system's own folders.
     */
    public static boolean isSystemPath(String path) {
        return isLocalPath(path) && !isSdcardPath(path);
    }

    /**
     * Paths the media library does not index: anything off the storage volumes, the folders of
     * other apps and the recycle bin.
     */
    public static boolean isExcludedPath(String path) {
        return !isSdcardPath(path) || isRestrictedPath(path) || isTrashPath(path);
    }

    /**
     * Paths whose files the media library indexes, so changes there are reported to it.
     */
    public static boolean isMediaPath(String path) {
        return !isExcludedPath(path);
    }

    /**
     * Folders with their own icon: the standard folders at the root of a storage volume.
     */
    public static boolean isSpecialFolder(String path) {
        String root = getStorageRoot(path);
        if (root == null) {
            return false;
        }
        String rest = normalizePath(path).substring(root.length());
        return rest.length() > 1 && SPECIAL_FOLDERS.contains(rest.substring(1));
    }

    /**
     * Where the path lies inside its storage volume, without a leading "/" ("" for the volume
     * itself), or null for a path on no volume.
     */
    public static String getPathInRoot(String path) {
        String root = getStorageRoot(path);
        if (root == null) {
            return null;
        }
        String rest = normalizePath(path).substring(root.length());
        return rest.startsWith("/") ? rest.substring(1) : rest;
    }

    /**
     * The name of the storage volume holding the path.
     */
    public static String getRootName(String path) {
        String root = getStorageRoot(path);
        return root == null ? null : getStorageName(root);
    }

    public static boolean isAccessible(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(normalizePath(path));
        return file.exists() && file.canRead();
    }

    /**
     * Folder sizes of local paths are counted in whole blocks of their volume.
     */
    public static boolean usesBlockSize(String path) {
        return isLocalPath(path);
    }

    private static StorageManager getStorageManager() {
        Context context = FileExplorerApplication.getContext();
        return context == null ? null : (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
    }

    private static StorageVolume getVolume(String path) {
        if (!isLocalPath(path)) {
            return null;
        }
        StorageManager sm = getStorageManager();
        return sm == null ? null : sm.getStorageVolume(new File(normalizePath(path)));
    }

    public static boolean isEmulated(String path) {
        StorageVolume volume = getVolume(path);
        return volume != null && volume.isEmulated();
    }

    /**
     * True for a path on a removable volume (an SD card or a USB drive the system mounted).
     */
    public static boolean isExternal(String path) {
        StorageVolume volume = getVolume(path);
        return volume != null && volume.isRemovable();
    }

    /**
     * True for the device's own (primary) storage.
     */
    public static boolean isSystemStorage(String path) {
        StorageVolume volume = getVolume(path);
        return volume != null && volume.isPrimary();
    }

    /**
     * True when the primary storage is built in (emulated) rather than a card.
     */
    public static boolean isInternalStorage(Context context, String path) {
        StorageVolume volume = getVolume(path);
        return volume != null && volume.isPrimary() && volume.isEmulated();
    }

    /**
     * The name the system gives the volume of this path, else the folder's own name.
     */
    public static String getStorageName(String path) {
        StorageVolume volume = getVolume(path);
        Context context = FileExplorerApplication.getContext();
        if (volume != null && context != null) {
            String description = volume.getDescription(context);
            if (!TextUtils.isEmpty(description)) {
                return description;
            }
        }
        return getFileName(path);
    }

    /**
     * True for a USB drive: one the app reads itself ("usb://") or one the system mounted.
     */
    public static boolean isOtgPath(String path) {
        if (isUsbPath(path)) {
            return true;
        }
        StorageVolume volume = getVolume(path);
        Context context = FileExplorerApplication.getContext();
        if (volume == null || !volume.isRemovable() || context == null) {
            return false;
        }
        String description = volume.getDescription(context);
        return description != null && description.toUpperCase(Locale.US).contains("USB");
    }

    /**
     * True for a removable volume (SD card or USB drive) and for a "usb://" drive.
     */
    public static boolean isUsbVolume(String path) {
        return isUsbPath(path) || isExternal(path);
    }

    /**
     * True for a removable SD card.
     */
    public static boolean isTfCard(String path) {
        return isExternal(path) && !isOtgPath(path);
    }

    /**
     * True for a drive the app reads through its own USB file system.
     */
    public static boolean isUsbPath(String path) {
        return hasScheme(path, "usb");
    }

    /**
     * The used and free space of a "usb://" drive is known only once the drive has been read.
     */
    public static boolean isSizeUnavailable(String path) {
        return isUsbPath(path);
    }

    /**
     * True for a local path inside a storage volume's Android/data or Android/obb folder.
     */
    public static boolean isRestrictedPath(String path) {
        String root = getStorageRoot(path);
        if (root == null) {
            return false;
        }
        String p = normalizePath(path);
        for (String folder : RESTRICTED_FOLDERS) {
            String f = root + "/" + folder;
            if (p.equalsIgnoreCase(f) || p.toLowerCase(Locale.US).startsWith(f.toLowerCase(Locale.US) + "/")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Items from a restricted folder are copied with the local file calls, so only local folders
     * take them.
     */
    public static boolean acceptsRestrictedItems(String path) {
        return isLocalPath(path);
    }

    /**
     * The storage analysis can't scan the restricted folders.
     */
    public static boolean isAnalysisExcluded(String path) {
        return isRestrictedPath(path);
    }

    /**
     * True for a file or folder inside the app's own private data, which a window may not open.
     */
    public static boolean isProtectedFile(Context context, File file) {
        try {
            String dataDir = new File(context.getApplicationInfo().dataDir).getCanonicalPath();
            String p = file.getCanonicalPath();
            return p.equals(dataDir) || p.startsWith(dataDir + "/");
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * True for the folder a storage volume keeps recycled files in, and for what lies in it.
     */
    public static boolean isTrashPath(String path) {
        String root = getStorageRoot(path);
        if (root == null) {
            return false;
        }
        String p = normalizePath(path);
        String trash = root + "/" + RECYCLE_FOLDER;
        return p.equals(trash) || p.startsWith(trash + "/");
    }

    public static boolean isLockedFile(String path) {
        return path != null && path.toLowerCase(Locale.US).endsWith(LOCKED_SUFFIX);
    }

    /**
     * The key an encrypted file's unlocked copy is filed under.
     */
    public static String getLockKey(String path) {
        return normalizePath(path);
    }

    public static boolean isAliasPath(String name) {
        return name != null && name.toLowerCase(Locale.US).endsWith(ALIAS_SUFFIX)
                && !isAliasFolder(name);
    }

    public static boolean isAliasFolder(String name) {
        return name != null && name.toLowerCase(Locale.US).endsWith(ALIAS_FOLDER_SUFFIX);
    }

    /**
     * The path as a user reads it: a local path without "file://", a remote one without the
     * user name and password.
     */
    public static String formatPath(String path) {
        if (path == null) {
            return null;
        }
        if (isLocalPath(path)) {
            return normalizePath(path);
        }
        return removeCredentials(path);
    }

    /**
     * The place of a path as statistics record it: relative to its storage volume for a local
     * path, the scheme alone for anything else, so no names of users or hosts are sent.
     */
    public static String getStatisticsPath(String path) {
        if (path == null) {
            return "";
        }
        String root = getStorageRoot(path);
        if (root != null) {
            String rest = normalizePath(path).substring(root.length());
            return rest.length() == 0 ? "/" : rest;
        }
        if (isLocalPath(path)) {
            return normalizePath(path);
        }
        return getScheme(path) + "://";
    }

    /**
     * The path as a user reads it: a local path in one form, any other without its user part
     * and with its escapes decoded.
     */
    public static String toDisplayPath(String path) {
        if (path == null || isLocalPath(path)) {
            return normalizePath(path);
        }
        return isCompleteUrl(path) ? decode(removeCredentials(path)) : path;
    }

    /**
     * True for a path with a scheme, which toDisplayPath changes.
     */
    public static boolean needsDisplayConversion(String path) {
        return isCompleteUrl(path) && !path.startsWith("file://");
    }

    /**
     * How a path is named in a list of places.
     */
    public static String getPathDisplayName(String path) {
        return toDisplayPath(path);
    }

    /**
     * The pages of the app, whose paths name no file; FileOverwriteDialog and the history show
     * them through formatSpecialPath.
     */
    public static boolean isSpecialPath(String path) {
        return isVirtualPath(path);
    }

    public static String formatSpecialPath(String path) {
        return toDisplayPath(path);
    }

    /**
     * Folder windows whose use statistics record.
     */
    public static boolean isTrackedPath(String path) {
        return isSdcardPath(path);
    }

    // ---- remote paths ----

    public static boolean isSmbPath(String path) {
        return hasScheme(path, "smb");
    }

    public static boolean isPcsPath(String path) {
        return hasScheme(path, "pcs");
    }

    /**
     * True for the servers: SMB, ftp, ftps, sftp and webdav.
     */
    public static boolean isRemotePath(String path) {
        return isSmbPath(path) || FTP_SCHEMES.contains(getScheme(path));
    }

    /**
     * Documents other apps share through a content provider ("content://"); their paths tell no
     * file name.
     */
    public static boolean isMappedPath(String path) {
        return hasScheme(path, "content");
    }

    /**
     * Reading a range of bytes can stop at an end: an http(s) request takes the last byte, the
     * net disks take the byte after it (usesExclusiveEndOffset).
     */
    public static boolean supportsEndOffset(String path) {
        return isHttpUrl(path);
    }

    public static boolean usesExclusiveEndOffset(String path) {
        return isCloudPath(path);
    }

    public static boolean isCloudPath(String path) {
        return CLOUD_SCHEMES.contains(getScheme(path));
    }

    /**
     * True for the ftp, sftp and webdav servers, the network and Bluetooth roots and the net
     * disks. SMB has its own check (isSmbPath).
     */
    public static boolean isNetworkPath(String path) {
        String scheme = getScheme(path);
        return FTP_SCHEMES.contains(scheme) || "net".equals(scheme) || "bt".equals(scheme)
                || CLOUD_SCHEMES.contains(scheme);
    }

    public static boolean isHttpUrl(String path) {
        String scheme = getScheme(path);
        return "http".equals(scheme) || "https".equals(scheme);
    }

    /**
     * True when the text already names its scheme.
     */
    public static boolean isCompleteUrl(String url) {
        return url != null && url.indexOf("://") > 0;
    }

    /**
     * A remote path with no host is of no use to a connection.
     */
    public static boolean isUnsupportedPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return true;
        }
        return isCompleteUrl(path) && TextUtils.isEmpty(getHost(path));
    }

    /**
     * The index where the user name (or, without one, the host) starts: just after "://".
     */
    public static int getHostStart(String url) {
        int i = url.indexOf("://");
        return i < 0 ? 0 : i + 3;
    }

    /**
     * The index of the "@" that ends the user part, or -1.
     */
    private static int userInfoEnd(String url) {
        int start = getHostStart(url);
        int slash = url.indexOf('/', start);
        String authority = slash < 0 ? url.substring(start) : url.substring(start, slash);
        int at = authority.lastIndexOf('@');
        return at < 0 ? -1 : start + at;
    }

    /**
     * The raw "domain;user:password" part, or null.
     */
    private static String getUserInfo(String url) {
        if (url == null) {
            return null;
        }
        int at = userInfoEnd(url);
        return at < 0 ? null : url.substring(getHostStart(url), at);
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /**
     * A user name, password or domain encoded for the user part of a path.
     */
    public static String encodeUserInfo(String s) {
        if (s == null) {
            return "";
        }
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /**
     * The domain of an SMB path ("domain;user:password@host"), or null.
     */
    public static String getDomain(String path) {
        String info = getUserInfo(path);
        if (info == null) {
            return null;
        }
        int semi = info.indexOf(';');
        return semi < 0 ? null : decode(info.substring(0, semi));
    }

    /**
     * The user name of a remote path, or null.
     */
    public static String getUsername(String path) {
        String info = getUserInfo(path);
        if (info == null) {
            return null;
        }
        int semi = info.indexOf(';');
        if (semi >= 0) {
            info = info.substring(semi + 1);
        }
        int colon = info.indexOf(':');
        return decode(colon < 0 ? info : info.substring(0, colon));
    }

    /**
     * The password of a remote path, or null when it has none.
     */
    public static String getPassword(String path) {
        String info = getUserInfo(path);
        if (info == null) {
            return null;
        }
        int semi = info.indexOf(';');
        if (semi >= 0) {
            info = info.substring(semi + 1);
        }
        int colon = info.indexOf(':');
        return colon < 0 ? null : decode(info.substring(colon + 1));
    }

    /**
     * The path without its user part.
     */
    public static String removeCredentials(String path) {
        if (path == null) {
            return null;
        }
        int at = userInfoEnd(path);
        if (at < 0) {
            return path;
        }
        return path.substring(0, getHostStart(path)) + path.substring(at + 1);
    }

    /**
     * The host (with its port) of a remote path, "" when it has none.
     */
    public static String getHost(String path) {
        if (path == null) {
            return "";
        }
        String p = removeCredentials(path);
        int start = getHostStart(p);
        int slash = p.indexOf('/', start);
        return slash < 0 ? p.substring(start) : p.substring(start, slash);
    }

    /**
     * The host in lower case, which per-host settings are kept under.
     */
    public static String getHostKey(String path) {
        return getHost(path).toLowerCase(Locale.US);
    }

    /**
     * What follows the host: with keepSlash 1 it starts with "/" ("/" alone when nothing
     * follows), with 0 it does not.
     */
    public static String getPathAfterHost(String url, int keepSlash) {
        String p = removeCredentials(url);
        int start = getHostStart(p);
        int slash = p.indexOf('/', start);
        String rest = slash < 0 ? "/" : p.substring(slash);
        return keepSlash == 1 ? rest : rest.substring(1);
    }

    /**
     * The root of the server a path is on, without the user part: "ftp://host/".
     */
    public static String getPathPrefix(String path) {
        String p = removeCredentials(path);
        return p.substring(0, getHostStart(p)) + getHost(p) + "/";
    }

    /**
     * The root of the server a saved path is on, with its user part: "ftp://user:pw@host/".
     */
    public static String getMountPath(String path) {
        int at = userInfoEnd(path);
        String info = at < 0 ? "" : path.substring(getHostStart(path), at + 1);
        return path.substring(0, getHostStart(path)) + info + getHost(path) + "/";
    }

    /**
     * The path moved onto another server root: what follows its own server root is put after
     * mountPath.
     */
    public static String replacePrefix(String path, String mountPath) {
        String rest = getPathAfterHost(path, 0);
        return mountPath.endsWith("/") ? mountPath + rest : mountPath + "/" + rest;
    }

    /**
     * The name a saved server is shown under when none was given: its host and path, without
     * scheme, user part and closing "/".
     */
    public static String getDisplayName(String url) {
        String p = removeCredentials(url);
        String name = p.substring(getHostStart(p));
        while (name.endsWith("/")) {
            name = name.substring(0, name.length() - 1);
        }
        return name;
    }

    public static boolean isFtpPath(String path) {
        return hasScheme(path, "ftp");
    }

    public static boolean isFtpsPath(String path) {
        return hasScheme(path, "ftps");
    }

    public static boolean isSftpPath(String path) {
        return hasScheme(path, "sftp");
    }

    public static boolean isWebdavPath(String path) {
        return hasScheme(path, "webdav") || hasScheme(path, "webdavs");
    }

    public static boolean isAdbPath(String path) {
        return hasScheme(path, "adb");
    }

    /**
     * The path with the user part "user:password@" (both already encoded) put before its host,
     * in place of any it had.
     */
    public static String addUserInfo(String path, String user, String password) {
        String p = removeCredentials(path);
        int start = getHostStart(p);
        return p.substring(0, start) + user + ":" + (password == null ? "" : password) + "@" + p.substring(start);
    }

    /**
     * The path of a net disk: "type://user:password@type/path".
     */
    public static String buildNetPath(String type, String user, String password, String path) {
        StringBuilder sb = new StringBuilder(type).append("://");
        if (!TextUtils.isEmpty(user)) {
            sb.append(encodeUserInfo(user));
            if (password != null) {
                sb.append(':').append(encodeUserInfo(password));
            }
            sb.append('@');
        }
        sb.append(type);
        if (path == null || !path.startsWith("/")) {
            sb.append('/');
        }
        if (path != null) {
            sb.append(path);
        }
        return sb.toString();
    }

    // ---- pages of the app ----

    public static boolean isHomePath(String path) {
        return HOME_PAGE.equals(path);
    }

    /**
     * True for the pages that list something other than one folder: the library, the logs, the
     * analysis, the recycle bin... and the home page.
     */
    public static boolean isVirtualPath(String path) {
        return isHomePath(path) || VIRTUAL_SCHEMES.contains(getScheme(path));
    }

    /**
     * True for the media categories: pictures, music, videos, documents and apk files.
     */
    public static boolean isCategoryPath(String path) {
        return CATEGORY_SCHEMES.contains(getScheme(path));
    }

    /**
     * True for the library: the categories, the installed apps and the gallery.
     */
    public static boolean isLibraryPath(String path) {
        String scheme = getScheme(path);
        return isCategoryPath(path) || "app".equals(scheme) || "appfolder".equals(scheme)
                || "gallery".equals(scheme);
    }

    public static boolean isSearchPath(String path) {
        return hasScheme(path, "search");
    }

    public static boolean isCollectionPath(String path) {
        return hasScheme(path, "collection");
    }

    /**
     * True for the pages of remote services that open in their own screen.
     */
    public static boolean isServicePath(String path) {
        return hasScheme(path, "remote");
    }

    public static boolean isRecycleBinPath(String path) {
        return hasScheme(path, "recycle");
    }

    public static boolean isDevicePath(String path) {
        return hasScheme(path, "dlna_device");
    }

    public static boolean isMusicPath(String path) {
        return hasScheme(path, "music");
    }

    public static boolean isVideoPath(String path) {
        return hasScheme(path, "video");
    }

    public static boolean isImagePath(String path) {
        return hasScheme(path, "pic");
    }

    /**
     * The Pictures folder of the primary storage, the folder "pic://" stands for.
     */
    public static String getPicturesPath() {
        return getStorageRoots().get(0) + "/" + Environment.DIRECTORY_PICTURES;
    }

    /**
     * The Movies folder of the primary storage, the folder "video://" stands for.
     */
    public static String getVideoRootPath() {
        return getStorageRoots().get(0) + "/" + Environment.DIRECTORY_MOVIES;
    }

    /**
     * The folder name inside parent, made when missing; noMedia puts a ".nomedia" file in it so
     * that galleries skip it (for folders on shared storage). Null when it cannot be made.
     */
    public static String getCacheSubDir(File parent, String name, boolean noMedia) {
        if (parent == null) {
            return null;
        }
        File dir = new File(parent, name);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        if (noMedia) {
            try {
                new File(dir, ".nomedia").createNewFile();
            } catch (IOException e) {
                return null;
            }
        }
        return dir.getAbsolutePath();
    }

    /**
     * An album inside the pictures category: "pic://" followed by the album.
     */
    public static boolean isAlbumPath(String path) {
        return isImagePath(path) && !isRootPath(path);
    }

    /**
     * The gallery and the albums are sorted by name and date only.
     */
    public static boolean isSortLimitedPath(String path) {
        return isPhotoPath(path) || isAlbumPath(path);
    }

    /**
     * The first page of the file sending tool.
     */
    public static boolean isFileSendRoot(String path) {
        return "filesend://".equals(normalizePath(path));
    }

    public static boolean isPhotoPath(String path) {
        return hasScheme(path, "gallery");
    }

    public static boolean isDocumentPath(String path) {
        return hasScheme(path, "book");
    }

    /**
     * True for the installed apps and the apk files.
     */
    public static boolean isAppPath(String path) {
        return hasScheme(path, "app") || hasScheme(path, "apk");
    }

    /**
     * The apps the user installed: "app://", the app manager's first page, and "app://user".
     */
    public static boolean isUserAppCategory(String path) {
        return "app://".equals(path) || "app://user".equals(path);
    }

    public static boolean isSystemCategory(String path) {
        return "app://system".equals(path);
    }

    /**
     * The apps with a newer version on the update server.
     */
    public static boolean isUpdateCategory(String path) {
        return "app://update".equals(path);
    }

    /**
     * The APK files on the storage volumes.
     */
    public static boolean isApkCategory(String path) {
        return hasScheme(path, "apk");
    }

    /**
     * The library categories other than pictures, videos and apps: music and documents.
     */
    public static boolean isOtherCategory(String path) {
        return isMusicPath(path) || isDocumentPath(path);
    }

    /**
     * True for the analysis of all storage.
     */
    public static boolean isAllPath(String path) {
        return hasScheme(path, "analysis");
    }

    /**
     * Local folders that are not analysed get the "new" action in the address bar.
     */
    public static boolean supportsCreateAction(String path) {
        return isLocalPath(path);
    }

    /**
     * Set once the mounts were changed, such as a volume remounted writable.
     */
    private static volatile boolean mountsChanged;

    public static void setMountsChanged(boolean changed) {
        mountsChanged = changed;
    }

    // ---- the page types of controlfile.PathClassifier, each from the checks above ----

    /** ftp and ftps servers (their root is type 2). */
    public static boolean isType2Path(String path) {
        return hasScheme(path, "ftp") || hasScheme(path, "ftps");
    }

    /** sftp and webdav servers, counted with type 2. */
    public static boolean isType2AltPath(String path) {
        return hasScheme(path, "sftp") || hasScheme(path, "webdav") || hasScheme(path, "webdavs");
    }

    /** SMB (type 1 at its root). */
    public static boolean isType1Path(String path) {
        return isSmbPath(path);
    }

    /** Bluetooth (type 3 at its root). */
    public static boolean isType3Path(String path) {
        return hasScheme(path, "bt");
    }

    /** The network places. */
    public static boolean isType4Path(String path) {
        return hasScheme(path, "net");
    }

    public static boolean isType5Path(String path) {
        return isVideoPath(path);
    }

    public static boolean isType6Path(String path) {
        return isImagePath(path);
    }

    public static boolean isType7Path(String path) {
        return isMusicPath(path);
    }

    public static boolean isType8Path(String path) {
        return isDocumentPath(path);
    }

    /** The installed apps. */
    public static boolean isType9Path(String path) {
        return hasScheme(path, "app") || hasScheme(path, "appfolder");
    }

    /** The apk files, counted with the apps. */
    public static boolean isType9AltPath(String path) {
        return hasScheme(path, "apk");
    }

    public static boolean isType14Path(String path) {
        return isSearchPath(path);
    }

    public static boolean isType15Path(String path) {
        return isCollectionPath(path);
    }

    /** The net disks. */
    public static boolean isType16Path(String path) {
        return isCloudPath(path) && !isPcsPath(path);
    }

    /** The list of a net disk's accounts: its bare root. */
    public static boolean isType24Path(String path) {
        return isRootPath(path);
    }

    public static boolean isType17Path(String path) {
        return isRecycleBinPath(path);
    }

    public static boolean isType18Path(String path) {
        return hasScheme(path, "archive");
    }

    public static boolean isType20Path(String path) {
        return isPcsPath(path);
    }

    public static boolean isType21Path(String path) {
        return hasScheme(path, "log");
    }

    public static boolean isType22Path(String path) {
        return isAllPath(path);
    }

    public static boolean isType23Path(String path) {
        return isPhotoPath(path);
    }

    /** The empty files and folders found by the cleaner, shown like the gallery's lists. */
    public static boolean isType23AltPath(String path) {
        return hasScheme(path, "emptyfile") || hasScheme(path, "emptyfolder");
    }

    public static boolean isType26Path(String path) {
        return isHttpUrl(path);
    }

    public static boolean isType27Path(String path) {
        return hasScheme(path, "clean");
    }

    /** The local file system: "/" is type 28, a volume 30, inside a volume 0, elsewhere 31. */
    public static boolean isType28GroupPath(String path) {
        return isLocalPath(path);
    }

    public static boolean isType30Path(String path) {
        return isStoragePath(path);
    }

    public static boolean isType0SubPath(String path) {
        return isSdcardPath(path);
    }

    public static boolean isType32Path(String path) {
        return isUsbPath(path);
    }

    public static boolean isType33Path(String path) {
        return isDevicePath(path);
    }

    public static boolean isType34Path(String path) {
        return hasScheme(path, "encrypt");
    }

    public static boolean isType35Path(String path) {
        return hasScheme(path, "tmp");
    }

    public static boolean isType36Path(String path) {
        return isServicePath(path);
    }

    public static boolean isType37Path(String path) {
        return hasScheme(path, "cmpn");
    }

    /** Documents shared by other apps. */
    public static boolean isType39Path(String path) {
        return isMappedPath(path);
    }

    /** The file sending tool below its first page. */
    public static boolean isType39AltPath(String path) {
        return hasScheme(path, "filesend");
    }
    /**
     * True for a place the storage analysis can look at: a local folder, a media category or the
     * whole storage.
     */
    public static boolean isValidPath(String path) {
        return path != null && path.length() > 0 && (isLocalPath(path) || isCategoryPath(path) || isAllPath(path));
    }

    /**
     * True when the file name fits the filter, ignoring case; "*" in the filter stands for any
     * run of characters ("IMG-*-WA*.jpg").
     */
    public static boolean matchesName(String filter, String name) {
        if (filter == null || name == null) {
            return false;
        }
        StringBuilder regex = new StringBuilder("(?i)");
        for (String part : filter.split("\\*", -1)) {
            if (regex.length() > 4) {
                regex.append(".*");
            }
            regex.append(java.util.regex.Pattern.quote(part));
        }
        return name.matches(regex.toString());
    }

    // ---- archives opened as folders: the archive's path, then "*" and the folder inside it ----

    /**
     * The archive a path inside an archive belongs to: the part before "*".
     */
    public static String getArchiveKey(String path) {
        int star = path == null ? -1 : path.indexOf('*');
        return star < 0 ? path : path.substring(0, star);
    }

    /**
     * The archive file itself, without "archive://" or "file://" and without the folder inside it.
     */
    public static String getArchiveFilePath(String path) {
        String p = getArchiveKey(path);
        if (p != null && hasScheme(p, "archive")) {
            p = p.substring("archive://".length());
        }
        return p == null ? null : normalizePath(p);
    }

    /**
     * True for the top of an archive: no folder inside it is named.
     */
    public static boolean isArchiveRoot(String path) {
        String entry = getEntryPath(path);
        return "/".equals(entry);
    }

    /**
     * The folder inside the archive, "/" at its top.
     */
    public static String getEntryPath(String path) {
        int star = path == null ? -1 : path.indexOf('*');
        String entry = star < 0 ? "" : path.substring(star + 1);
        if (!entry.startsWith("/")) {
            entry = "/" + entry;
        }
        if (entry.length() > 1 && entry.endsWith("/")) {
            entry = entry.substring(0, entry.length() - 1);
        }
        return entry;
    }

    /**
     * True when the name's extension has a MIME type on the system.
     */
    public static boolean hasKnownExtension(String path) {
        String ext = getExtension(path);
        return ext != null && ext.length() > 1
                && android.webkit.MimeTypeMap.getSingleton().hasExtension(ext.substring(1).toLowerCase(Locale.US));
    }

    /**
     * The path with a "/" at its end.
     */
    public static String appendSeparator(String path) {
        return path.endsWith("/") ? path : path + "/";
    }

    /**
     * The name with the characters a file name can't hold replaced by "_".
     */
    public static String toSafeName(String name) {
        return name == null ? null : name.replaceAll("[\\\\/:*?\"<>|]", "_");
    }

    /**
     * True for an archive that is not a local file the app can write in place: it is written to
     * the app's cache first.
     */
    public static boolean needsCacheCopy(String path) {
        return !isLocalPath(path);
    }
}
