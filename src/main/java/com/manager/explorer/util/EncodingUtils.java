package com.manager.explorer.util;

import java.nio.charset.Charset;

/**
 * Text encodings of files the app writes.
 */
public class EncodingUtils {

    /**
     * The name of the platform's default charset (UTF-8 on Android).
     */
    public static String getDefaultCharset() {
        return Charset.defaultCharset().name();
    }
}
