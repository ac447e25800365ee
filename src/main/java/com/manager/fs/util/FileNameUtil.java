package com.manager.fs.util;

/**
 * Checks on the names a user gives files and folders.
 */
public class FileNameUtil {
    /** The characters no name may hold (the msg_filename_has_spec_char message lists them). */
    private static final String INVALID_CHARS = "*\"?<>|\\/";

    /**
     * True when the name holds none of the characters in INVALID_CHARS.
     */
    public static boolean isValidName(String name) {
        if (name == null) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            if (INVALID_CHARS.indexOf(name.charAt(i)) >= 0) {
                return false;
            }
        }
        return true;
    }
}
