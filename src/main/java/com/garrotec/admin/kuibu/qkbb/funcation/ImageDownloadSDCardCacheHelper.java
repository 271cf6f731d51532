/*
 * Shows a picture in an ImageView, taken from the keeboo folder on external storage when a
 * readable copy is there, or else downloaded from url on a new thread. The local check, decode and
 * display run on the calling thread, so callers must be on the main thread. A download is written
 * to keeboo/imageName when a name is given, then decoded from that file. Decoding goes through
 * decode(), which shrinks large pictures. shape() rounds the corners in mode 1. The only shared
 * state is the static main-thread Handler, which carries results from the worker thread back to
 * the view.
 */
package com.garrotec.admin.kuibu.qkbb.funcation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Shows an image kept as keeboo/<imageName>; when it is not there yet, downloads it from url in
 * the background, keeps it there and then shows it.
 */
public class ImageDownloadSDCardCacheHelper {
    private static final String TAG = "ImageDownload";
    /**
     * Largest side a decoded file may keep: decode() doubles the sample size until both sides fit,
     * e.g. 3000x2000 goes 1 → 2 (1500 still too wide) → 4, giving 750x500.
     */
    private static final int MAX_SIDE = 1280;
    /**
     * Results from the download thread are posted here, because the ImageView may only be touched
     * on the main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public void myDownloadImageSDCardCache(Context context, String url, ImageView imageView, String imageName) {
        myDownloadImageSDCardCache(context, url, imageView, imageName, 0, TAG);
    }

    /**
     * Mode 1 shows the image with round corners (the head images).
     */
    public void myDownloadImageSDCardCache(Context context, String url, ImageView imageView, String imageName, int mode) {
        myDownloadImageSDCardCache(context, url, imageView, imageName, mode, TAG);
    }

    /**
     * As above; tag names the caller in the log.
     */
    public void myDownloadImageSDCardCache(Context context, final String url, final ImageView imageView,
                                           String imageName, final int mode, final String tag) {
        // A null name, an empty name or the text "null" means no local file: the image is then
        // always downloaded and never saved.
        final File file = (imageName == null || imageName.length() == 0 || "null".equals(imageName))
                ? null : new File(SDCardHelper.getSDCardBasePath() + File.separator + "keeboo", imageName);
        // A file that exists but does not decode falls through to the download, which overwrites
        // it.
        if (file != null && file.isFile()) {
            Bitmap bitmap = decode(file.getAbsolutePath());
            if (bitmap != null) {
                imageView.setImageBitmap(shape(bitmap, mode));
                return;
            }
        }
        // With no url and no usable file, the view keeps whatever it showed before.
        if (url == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] data = HttpURLConnHelper.loadByteFromURL(url, null);
                if (data == null) {
                    Log.e(tag, "download failed: " + url);
                    return;
                }
                Bitmap bitmap = null;
                // The bytes are saved first so the next call is served locally, and so that
                // decoding from the file gets decode()'s downsampling.
                if (file != null) {
                    try {
                        file.getParentFile().mkdirs();
                        FileOutputStream out = new FileOutputStream(file);
                        try {
                            out.write(data);
                        } finally {
                            out.close();
                        }
                        bitmap = decode(file.getAbsolutePath());
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Removes a partly written file so a later call does not find it and try
                        // to decode it.
                        file.delete();
                    }
                }
                // Used when there is no file name, the write failed or the saved file did not
                // decode; this decode uses the full bytes with no downsampling.
                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                }
                if (bitmap == null) {
                    Log.e(tag, "not an image: " + url);
                    return;
                }
                // The rounding work is done on the worker thread; only setImageBitmap is posted to
                // the main thread.
                final Bitmap shown = shape(bitmap, mode);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(shown);
                    }
                });
            }
        }).start();
    }

    /**
     * Two passes: the first reads only the size, the second decodes with the chosen sample. When
     * the size cannot be read the reported sizes are not positive, so sample stays 1 and the
     * second pass returns null.
     */
    private static Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Mode 1 draws the picture through a BitmapShader into a rounded rectangle of the same size,
     * leaving the corners transparent; the radius is a sixth of the shorter side, e.g. 300x200
     * gives about 33 px. Any other mode returns the bitmap unchanged.
     */
    private static Bitmap shape(Bitmap bitmap, int mode) {
        if (mode != 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        float radius = Math.min(w, h) / 6f;
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(out).drawRoundRect(new RectF(0, 0, w, h), radius, radius, paint);
        return out;
    }
}
