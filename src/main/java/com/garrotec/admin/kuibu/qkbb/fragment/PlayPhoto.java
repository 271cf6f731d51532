/*
 * Full-screen photo capture using the legacy Camera API. onCreateView starts a background looper
 * and binds views. If the device has a camera, it also creates a main-thread handler that runs a
 * three-second auto-focus loop and opens the preview screen when a saved photo's path arrives.
 * onStart opens the camera into the CameraPreview and starts that loop; onStop ends the loop and
 * releases the camera, so the camera is held only while the fragment is visible. The shutter
 * button stops focusing and captures a JPEG; onPictureTaken saves it, posts its path and restarts
 * focusing. Single and double taps on the preview area zoom out and in.
 */
package com.garrotec.admin.kuibu.qkbb.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.ImageReader;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Size;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.camera.CameraPreview;
import com.garrotec.admin.kuibu.qkbb.camera.DoubleClickConfig;
import com.garrotec.admin.kuibu.qkbb.camera.PreviewActivity;
import com.garrotec.admin.kuibu.qkbb.camera.ScreenSwitchUtils;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;
import com.garrotec.admin.kuibu.qkbb.funcation.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

//拍照
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class PlayPhoto extends Fragment implements Camera.PictureCallback, Camera.ShutterCallback {
    private View view;
    private SurfaceView surfaceView;
    private CameraPreview mPreview;

    private ImageButton backButton;
    private Button playButton;
    private ImageView imageView;

    //自动聚焦消息常量
    private final int FLAG_AUTO_FOCUS = 1001;
    //拍照完成消息常量
    private final int TAKE_PHOTO_FINISH = 1002;
    //自动聚焦所需时长
    private final int FOCUS_DURATION = 3 * 1000;
    //按钮事件消息常量
    public static final int FLAG_CHOOCE_PICTURE = 2001;

    /**
     * Created only when camera hardware exists. onStart and onStop test it for null so that they
     * skip the camera entirely otherwise.
     */
    private Handler handler;
    /**
     * Set false when a capture starts, and set true when its picture is handled or the camera is
     * released. It gates both new captures and the focus loop.
     */
    private boolean safeToTakePicture = true;

    private CameraManager mCameraManager;//摄像头管理器
    /**
     * Bound to the HandlerThread's looper, not to the main thread.
     */
    private Handler mHandler;//子线程Handler
    private HandlerThread mThreadHandler;
    private String mCameraId;//特定标识符的摄像头

    int numberOfCameras;
    private int viewHeight;

    private ScreenSwitchUtils mScreenSwitchInstance;// 方向改变的监听类

    private Size mPreviewSize;// 预览大小
    private int mScreenWidth;// 屏幕宽高
    private int mScreenHeight;

    private CaptureRequest.Builder mPreviewBuilder;//获得所请求的图像数据

    Bitmap rightBitmap;

    /**
     * Zoom is split into ZOOM_FACTOR steps; zoomValue holds the current step, from 0 to
     * ZOOM_FACTOR.
     */
    public static final int ZOOM_FACTOR = 5;
    private int zoomValue = 0;
    private LinearLayout id_rl_cp_view;
    ImageView id_iv_flash_switch;

    private Camera camera;
    /**
     * The open camera, or null when it is closed or opening failed; every camera action checks it
     * first.
     */
    Camera mCamera;
    int cameraCurrentlyLocked;
    int Request_Code_Camera = 10;

    private ImageView preview_iv;
    private ImageReader mImageReader;

    private int orientationState =0;//屏幕方向改变监听
    private boolean isPortrait = true;

    //初始化后置摄像头
    private int defaultCameraId = 1;
    int cameraPosition = 1;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_play_photo, container, false);
        // The background looper starts first; findView must come before initData, which needs
        // id_rl_cp_view. onStart opens the camera into mPreview with the handler initData creates.
        initLooper();
        findView(view);
        initData();
        onEvent();

        return view;
    }

    private void initLooper() {
        mThreadHandler = new HandlerThread("CAMERA2");
        mThreadHandler.start();
        mHandler = new Handler(mThreadHandler.getLooper());
    }

    private void initData() {
        mScreenSwitchInstance = ScreenSwitchUtils.init(getActivity().getApplication());
        if (!Utils.checkCameraHardware(getActivity())){
            Toast.makeText(getActivity(), "设备没有摄像头", Toast.LENGTH_SHORT).show();
        }else {

            //注册单击双击事件
            DoubleClickConfig.registerDoubleClickListener(id_rl_cp_view, new DoubleClickConfig.OnDoubleClickListener() {
                @Override
                public void OnSingleClick(View v) {
                    zoomDown();// 屏幕单击拉远
                }
                @Override
                public void OnDoubleClick(View v) {
                    zoomUp();// 双击拉近
                }
            });


            // No looper is passed, so this handler runs on the thread calling onCreateView, the
            // main thread, where Toasts and startActivity run.
            handler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == FLAG_AUTO_FOCUS) {
                        // Focus runs only with an open camera, no capture pending and a non-empty
                        // flash mode. startPreview comes first because the camera stops its
                        // preview after takePicture.
                        if (mCamera != null && safeToTakePicture && !TextUtils.isEmpty(mCamera.getParameters().getFlashMode())) {
                            mCamera.startPreview();
                            mCamera.autoFocus(null);
                        }
                        // Re-posts itself whether or not focus ran, giving a 3-second loop that
                        // only stopFocus breaks; onStop calls it.
                        handler.sendEmptyMessageDelayed(FLAG_AUTO_FOCUS, FOCUS_DURATION);
                    } else if (msg.what == TAKE_PHOTO_FINISH) {
                        // A path arrives only after the file was written; a failed save sends no
                        // message.
                        if (msg.obj != null) {
                            String filePath = msg.obj.toString();
                            Intent intent = new Intent(getActivity(), PreviewActivity.class);
                            intent.putExtra("filePath", filePath);
                            getActivity().startActivity(intent);
                        }
                    }
                }
            };

            //对象需要适配SurfaceView视图大小
            WindowManager wManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            Display display = wManager.getDefaultDisplay();
            mScreenHeight = display.getHeight();
            mScreenWidth = display.getWidth();

            // Half the screen width, e.g. 540 for a 1080-pixel-wide screen.
            viewHeight = mScreenWidth / 2;
        }
    }

    private void startCamera() {
        try {
            if (mCamera == null) {
                // Keeps a camera that is already open; Camera.open() opens the first back-facing
                // camera.
                mCamera = Camera.open();
            }
        } catch (Exception e) {
            // On failure mCamera stays null, so the preview receives null and later camera actions
            // are skipped.
            e.printStackTrace();
            Toast.makeText(getActivity(), "启动照相机失败，请检查设备并打开权限", Toast.LENGTH_SHORT).show();
        }

        //保持后置摄像头状态
        cameraCurrentlyLocked = defaultCameraId;
        mPreview.setCamera(mCamera);
        startFocus();
    }

    //开始对焦
    private void startFocus() {
        // Clearing pending focus messages first keeps at most one queued, so repeated calls never
        // start parallel loops.
        stopFocus();
        handler.sendEmptyMessageDelayed(FLAG_AUTO_FOCUS, FOCUS_DURATION);
    }

    //停止对焦
    private void stopFocus() {
        handler.removeMessages(FLAG_AUTO_FOCUS);
    }

    private void findView(View view) {
        mCameraManager = (CameraManager) getActivity().getSystemService(Context.CAMERA_SERVICE);
        mPreview = (CameraPreview) view.findViewById(R.id.play_photo_surfaceview);
        backButton = (ImageButton) view.findViewById(R.id.play_photo_back);
        imageView = (ImageView) view.findViewById(R.id.play_photo_img);
        playButton = (Button) view.findViewById(R.id.play_photo_play);
        id_rl_cp_view = (LinearLayout) view.findViewById(R.id.play_photo_linearlayout);
    }

    private void onEvent() {
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCamera != null) {
                    // Focusing stops before the capture so the loop cannot restart the preview
                    // while the picture is taken.
                    stopFocus();
                    // Passing this fragment as the jpeg callback routes the compressed image bytes
                    // to onPictureTaken; no shutter or raw callback is set.
                    takePicture(null,null,PlayPhoto.this);
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * 照片存入应用相册 keeboo_photo 后去预览；相机可以再拍。
     */
    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // A random UUID name keeps each photo from overwriting earlier ones; mkdirs creates the
        // folder on first use.
        File file = new File(SDCardHelper.getSDCardBasePath() + File.separator + "keeboo_photo", UUID.randomUUID().toString() + ".jpg");
        file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            // Posting through handler makes the main thread start the preview activity.
            handler.obtainMessage(TAKE_PHOTO_FINISH, file.getAbsolutePath()).sendToTarget();
        } catch (IOException e) {
            Toast.makeText(getActivity(), "照片保存失败", Toast.LENGTH_SHORT).show();
        }
        // Runs after both success and failure, so a failed save never leaves capture blocked.
        safeToTakePicture = true;
        startFocus();
    }

    @Override
    public void onShutter() {
    }

    //启动方向监听事件
    @Override
    public void onStart() {
        super.onStart();
        // Orientation listening and the camera are tied to the visible lifetime; onStop stops them.
        mScreenSwitchInstance.start(getActivity());
        if (handler != null) {
            startCamera();
        }
    }

    //停止方向监听事件
    @Override
    public void onStop() {
        super.onStop();
        mScreenSwitchInstance.stop();
        // handler is null on devices without a camera, where no focus loop was ever started.
        if (handler != null) {
            stopFocus();
        }
        if (mCamera != null) {
            // The preview is detached before release. safeToTakePicture is reset so that a capture
            // cut short by onStop does not block the next session.
            mPreview.setCamera(null);
            mCamera.release();
            mCamera = null;
            safeToTakePicture = true;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the looper thread started in initLooper; the next onCreateView starts a new one.
        mThreadHandler.quit();
    }

    /**
     * 镜头缩小
     */
    public void zoomDown() {
        if (mCamera != null) {
            Camera.Parameters p = mCamera.getParameters();
            if (p.isZoomSupported()) {
                // At step 0 the zoom is left unchanged.
                if (zoomValue > 0) {
                    --zoomValue;
                    // Maps the step onto the device range: with getMaxZoom() of 30, dropping from
                    // step 3 to step 2 sets zoom to 2/5 × 30 = 12.
                    int value = (int) (1.0f * zoomValue / ZOOM_FACTOR * p.getMaxZoom());
                    p.setZoom(value);
                    mCamera.setParameters(p);
                } else {
                    zoomValue = 0;
                }
            }
        }
    }

    /**
     * 镜头放大
     */
    public void zoomUp() {
        if (mCamera != null) {
            Camera.Parameters p = mCamera.getParameters();
            if (p.isZoomSupported()) {
                // Going from step 4 to step 5 with a maximum of 30 sets zoom to 30; further taps
                // only show the maximum-zoom toast.
                if (zoomValue < ZOOM_FACTOR) {
                    ++zoomValue;
                    int value = (int) (1.0f * zoomValue / ZOOM_FACTOR * p.getMaxZoom());
                    p.setZoom(value);
                    mCamera.setParameters(p);
                } else {
                    zoomValue = ZOOM_FACTOR;
                    Toast.makeText(getActivity(), "已放大到最大级别", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    public void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (mCamera != null) {
            // One capture at a time: until its picture arrives, further calls and the auto-focus
            // preview restart are skipped.
            if (safeToTakePicture) {
                // The flag is cleared right after the call, and onPictureTaken or onStop sets it
                // again.
                mCamera.takePicture(shutter, raw, jpeg);
                safeToTakePicture = false;
            }
        }
    }
}
