// Stand-in for the small-video-record library's log helper (mabeijianxi.camera.util).
package mabeijianxi.camera.util;

public class Log {

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg == null ? "null" : msg);
    }
}
