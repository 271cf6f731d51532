package com.garrotec.admin.kuibu.qkbb.funcation;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Share helpers.
 */
public class Util {

    /**
     * The bitmap as PNG bytes; recycles the bitmap when needRecycle is set.
     */
    public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (needRecycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }
}
