// Stand-in for the RongCloud IMKit date formatting of conversation times.
package io.rong.imkit.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class RongDateUtils {

    /** Today "HH:mm", yesterday "昨天", earlier this year "M月d日", before that "yyyy/M/d". */
    public static String getConversationFormatDate(long time, Context context) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        Calendar day = Calendar.getInstance();
        int year = day.get(Calendar.YEAR);
        String pattern;
        if (sameDay(then, day)) {
            pattern = "HH:mm";
        } else {
            day.add(Calendar.DAY_OF_YEAR, -1);
            if (sameDay(then, day)) return "昨天";
            pattern = then.get(Calendar.YEAR) == year ? "M月d日" : "yyyy/M/d";
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
