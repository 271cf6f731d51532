// Stand-in for the TuSDK debug log.
package org.lasque.tusdk.core.utils;

import android.util.Log;

import org.lasque.tusdk.core.TuSdk;

public class TLog {

    public static void d(String format, Object... args) {
        if (TuSdk.isDebugLog()) Log.d("TuSdk", String.format(format, args));
    }
}
