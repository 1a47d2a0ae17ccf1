package com.lordavia.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Names for saved pictures: "wc_<time>[_<width>_<height>]<ext>". The photo list reads the size
 * back from the last two "_" parts of names in the WordCloud folder.
 */
public class FileNamer {

    /**
     * @param hidden true gives a name starting with "." (callers pass false)
     */
    public static String createFileName(boolean hidden) {
        return createFileName(hidden, ".jpg");
    }

    public static String createFileName(boolean hidden, String ext) {
        return (hidden ? "." : "") + "wc_" + new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date()) + ext;
    }

    public static String createFileName(boolean hidden, String ext, int width, int height) {
        return createFileName(hidden, "_" + width + "_" + height + ext);
    }

    /**
     * A photo count for a subtitle; "" (no subtitle) when there is none.
     */
    public static String format(int count) {
        return count > 0 ? String.valueOf(count) : "";
    }
}
