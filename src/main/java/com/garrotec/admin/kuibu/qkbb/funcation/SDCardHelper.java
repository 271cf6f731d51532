package com.garrotec.admin.kuibu.qkbb.funcation;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The app's small text store: one file per key under <external storage>/keeboo/.
 */
public final class SDCardHelper {

    private SDCardHelper() {
    }

    public static String getSDCardBasePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    private static File keebooFile(String fileName) {
        return new File(getSDCardBasePath() + File.separator + "keeboo", fileName);
    }

    /**
     * Writes content to keeboo/fileName, making the folder and replacing the file.
     */
    public static void saveStringToSDCardCustomDir(String content, String fileName) {
        File file = keebooFile(fileName);
        file.getParentFile().mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(String.valueOf(content).getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    /**
     * The text saved under fileName, or null when there is none.
     */
    public static String loadFileFromSdCard(String fileName, Context context) {
        File file = keebooFile(fileName);
        if (!file.isFile()) {
            return null;
        }
        try {
            return new String(loadFileFromSDCard(file.getAbsolutePath()), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The bytes of the file at a full path, or null when it is missing.
     */
    public static byte[] loadFileFromSDCard(String filePath) throws IOException {
        File file = new File(filePath);
        if (!file.isFile()) {
            return null;
        }
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            close(in);
        }
    }

    /**
     * Deletes the file at a full path.
     */
    public static void removeFileFromSDCard(String filePath) {
        new File(filePath).delete();
    }

    /**
     * Deletes keeboo/fileName.
     */
    public static void deleteFileFromSdCard(String fileName) {
        keebooFile(fileName).delete();
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
