/*
 * Lets the user publish a post built from a photo, a video, a voice recording or plain text,
 * placed on a map, and then optionally share it to WeChat and file it into an album. onCreate
 * binds the views, reads the intent extras and wires the listeners; once the map has loaded,
 * getLocation centres it and drops a marker. Publishing runs as a chain of callbacks: a map
 * screenshot, uploads through OSShelp, a coordinate lookup, reverse geocoding, the content POST,
 * and then album and share requests. Each step stores its result in fields that later steps read,
 * so the steps only work in that order.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.Album;
import com.garrotec.admin.kuibu.qkbb.JavaBean.AlbumContent;
import com.garrotec.admin.kuibu.qkbb.JavaBean.AsyncEvent;
import com.garrotec.admin.kuibu.qkbb.JavaBean.NearContent;
import com.garrotec.admin.kuibu.qkbb.camera.CameraActivity;
import com.garrotec.admin.kuibu.qkbb.camera.MyVideoPlay;
import com.garrotec.admin.kuibu.qkbb.eventbus.GreatAlbumResult;
import com.garrotec.admin.kuibu.qkbb.eventbus.HasNewAlbum;
import com.garrotec.admin.kuibu.qkbb.funcation.BitmapHelper;
import com.garrotec.admin.kuibu.qkbb.funcation.MD5Utils;
import com.garrotec.admin.kuibu.qkbb.funcation.NewImageHelp;
import com.garrotec.admin.kuibu.qkbb.funcation.OSShelp;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;
import com.garrotec.admin.kuibu.qkbb.funcation.Util;
import com.garrotec.admin.kuibu.qkbb.view.AuthorizeCustomDialog;
import com.garrotec.admin.kuibu.qkbb.view.CustomProgressDialog;
import com.garrotec.admin.kuibu.qkbb.view.TitleBarView;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Implements the reverse-geocode listener so that the query started in geocodePoint reports back
 * to onRegeocodeSearched on this activity, which is the step that sends the post.
 */
public class ReleasePhoto extends Activity implements GeocodeSearch.OnGeocodeSearchListener {

    /**
     * Hidden until a recording stops; its dialog detaches the recording again and brings the
     * record button back.
     */
    private ImageButton deleteButton;
    private EditText editText;
    private ImageView showImage;
    private TitleBarView titleBarView;
    private CheckBox shareFriend;
    private CheckBox sharePengyouquan;
    private CustomProgressDialog progressDialog;
    /**
     * Preview of the photo or of the video screenshot. Tapping it opens the video player only when
     * there is a video and no photo.
     */
    private ImageView bigImage;
    private MyApplication myApplication;
    private String user_token;
    /**
     * Local photo path from the imagePath extra, null for video, voice and text posts. Its EXIF
     * tags supply coordinates and capture time, and the file is deleted after publishing or
     * cancelling.
     */
    private String imagePath;
    /**
     * Local video path from the video_uri extra; the file is deleted once its upload has returned
     * a name.
     */
    private String videoUri;
    private LinearLayout linearLayout;
    private TextView timeText;
    private ImageButton playButton;
    private MediaRecorder mRecorder;
    /**
     * Path of the current voice recording. Non-null means a recording is attached and will be
     * uploaded on publish; only the delete dialog sets it back to null.
     */
    private String mFileName;
    private List<String> mVoicesList;
    /**
     * Recording length in seconds as counted by the timer in startVoice, sent as medialength in
     * the post.
     */
    private int medialength;
    /**
     * True while a recording is running. The timer loop in startVoice polls it on every pass and
     * ends once stopVoice sets it false.
     */
    private boolean isStop;
    private MapView mapView;
    private AMap aMap;
    private Button sendButton;
    private LinearLayout shareLinearLayout;
    private RelativeLayout relativeLayout;
    private RelativeLayout specialLayout;
    private TextView openText;
    /**
     * Visibility picked in OpenType; onActivityResult labels 1 public, 2 anonymous, 3 friends and
     * 4 private. Only 1 sends the post into the automatic province album.
     */
    private int openType = 1;
    private GeocodeSearch geocoderSearch;
    /**
     * Capture time read from the photo's EXIF tag, rewritten by putJsonObject into the server's
     * time format.
     */
    private String imageData;
    /**
     * Readable street address from reverse geocoding, sent as place in the post body when
     * non-null.
     */
    private String address;
    /**
     * Post kind from the intent extra; the code reacts to the values voice and word and treats a
     * missing type with no photo as a video post.
     */
    private String type;
    /**
     * Province from reverse geocoding; used as the name of the automatic album and to decide
     * whether that album step runs.
     */
    private String place;
    private String city;

    // IWXAPI 是第三方app和微信通信的openApi接口
    private IWXAPI api;
    /**
     * WeChat application id passed to createWXAPI and registerApp in initData before any login or
     * share request is sent.
     */
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * Volley queue that downloads the share thumbnail in shareToWeb.
     */
    private RequestQueue mQueue;
    /**
     * photoName, voice, videoName and thumbnail hold the names returned by the uploads in
     * sendMessageToService; putJsonObject and the NearContent built after publishing read them.
     */
    private String photoName;
    private String voice;
    private String videoScreenshot;
    private String videoName;
    private String thumbnail;
    /**
     * Coordinates shared by getLocation, sendNameToService and putJsonObject; each source
     * overwrites them, so their value depends on which step ran last.
     */
    private float longitude;
    private float latitude;
    /**
     * Local file of the map screenshot taken when publishing, or null when the screenshot failed.
     */
    private String gaodeImage;
    /**
     * Copy of the just-published post, built after a successful POST and read by shareToWeb and
     * the automatic album step.
     */
    private NearContent nearContent;
    /**
     * Name returned by the screenshot upload; putJsonObject sends it as mapsnap only when set.
     */
    private String gaoDeImageName;
    private ArrayList<Album> albumList;
    /**
     * Marker added after the camera animation ends. It is hidden while the screenshot is taken so
     * it is not captured, and moved when a spot is picked in GraffMap.
     */
    private Marker marker;
    /**
     * Marker icon resource chosen in initData from the post kind; also handed to the map picker.
     */
    private int imageRouce;
    /**
     * Album picked in ChoseAlbum; when set, the new post is added to it after publishing.
     */
    private Album album;
    /**
     * Spot picked in the map picker; when set it replaces the detected coordinates in the request
     * body.
     */
    private LatLng choseLatLng;
    /**
     * Every location client started by getLocation or sendNameToService is kept here so onDestroy
     * can destroy it, including clients that never got a usable fix.
     */
    private final List<AMapLocationClient> mLocationClients = new ArrayList<AMapLocationClient>();

