/*
 * Records a short video from the device camera with MediaRecorder, shows the preview on a
 * SurfaceView, and then hands the saved file and a first-frame thumbnail to the ReleasePhoto
 * screen. onCreate binds the views, registers an accelerometer listener that tracks device
 * orientation, restores the saved torch setting, wires the controls and requests a single location
 * fix. When the surface is created, initCamera opens a camera, applies sizes and flash through
 * setCameraParams, starts the preview and unlocks the camera so the recorder can take it. Pressing
 * the record button runs record() and initRecord with the current orientation and coordinates, and
 * a one-second timer counts ticks. stop() then ends the recording, publishes the file to the media
 * library and moves on. The camera, recorder, parameters, chosen size, tick count and orientation
 * tag are fields shared across these steps, so their order matters.
 */
package com.garrotec.admin.kuibu.qkbb.camera;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.activity.ReleasePhoto;
import com.garrotec.admin.kuibu.qkbb.funcation.NewImageHelp;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import mabeijianxi.camera.util.FileUtils;

import org.xutils.common.util.LogUtil;

/**
 * 位置：活动 选择印象界面->发表视频
 * <p>
 * 功能：录制一个最长10秒钟的视频，保存到指定的目录下并加入媒体库
 * <p>
 * 注意：在保存该视频的同时，生成一张视频截图。
 */
public class MakeVideo extends Activity implements MediaRecorder.OnErrorListener, SurfaceHolder.Callback, SensorEventListener {

    /**
     * Preview target; its holder supplies the surface used by both the camera preview and the
     * recorder.
     */
    private SurfaceView surfaceView;
    /**
     * A new recorder is created in initRecord for each recording and set back to null by
     * releaseRecord; stop() uses a non-null value as the sign that a recording is running.
     */
    private MediaRecorder mMediaRecorder;

    /**
     * Driven by touch rather than clicks: pressing starts a recording and lifting ends or discards
     * it.
     */
    private TextView playButton;//视频录制按钮
    private CheckBox lightButton;//打开闪光灯按钮
    private CheckBox changCrame;//切换摄像头按钮
    /**
     * Replaced each time a camera is reopened and null after freeCameraResource; after a preview
     * starts it is left unlocked so MediaRecorder.setCamera can use it.
     */
    private Camera mCamera;
    private TextView cancleText;//注销界面

    //录制模式对象
    private SurfaceHolder surfaceHolder;

    //录制过程中的一些工具
    private LinearLayout linearLayout;
    /**
     * Blinked once per timer tick by a one-second fade animation while recording.
     */
    private ImageView imageView;
    /**
     * Shows the number of elapsed timer ticks during a recording.
     */
    private TextView textView;

    //定时器
    private Timer timer;
    //计时参数
    private int timeCount;

    //当前摄像头的Id
    private int mCameraId;

    //图片的大小
    private long sizePicture = 0;

    //设置录制视频最大的时间
    private int recordMaxTime = 10;

    //视频的大小
    private int mWidth;
    /**
     * Recording size chosen by setPreviewSize or setVideoSize and passed to
     * MediaRecorder.setVideoSize; both stay 0 until camera parameters have been applied.
     */
    private int mHeight;
    /**
     * Lowest supported preview frame rate picked in setVideoSize; it is applied only to the
     * preview, not to the recorder.
     */
    private int mFrameRate;//视频的帧率

    /**
     * A new file named by the current millisecond time is made for every record() call; it is
     * deleted when a recording is too short to keep.
     */
    private File recordFile;//录制视频的路径
    /**
     * Parameters last read from the camera in setCameraParams; the flash helpers change this
     * object and write it back to the camera.
     */
    private Camera.Parameters params;//照相机参数

    //判断闪光灯是否打开
    private boolean isLight;

    //存储闪光灯状态
    private SharedPreferences preferences;
    /**
     * Writes the torch checkbox state under the key "light" in the "viedolight" preferences, which
     * onCreate reads back on the next launch.
     */
    private SharedPreferences.Editor editor;

    //定义录制视频的接口
    private OnRecordFinishListener onRecordFinishListener;

    //设置帧率
    private int MAX_FRAME_RATE = 15;

    //判断是否打开照相机
    private boolean isOpenCamera;

    //手机传感器的对象
    private SensorManager sm;
    //旋转度 0正常，1顺时针，2倒置，3逆时针
    private int tag;

    //对焦方式
    private int Focus_Mode;

