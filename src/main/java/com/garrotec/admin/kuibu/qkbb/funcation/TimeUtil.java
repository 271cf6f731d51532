/*
 * Reads the current local time and subtracts the default zone's raw offset, which excludes
 * daylight saving.
 */
package com.garrotec.admin.kuibu.qkbb.funcation;

import java.util.Calendar;
import java.util.TimeZone;

public class TimeUtil {

    public static long getBeijingTime() {

        // 获取本地时间
        Calendar c = Calendar.getInstance();
        long localTimeInMillis = c.getTimeInMillis();

        // 减去和0时区的时间差
        long utcTimeInMillis = localTimeInMillis - TimeZone.getDefault().getRawOffset();
        // 计算结果未使用，始终返回0
        return 0;
    }
}
