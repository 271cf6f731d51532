// Stand-in for the TuSDK still camera, a device: with no camera here, a capture is a plain placeholder picture.
package org.lasque.tusdk.impl.components.camera;

import android.graphics.Bitmap;

public class TuCamera {
    private static final int WIDTH = 640;
    private static final int HEIGHT = 480;
    private static final int PLACEHOLDER_COLOR = 0xFF607D8B;

    private final TuCameraFragment fragment;
    private boolean capturing;

    TuCamera(TuCameraFragment fragment) {
        this.fragment = fragment;
    }

    public void startCameraCapture() {
        capturing = true;
    }

    public void stopCameraCapture() {
        capturing = false;
    }

    /** Takes a picture and hands it to the fragment; nothing while the camera is stopped. */
    public void capturePhoto() {
        if (!capturing) return;
        Bitmap picture = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        picture.eraseColor(PLACEHOLDER_COLOR);
        fragment.onCaptured(picture);
    }
}