    //新建申请定位
    private float longtitude;
    /**
     * Filled by the location callback; until a fix arrives it keeps the default 0, and that value
     * goes to the recorder and to the media library row.
     */
    private float latitude;
    /**
     * Shown in onCreate and cancelled by the first location callback.
     */
    private ProgressDialog progressDialog;

    //检测摄像头的权限
    private void checkCameraPermission() {
        // Either missing permission closes the screen; finish() only schedules the close, so
        // onCreate still runs its remaining setup after this returns.
        if (ActivityCompat.checkSelfPermission(MakeVideo.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(MakeVideo.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "视频录制和录音没有授权", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * 闪光灯工具代码
     *
     * @param value
     * @return
     */
    private boolean setFlashMode(String value) {
        // Without a camera or parameters nothing can be applied, so false is returned.
        if (null == params || null == mCamera) {
            return false;
        }

        try {
            // Only torch and off are applied; any other value leaves the camera unchanged and
            // still returns true.
            if (Camera.Parameters.FLASH_MODE_TORCH.equals(value) || (Camera.Parameters.FLASH_MODE_OFF.equals(value))) {
                params.setFlashMode(value);
                mCamera.setParameters(params);
            }
            return true;
        } catch (Exception e) {

            Log.e("Yixia", "setFlashMode", e);
            return false;
        }
    }

    /**
     * With flag true the current params are written back as they stand, keeping whatever flash
     * mode they hold; with false the flash is forced off first. The result is true when params
     * exist and no exception occurs, and false otherwise.
     */
    public boolean toggleFlashMode(boolean flag) {
        try {
            if (params != null) {
                if (flag == true) {
                    if (mCamera != null) {
                        mCamera.setParameters(params);
                    }
                } else {
                    // 关闭闪光灯
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);

                    if (mCamera != null) {
                        mCamera.setParameters(params);
                    }
                }
                return true;
            }
        } catch (Exception e) {
            Log.e("Yixia", "toggleFlashMode", e);
        }
        return false;
    }

    //传感器事件
    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only accelerometer readings are used; the axes are negated so that the vector points
        // along gravity instead of the sensor's reaction force.
        if (Sensor.TYPE_ACCELEROMETER == event.sensor.getType()) {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];

            x = -x;
            y = -y;
            z = -z;

            int screenRotation = -1;
            // Determine the screen rotation
            // The screen is define as default portrait, this method will have troubles
            // when a device has a natrually lansdcape screen orientation
            if (4 * (x * x + y * y) >= z * z) {
                // Use pitch to determine the screen rotation
                float OneEightyOverPi = 57.29577957855f;
                // Pitch in degrees from the negated axes. Example: held upright, the raw y is
                // about 9.8, which becomes -9.8 with x near 0; atan2(9.8, 0) is 90, so
                // screenRotation is 90-90 = 0. With raw x at 9.8, atan2(0, -9.8) is 180, giving
                // -90, which is normalised to 270.
                float pitch = (float) Math.atan2(-y, x) * OneEightyOverPi;

                // The two loops fold the value into the range 0 to 359.
                screenRotation = (int) (90 - Math.round(pitch));
                while (screenRotation >= 360)
                    screenRotation -= 360;
                while (screenRotation < 0)
                    screenRotation += 360;
            }
            // Angles exactly on 0, 45, 135, 225 or 315 match no branch and keep the previous tag.
            // The tag is read only in initRecord, so the orientation at the moment recording
            // starts decides the video rotation. Example: 270 falls between 225 and 315, giving
            // tag 1.
            if (screenRotation > 45 && screenRotation < 135) {
                //录制方式逆时针90度
                tag = 3;
            } else if (screenRotation > 135 && screenRotation < 225) {
                //录制方式倒置
                tag = 2;
            } else if (screenRotation > 225 && screenRotation < 315) {
                //录制方式顺时针90度
                tag = 1;
            } else if ((screenRotation > 315 && screenRotation < 360) || (screenRotation > 0 && screenRotation < 45)) {
                //正常方式
                tag = 0;
            }
            LogUtil.e("旋转角度" + screenRotation);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    //视频录制结果接口
    public static interface OnRecordFinishListener {
        public void onRecordFinish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findView looks up the views.
        setContentView(R.layout.activity_make_video);//布局

        //初始化界面的视图
        findView();

        //进行灯的事件初始化
        preferences = getSharedPreferences("viedolight", MODE_PRIVATE);
        // The checkbox is restored before onEvent registers its listener, so restoring the saved
        // state does not trigger the camera reopen logic.
        isLight = preferences.getBoolean("light", false);
        lightButton.setChecked(isLight);
        editor = preferences.edit();

        //检测照相机和录音机权限
        checkCameraPermission();

        //注册事件
        onEvent();

        //定位
        progressDialog = new ProgressDialog(this);
        // The dialog stays up until the location callback cancels it.
        progressDialog.setMessage("定位中");
        progressDialog.show();
        //定位第一步
        AMapLocationClient mLocationClient = new AMapLocationClient(this);
        //定位第二部
        AMapLocationListener mLocationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // Coordinates are stored as floats for MediaRecorder.setLocation and for the media
                // library row written in stop().
                longtitude = (float) aMapLocation.getLongitude();
                latitude = (float) aMapLocation.getLatitude();
                progressDialog.cancel();
            }
        };
        //定位第三部
        mLocationClient.setLocationListener(mLocationListener);

        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        //定位第四步
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //获取一次定位结果
        mLocationOption.setOnceLocation(true);

        // A single high-accuracy fix with the location cache disabled, so an old cached position
        // is not reported.
        mLocationOption.setLocationCacheEnable(false);
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the timer and stops and releases the recorder; both methods check for null, so
        // they do nothing when no recording is in progress. The sensor listener is removed so no
        // events arrive after destruction.
        stopRecord();
        releaseRecord();
        if (sm != null) {
            sm.unregisterListener(this);
        }
    }

    //事件集
    private void onEvent() {
        //注销界面
        cancleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without recording; the camera is freed when the surface is destroyed.
                finish();
            }
        });
        //切换摄像头界面
        changCrame.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton
                                                 buttonView, boolean isChecked) {
                // Checked selects the front camera and unchecked the back one. The current camera
                // is freed first because Camera.open fails while another client holds the device.
                // If the wanted facing is absent, the handler returns with no camera open.
                if (mCamera != null) {
                    if (isChecked) {
                        freeCameraResource();
                        if (!checkCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT))
                            return;
                        try {
                            mCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
                            mCamera = Camera.open(mCameraId);
                            setCameraDisplayOrientation(MakeVideo.this, mCameraId, mCamera);
                            if (mMediaRecorder != null) {
                                // Affects only a recorder that already exists; every new recording
                                // gets its hint again from the tag in initRecord.
                                mMediaRecorder.setOrientationHint(270);
                            }
                        } catch (Exception e) {
                            freeCameraResource();
                            MakeVideo.this.finish();
                            e.printStackTrace();
                        }

                    } else {
                        freeCameraResource();
                        if (!checkCameraFacing(Camera.CameraInfo.CAMERA_FACING_BACK))
                            return;
                        try {
                            mCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
                            mCamera = Camera.open(mCameraId);
                            setCameraDisplayOrientation(MakeVideo.this, mCameraId, mCamera);
                            if (mMediaRecorder != null) {
                                mMediaRecorder.setOrientationHint(90);
                            }
                        } catch (Exception e) {
                            freeCameraResource();
                            MakeVideo.this.finish();
                            e.printStackTrace();
                        }
                    }
                    //初始化相机参数
                    setCameraParams(isChecked);
                    if (mCamera != null) {
                        try {
                            mCamera.setPreviewDisplay(surfaceHolder);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // The preview is restarted and the camera unlocked so that the next
                        // initRecord can attach it with setCamera.
                        mCamera.startPreview();
                        mCamera.unlock();
                    }
                }
            }
        });
        //闪光灯开关界面
        lightButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton
                                                 buttonView, boolean isChecked) {
                //点击灭的时候，重新渲染一下
                editor.putBoolean("light", isChecked);
                editor.commit();
                if (isChecked) {
                    isLight = true;
                } else {
                    isLight = false;
                }
                //重新打开相机
                freeCameraResource();
                try {
                    mCamera = Camera.open(mCameraId);
                    setCameraDisplayOrientation(MakeVideo.this, mCameraId, mCamera);
                } catch (Exception e) {
                    freeCameraResource();
                    e.printStackTrace();
                }
                if (mCamera != null) {
                    // The torch flag is true only for the back camera, so the torch never comes on
                    // with the front camera in this path.
                    setCameraParams(mCameraId == Camera.CameraInfo.CAMERA_FACING_BACK);
                    try {
                        mCamera.setPreviewDisplay(surfaceHolder);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mCamera.startPreview();
                    mCamera.unlock();
                }
            }
        });
        //录制按钮开始与结束录制
        playButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the whole gesture, which is what makes ACTION_UP reach
                // this listener after ACTION_DOWN.
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        playButton.setAlpha(0.5f);
                        record();
                        break;
                    case MotionEvent.ACTION_UP:
                        //录制超过两秒进入发表页面，否则关闭界面
                        if (timeCount > 2) {
                            stop();
                        } else {
                            stopRecord();
                            releaseRecord();
                            freeCameraResource();
                            // A too-short recording is removed from disk before the screen closes.
                            recordFile.delete();
                            finish();
                            Toast.makeText(MakeVideo.this, "时间太短", Toast.LENGTH_SHORT).show();
                        }
                        playButton.setAlpha(1);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    /***********************************************************************
     ****************   设置照相机的角度问题*******************************
     */
    public static void setCameraDisplayOrientation(Activity activity,
                                                   int cameraId, Camera camera) {
        // Combines the sensor mounting angle with the display rotation. Example: a back camera
        // mounted at 90 with rotation 0 gives 90. A front camera mounted at 270 with rotation 0
        // gives (270+0)%360 = 270, then 360-270 = 90, which undoes the mirror.
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = CameraActivity.getDisplayRotation(activity);
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360; // compensate the mirror
        } else { // back-facing
            result = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(result);
    }


    private void findView() {
        // All views are looked up once here; the listeners set in onEvent depend on these fields
        // being non-null.
        surfaceView = (SurfaceView) findViewById(R.id.activity_make_video_surfaceview);
        playButton = (TextView) findViewById(R.id.activity_make_video_playbutton);
        lightButton = (CheckBox) findViewById(R.id.activity_make_video_lig);
        changCrame = (CheckBox) findViewById(R.id.activity_make_video_swit);
        linearLayout = (LinearLayout) findViewById(R.id.recorder_linearlayout);
        // The timer overlay stays hidden until record() shows it.
        linearLayout.setVisibility(View.GONE);
        imageView = (ImageView) findViewById(R.id.recoredr_redimage);
        textView = (TextView) findViewById(R.id.recoredr_timetext);
        //注销界面按钮
        cancleText = (TextView) findViewById(R.id.activity_make_video_cancle);

        //设置录制模式
        surfaceHolder = surfaceView.getHolder();
        // The camera is opened only from surfaceCreated, because a preview needs an existing
        // surface.
        surfaceHolder.addCallback(this);
        //isOpenCamera是为true
        isOpenCamera = true;

        //打开重力感应器
        sm = (SensorManager) getSystemService(SENSOR_SERVICE);
        // Feeds onSensorChanged, which keeps the orientation tag current for the next recording.
        sm.registerListener(this, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);

    }

    /***
     *
     * 初始化摄像头
     * 初始化摄像头要注意下面几点：
     * 1）获取Camera对象。
     * 2）设置预览类型
     * 3）调用Camera.startPreview()方法开启预览模式。
     *
     * @return
     */
    public void initCamera() throws IOException {
        // Prefers the back camera and falls back to the front one; if neither exists mCamera stays
        // null and the setup below is skipped. An open failure frees the camera and closes the
        // screen. The display orientation is fixed at 90 here, while the switch handlers compute
        // it.
        if (mCamera != null) {
            freeCameraResource();
        }
        try {
            if (checkCameraFacing(Camera.CameraInfo.CAMERA_FACING_BACK)) {
                mCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;//首先打开后置照相机
                mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
            } else if (checkCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT)) {
                mCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
                mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
            }
        } catch (Exception e) {
            e.printStackTrace();
            freeCameraResource();
            MakeVideo.this.finish();
        }
        if (mCamera != null) {
            setCameraParams(mCameraId == Camera.CameraInfo.CAMERA_FACING_BACK);
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(surfaceHolder);
            mCamera.startPreview();
            // Unlocking after startPreview hands the camera to MediaRecorder; freeCameraResource
            // locks it again before release.
            mCamera.unlock();
        }
    }

    /*****
     * 摄像头设置，角度问题，参数设置，
     * 当我们使用setParameters对相机的参数进行修改时，有时候将会引发异常，
     * 不同的手机表现不同。
     *
     * @return
     */
    private void setCameraParams(boolean b) {
        if (mCamera != null) {
            // Fresh parameters are read each time, so earlier edits to params are discarded.
            params = mCamera.getParameters();
            //   查询对焦模式支持方式   Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
            List<String> allFocus = params.getSupportedFocusModes();
            // Continuous-picture focus is set only when the camera lists it; otherwise the default
            // focus mode is kept.
            for (String a : allFocus) {
                if (a.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                }
            }
            params.set("orientation", "portrait");
            List<Camera.Size> sizes = params.getSupportedPictureSizes();
            for (Camera.Size s : sizes) {
                // Keeps the largest picture area seen. Example: sizes 640x480 and 1920x1080 leave
                // 2073600.
                sizePicture = (s.height * s.width) > sizePicture ? (s.height * s.width) : sizePicture;
            }
            // The torch is switched on only when the saved light setting is on and the caller
            // passes true.
            if (isLight && b == true) {
                //打开
                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            } else {
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }
            // Also sets mWidth and mHeight, which initRecord later reads; it must run before
            // setParameters so the preview size is included.
            setPreviewSize(params);//设置预览尺寸
            // As the method comment notes, this call can throw on some devices; the exception is
            // not caught here and goes to the caller.
            mCamera.setParameters(params);
        }
    }

    /**
     * 设置预览尺寸极其视频尺寸
     *
     * @param params
     */
    private void setPreviewSize(Camera.Parameters params) {
        if (mCamera != null) {
            List<Camera.Size> allSizes = params.getSupportedPreviewSizes();
            // Sorted from widest to narrowest so that, when no 16:9 size exists, index 0 is the
            // widest.
            Collections.sort(allSizes, new Comparator<Camera.Size>() {

                @Override
                public int compare(Camera.Size o1, Camera.Size o2) {
                    return o1.width > o2.width ? -1 : (o1.width == o2.width ? 0 : 1);
                }
            });
            List<Camera.Size> newList = new ArrayList<>();
            for (int i = 0; i < allSizes.size(); i++) {
                // Only sizes whose height/width equals 9/16 exactly as a float pass. Example:
                // 1280x720 gives 0.5625 and passes; 1280x768 gives 0.6 and is dropped.
                float rate = (float) allSizes.get(i).height / allSizes.get(i).width;
                if (rate == (9.0f / 16.0f)) {
                    newList.add(allSizes.get(i));
                }
            }
            Camera.Size BestSize = null;
            // The narrowest 16:9 size wins. Example: 1920x1080, 1280x720 and 640x360 lead to
            // 640x360.
            for (int i = 0; i < newList.size(); i++) {
                LogUtil.e("widht" + newList.get(i).width + "hight" + newList.get(i).height);
                if (i == 0) {
                    BestSize = newList.get(i);
                } else {
                    if (newList.get(i).width < BestSize.width) {
                        BestSize = newList.get(i);
                    }
                }
            }
            // With no 16:9 size the widest supported preview size is used.
            if (BestSize == null) {
                try {
                    BestSize = allSizes.get(0);
                    params.setPreviewSize(allSizes.get(0).width, allSizes.get(0).height);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                params.setPreviewSize(BestSize.width, BestSize.height);
                LogUtil.e("setPreviewSize BestSize: width:" + BestSize.width + "..." + "height:" + BestSize.height);
            }
            //设置视频尺寸
            if (params.getSupportedVideoSizes() == null || params.getSupportedVideoSizes().size() == 0) {
                mWidth = BestSize.width;
                mHeight = BestSize.height;
            } else {
                setVideoSize(params);
            }
        }
    }

    /**
     * 设置视频尺寸
     *
     * @param params
     */
    private void setVideoSize(Camera.Parameters params) {
        if (mCamera != null) {
            // Starts from 1000 and keeps the smallest reported rate. Example: [15, 24, 30] gives
            // 15, which is applied because it lies between 1 and 99.
            List<Integer> list = params.getSupportedPreviewFrameRates();
            int tem = 1000;
            for (int i = 0; i < list.size(); i++) {
                LogUtil.e("帧数" + String.valueOf(list.get(i)));
                if (list.get(i) < tem) {
                    tem = list.get(i);
                }
            }
            mFrameRate = tem;
            LogUtil.e(mFrameRate + "");
            if (mFrameRate > 0 && mFrameRate < 100) {
                params.setPreviewFrameRate(mFrameRate);
            }
            // NV21 is set explicitly as the preview pixel format.
            params.setPreviewFormat(ImageFormat.NV21);
            List<Camera.Size> allSizes = params.getSupportedVideoSizes();
            // Sorted from narrowest to widest; with the strict comparison below, the narrowest
            // size wins among equal ratios.
            Collections.sort(allSizes, new Comparator<Camera.Size>() {

                @Override
                public int compare(Camera.Size o1, Camera.Size o2) {
                    return o1.width > o2.width ? 1 : (o1.width == o2.width ? 0 : -1);
                }
            });
            float rate = 0.5625f;
            float minDiff = 100f;
            Camera.Size BestSize = null;
            for (Camera.Size s : allSizes) {
                // Distance of each aspect ratio from 9/16. Example: 640x480 is 0.1875 away while
                // 1280x720 and 1920x1080 are both 0, and 1280x720 is kept because it comes first.
                float tempRate = Math.abs((float) s.height / s.width - rate);
                LogUtil.e("setVideoSize: width:" + s.width + "..." + "height:" + s.height);
                if (tempRate < minDiff) {
                    minDiff = tempRate;
                    BestSize = s;
                }
            }
            LogUtil.e("setVideoSize BestSize: width:" + BestSize.width + "..." + "height:" + BestSize.height);
            mWidth = BestSize.width;
            mHeight = BestSize.height;
        }
    }

    /**
     * 校验是否有指定朝向的摄像头
     * 其实Android系统中多个摄像头的是通过ID来区分的，
     * ID号从0开始，顺序递增。
     *
     * @param facing
     * @return
     */
    private boolean checkCameraFacing(int facing) {
        // Scans every camera id and stops at the first one with the requested facing; with zero
        // cameras it returns false.
        int cameraCount = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, info);
            if (facing == info.facing) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears the preview callback, stops the preview, locks the camera again (it was left unlocked
     * for the recorder) and releases it. The finally block nulls the field even when one of these
     * steps throws, so callers can always reopen.
     */
    private void freeCameraResource() {
        try {
            if (null != mCamera) {
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();
                mCamera.lock();
                mCamera.release();
                mCamera = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mCamera = null;
        }
    }

    //开始录制视频
    public void record() {
        onRecordFinishListener = onRecordFinishListener;
        //保存视频路径的创建
        createRecordDir();
        try {
            if (!isOpenCamera) {
                //重新初始化照相机
                initCamera(); //打开照相机
            }
            // Starts the actual recording; an exception here skips the overlay and timer and goes
            // to the catch below.
            initRecord();//初始化录制视频的过程

            linearLayout.setVisibility(View.VISIBLE);
            timeCount = 0;//清空记时
            timer = new Timer();
            // The first tick runs immediately and then every 1000 ms on the timer thread. UI
            // changes are posted to the main thread, and the stop at recordMaxTime is posted there
            // as well. Example: with recordMaxTime 10, the tenth tick comes about 9 s after the
            // press.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timeCount++;
                    LogUtil.e("计时" + timeCount);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Each tick restarts a one-second fade on the red indicator, which
                            // makes it blink once per second.
                            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.1f);
                            alphaAnimation.setDuration(1000);
                            imageView.setAnimation(alphaAnimation);
                            textView.setText(timeCount + "");
                        }
                    });
                    //时间到进入显示页面
                    if (timeCount == recordMaxTime) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                stop();
                            }
                        });
                    }
                }
            }, 0, 1000);
        } catch (Exception e) {
            e.printStackTrace();
            // On failure both the recorder and the camera are released, so no device stays held.
            if (mMediaRecorder != null) {
                mMediaRecorder.release();
            }
            freeCameraResource();
        }
    }

    /**
     * 在录制结束的时候，获取视频第一帧的图片
     *
     * @param videoPath
     * @return
     */
    public Bitmap getVideoThumbnail(String videoPath) {
        Bitmap bitmap = null;
        // Takes the frame at time 0 and returns null when the file cannot be read; the retriever
        // is released in every case.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            // 获取第一帧图像的bitmap
            bitmap = retriever.getFrameAtTime(0);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    //停止录制
    public void stop() {
        // Acts only while a recorder exists. Both the timer and the touch release can call this,
        // and the first call nulls the recorder through releaseRecord, so a later call does
        // nothing.
        if (mMediaRecorder != null) {
            stopRecord();
            releaseRecord();
            // The order is stop the recorder, release it, then free the camera, so the file is
            // finalised before the camera is locked again.
            freeCameraResource();
            //为了实时更新图片在录制结束时，发送广播更新图片
            Uri localUri = Uri.parse("file://" + recordFile.getAbsolutePath());
            Intent localIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            localIntent.setData(localUri);
            //发送广播
            sendBroadcast(localIntent);
            Intent intent = new Intent(MakeVideo.this, ReleasePhoto.class);
            intent.putExtra("video_uri", recordFile.getAbsolutePath());
            //传递视频第一帧的缩略图
            Bitmap bitmap = getVideoThumbnail(recordFile.getAbsolutePath());
            if (bitmap != null) {
                // The thumbnail is saved under a random name in the "temphoto" folder, and the
                // returned path is used both for the next screen and for the media insert.
                String imagUrl = NewImageHelp.saveMyBitmap(bitmap, UUID.randomUUID().toString() + ".jpg", "temphoto");
                //判断是否是合法的视频文件并且把他添加到相册中
                insertVideoToMediaStore(this, recordFile.getAbsolutePath(), timeCount * 1000, latitude, longtitude, imagUrl);
                intent.putExtra("video_screenshot", imagUrl);
                //第一帧
                startActivity(intent);
                // Finishing after startActivity keeps this screen out of the back stack.
                finish();
            }
        }

    }

    /**
     * 在视频录制结束时，把指定的视频文件添加到媒体库
     *
     * @param context
     * @param filePath
     * @param duration
     * @param latitude
     * @param longitude
     * @param thume
     */
    public static void insertVideoToMediaStore(Context context, String filePath,
                                               long duration, float latitude, float longitude, String thume) {
        // Nothing is inserted when FileUtils.checkFile rejects the path.
        if (!FileUtils.checkFile(filePath)) {
            return;
        }
        //认为正确的
        long createTime = System.currentTimeMillis();
        File saveFiletemple = new File(filePath);
        // Common columns are in seconds, while DATE_TAKEN below is in milliseconds, following the
        // media store conventions.
        ContentValues initValues = initCommonContentValues(saveFiletemple);
        initValues.put(MediaStore.Video.Media.DATE_TAKEN, createTime);
        initValues.put(MediaStore.Video.Media.DURATION, duration);
        initValues.put(MediaStore.Video.Media.LATITUDE, latitude);
        initValues.put(MediaStore.Video.Media.LONGITUDE, longitude);
        initValues.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        //存储在媒体库中的指定的位置，相册
        context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, initValues);
    }

    /**
     * The Images column names are the shared MediaColumns constants, so they are valid keys for a
     * video row too.
     */
    private static ContentValues initCommonContentValues(File saveFiletemple) {
        ContentValues values = new ContentValues();
        // 媒体库的添加和修改时间以秒为单位
        final long dataTaken = System.currentTimeMillis() / 1000;

        values.put(MediaStore.Images.ImageColumns.TITLE, saveFiletemple.getName());
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, saveFiletemple.getName());
        values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, dataTaken);
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, dataTaken);
        values.put(MediaStore.Images.ImageColumns.DATA, saveFiletemple.getAbsolutePath());
        // The size is read from disk at insert time, after the recorder has finished writing.
        values.put(MediaStore.Images.ImageColumns.SIZE, saveFiletemple.length());

        return values;
    }


    //创建原始数据
    public ContentValues getVideoContentValues(File paramFile, float longtitude, float latitude) {
        // Builds a video row from a file and coordinates; DURATION holds the raw tick count, not
        // milliseconds.
        ContentValues localContentValues = new ContentValues();
        localContentValues.put(MediaStore.Video.Media.TITLE, paramFile.getName());
        localContentValues.put(MediaStore.Video.Media.DISPLAY_NAME, paramFile.getName());
        localContentValues.put(MediaStore.Video.Media.LONGITUDE, longtitude);
        localContentValues.put(MediaStore.Video.Media.LATITUDE, latitude);
        localContentValues.put(MediaStore.Video.Media.DATA, paramFile.getAbsolutePath());
        localContentValues.put(MediaStore.Video.Media.SIZE, paramFile.length());
        localContentValues.put(MediaStore.Video.Media.DURATION, timeCount);
        return localContentValues;
    }

    public void stopRecord() {
        // The timer is cancelled first so that no further tick can post a second stop.
        if (timer != null) {
            timer.cancel();
        }
        if (mMediaRecorder != null) {
            mMediaRecorder.setOnErrorListener(null);
            mMediaRecorder.setPreviewDisplay(null);
            try {
                // MediaRecorder.stop throws when no valid data was recorded, for example right
                // after start; that exception is only logged here.
                mMediaRecorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 释放录制
     */

    private void releaseRecord() {
        // The field is nulled in every case, which is what stop() and later calls rely on.
        if (mMediaRecorder != null) {
            mMediaRecorder.setOnErrorListener(null);
            try {
                mMediaRecorder.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mMediaRecorder = null;
    }

    /**
     * 录制初始化
     *
     * @throws IOException
     */

    private void initRecord() throws IOException {
        // A fresh recorder for every recording; reset puts it in its initial state.
        mMediaRecorder = new MediaRecorder();
        //正在录制时若再次录制，先重置录制
        mMediaRecorder.reset();
        if (mCamera != null) {
            // Attaches the camera that was unlocked after its preview started.
            mMediaRecorder.setCamera(mCamera);
        }
        //定位
        mMediaRecorder.setLocation(latitude, longtitude);
        //设置录制视频的错误信息监听
        mMediaRecorder.setOnErrorListener(this);
        //设置录制信息
        mMediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
        //先设置Camera（这样有了数据的来源：就是预览数据），然后才设置AudioSource、VideoSource
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);//视频源
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);//音频源
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);//设置文件录制格式
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);//设置audio的编码格式
        // Size chosen earlier by setPreviewSize or setVideoSize.
        mMediaRecorder.setVideoSize(mWidth, mHeight);
        // 1 * 1024 * 1024 gives 1048576 bits per second.
        mMediaRecorder.setVideoEncodingBitRate(1 * 1024 * 1024);
        // The hint turns back by 90 degrees per tag step: for the back camera it is 90 - 90*tag
        // (tag 2 gives -180, stored as 180... here 270 for tag 2, since 90-180 = -90 wraps to
        // 270), and for the front camera it is 270 - 90*tag. Example: tag 1 gives 0 for the back
        // camera and 180 for the front one.
        switch (tag) {
            case 0:
                if (mCameraId == Camera.CameraInfo.CAMERA_FACING_BACK)
                    mMediaRecorder.setOrientationHint(90);  //视频旋转角度
                else if (mCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    mMediaRecorder.setOrientationHint(270);
                }
                break;
            case 1:
                if (mCameraId == Camera.CameraInfo.CAMERA_FACING_BACK)
                    mMediaRecorder.setOrientationHint(0);  //视频旋转角度
                else if (mCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    mMediaRecorder.setOrientationHint(180);
                }
                break;
            case 2:
                if (mCameraId == Camera.CameraInfo.CAMERA_FACING_BACK)
                    mMediaRecorder.setOrientationHint(270);  //视频旋转角度
                else if (mCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    mMediaRecorder.setOrientationHint(90);
                }
                break;
            case 3:
                if (mCameraId == Camera.CameraInfo.CAMERA_FACING_BACK)
                    mMediaRecorder.setOrientationHint(180);  //视频旋转角度
                else if (mCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    mMediaRecorder.setOrientationHint(0);
                }
                break;
        }
        mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);//
        //设置视频文件文件地址
        mMediaRecorder.setOutputFile(recordFile.getAbsolutePath());
        // prepare must succeed before start; its IOException goes to record(), which then releases
        // everything.
        mMediaRecorder.prepare();
        // An exception from start is logged and passed on, so record() releases the recorder and
        // camera and starts no timer.
        try {
            mMediaRecorder.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            throw e;
        } catch (RuntimeException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
    }

    //创建视频录制临时地址
    private void createRecordDir() {
        // Uses the directory saved under "imagepath" when one exists, otherwise DCIM/Camera on
        // external storage; missing directories are created.
        String sampleDir = SDCardHelper.loadFileFromSdCard("imagepath", MakeVideo.this);
        if (sampleDir == null) {
            sampleDir = Environment.getExternalStorageDirectory()
                    + File.separator + "DCIM" + File.separator + "Camera";
        }
        File vecordDir = new File(sampleDir);
        if (!vecordDir.exists()) {
            vecordDir.mkdirs();
        }
        try {
            //创建录制视频文件对象
            recordFile = new File(vecordDir, System.currentTimeMillis()
                    + ".mp4");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * surface
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Opens and previews the camera whenever the surface is (re)created, for example after
        // returning to the screen.
        if (isOpenCamera) {
            try {
                initCamera();//初始化照相机
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is freed when the surface goes away, and surfaceCreated reopens it when the
        // surface returns.
        if (isOpenCamera) {
            freeCameraResource();
        }
    }


}
