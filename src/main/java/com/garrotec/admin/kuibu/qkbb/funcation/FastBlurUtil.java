package com.garrotec.admin.kuibu.qkbb.funcation;

import android.graphics.Bitmap;

/**
 * A quick blur for backgrounds.
 */
public class FastBlurUtil {
    private static final int RADIUS = 8;

    /**
     * The bitmap shrunk by scaleRatio and blurred, or null when there is nothing to blur.
     */
    public static Bitmap toBlur(Bitmap source, int scaleRatio) {
        if (source == null || scaleRatio < 1) {
            return null;
        }
        int w = source.getWidth() / scaleRatio;
        int h = source.getHeight() / scaleRatio;
        if (w < 1 || h < 1) {
            return null;
        }
        Bitmap bitmap = Bitmap.createScaledBitmap(source, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] buffer = new int[w * h];
        // three box passes each way come close to a gaussian blur
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, w, h, 1, w);
            boxBlur(buffer, pixels, h, w, w, 1);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Averages each line of in over a window of 2*RADIUS+1 into out. A line has length pixels,
     * step apart; lines start lineStep apart.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int step, int lineStep) {
        int window = 2 * RADIUS + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -RADIUS; i <= RADIUS; i++) {
                int p = in[start + clamp(i, length) * step];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                int leaving = in[start + clamp(i - RADIUS, length) * step];
                int entering = in[start + clamp(i + RADIUS + 1, length) * step];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                g += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                b += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }
}
