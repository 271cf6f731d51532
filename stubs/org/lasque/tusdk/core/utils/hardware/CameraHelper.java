// Stand-in for the TuSDK camera check.
package org.lasque.tusdk.core.utils.hardware;

import android.app.Activity;

public class CameraHelper {

    /**
     * True (after telling the user) when there is no camera to use. The stand-in camera makes its
     * pictures without camera hardware, so there always is one.
     */
    public static boolean showAlertIfNotSupportCamera(Activity activity) {
        return false;
    }
}
