// Stand-in for the RongCloud IMKit time formatting.
package io.rong.imkit.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /** The time of day, "HH:mm". */
    public static String formatTime(long time) {
        return new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(time));
    }
}
