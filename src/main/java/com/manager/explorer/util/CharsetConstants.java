package com.manager.explorer.util;

import com.velvatra.exfile.explorer.exmanager.R;

/**
 * The charsets archive entry names can be read in; the first, "AUTO", leaves them to the archive
 * format's own rules. TITLES holds their names as the user sees them.
 */
public class CharsetConstants {
    public static final String[] NAMES = {"AUTO", "UTF-8", "GBK", "Big5", "Shift_JIS", "EUC-KR",
            "windows-1251", "ISO-8859-1"};

    public static final int[] TITLES = {R.string.charset_auto, R.string.charset_utf8, R.string.charset_gbk,
            R.string.charset_big5, R.string.charset_sjis, R.string.charset_euckr, R.string.charset_cp1251,
            R.string.charset_latin1};
}
