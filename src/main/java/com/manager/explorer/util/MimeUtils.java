package com.manager.explorer.util;

import com.manager.fs.FileItem;

import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * File types by extension. A type is (group << 16) | kind: the group says image, audio, video,
 * document, archive or app; plain files are TYPE_FILE and folders TYPE_FOLDER.
 */
public class MimeUtils {
    public static final int TYPE_FOLDER = 0x00001;
    public static final int TYPE_FILE = 0x10010;
    public static final int TYPE_IMAGE = 0x20010;
    public static final int TYPE_AUDIO = 0x30010;
    public static final int TYPE_VIDEO = 0x40010;
    public static final int TYPE_DOCUMENT = 0x50010;
    public static final int TYPE_ARCHIVE = 0x60010;
    public static final int TYPE_APK = 0x70010;
    public static final int TYPE_SPLIT_APK = 0x70011;
    public static final int TYPE_XAPK = 0x70012;
    public static final int TYPE_APK_BUNDLE = 0x70013;
    public static final int TYPE_OBB = 0x70014;

    private static final int GROUP_IMAGE = 2;
    private static final int GROUP_AUDIO = 3;
    private static final int GROUP_VIDEO = 4;
    private static final int GROUP_DOCUMENT = 5;
    private static final int GROUP_ARCHIVE = 6;

    private static final Map<String, Integer> types = new HashMap<String, Integer>();
    /** Extensions of the archive MIME types a VIEW intent may carry. */
    private static final Map<String, String> archiveExtensions = new HashMap<String, String>();

    static {
        add(TYPE_IMAGE, "jpg", "jpeg", "png", "gif", "bmp", "webp", "heic", "heif", "ico", "wbmp");
        add(TYPE_AUDIO, "mp3", "wav", "ogg", "oga", "flac", "m4a", "aac", "wma", "amr", "opus", "mid", "midi", "ape");
        add(TYPE_VIDEO, "mp4", "mkv", "avi", "mov", "3gp", "webm", "flv", "wmv", "m4v", "ts", "mpg", "mpeg", "rmvb", "rm");
        add(TYPE_DOCUMENT, "txt", "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "rtf", "odt", "ods", "odp",
                "csv", "htm", "html", "xml", "json", "log", "md", "epub", "chm");
        add(TYPE_ARCHIVE, "zip", "rar", "7z", "tar", "gz", "tgz", "bz2", "xz", "jar");
        add(TYPE_APK, "apk");
        add(TYPE_SPLIT_APK, "apks");
        add(TYPE_XAPK, "xapk");
        add(TYPE_APK_BUNDLE, "aab");
        add(TYPE_OBB, "obb");
        archiveExtensions.put("application/zip", "zip");
        archiveExtensions.put("application/x-zip-compressed", "zip");
        archiveExtensions.put("application/java-archive", "jar");
        archiveExtensions.put("application/x-7z-compressed", "7z");
        archiveExtensions.put("application/x-rar-compressed", "rar");
        archiveExtensions.put("application/vnd.rar", "rar");
        archiveExtensions.put("application/x-tar", "tar");
        archiveExtensions.put("application/gzip", "gz");
        archiveExtensions.put("application/x-gzip", "gz");
        archiveExtensions.put("application/x-bzip2", "bz2");
        archiveExtensions.put("application/x-xz", "xz");
    }

    private static void add(int type, String... extensions) {
        for (String ext : extensions) {
            types.put(ext, type);
        }
    }

    /**
     * The text after the last dot of the last path segment, lower case; a name without a dot is
     * taken as a bare extension.
     */
    private static String getExtension(String name) {
        if (name == null) {
            return "";
        }
        int slash = name.lastIndexOf('/');
        String last = slash >= 0 ? name.substring(slash + 1) : name;
        int dot = last.lastIndexOf('.');
        return (dot >= 0 ? last.substring(dot + 1) : last).toLowerCase(Locale.US);
    }

    /**
     * The type of a file from its name, path or bare extension; TYPE_FILE when unknown.
     */
    public static int getFileType(String name) {
        Integer type = types.get(getExtension(name));
        return type == null ? TYPE_FILE : type;
    }

    /**
     * The type of an entry: the icon type it was given, TYPE_FOLDER for a folder, else the type
     * of its name.
     */
    public static int getFileType(FileItem item) {
        if (item.getIconType() != -1) {
            return item.getIconType();
        }
        if (item.getFileType().isDirectory()) {
            return TYPE_FOLDER;
        }
        return getFileType(item.getName() != null ? item.getName() : item.getPath());
    }

    private static int group(int type) {
        return type >> 16;
    }

    public static boolean isImage(int type) {
        return group(type) == GROUP_IMAGE;
    }

    public static boolean isImage(String name) {
        return isImage(getFileType(name));
    }

