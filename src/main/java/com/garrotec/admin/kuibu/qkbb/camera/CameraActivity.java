/*
 * Runs the capture screen. onCreate puts PlayPhoto into the frame, wires the three buttons and
 * asks for one location fix. location() stores that fix on MyApplication, both as float degrees
 * and as EXIF rational strings. A photo goes from openCamera through the camera delegate, which
 * stores the capture time on MyApplication, to openEditMultiple, whose completion calls release.
 * release reads the fix and the time back from MyApplication, writes them into the edited file's
 * EXIF and hands the path to ReleasePhoto. If the fix has not arrived and MyApplication holds no
 * earlier non-zero one, release publishes nothing. The static helpers convert EXIF rationals back
 * to degrees and read the display rotation.
 */
package com.garrotec.admin.kuibu.qkbb.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.activity.ChosePhoto;
import com.garrotec.admin.kuibu.qkbb.activity.MyApplication;
import com.garrotec.admin.kuibu.qkbb.activity.ReleasePhoto;
import com.garrotec.admin.kuibu.qkbb.fragment.PlayPhoto;
import com.garrotec.admin.kuibu.qkbb.funcation.NewImageHelp;
import com.garrotec.admin.kuibu.qkbb.view.TitleBarView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.lasque.tusdk.TuSdkGeeV1;
import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.impl.components.TuEditMultipleComponent;
import org.lasque.tusdk.impl.components.camera.TuCameraFragment;
import org.lasque.tusdk.impl.components.camera.TuCameraOption;
import org.lasque.tusdk.modules.components.TuSdkComponent;
import org.lasque.tusdk.modules.components.TuSdkHelperComponent;

/**
 * 相机, behind the main screen's centre button: the built-in camera (PlayPhoto) fills the screen;
 * below it the ways to publish: a photo through the filter camera and the photo editor
 * (myTuEditMultipleFragment, which ends in ReleasePhoto with the place and time in the picture's
 * EXIF), a short video (MakeVideo) and a saved photo (ChosePhoto). The place comes from one AMap
 * fix taken when the screen opens.
 */