    @Override
    public void onBackPressed() {
        // 通知相册更新当前相册
        Intent localIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        try {
            // When imagePath is null the File constructor throws, so for video, voice and text
            // posts the catch skips both the broadcast and the delete.
            File localFile = new File(imagePath);
            Uri localUri = Uri.fromFile(localFile);
            localIntent.setData(localUri);
            sendBroadcast(localIntent);
            // The photo is deleted right after the scan request, so leaving this screen discards
            // the picture that was handed in.
            localFile.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // MapView must receive the activity's pause, resume and destroy calls to manage its map;
        // its onCreate call happens in findView.
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Destroys every location client created here, whether or not it stopped itself after a
        // fix.
        for (AMapLocationClient client : mLocationClients) {
            client.onDestroy();
        }
        mLocationClients.clear();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: findView binds the views that initData hides, initData reads
        // imagePath and videoScreenshot before setView shows them, and onEvent attaches listeners
        // last.
        setContentView(R.layout.activity_release__photo);
        myApplication = (MyApplication) getApplication();
        findView(savedInstanceState);
        initData();
        setView();
        onEvent();

    }

    //录制完成之后，当条item显示出来的功能实现
    private void setShowPhoto(int time) {
        // Called on the main thread for each tick of the recording timer, fading the bar in from
        // half opacity over a second.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1f);
        alphaAnimation.setDuration(1000);
        linearLayout.setAnimation(alphaAnimation);
        ViewGroup.LayoutParams params = linearLayout.getLayoutParams();
        // Tick 1 reveals the bar at 50 px; each later tick widens it by 7 px, so after 5 ticks it
        // is 50 + 4 × 7 = 78 px wide. medialength and the label change only from tick 2 on;
        // startVoice already wrote 1''.
        if (time == 1) {
            linearLayout.setVisibility(View.VISIBLE);
            timeText.setVisibility(View.VISIBLE);
            params.width = 50;
            linearLayout.setLayoutParams(params);
        } else {
            params.width = params.width + 7;
            linearLayout.setLayoutParams(params);
            medialength = time;
            timeText.setText(time + "''");
        }
    }

    //开始录音功能实现
    private void startVoice() {
        timeText.setText("1''");
        // Each recording gets a new UUID-named .amr file in the roam_audio folder under the SD
        // card base path, so earlier recordings are never overwritten.
        mFileName = SDCardHelper.getSDCardBasePath() + File.separator + "roam_audio" + File.separator + UUID.randomUUID().toString() + ".amr";
        String state = Environment.getExternalStorageState();
        // An unmounted card or a folder that cannot be created is only logged; recording is still
        // attempted.
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            Log.i("MtaSDK", "SD Card is not mounted,It is  " + state + ".");
        }
        File directory = new File(mFileName).getParentFile();
        if (!directory.exists() && !directory.mkdirs()) {
            Log.i("MtaSDK", "Path to file could not be created");
        }
        // MediaRecorder needs its source, output format, output file and encoder set in this order
        // before prepare and start.
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
        mRecorder.setOutputFile(mFileName);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
        // A failed prepare or start is only logged, so the timer below still runs and the bar
        // still grows.
        try {
            mRecorder.prepare();
        } catch (IOException e) {
            Log.e("MtaSDK", "prepare() failed");
        }
        try {
            mRecorder.start();
            Toast.makeText(this, "开始录音", Toast.LENGTH_SHORT).show();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        // isStop is raised before the timer starts so its loop begins counting instead of
        // completing at once.
        isStop = true;
        // The counter runs on an io thread and sleeps a second between values; the values are
        // delivered on the main thread to setShowPhoto.
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                int i = 0;
                boolean state = true;
                while (state) {
                    if (isStop) {
                        // The count climbs by one per pass and the loop ends once it passes 66; it
                        // also ends on the first pass after stopVoice clears isStop.
                        if (++i > 66) {
                            state = false;
                            subscriber.onCompleted();
                            subscriber.unsubscribe();
                        }
                        try{
                            subscriber.onNext(i);
                            Thread.sleep(1000);
                        }catch (InterruptedException e){
                            e.printStackTrace();
                        }
                    } else {
                        state = false;
                        subscriber.onCompleted();
                        subscriber.unsubscribe();
                    }
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                setShowPhoto(integer);
            }
        });
    }

    //停止录音功能实现
    private void stopVoice() {
        // Clearing isStop first ends the timer loop on its next pass, freezing medialength at the
        // last count.
        isStop = false;
        try {
            // MediaRecorder.stop throws a RuntimeException when too little was recorded; both
            // catch clauses swallow it and finally still releases the recorder.
            mRecorder.stop();
            mRecorder.release();
            mRecorder = null;
            Toast.makeText(getApplicationContext(), "保存录音" + mFileName, Toast.LENGTH_SHORT).show();
            // mFileName stays set, so the recording is uploaded on publish unless the delete
            // dialog clears it.
            deleteButton.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.GONE);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            // Only reached with a non-null recorder when stop threw before the release above.
            if (mRecorder != null) {
                mRecorder.release();
                mRecorder = null;
            }
        }
    }

    //发布到发布到发送到OSS（有高德图）
    private void sendGaoDeToOOS() {
        // gaodeImage is null when the screenshot failed, and then the post goes out without a map
        // snapshot.
        if (gaodeImage != null) {
            Observable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(Subscriber<? super String> subscriber) {
                    // OSShelp.putPhoto reports the uploaded name, or n on failure, through the
                    // subscriber.
                    new OSShelp(getApplication()).putPhoto(gaodeImage, subscriber);
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String s) {
                            // The chain goes on whether or not the snapshot upload succeeded; only
                            // a result other than n is kept for putJsonObject.
                            sendMessageToService();
                            if (!s.equals("n")) {
                                gaoDeImageName = s;
                            }
                        }
                    });
        } else {
            sendMessageToService();
        }

    }

    /**
     * Uploads the main media, then the voice file or the video thumbnail, storing each returned
     * name, and ends in sendNameToService. Every failed upload cancels the progress dialog and
     * shows a toast.
     */
    private void sendMessageToService() {
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                // A photo takes precedence over a video. With neither, an empty string is emitted
                // so text and voice posts go down the same path.
                if (imagePath != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.show();
                        }
                    });
                    new OSShelp(getApplication()).putPhoto(imagePath, subscriber);
                } else if (videoUri != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.show();
                        }
                    });
                    new OSShelp(getApplication()).putPhoto(videoUri, subscriber);
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.show();
                        }
                    });
                    // An empty name is not n, so the subscriber below treats it as a successful
                    // upload.
                    subscriber.onNext("");
                    subscriber.onCompleted();
                }
            }
        })
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        if (!s.equals("n")) {   //s不等于n是为了判断调用的上传是否成功的，不是号码
                            // The same name s is stored as the photo or as the video, depending on
                            // which path was uploaded.
                            if (imagePath != null) {
                                photoName = s;
                            }
                            if (videoUri != null) {
                                // The local video file is deleted once its upload returned a name.
                                File file = new File(videoUri);
                                if (file.exists()) {
                                    file.delete();
                                }
                                videoName = s;
                            }
                            // A recording takes precedence: its upload must succeed before
                            // sendNameToService runs, and in that case no video screenshot is
                            // uploaded.
                            if (mFileName != null) {
                                Observable.create(new Observable.OnSubscribe<String>() {
                                    @Override
                                    public void call(Subscriber<? super String> subscriber) {
                                        new OSShelp(getApplication()).putPhoto(mFileName, subscriber);
                                    }
                                }).subscribe(new Action1<String>() {
                                    @Override
                                    public void call(String s) {

                                        if (!s.equals("n")) {
                                            voice = s;
                                            sendNameToService();
                                        } else {
                                            progressDialog.cancel();
                                            Toast.makeText(ReleasePhoto.this, "数据上传失败", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });


                            } else {
                                // With no photo and no recording, a typed post (voice or word)
                                // needs nothing more, while a post without a type is a video and
                                // uploads its screenshot as the thumbnail first.
                                if (imagePath == null) {
                                    if (type != null) {
                                        sendNameToService();
                                    } else {

                                        Observable.create(new Observable.OnSubscribe<String>() {
                                            @Override
                                            public void call(Subscriber<? super String> subscriber) {
                                                new OSShelp(getApplication()).putPhoto(videoScreenshot, subscriber);
                                            }
                                        }).subscribe(new Action1<String>() {
                                            @Override
                                            public void call(String s) {
                                                if (!s.equals("n")) {
                                                    // The local screenshot is deleted after a successful
                                                    // upload, then the chain continues.
                                                    File file = new File(videoScreenshot);
                                                    if (file.exists()) {
                                                        file.delete();
                                                    }
                                                    thumbnail = s;
                                                    sendNameToService();
                                                } else {
                                                    progressDialog.cancel();
                                                    Toast.makeText(ReleasePhoto.this, "缩略图上传失败", Toast.LENGTH_SHORT).show();
                                                }

                                            }
                                        });
                                    }
                                } else {
                                    sendNameToService();
                                }
                            }
                        } else {
                            progressDialog.cancel();
                            Toast.makeText(ReleasePhoto.this, "数据上传失败", Toast.LENGTH_SHORT).show();
                        }

                    }
                });
    }

    //发布到发送到服务器（有便签内容）
    private void sendNameToService() {
        // Photo posts take coordinates and capture time from the photo's EXIF tags; all other
        // posts use a fresh high-accuracy location fix instead of the values getLocation read.
        if (imagePath != null) {
            try {
                ExifInterface exif = new ExifInterface(imagePath);
                String lat = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
                String latRef = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
                String lon = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
                String lonRef = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
                imageData = exif.getAttribute(ExifInterface.TAG_DATETIME);
                // Each axis combines the EXIF value with its reference tag into one float through
                // CameraActivity.
                latitude = CameraActivity.convertRationalLatLonToFloat(lat, latRef);
                longitude = CameraActivity.convertRationalLatLonToFloat(lon, lonRef);
                LatLng latLng = new LatLng(latitude, longitude);
                if(myApplication == null){
                    myApplication = (MyApplication)getApplication();
                }
                // When myApplication.isChina() returns true the raw GPS coordinates are converted
                // by AMap's CoordinateConverter from the GPS system; otherwise they are used as
                // read.
                if(myApplication.isChina()){
                    CoordinateConverter converter = new CoordinateConverter(this);
                    converter.from(CoordinateConverter.CoordType.GPS);
                    converter.coord(latLng);
                    LatLng desLatLng = converter.convert();
                    latitude = (float) desLatLng.latitude;
                    longitude = (float) desLatLng.longitude;
                }
                // A zero on either axis is taken as missing GPS data: the toast is shown and
                // nothing further runs, so no request is sent.
                if (latitude != 0 && longitude != 0) {
                    geocodePoint();
                } else {
                    Toast.makeText(this, "图片没有GPS信息", Toast.LENGTH_SHORT).show();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else {
            // The client is registered in mLocationClients so onDestroy can release it.
            AMapLocationClient mlocationClient= new AMapLocationClient(this);
            mLocationClients.add(mlocationClient);
            AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
            AMapLocationListener locationListener = new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation aMapLocation) {
                    if(aMapLocation.getErrorCode() == 0){
                        latitude = (float)aMapLocation.getLatitude();
                        longitude = (float)aMapLocation.getLongitude();
                        // Fixes with a negative latitude or longitude are skipped and the client
                        // keeps running; the first fix with both non-negative stops it and moves
                        // on to geocoding.
                        if(!(latitude<0 || longitude<0)){
                            mlocationClient.stopLocation();
                            geocodePoint();
                        }
                    }
                }
            };
            mlocationClient.setLocationListener(locationListener);
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();
        }

    }

    private void geocodePoint() {
        // Without a user token only a toast is shown and the publish chain ends here.
        if(user_token == null){
            Toast.makeText(this,"usert_token is null",Toast.LENGTH_SHORT).show();
        }else {
            geocoderSearch = new GeocodeSearch(this);

            geocoderSearch.setOnGeocodeSearchListener(this);

            LatLonPoint point = new LatLonPoint(latitude, longitude);
            // Searches within a radius of 200 around the point; GeocodeSearch.AMAP marks the point
            // as already in AMap coordinates. The answer arrives in onRegeocodeSearched.
            RegeocodeQuery rquery = new RegeocodeQuery(point, 200, GeocodeSearch.AMAP);
            geocoderSearch.getFromLocationAsyn(rquery);
        }

    }

    /**
     * Builds the content body from the fields filled by earlier steps and posts it; on success it
     * broadcasts events, files the post into albums, shares it and closes the activity.
     */
    private void putJsonObject(float latitude,float longitude) {
        JSONObject jsonObject = new JSONObject();
        try {
            // A spot picked in GraffMap wins over the detected coordinates in the body, while the
            // NearContent built below keeps the method's parameters.
            if (choseLatLng == null) {
                LogUtil.e("choseLatLng == null");
                jsonObject.put("longitude", longitude);
                jsonObject.put("latitude", latitude);
            } else {
                LogUtil.e("choseLatLng != null");
                jsonObject.put("longitude", choseLatLng.longitude);
                jsonObject.put("latitude", choseLatLng.latitude);

            }
            jsonObject.put("publictype", openType);
            if (gaoDeImageName != null) {
                jsonObject.put("mapsnap", gaoDeImageName);
            }
            // photo is always present, as an empty string when nothing was uploaded.
            // JSONObject.put with a null value removes the key, so voice, video and thumbnail are
            // left out when they were not uploaded.
            if (photoName != null) {
                jsonObject.put("photo", photoName);
            } else {
                jsonObject.put("photo", "");
            }
            jsonObject.put("words", editText.getText().toString().trim());
            jsonObject.put("voice", voice);
            jsonObject.put("video", videoName);
            jsonObject.put("thumbnail", thumbnail);
            jsonObject.put("medialength", medialength);
            if (imageData != null) {
                // EXIF time uses colons in the date. It is parsed in the device time zone and
                // written for GMT+08:00, so 10:00 taken on a device set to GMT+01:00 is sent as
                // 17:00.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
                SimpleDateFormat outputDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date date = simpleDateFormat.parse(imageData);
                    outputDate.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
                    imageData = outputDate.format(date);
                    LogUtil.e(imageData);
                    jsonObject.put("realtime", imageData);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }else{
                // Without an EXIF time the current time is formatted and logged, but no realtime
                // key is added.
                SimpleDateFormat outputDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                outputDate.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
                Date date = new Date(System.currentTimeMillis());
                imageData=outputDate.format(date);
                LogUtil.e(imageData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The key place carries the street address from geocoding, not the province kept in the
        // place field.
        if (address != null) {
            try {
                jsonObject.put("place", address);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        LogUtil.e(jsonObject.toString());
        // The user token goes in the query string and the JSON body is sent as UTF-8.
        String posturl = "https://app.roam.example/v1/map/content?user_token=" + user_token;
        RequestParams params = new RequestParams(posturl);
        params.setAsJsonContent(true);
        params.setBodyContent(jsonObject.toString());
        params.setCharset("utf-8");
        // The parameters are copied into finals so the success callback can store them in the
        // NearContent.
        final float finalLatitude = latitude;
        final float finalLongitude = longitude;
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                try {
                    JSONObject jsonObject1 = new JSONObject(result);
                    JSONObject metaObject = jsonObject1.getJSONObject("meta");
                    int code = metaObject.getInt("code");
                    // Only meta.code 200 counts as success; any other code cancels the dialog and
                    // shows the server's meta.message.
                    if (code == 200) {
                        // HasNewAlbum is posted without an album here; creatAlbum later posts
                        // another one carrying the new album id.
                        HasNewAlbum hasNewAlbum = new HasNewAlbum();
                        EventBus.getDefault().post(hasNewAlbum);
                        JSONObject dataObject = jsonObject1.getJSONObject("data");
                        final String contentid = dataObject.getString("contentid");
                        nearContent = new NearContent();
                        nearContent.setUserid(user_token);
                        // The nickname falls back to 我 when the application has none.
                        String nickname = myApplication.getNickname();
                        if (nickname == null) {
                            nickname = "我";
                        }
                        nearContent.setNickname(nickname);
                        nearContent.setUserphoto(myApplication.getImagename());
                        nearContent.setPhoto(photoName);
                        nearContent.setLatitude(finalLatitude);
                        nearContent.setLongitude(finalLongitude);
                        nearContent.setContentid(contentid);
                        nearContent.setCreatetime(System.currentTimeMillis());
                        nearContent.setVoice(voice);
                        nearContent.setWords(editText.getText().toString().trim());
                        nearContent.setMedialength(medialength);
                        nearContent.setThumbnail(thumbnail);
                        nearContent.setVideo(videoName);
                        // AsyncEvent hands the new post to EventBus subscribers.
                        EventBus.getDefault().post(new AsyncEvent(nearContent));
                        //如果用户选择了专辑，那么就自动将新发布的涂鸦添加到专辑之中
                        if (album != null) {
                            // The album id has to parse as a number; a bad content id skips this
                            // step with a logged exception.
                            try {
                                addGraffToAlbum(Long.parseLong(nearContent.getContentid()), album);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                        // The checkbox listeners in onEvent uncheck one box when the other is
                        // checked, so at most one of these shares goes out.
                        if (sharePengyouquan.isChecked()) {
                            shareToWeb(false);
                        }
                        if (shareFriend.isChecked()) {
                            shareToWeb(true);
                        }
                        Intent localIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                        // Only public posts with a non-empty province go into the automatic
                        // province album; that path finishes the activity after the album request
                        // succeeds, so the cancel and finish here cover the remaining cases.
                        if (place != null) {
                            if (!place.equals("")) {
                                if (openType == 1) {
                                    addGraffToAlbum(nearContent);
                                }else{
                                    progressDialog.cancel();
                                    finish();
                                }
                            } else {
                                progressDialog.cancel();
                                finish();
                            }
                        } else {
                            progressDialog.cancel();
                            finish();
                        }
                        // 通知相册更新当前相册
                        try {
                            // Runs after finish was requested: for photo posts it scans and then
                            // deletes the local photo, and for others the null path throws and is
                            // caught.
                            File localFile = new File(imagePath);
                            Uri localUri = Uri.fromFile(localFile);
                            localIntent.setData(localUri);
                            sendBroadcast(localIntent);
                            localFile.delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        progressDialog.cancel();
                        Toast.makeText(ReleasePhoto.this, metaObject.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                progressDialog.cancel();
                Toast.makeText(ReleasePhoto.this, "数据上传失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Adds one post to an album, then reloads that album and rewrites its time span from its
     * posts. The activity finishes as soon as the first request succeeds, without waiting for the
     * reload.
     */
    private void addGraffToAlbum(long id, final Album a) {
        String URL = "https://app.roam.example/v1/album/content?user_token=" + user_token;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("albumid", a.getAlbumid());
            // contentlist is an array even though it holds the single new id.
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(id);
            jsonObject.put("contentlist", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams requestParams1 = new RequestParams(URL);
        requestParams1.setAsJsonContent(true);
        requestParams1.setBodyContent(jsonObject.toString());
        x.http().post(requestParams1, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                // Fetches the album's posts so the span can be recomputed with the new post
                // included.
                String albumSlice = "https://app.roam.example/v1/album/content?user_token=" + user_token + "&albumid=" + a.getAlbumid();
                RequestParams requestParams = new RequestParams(albumSlice);
                x.http().get(requestParams, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Gson mGson = new Gson();
                        AlbumContent albumContent = mGson.fromJson(result, AlbumContent.class);
                        List<NearContent> contentList = albumContent.getData();
                        long begintime = 0;
                        long endtime = 0;
                        // Posts without a positive real time borrow their creation time, so every
                        // entry has a value before the span is taken.
                        for (int i = 0; i < contentList.size(); i++) {
                            if (contentList.get(i).getRealtime() <= 0) {
                                contentList.get(i).setRealtime(contentList.get(i).getCreatetime());
                            }
                        }
                        // The first entry seeds both ends; later entries lower begintime only when
                        // positive and raise endtime when larger. Realtimes 500, 300 and 800 give
                        // begintime 300 and endtime 800; an empty list leaves both at 0.
                        for (int i = 0; i < contentList.size(); i++) {
                            if (i == 0) {
                                begintime = contentList.get(i).getRealtime();
                                endtime = contentList.get(i).getRealtime();
                            } else {
                                if (contentList.get(i).getRealtime() > 0) {
                                    if (contentList.get(i).getRealtime() < begintime) {
                                        begintime = contentList.get(i).getRealtime();
                                    }
                                }
                                if (contentList.get(i).getRealtime() > endtime) {
                                    endtime = contentList.get(i).getRealtime();
                                }
                            }
                        }

                        String URL = "https://app.roam.example/v1/album?user_token=" + user_token;
                        RequestParams requestParams1 = new RequestParams(URL);
                        JSONObject jsonObject = new JSONObject();
                        // The span is formatted in the device's default time zone and sent with
                        // PUT to the album endpoint; its reply is only logged.
                        SimpleDateFormat dateForm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date begindata = new Date(begintime);
                        Date enddata = new Date(endtime);
                        try {
                            jsonObject.put("albumid", a.getAlbumid());
                            jsonObject.put("begintime", dateForm.format(begindata));
                            jsonObject.put("endtime", dateForm.format(enddata));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        requestParams1.setAsJsonContent(true);
                        requestParams1.setBodyContent(jsonObject.toString());
                        x.http().request(HttpMethod.PUT, requestParams1, new Callback.CommonCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                LogUtil.e(result);
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {

                            }

                            @Override
                            public void onCancelled(CancelledException cex) {

                            }

                            @Override
                            public void onFinished() {

                            }
                        });
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });

                ReleasePhoto.this.finish();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * config点击事件
     */
    private void onEvent() {
        // Opens the album picker; its answer comes back as request code 112.
        specialLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ReleasePhoto.this, ChoseAlbum.class);
                startActivityForResult(intent,112);
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Publishing needs the WeChat login file on the SD card to read 已登录; otherwise a
                // binding dialog appears instead.
                String str = SDCardHelper.loadFileFromSdCard("微信登录", ReleasePhoto.this);
                if (str != null && str.equals("已登录")) {
                    // The marker is hidden so it is not captured in the map screenshot, and shown
                    // again in the callback.
                    if (marker != null){
                        marker.setVisible(false);
                    }
                    aMap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
                        @Override
                        public void onMapScreenShot(Bitmap bitmap) {
                        }
                        @Override
                        public void onMapScreenShot(Bitmap bitmap, int status) {
                            if (marker != null){
                                marker.setVisible(true);
                            }
                            // A status of 1 with a bitmap saves the screenshot in the gaode folder
                            // under an MD5 of a random UUID; any other status clears gaodeImage so
                            // no snapshot is uploaded.
                            if (status == 1) {
                                if (bitmap != null) {
                                    String imagename = MD5Utils.md5("" + UUID.randomUUID()) + ".jpg";
                                    gaodeImage = NewImageHelp.saveMyBitmap(bitmap, imagename,"gaode");
                                }
                            } else {
                                gaodeImage = null;
                            }
                            // Any attached photo, video or recording is enough to publish;
                            // otherwise the trimmed text must be non-empty, and an empty post only
                            // shows a toast.
                            if (imagePath != null || videoUri != null || mFileName != null) {
                                sendGaoDeToOOS();
                            } else {
                                if (imagePath != null || videoUri != null || mFileName != null) {
                                } else {
                                    if (editText.getText().toString().trim().length() > 0) {
                                        sendGaoDeToOOS();
                                    } else {
                                        Toast.makeText(ReleasePhoto.this, "涂鸦内容不能为空！", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }
                    });
                } else {
                    AuthorizeCustomDialog.Builder builder = new AuthorizeCustomDialog.Builder(ReleasePhoto.this);
                    builder.setMessage("请绑定微信，以便漫游为您提供更加便捷的服务。");
                    // The positive button is the cancel action and only dismisses; the negative
                    // one starts WeChat binding.
                    builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    builder.setNegativeButton("立即绑定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // send oauth request
                            SendAuth.Req req = new SendAuth.Req();
                            // Requests WeChat authorization for the snsapi_userinfo scope, opens
                            // Theme with pager set to 5 and closes this screen, dropping the
                            // draft.
                            req.scope = "snsapi_userinfo";
                            req.state = "wechat_sdk_demo_test";
                            Log.e("req", "" + req.checkArgs());
                            api.sendReq(req);
                            Intent intent = new Intent(ReleasePhoto.this, Theme.class);
                            intent.putExtra("pager", 5);
                            startActivity(intent);
                            ReleasePhoto.this.finish();
                        }
                    });
                    builder.create().show();
                }

            }
        });
        // The video player is offered only for video posts, since a photo in imagePath takes
        // precedence.
        bigImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoUri != null && imagePath == null) {
                    Intent intent = new Intent(ReleasePhoto.this, MyVideoPlay.class);
                    intent.putExtra("path", videoUri);
                    startActivity(intent);
                }
            }
        });
        // The two share boxes exclude each other: checking one unchecks the other, unchecking
        // changes nothing.
        shareFriend.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sharePengyouquan.setChecked(false);
                }
            }
        });
        sharePengyouquan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    shareFriend.setChecked(false);
                }
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting only detaches the recording by clearing mFileName; the audio file stays
                // on disk. The bar and label are hidden and the record button comes back.
                AlertDialog.Builder builder = new AlertDialog.Builder(ReleasePhoto.this);
                builder.setTitle("是否删除该语音");
                builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mFileName = null;
                        linearLayout.setVisibility(View.GONE);
                        timeText.setVisibility(View.GONE);
                        deleteButton.setVisibility(View.GONE);
                        playButton.setVisibility(View.VISIBLE);
                    }
                });
                builder.show();
            }
        });
        // Cancelling from the title bar discards the photo the same way onBackPressed does.
        titleBarView.setLeftButtonOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent localIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                try {
                    File localFile = new File(imagePath);
                    Uri localUri = Uri.fromFile(localFile);
                    localIntent.setData(localUri);
                    sendBroadcast(localIntent);
                    localFile.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
            }
        });
        titleBarView.setRightButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same publish flow as the send button, except that binding opens MynfoMation
                // instead of Theme.
                String str = SDCardHelper.loadFileFromSdCard("微信登录", ReleasePhoto.this);
                if (str != null && str.equals("已登录")) {
                    if(marker != null){
                        marker.setVisible(false);
                    }
                    aMap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
                        @Override
                        public void onMapScreenShot(Bitmap bitmap) {

                        }

                        @Override
                        public void onMapScreenShot(Bitmap bitmap, int status) {
                            if(marker != null){
                                marker.setVisible(true);
                            }
                            if (status == 1) {
                                if (bitmap != null) {
                                    String imagename = MD5Utils.md5("" + UUID.randomUUID()) + ".jpg";
                                    gaodeImage = NewImageHelp.saveMyBitmap(bitmap, imagename,"gaode");
                                }
                            } else {
                                gaodeImage = null;
                            }
                            if (imagePath != null || videoUri != null || mFileName != null) {
                                sendGaoDeToOOS();
                            } else {
                                if (imagePath != null || videoUri != null || mFileName != null) {
                                } else {
                                    if (editText.getText().toString().trim().length() > 0) {
                                        sendGaoDeToOOS();
                                    } else {
                                        Toast.makeText(ReleasePhoto.this, "涂鸦内容不能为空！", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }
                    });

                } else {
                    AuthorizeCustomDialog.Builder builder = new AuthorizeCustomDialog.Builder(ReleasePhoto.this);
                    builder.setMessage("请绑定微信，以便漫游为您提供更加便捷的服务。");

                    builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    builder.setNegativeButton("立即绑定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // send oauth request
                            SendAuth.Req req = new SendAuth.Req();
                            req.scope = "snsapi_userinfo";
                            req.state = "wechat_sdk_demo_test";
                            Log.e("req", "" + req.checkArgs());
                            api.sendReq(req);
                            Intent intent = new Intent(ReleasePhoto.this, MynfoMation.class);
                            intent.putExtra("pager", 5);
                            startActivity(intent);
                            ReleasePhoto.this.finish();
                        }
                    });
                    builder.create().show();
                }
            }
        });
        // Both the visibility row and its label open OpenType with request code 10.
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ReleasePhoto.this, OpenType.class);
                startActivityForResult(intent, 10);
            }
        });
        openText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ReleasePhoto.this, OpenType.class);
                startActivityForResult(intent, 10);
            }
        });
        // Press-and-hold recording: down starts, up or cancel stops. Returning true claims the
        // gesture so the up event reaches this listener.
        playButton.setOnTouchListener(new View.OnTouchListener() {
            private Long mStartTime, mStopTime;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startVoice();
                        playButton.setAlpha((float) 0.6);
                        mStartTime = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_UP:
                        stopVoice();
                        playButton.setAlpha((float) 1);
                        mStopTime = System.currentTimeMillis();
                        // Presses under a second get a warning, but the short recording stays
                        // attached.
                        if (mStopTime - mStartTime < 1000) {
                            Toast.makeText(ReleasePhoto.this, "录音时间太短了", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        stopVoice();
                        playButton.setAlpha((float) 1);
                        mStopTime = System.currentTimeMillis();
                        if (mStopTime - mStartTime < 1000) {
                            Toast.makeText(ReleasePhoto.this, "录音时间太短了", Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
                return true;
            }
        });

    }


    /**
     * 声明和activity的回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 10 is the visibility picker; any result carrying data updates the type, and a
        // missing type extra falls back to 1, public.
        if (requestCode == 10) {
            if (data != null) {
                openType = data.getIntExtra("type", 1);
                switch (openType) {
                    case 1:
                        openText.setText("公开");
                        break;
                    case 2:
                        openText.setText("匿名");
                        break;
                    case 3:
                        openText.setText("好友");
                        break;
                    case 4:
                        openText.setText("私密");
                        break;
                }
            }
        }else if(requestCode == 112 && resultCode == RESULT_OK){
            // The album picker needs RESULT_OK and data before its Album replaces any earlier
            // pick.
            if (data != null){
                album = (Album) data.getSerializableExtra("album");
            }
        }else if(requestCode == 520){
            if(data != null){
                // Code 520 comes from GraffMap: the picked spot moves the camera to zoom 16, moves
                // the marker and is kept in choseLatLng for the request.
                LatLng latLng = data.getParcelableExtra("latlng");
                if(latLng != null){
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng,16);
                    choseLatLng = latLng;
                    if(aMap != null){
                        aMap.animateCamera(cameraUpdate);
                    }
                    if(marker != null){
                        marker.setPosition(latLng);
                    }
                }
            }
        }
    }

    private void initData() {
        // Runs after findView because it hides views according to the post type.
        mQueue = Volley.newRequestQueue(this);
        // Registers this app with WeChat so the later login and share requests can be sent through
        // api.
        api = WXAPIFactory.createWXAPI(this, APP_ID, true);
        api.registerApp(APP_ID);
        Intent intent = getIntent();
        imagePath = intent.getStringExtra("imagePath");
        type = intent.getStringExtra("type");
        if (type != null) {
            // voice posts hide the text box and the share row; word posts hide the preview and the
            // record button.
            if (type.equals("voice")) {
                editText.setVisibility(View.GONE);
                shareLinearLayout.setVisibility(View.GONE);
            } else if (type.equals("word")) {
                bigImage.setVisibility(View.GONE);
                playButton.setVisibility(View.GONE);
            }
        }
        // Marker icon: photo first, then voice or word type, and the video icon when there is
        // neither photo nor type; any other type leaves it at 0.
        if (imagePath != null) {
            imageRouce = R.mipmap.home_map_picture;
        } else if (type != null) {
            if (type.equals("voice")) {
                imageRouce = R.mipmap.home_map_voice;
            } else if (type.equals("word")) {
                imageRouce = R.mipmap.home_map_text;
            }
        } else {
            imageRouce = R.mipmap.home_map_video;
        }
        // Read after the type checks; these two extras are set only for video posts.
        videoUri = intent.getStringExtra("video_uri");
        videoScreenshot = intent.getStringExtra("video_screenshot");
    }

    /*
    得到当前位置和画点添加View
     */
    private void getLocation() {
        // Text and voice posts centre on the device's live location; photo and video posts centre
        // on the coordinates stored in the media.
        if (imagePath == null && videoUri == null) {
            AMapLocationClient mlocationClient= new AMapLocationClient(this);
            mLocationClients.add(mlocationClient);
            AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
            AMapLocationListener locationListener = new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation aMapLocation) {
                    if(aMapLocation.getErrorCode() == 0){
                        latitude = (float)aMapLocation.getLatitude();
                        longitude = (float)aMapLocation.getLongitude();
                        // Same rule as in sendNameToService: the first fix with both values
                        // non-negative stops the client, later ones are never delivered.
                        if(!(latitude<0 || longitude<0)){
                            mlocationClient.stopLocation();
                            aMap.getUiSettings().setZoomControlsEnabled(false);
                            // The live location uses zoom 18, while media coordinates use 16.
                            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude,
                                    longitude), 18);
                            // Tapping the map opens GraffMap with the current point, icon, media
                            // and any earlier pick; its answer returns as request code 520.
                            aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
                                @Override
                                public void onMapClick(LatLng latLng) {
                                    Intent intent = new Intent(ReleasePhoto.this, GraffMap.class);
                                    intent.putExtra("latitude",latitude);
                                    intent.putExtra("longitude",longitude);
                                    intent.putExtra("imageRouce",imageRouce);
                                    intent.putExtra("thumbnail",videoScreenshot);
                                    intent.putExtra("imagePath",imagePath);
                                    intent.putExtra("choseLatLng",choseLatLng);
                                    LogUtil.e("" + latitude);
                                    LogUtil.e("" + longitude);
                                    LogUtil.e("" + imageRouce);
                                    startActivityForResult(intent,520);
                                }
                            });
                            // The marker is added only after the camera animation finishes, so it
                            // appears at the new centre; a cancelled animation adds none.
                            aMap.animateCamera(cameraUpdate, new AMap.CancelableCallback() {
                                @Override
                                public void onFinish() {
                                    MarkerOptions markerOption = new MarkerOptions()
                                            .position(new LatLng(latitude, longitude)).anchor(0.5f, 0.8f)
                                            .icon(BitmapDescriptorFactory
                                                    .fromResource(imageRouce));
                                    marker = aMap.addMarker(markerOption);
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                        }
                    }
                }
            };
            mlocationClient.setLocationListener(locationListener);
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();
        } else {
            try {
                if (imagePath != null) {
                    // Same EXIF reading and coordinate conversion as sendNameToService, used here
                    // only to place the map.
                    ExifInterface exif = new ExifInterface(imagePath);
                    String lat = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
                    String latRef = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
                    String lon = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
                    String lonRef = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
                    imageData = exif.getAttribute(ExifInterface.TAG_DATETIME);
                    latitude = CameraActivity.convertRationalLatLonToFloat(lat, latRef);
                    longitude = CameraActivity.convertRationalLatLonToFloat(lon, lonRef);
                    LatLng latLng = new LatLng(latitude, longitude);
                    if(myApplication == null){
                        myApplication = (MyApplication)getApplication();
                    }
                    if(myApplication.isChina()){
                        CoordinateConverter converter = new CoordinateConverter(this);
                        converter.from(CoordinateConverter.CoordType.GPS);
                        converter.coord(latLng);
                        LatLng desLatLng = converter.convert();
                        latitude = (float) desLatLng.latitude;
                        longitude = (float) desLatLng.longitude;
                    }

                    // Missing GPS data leaves the map unmoved and unmarked; the early return also
                    // leaves the gestures at the end untouched.
                    if (latitude == 0 || longitude == 0) {
                        Toast.makeText(this, "图片没有GPS信息", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    // Video coordinates come from the container's location metadata; a path the
                    // retriever rejects leaves location null.
                    MediaMetadataRetriever retr = new MediaMetadataRetriever();
                    String location = null;
                    try {
                        retr.setDataSource(videoUri);
                        location = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    // Without location metadata this block is skipped and the map below uses
                    // whatever latitude and longitude already hold.
                    if (location != null) {
                        // The leading signed latitude and longitude of the metadata location are
                        // read. A parse failure is logged and leaves the previous values.
                        String[] loc = location.split("\\+");
                        // The split pieces are only logged; the coordinates come from the pattern
                        // below.
                        for (int i = 0; i < loc.length; i++) {
                            LogUtil.e(loc[i] + "--" + i);
                        }
                        try {
                            // For the metadata +12.5-45.25/ group 1 is +12.5 and group 2 is
                            // -45.25, giving latitude 12.5 and longitude -45.25.
                            Matcher matcher = Pattern.compile("([+-][0-9.]+)([+-][0-9.]+)").matcher(location);
                            if (matcher.find()) {
                                latitude = Float.valueOf(matcher.group(1));
                                longitude = Float.valueOf(matcher.group(2));
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                        LatLng latLng = new LatLng(latitude, longitude);
                        if(myApplication == null){
                            myApplication = (MyApplication)getApplication();
                        }
                        if(myApplication.isChina()){
                            CoordinateConverter converter = new CoordinateConverter(this);
                            converter.from(CoordinateConverter.CoordType.GPS);
                            converter.coord(latLng);
                            LatLng desLatLng = converter.convert();
                            latitude = (float) desLatLng.latitude;
                            longitude = (float) desLatLng.longitude;
                        }
                        if (latitude == 0 || longitude == 0) {
                            Toast.makeText(this, "图片没有GPS信息", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }
                // Centres the map on the media coordinates and makes taps open the same picker as
                // for live locations.
                if (mapView != null) {
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 16);
                    aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
                        @Override
                        public void onMapClick(LatLng latLng) {
                            Intent intent = new Intent(ReleasePhoto.this, GraffMap.class);
                            intent.putExtra("latitude",latitude);
                            intent.putExtra("longitude",longitude);
                            intent.putExtra("imageRouce",imageRouce);
                            intent.putExtra("thumbnail",videoScreenshot);
                            intent.putExtra("imagePath",imagePath);
                            intent.putExtra("choseLatLng",choseLatLng);
                            LogUtil.e("" + latitude);
                            LogUtil.e("" + longitude);
                            LogUtil.e("" + imageRouce);
                            startActivityForResult(intent,520);
                        }
                    });
                    aMap.getUiSettings().setZoomControlsEnabled(false);
                    aMap.animateCamera(cameraUpdate, new AMap.CancelableCallback() {
                        @Override
                        public void onFinish() {
                            MarkerOptions markerOption = new MarkerOptions()
                                    .position(new LatLng(latitude, longitude)).anchor(0.5f, 0.8f)
                                    .icon(BitmapDescriptorFactory
                                            .fromResource(imageRouce));
                            marker = aMap.addMarker(markerOption);

                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Zoom and all other gestures are turned off, so the map moves only through code and the
        // picker result.
        aMap.getUiSettings().setZoomGesturesEnabled(false);
        aMap.getUiSettings().setAllGesturesEnabled(false);
    }

    private void setView() {
        // The token read here is used by geocodePoint and the request URLs; a null token ends
        // publishing at geocodePoint.
        user_token = ((MyApplication) getApplication()).getUser_token();
        titleBarView.setCenterTexiView("编辑内容");
        titleBarView.setLeftText("取消");
        titleBarView.setRightButton("发布");
        // The left text only closes the screen, without the photo cleanup that the left button
        // does.
        titleBarView.setLeftTextOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReleasePhoto.this.finish();
            }
        });
        if (imagePath != null) {
            // The photo preview is loaded at 200 by 200, cropped, with corners rounded by 15.
            ImageOptions imageOptions = new ImageOptions.Builder()
                    .setSize(200, 200)
                    .setCrop(true)
                    .setImageScaleType(ImageView.ScaleType.CENTER_INSIDE)
                    .setRadius(15)
                    .build();
            x.image().bind(bigImage, imagePath, imageOptions);
        }
        if (videoScreenshot != null) {
            // A screenshot that cannot be decoded leaves the preview as laid out.
            Bitmap bitmap = BitmapFactory.decodeFile(videoScreenshot);
            if (bitmap != null) {
                bigImage.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * 找到所有的view
     */
    private void findView(Bundle bundle) {
        shareFriend = (CheckBox) findViewById(R.id.release_share_to_friend);
        sharePengyouquan = (CheckBox) findViewById(R.id.share_to_pengyouquan);
        deleteButton = (ImageButton) findViewById(R.id.activity_release__photo_delete);
        linearLayout = (LinearLayout) findViewById(R.id.activity_release__photo_Linearlayout);
        bigImage = (ImageView) findViewById(R.id.activity_release__photo_bigimage);
        timeText = (TextView) findViewById(R.id.activity_release__photo_time);
        playButton = (ImageButton) findViewById(R.id.activity_release__photo_play);
        openText = (TextView) findViewById(R.id.activity_release__photo_text);
        editText = (EditText) findViewById(R.id.activity_release__photo_edittext);
        showImage = (ImageView) findViewById(R.id.activity_release__photo_show);
        titleBarView = (TitleBarView) findViewById(R.id.activity_photo_titlebar);
        // The progress dialog is created once here and shown or cancelled by the upload and
        // publish steps.
        progressDialog = CustomProgressDialog.createDialog(this);
        mapView = (MapView) findViewById(R.id.activity_release__photo_mapview);
        sendButton = (Button) findViewById(R.id.activity_release__photo_sendbutton);
        shareLinearLayout = (LinearLayout) findViewById(R.id.activity_release__photo_share);
        relativeLayout = (RelativeLayout) findViewById(R.id.activity_release__photo_fanwei);
        specialLayout = (RelativeLayout)findViewById(R.id.add_zhuanji);
        // MapView needs onCreate with the saved state before getMap is used.
        mapView.onCreate(bundle);
        aMap = mapView.getMap();
        // getLocation waits for the map to finish loading before it moves the camera or adds
        // markers.
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                getLocation();
            }
        });

    }

    /**
     * 以网页形式分享到微信
     * @param isfriend true 分享给好友，false 分享到朋友圈
     */
    private void shareToWeb(final boolean isfriend) {
        new OSShelp(this);
        String url;
        // The share image falls back from the post photo to the video thumbnail to the author's
        // photo, skipping empty values and the literal string null.
        if (!TextUtils.isEmpty(nearContent.getPhoto()) && !nearContent.getPhoto().equals("null")) {
            url = OSShelp.getImageUrlByImageName(nearContent.getPhoto());
        } else if (!TextUtils.isEmpty(nearContent.getThumbnail()) && !nearContent.getThumbnail().equals("null")) {
            url = OSShelp.getImageUrlByImageName(nearContent.getThumbnail());
        } else {
            url = OSShelp.getImageUrlByImageName(nearContent.getUserphoto());
        }

        // Width and height 0 ask Volley not to scale the image, decoded as RGB_565; a failed load
        // sends nothing.
        ImageRequest imageRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                WXWebpageObject webpage = new WXWebpageObject();
                // The shared link points to the web page of the new post, keyed by its content id.
                webpage.webpageUrl = "http://app.roam.example/pagemodel/map/content/content.html?contentid=" + nearContent.getContentid();
                WXMediaMessage msg = new WXMediaMessage(webpage);
                if (!TextUtils.isEmpty(nearContent.getWords()) && !"null".equals(nearContent.getWords())) {
                    // Text over 100 characters is cut to 96 plus three dots, so a 150-character
                    // text becomes a 99-character title; empty or null text uses a fixed slogan.
                    if (nearContent.getWords().length() > 100) {
                        String tem = nearContent.getWords().substring(0, 96);
                        tem += "...";
                        msg.title = tem;
                    } else {
                        msg.title = nearContent.getWords();
                    }
                } else {
                    msg.title = "每一次涂鸦，都是记录人生足迹！";
                }
                msg.description = nearContent.getNickname() + "在漫游江湖发布涂鸦，你发现了吗？";
                // The downloaded bitmap is re-encoded through BitmapHelper and Util before it is
                // attached as thumbData.
                Bitmap bmp = BitmapHelper.getBitmapByBytes(Util.bmpToByteArray(response, true));
                msg.thumbData = Util.bmpToByteArray(bmp, true);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("webpage");
                req.message = msg;
                // true sends to a single WeChat chat, false posts to the Moments timeline.
                if (isfriend) {
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                } else {
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                }
                api.sendReq(req);
            }
        }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        mQueue.add(imageRequest);
    }

    private String buildTransaction(final String type) {
        // Gives each request a distinct transaction id: the type followed by the current
        // milliseconds, or only the milliseconds when type is null.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
        // Address fields are filled only for result code 1000; putJsonObject runs in every case,
        // so a failed lookup still publishes with whatever address and place already hold.
        if (i == 1000) {
            RegeocodeAddress regeocodeAddress = regeocodeResult.getRegeocodeAddress();
            // The address joins city, district, neighbourhood, street and house number with no
            // separators.
            address = regeocodeAddress.getCity() + regeocodeAddress.getDistrict() + regeocodeAddress.getNeighborhood() +
                    regeocodeAddress.getStreetNumber().getStreet() + regeocodeAddress.getStreetNumber().getNumber();
            place = regeocodeAddress.getProvince();
            city = regeocodeAddress.getCity();
        }
        putJsonObject(latitude,longitude);
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
        LogUtil.e(geocodeResult.toString());
        LogUtil.e(i + "");
    }

    private void addGraffToAlbum(final NearContent nearContent){
        // Lists the user's albums of albumtype 1 with isfriend 1; the user token serves as both
        // token and user id.
        String url = "https://app.roam.example/v1/album?user_token=" + user_token + "&userid="+user_token+"&albumtype=1" + "&isfriend=1";
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonstr = new JSONObject(result);
                    JSONObject metaobj = jsonstr.getJSONObject("meta");
                    int code = metaobj.getInt("code");
                    // A non-200 code ends here without adding the post to any album or finishing
                    // the activity.
                    if (code == 200) {
                        JSONObject dataobj = jsonstr.getJSONObject("data");
                        JSONArray albums = dataobj.getJSONArray("albums");
                        Gson mGson = new Gson();
                        albumList = new ArrayList<Album>();
                        Album sameAlbum = null;
                        for (int i = 0; i < albums.length(); i++) {
                            JSONObject albumobj = albums.getJSONObject(i);
                            Album album = mGson.fromJson(albumobj.toString(), Album.class);
                            // ""+place turns a null province into the text null; with several
                            // matching names the last one wins.
                            if (album.getAlbumname().equals(""+place)){
                                sameAlbum = album;
                            }
                            albumList.add(album);
                        }
                        // With no album named after the province one is created and receives the
                        // post; otherwise the match receives it.
                        if (sameAlbum == null){
                            try {
                                creatAlbum(Long.parseLong(nearContent.getContentid()));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }else {
                            try {
                                addGraffToAlbum(Long.parseLong(nearContent.getContentid()), sameAlbum);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
    //有contentID之后去创建相册
    private void creatAlbum(final long contentId) {
        // The token is read again from the application rather than from the field.
        String user_token = myApplication.getUser_token();
        String url = "https://app.roam.example/v1/album?user_token=" + user_token;
        JSONObject jsonObject = new JSONObject();
        try {
            // Name and province are both the province; cover is the uploaded photo name and drops
            // out of the body when null.
            jsonObject.put("albumname", place);
            jsonObject.put("albumtype", "1");
            jsonObject.put("publictype", "1");
            jsonObject.put("cover", photoName);
            jsonObject.put("contry", "中国");
            jsonObject.put("province", place);
            jsonObject.put("city", city);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams(url);
        params.setAsJsonContent(true);
        params.setBodyContent(jsonObject.toString());

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                Gson gson = new Gson();
                // Only data.albumid of the reply is used: it goes into a fresh Album that is
                // broadcast with HasNewAlbum and then receives the post.
                GreatAlbumResult albumResult = gson.fromJson(result, GreatAlbumResult.class);
                HasNewAlbum hasNewAlbum = new HasNewAlbum();
                Album album1 = new Album();
                albumResult.getData().getAlbumid();
                album1.setAlbumid(albumResult.getData().getAlbumid());
                hasNewAlbum.setAlbum(album1);
                EventBus.getDefault().post(hasNewAlbum);
                addGraffToAlbum(contentId, album1);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
