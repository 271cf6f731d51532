// Stand-in for the small-video-record library's file helper (mabeijianxi.camera.util).
package mabeijianxi.camera.util;

import java.io.File;

public class FileUtils {

    /** True when the path names an existing file. */
    public static boolean checkFile(String path) {
        return path != null && path.length() > 0 && new File(path).isFile();
    }
}