public class CameraActivity extends FragmentActivity implements TuCameraFragment.TuCameraFragmentDelegate {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        TitleBarView titleBarView = (TitleBarView) findViewById(R.id.camera_titlebar);
        titleBarView.setCenterTexiView("拍摄");
        titleBarView.settextColor(Color.GRAY);
        titleBarView.setLeftButton(R.mipmap.fanhui_04);
        titleBarView.setLeftButtonOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // After recreation the fragment manager restores the PlayPhoto it already holds, so a new
        // one is added only on first creation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.camera_framelayout, new PlayPhoto()).commit();
        }
        findViewById(R.id.camera_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera();
            }
        });
        findViewById(R.id.camera_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CameraActivity.this, MakeVideo.class));
            }
        });
        findViewById(R.id.camera_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CameraActivity.this, ChosePhoto.class));
            }
        });
        // The fix is requested each time the screen opens, before any photo can be taken, which
        // leaves the capture and editing time for it to arrive.
        location();
    }

    /**
     * One fix for the pictures' EXIF: MyApplication keeps it as degrees and as EXIF rationals.
     */
    private void location() {
        final MyApplication application = (MyApplication) getApplication();
        // With once-location set below, the client reports a single result to this listener.
        AMapLocationClient locationClient = new AMapLocationClient(getApplicationContext());
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // An error code of 0 is a successful fix. On any failure nothing is stored, and
                // MyApplication keeps whatever it held before.
                if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                    // The float copies keep the sign, which release uses for the N/S and E/W
                    // references. The rational strings drop it.
                    application.setLatitude((float) aMapLocation.getLatitude());
                    application.setLongitude((float) aMapLocation.getLongitude());
                    application.setLatitudeStr(toRational(aMapLocation.getLatitude()));
                    application.setLongitudeStr(toRational(aMapLocation.getLongitude()));
                }
            }
        });
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setOnceLocation(true);
        locationClient.setLocationOption(option);
        locationClient.startLocation();
    }

    /**
     * Degrees as EXIF writes them, without the sign: 30.5125 gives "30/1,30/1,45000/1000".
     */
    private static String toRational(double value) {
        // The sign is dropped here and release restores it as the EXIF reference. Trace for
        // -122.25: value 122.25, degrees 122, minutesValue 15.0, minutes 15, seconds 0, giving
        // "122/1,15/1,0/1000".
        value = Math.abs(value);
        int degrees = (int) value;
        double minutesValue = (value - degrees) * 60;
        int minutes = (int) minutesValue;
        // Seconds are kept in thousandths: the leftover fraction of a minute times 60 times 1000,
        // rounded. For example, 0.75 min gives 45000, read as 45.000 s.
        long seconds = Math.round((minutesValue - minutes) * 60 * 1000);
        return degrees + "/1," + minutes + "/1," + seconds + "/1000";
    }

    /**
     * 滤镜相机: its photo goes to the editor.
     */
    private void openCamera() {
        // The TuSdk camera shows filters, opens on the filter panel, remembers the last filter and
        // shows no album thumbnail. It releases the camera after a capture, saves captures to the
        // named album and leaves continuous focus on.
        TuCameraOption option = new TuCameraOption();
        option.setEnableFilters(true);
        option.setShowFilterDefault(true);
        option.setSaveLastFilter(true);
        option.setDisplayAlbumPoster(false);
        option.setAutoReleaseAfterCaptured(true);
        option.setSaveToAlbumName("keeboo_photo");
        option.setDisableContinueFoucs(false);
        TuCameraFragment fragment = option.fragment();
        // With this activity as delegate, captures arrive in onTuCameraFragmentCaptured and errors
        // arrive in onComponentError.
        fragment.setDelegate(this);
        // The camera is shown as a modal activity of its own, which onTuCameraFragmentCaptured
        // closes through the fragment's activity.
        new TuSdkHelperComponent(this).presentModalNavigationActivity(fragment, true);
    }

    @Override
    public void onTuCameraFragmentCaptured(TuCameraFragment tuCameraFragment, TuSdkResult tuSdkResult) {
        // The progress hub is dismissed first. The capture time is then stored in the EXIF
        // DateTime layout, yyyy:MM:dd HH:mm:ss, with Locale.US keeping the digits ASCII, so that
        // release can write it later.
        tuCameraFragment.hubDismissRightNow();
        ((MyApplication) getApplication()).setImageData(new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).format(new Date()));
        // Closing the modal camera returns to this screen before the editor opens on top of it.
        tuCameraFragment.getActivity().finish();
        // Without an image no editor opens, but the time stamp has already been stored.
        if (tuSdkResult != null && tuSdkResult.image != null) {
            openEditMultiple(tuSdkResult.image);
        }
    }

    @Override
    public boolean onTuCameraFragmentCapturedAsync(TuCameraFragment tuCameraFragment, TuSdkResult tuSdkResult) {
        // Returning false leaves the result to the synchronous onTuCameraFragmentCaptured.
        return false;
    }

    /**
     * openCamera turns off the album poster, so nothing is done here.
     */
    @Override
    public void onTuAlbumDemand(TuCameraFragment tuCameraFragment) {
    }

    @Override
    public void onComponentError(TuFragment tuFragment, TuSdkResult tuSdkResult, Error error) {
        Toast.makeText(this, "拍照失败", Toast.LENGTH_SHORT).show();
    }

    /**
     * 编辑照片, with the editor whose crop goes to CuteActivity; set up as myTuEditMultipleFragment
     * sets up the editor it reopens after a crop.
     */
    private void openEditMultiple(Bitmap image) {
        // The bitmap is written under a random UUID file name, so each capture gets its own file.
        // The editor is given that file as its temp path.
        String imagePath = NewImageHelp.saveMyBitmap(image, UUID.randomUUID().toString() + ".jpg", "temphoto");
        TuSdkComponent.TuSdkComponentDelegate componentDelegate = new TuSdkComponent.TuSdkComponentDelegate() {
            @Override
            public void onComponentFinished(TuSdkResult result, Error error, TuFragment lastFragment) {
                // release checks the result, its imageSqlInfo and its path for null itself.
                release(result);
            }
        };
        TuEditMultipleComponent component = TuSdkGeeV1.editMultipleCommponent(this, componentDelegate);
        // The editor runs as myTuEditMultipleFragment. Its output is saved to the named album, and
        // the temp file is neither removed automatically nor written as the result.
        component.componentOption().editMultipleOption().setComponentClazz(myTuEditMultipleFragment.class);
        component.componentOption().editMultipleOption().setSaveToAlbum(true);
        component.componentOption().editMultipleOption().setSaveToAlbumName("TemCamera");
        component.componentOption().editMultipleOption().setAutoRemoveTemp(false);
        component.componentOption().editMultipleOption().setSaveToTemp(false);
        // setAutoDismissWhenCompleted closes the editor when it completes.
        component.setImage(image)
                .setTempFilePath(new File(imagePath))
                .setAutoDismissWhenCompleted(true)
                .showComponent();
    }

    /**
     * The edited photo gets the place and time in its EXIF and goes to ReleasePhoto; without a
     * place it is not published.
     */
    private void release(TuSdkResult result) {
        // Both forms of the fix are needed: the strings become the EXIF values, and the floats
        // only supply the sign.
        MyApplication application = (MyApplication) getApplication();
        String latitudeStr = application.getLatitudeStr();
        float latitude = application.getLatitude();
        String longitudeStr = application.getLongitudeStr();
        float longitude = application.getLongitude();
        // Zero in either coordinate counts as no fix. convertRationalLatLonToFloat uses 0 the same
        // way to mean no GPS.
        if (TextUtils.isEmpty(latitudeStr) || latitude == 0 || TextUtils.isEmpty(longitudeStr) || longitude == 0) {
            Toast.makeText(application, "gis信息异常", Toast.LENGTH_SHORT).show();
            return;
        }
        if (result == null || result.imageSqlInfo == null || result.imageSqlInfo.path == null) {
            Toast.makeText(this, "路径为空", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            ExifInterface exifInterface = new ExifInterface(result.imageSqlInfo.path);
            exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE, latitudeStr);
            // The sign picks the reference: 30.5 gives "N" and -30.5 gives "S", while the rational
            // string stays unsigned.
            exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, latitude > 0 ? "N" : "S");
            exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, longitudeStr);
            exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, longitude > 0 ? "E" : "W");
            // The DateTime tag is written only if a capture has stored a time.
            if (application.getImageData() != null) {
                exifInterface.setAttribute(ExifInterface.TAG_DATETIME, application.getImageData());
            }
            // The attributes reach the file only here. The setAttribute calls above change nothing
            // on disk.
            exifInterface.saveAttributes();
        } catch (IOException e) {
            Toast.makeText(this, "地理位置信息写入失败", Toast.LENGTH_SHORT).show();
            // If writing fails, the edited file is deleted and the screen stays open without going
            // to ReleasePhoto.
            new File(result.imageSqlInfo.path).delete();
            return;
        }
        Intent intent = new Intent(this, ReleasePhoto.class);
        intent.putExtra("imagePath", result.imageSqlInfo.path);
        startActivity(intent);
        // Finishing after the handoff means back from ReleasePhoto does not return to this screen.
        finish();
    }

    /**
     * Turns an EXIF GPS value such as "30/1,15/1,3600/100" with its reference ("N", "S", "E" or
     * "W") into signed decimal degrees. A missing or unreadable value gives 0, which the callers
     * take for "no GPS in the image".
     */
    public static float convertRationalLatLonToFloat(String rationalString, String ref) {
        if (rationalString == null) {
            return 0;
        }
        try {
            // Trace for "30/1,15/1,3600/100": 30 + 15/60 + 36/3600 = 30.26, and with "S" it
            // becomes -30.26.
            String[] parts = rationalString.split(",");
            double degrees = rationalToDouble(parts[0]);
            double minutes = rationalToDouble(parts[1]);
            double seconds = rationalToDouble(parts[2]);
            double result = degrees + minutes / 60.0 + seconds / 3600.0;
            // Any other ref, null included, leaves the value positive.
            if ("S".equals(ref) || "W".equals(ref)) {
                return (float) -result;
            }
            return (float) result;
        } catch (NumberFormatException e) {
            return 0;
        } catch (ArrayIndexOutOfBoundsException e) {
            return 0;
        }
    }

    /**
     * Turns one EXIF rational "n/d" into a double: "45000/1000" gives 45.0, a bare "7" gives 7.0,
     * and a zero denominator gives 0 instead of infinity or NaN. A non-number throws
     * NumberFormatException, which the caller catches.
     */
    private static double rationalToDouble(String rational) {
        String[] pair = rational.trim().split("/");
        double value = Double.parseDouble(pair[0].trim());
        if (pair.length > 1) {
            double denominator = Double.parseDouble(pair[1].trim());
            value = denominator == 0 ? 0 : value / denominator;
        }
        return value;
    }

    //屏幕当前旋转的角度：0、90、180或270
    public static int getDisplayRotation(Activity activity) {
        // ROTATION_0, and any value not listed, falls to the default and returns 0.
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }
}
