package com.garrotec.admin.kuibu.qkbb.funcation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;

import java.io.File;

/**
 * Pictures to save, stamp and share.
 */
public class BitmapHelper {
    /** The gallery folder that saved pictures go to. */
    public static final String IMAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "DCIM" + File.separator + "keeboo";
    /** The longest side of a share thumbnail (a WeChat thumbData stays under 32 KB). */
    private static final int THUMB_SIDE = 80;

    /**
     * Saves bitmap as IMAGE_PATH/fileName; the saved path, or null when it failed.
     */
    public static String saveMyBitmap(Bitmap bitmap, String fileName) {
        return NewImageHelp.save(bitmap, new File(IMAGE_PATH, fileName));
    }

    /**
     * The picture with the watermark bar, shown watermarkWidth by watermarkHeight on the screen,
     * drawn across its bottom.
     */
    public static Bitmap addWatermarkBitmap(Bitmap src, Bitmap watermark, Context context,
                                            int watermarkWidth, int watermarkHeight) {
        int w = src.getWidth();
        int h = src.getHeight();
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawBitmap(src, 0, 0, null);
        if (watermark != null && watermarkWidth > 0) {
            int markHeight = Math.round((float) watermarkHeight * w / watermarkWidth);
            canvas.drawBitmap(watermark, null, new Rect(0, h - markHeight, w, h), null);
        }
        return out;
    }

    /**
     * The picture in data made small enough for a share thumbnail, or null if it is none.
     */
    public static Bitmap getBitmapByBytes(byte[] data) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            return null;
        }
        float scale = (float) THUMB_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (scale >= 1) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /**
     * The picture kept as keeboo/fileName, decoded no larger than needed for maxWidth by
     * maxHeight, or null if it is missing.
     */
    public static Bitmap getDownDimensionBitmap(String fileName, int maxWidth, int maxHeight) {
        String path = SDCardHelper.getSDCardBasePath() + File.separator + "keeboo" + File.separator + fileName;
        if (!new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
