package com.manager.io.archive.sevenzip;

import android.content.Context;

import javax.crypto.Cipher;

/**
 * Loads the 7-Zip backend. It is the commons-compress and zip4j libraries packed with the app
 * rather than a native library fetched on demand, so loading means finding their classes (and,
 * for the crypto part, the AES cipher the platform provides).
 */
public class SevenZipLoader {
    /** The archive formats: 7z, tar, gz, bz2, xz and zip. */
    public static final int DEFAULT = 0;
    /** Encrypted zip (ZipCrypto, AES) and 7z (AES-256) entries. */
    public static final int CRYPTO = 1;

    private static final String[] ARCHIVE_CLASSES = {
            "org.apache.commons.compress.archivers.sevenz.SevenZFile",
            "org.apache.commons.compress.archivers.tar.TarArchiveInputStream",
            "org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream",
            "org.tukaani.xz.LZMA2Options",
            "net.lingala.zip4j.ZipFile"
    };

    /**
     * True when the part of the backend named by which (DEFAULT or CRYPTO) can be used.
     * context may be null.
     */
    public static boolean load(Context context, int which) {
        try {
            for (String name : ARCHIVE_CLASSES) {
                Class.forName(name, false, SevenZipLoader.class.getClassLoader());
            }
            if (which == CRYPTO) {
                Cipher.getInstance("AES/CBC/NoPadding");
            }
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
