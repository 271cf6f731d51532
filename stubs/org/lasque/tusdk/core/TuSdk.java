// Stand-in for the TuSDK camera and filter SDK's entry point; it also writes the pictures its stand-in camera and editor make.
package org.lasque.tusdk.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class TuSdk {
    private static Context appContext;
    private static String appKey;
    private static boolean debugLog;

    public static void init(Context context, String key) {
        appContext = context.getApplicationContext();
        appKey = key;
    }

    public static void enableDebugLog(boolean enable) {
        debugLog = enable;
    }

    public static boolean isDebugLog() {
        return debugLog;
    }

    /**
     * Writes the picture as a JPEG into the album folder of that name on the external storage (where the
     * app's photo list reads it), or into the app's cache when no album is named or the folder can't be
     * made. Null when it can't be written.
     */
    public static File saveToAlbum(Context context, Bitmap image, String albumName) {
        File dir = context.getCacheDir();
        if (albumName != null && albumName.length() > 0) {
            File album = new File(Environment.getExternalStorageDirectory(), albumName);
            if (album.isDirectory() || album.mkdirs()) dir = album;
        }
        try {
            File file = File.createTempFile("IMG_", ".jpg", dir);
            writeJpeg(image, file);
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    public static void writeJpeg(Bitmap image, File file) throws IOException {
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
