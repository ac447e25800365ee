package com.manager.explorer.pop.utils;

import java.security.MessageDigest;

public class AppInstallChecker {

    /**
     * MD5 of the bytes as 32 lower-case hex digits; "" if the digest is unavailable.
     */
    public static String digest(byte[] data) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : md5) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
