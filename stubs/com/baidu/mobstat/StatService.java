// Stand-in for the Baidu Mobile Statistics (mobstat) analytics SDK: page visits are not sent anywhere.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