    public static boolean isPng(String name) {
        return "png".equals(getExtension(name));
    }

    public static String[] getImageExtensions() {
        return getExtensions(GROUP_IMAGE);
    }

    public static String[] getVideoExtensions() {
        return getExtensions(GROUP_VIDEO);
    }

    /**
     * The extensions whose type is of the group, in no order.
     */
    private static String[] getExtensions(int group) {
        java.util.List<String> result = new java.util.ArrayList<String>();
        for (Map.Entry<String, Integer> entry : types.entrySet()) {
            if (group(entry.getValue()) == group) {
                result.add(entry.getKey());
            }
        }
        return result.toArray(new String[0]);
    }

    public static boolean isAudio(int type) {
        return group(type) == GROUP_AUDIO;
    }

    public static boolean isAudio(String name) {
        return isAudio(getFileType(name));
    }

    public static boolean isVideo(int type) {
        return group(type) == GROUP_VIDEO;
    }

    public static boolean isVideo(String name) {
        return isVideo(getFileType(name));
    }

    /**
     * True for the video files the device player cannot play while they are still arriving:
     * containers it has no decoder for (avi, flv, wmv, rm, rmvb, mpg).
     */
    public static boolean isStreamingUnsupported(String name) {
        String ext = name == null || name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        return ext.equals("avi") || ext.equals("flv") || ext.equals("wmv") || ext.equals("rm") || ext.equals("rmvb")
                || ext.equals("mpg") || ext.equals("mpeg");
    }

    /**
     * True for the document types and for the extensions the user added in the settings.
     */
    public static boolean isDocument(String name) {
        if (group(getFileType(name)) == GROUP_DOCUMENT) {
            return true;
        }
        int dot = name == null ? -1 : name.lastIndexOf('.');
        if (dot < 0) {
            return false;
        }
        java.util.List<String> extensions = new java.util.ArrayList<String>();
        com.manager.explorer.pop.AppSettings.getInstance().loadDocumentExtensions(extensions);
        return extensions.contains(name.substring(dot + 1).toLowerCase(Locale.US));
    }

    public static boolean isArchive(int type) {
        return group(type) == GROUP_ARCHIVE;
    }

    public static boolean isArchive(String name) {
        return isArchive(getFileType(name));
    }

    public static boolean isApk(int type) {
        return type == TYPE_APK;
    }

    public static boolean isSplitApk(int type) {
        return type == TYPE_SPLIT_APK;
    }

    public static boolean isXapk(int type) {
        return type == TYPE_XAPK;
    }

    public static boolean isApkBundle(int type) {
        return type == TYPE_APK_BUNDLE;
    }

    public static boolean isObb(int type) {
        return type == TYPE_OBB;
    }

    /**
     * True when the app knows the entry's type: a folder, or a file with a known extension.
     */
    public static boolean isSupportedType(FileItem item) {
        return getFileType(item) != TYPE_FILE;
    }

    public static boolean isApk(String name) {
        return isApk(getFileType(name));
    }

    /**
     * The group of the name's type (2 image up to 7 apps, as in the TYPE_ constants), -1 when
     * its extension is not one the app knows.
     */
    public static int getTypeIndex(String name) {
        Integer type = types.get(getExtension(name));
        return type == null ? -1 : group(type);
    }

    /**
     * The extension, with its dot, of a file of this MIME type, such as ".zip"; "" when unknown.
     */
    public static String getExtensionForMimeType(String mimeType) {
        if (mimeType == null) {
            return "";
        }
        String ext = archiveExtensions.get(mimeType.toLowerCase(Locale.US));
        if (ext == null) {
            ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        }
        return ext == null ? "" : "." + ext;
    }

    /**
     * True for the archives the app opens as folders: zip and jar (zip4j), 7z, tar and the
     * compressed single files gz, tgz, bz2 and xz (commons-compress). RAR is read by no served
     * library, so it is left out.
     */
    public static boolean isSupportedArchive(String name) {
        String ext = getExtension(name);
        return "zip".equals(ext) || "jar".equals(ext) || needsSevenZipPlugin(name);
    }

    /**
     * True for the archives read through the 7-Zip backend (SevenZipArchive) rather than the zip
     * reader.
     */
    public static boolean needsSevenZipPlugin(String name) {
        String ext = getExtension(name);
        return "7z".equals(ext) || "tar".equals(ext) || "gz".equals(ext) || "tgz".equals(ext)
                || "bz2".equals(ext) || "xz".equals(ext);
    }

    /**
     * True for the archive formats whose entries may be locked with a password: zip and 7z.
     */
    public static boolean isEncryptableArchive(String name) {
        String ext = getExtension(name);
        return "zip".equals(ext) || "7z".equals(ext);
    }
}
