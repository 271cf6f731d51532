package com.garrotec.admin.kuibu.qkbb.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * 相机预览: shows the preview of the camera given to setCamera on this surface, once the
 * surface exists. Opening and releasing the camera stays with the caller.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private Camera camera;
    private boolean surfaceReady;

    public CameraPreview(Context context) {
        this(context, null);
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /**
     * A null camera stops nothing and shows nothing; a camera is previewed at once if the surface
     * is ready, else when it is created.
     */
    public void setCamera(Camera camera) {
        this.camera = camera;
        if (surfaceReady) {
            startPreview();
        }
    }

    private void startPreview() {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(getHolder());
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            //the camera was released meanwhile
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera == null || holder.getSurface() == null) {
            return;
        }
        try {
            camera.stopPreview();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }
}
