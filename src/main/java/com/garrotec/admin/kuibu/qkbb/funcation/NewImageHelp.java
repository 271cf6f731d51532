package com.garrotec.admin.kuibu.qkbb.funcation;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Saves pictures into a folder of the external storage.
 */
public class NewImageHelp {

    /**
     * Saves bitmap as <external storage>/dirName/fileName; the saved path, or null when it failed.
     */
    public static String saveMyBitmap(Bitmap bitmap, String fileName, String dirName) {
        return save(bitmap, new File(SDCardHelper.getSDCardBasePath() + File.separator + dirName, fileName));
    }

    /**
     * Writes bitmap to file, as PNG for a .png name and JPEG otherwise.
     */
    static String save(Bitmap bitmap, File file) {
        if (bitmap == null) {
            return null;
        }
        file.getParentFile().mkdirs();
        Bitmap.CompressFormat format = file.getName().toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try {
            FileOutputStream out = new FileOutputStream(file);
            boolean written = bitmap.compress(format, 90, out);
            out.close();
            return written ? file.getAbsolutePath() : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
