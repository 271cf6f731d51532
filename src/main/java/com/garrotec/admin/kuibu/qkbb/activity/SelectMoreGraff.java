/*
 * Publishes a batch of selected photos and videos as map posts, driven by a chain of asynchronous
 * callbacks that each start the next step. Pressing the send button creates a new album, uploads
 * each item's media (and a video thumbnail) to OSS one at a time, then creates one map content
 * record per item from its GPS position. The collected content ids are added to the new album and,
 * if the user picked one, to an existing album. Then the activity shares the post to WeChat when a
 * share box is ticked, files every item into a province album found by reverse geocoding, and
 * finishes. The shared ProgressDialog, albumId, longList, albumList and album fields carry state
 * between these steps.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;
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
import com.garrotec.admin.kuibu.qkbb.JavaBean.ImageItem;
import com.garrotec.admin.kuibu.qkbb.adapter.SelectMoreGraffAdapter;
import com.garrotec.admin.kuibu.qkbb.camera.CameraActivity;
import com.garrotec.admin.kuibu.qkbb.decoration.MyGraffDecoration;
import com.garrotec.admin.kuibu.qkbb.eventbus.GreatAlbumResult;
import com.garrotec.admin.kuibu.qkbb.eventbus.HasNewAlbum;
import com.garrotec.admin.kuibu.qkbb.funcation.BitmapHelper;
import com.garrotec.admin.kuibu.qkbb.funcation.NewImageHelp;
import com.garrotec.admin.kuibu.qkbb.funcation.OSShelp;
import com.garrotec.admin.kuibu.qkbb.funcation.Util;
import com.garrotec.admin.kuibu.qkbb.helper.OnStartDragListener;
import com.garrotec.admin.kuibu.qkbb.helper.SimpleItemTouchHelperCallback;
import com.garrotec.admin.kuibu.qkbb.view.TitleBarView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SelectMoreGraff extends AppCompatActivity implements OnStartDragListener {
    @BindView(R.id.activity_select_more_graff_titlebar)
    TitleBarView titlebar;
    @BindView(R.id.activity_select_more_graff_recyclerview)
    RecyclerView recyclerview;
    @BindView(R.id.activity_select_more_graff_edittext)
    EditText edittext;
    @BindView(R.id.activity_select_more_graff_text)
    TextView text;
    @BindView(R.id.activity_select_more_graff_fanwei)
    RelativeLayout fanwei;
    @BindView(R.id.activity_select_more_graff_share_to_friend)
    CheckBox shareToFriend;
    @BindView(R.id.activity_select_more_graff_share_to_pengyouquan)
    CheckBox shareToPengyouquan;
    @BindView(R.id.activity_select_more_graff_share)
    LinearLayout share;
    @BindView(R.id.activity_select_more_graff_add_zhuanji)
    RelativeLayout addZhuanji;
    @BindView(R.id.zzvvbb)
    ImageView addToAlbumIcon;
    @BindView(R.id.activity_select_more_graff)
    LinearLayout activitySelectMoreGraff;
    /**
     * Built in setRecyclerview from itemList; creatAlbum reads its item list, so any reordering
     * done by dragging decides both the upload order and the "index" sent for each post.
     */
    private SelectMoreGraffAdapter adapter;
    /**
     * Attached to the recycler view with a callback wrapping the adapter; onStartDrag hands drags
     * to it.
     */
    private ItemTouchHelper mItemTouchHelper;
    private int dragFlags;
    /**
     * The serializable "itemlist" extra from the launching Intent; createGraff writes coordinates
     * into it, and the album and region steps take it as their list.
     */
    private ArrayList<ImageItem> itemList;
    /**
     * Created only in creatAlbum, and every later step only changes its message or dismisses it,
     * so no step may run before the send button has started the chain.
     */
    private ProgressDialog progressDialog;
    /**
     * Content ids returned by the server, in creation order; items skipped for missing GPS or a
     * non-200 reply add nothing, so it can be shorter than the item list.
     */
    private List<Long> longList;
    /**
     * Volley queue used only for the image that becomes the WeChat share thumbnail.
     */
    private RequestQueue mQueue;
    /**
     * WeChat API handle created and registered in onCreate; shareToWeb sends its requests through
     * it.
     */
    private IWXAPI api;
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * Region (type 1) albums loaded by getAllAlbum; addGraffToPlaceAlbum matches against it by
     * name and appends each album it creates, so later items with the same province reuse that
     * album.
     */
    private ArrayList<Album> albumList;

    private int openType = 1;//所有的涂鸦都是这个类型的
    /**
     * Id of the album created by creatAlbum; createGraff puts it in every post, addGraffToAlbum
     * fills it first, and the share link points to it.
     */
    private long albumId;
    /**
     * Existing album picked in ChoseAlbum (request 112); addGraffToAlbum adds the posts to it once
     * and then sets it back to null.
     */
    private Album album;

    /**
     * Views are bound before anything else, the WeChat API is registered before any share can run,
     * and initData must come before setRecyclerview because the adapter is built from itemList.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_more_graff);
        ButterKnife.bind(this);
        mQueue = Volley.newRequestQueue(this);
        api = WXAPIFactory.createWXAPI(this, APP_ID, true);
        api.registerApp(APP_ID);
        initData();
        setRecyclerview();
        setTitlebar();
        onEvent();

    }

    /**
     * Wires the share boxes, the album picker and the visibility picker; the two pickers report
     * back through onActivityResult with request codes 112 and 10.
     */
    private void onEvent() {
        // Checking either share box unchecks the other, so after a tap only one share target is
        // ticked; unchecking a box leaves the other one as it is.
        shareToFriend.setOnCheckedChangeListener(
                new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                        if (isChecked) {
                             shareToPengyouquan.setChecked(false);
                        }
                    }
                });
        shareToPengyouquan.setOnCheckedChangeListener(
                new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                        if (isChecked) {
                            shareToFriend.setChecked(false);
                        }
                    }
                });
        // Opens the album chooser; a RESULT_OK reply stores the chosen album for addGraffToAlbum.
        addZhuanji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelectMoreGraff.this,ChoseAlbum.class);
                startActivityForResult(intent,112);
            }
        });
        // Tapping the visibility label opens the OpenType screen; request code 10 brings back the
        // "type" value that becomes openType.
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelectMoreGraff.this, OpenType.class);
                startActivityForResult(intent,10);
            }
        });
    }

    /**
     * Left button closes the screen without uploading; right button starts the whole publish
     * chain.
     */
    private void setTitlebar() {
        titlebar.setLeftButtonOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titlebar.setLeftText("取消");
        titlebar.setRightButton("发送");
        titlebar.setCenterTexiView("编辑内容");
        titlebar.setRightButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Starts the asynchronous chain; the keyboard is hidden right after, while the
                // requests are still running.
                creatAlbum();

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                boolean isOpen = imm.isActive();
                if (isOpen) {
                    imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
                }
            }


        });
    }

    /**
     * First step of the chain: shows the progress dialog, then creates an album of type "3" with
     * the chosen visibility. On success it stores the returned album id and starts uploading from
     * item 0; a null reply or null data, or a network error, dismisses the dialog and shows a
     * toast. With an empty adapter list nothing is uploaded and the dialog stays open.
     */
    private void creatAlbum() {
        progressDialog = new ProgressDialog(SelectMoreGraff.this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        progressDialog.setMessage("开始创建小专辑");

        final MyApplication myApplication = (MyApplication) getApplication();
        String user_token = myApplication.getUser_token();
        String url = "https://app.graffmap.example/v1/album?user_token=" + user_token;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("albumtype", "3");
            jsonObject.put("publictype", openType);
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
                GreatAlbumResult albumResult = gson.fromJson(result, GreatAlbumResult.class);
                // Gson returns null for an empty body, so both the result and its data are checked
                // before reading the album id.
                if (albumResult == null || albumResult.getData() == null) {
                    progressDialog.dismiss();
                    Toast.makeText(SelectMoreGraff.this, "创建专辑失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                albumId = albumResult.getData().getAlbumid();

                //开始上传每个涂鸦的图片或者视频到OSS
                if (adapter != null) {
                    // The adapter's list is used here, so the upload follows the on-screen order
                    // after any dragging.
                    final List<ImageItem> imageItems = adapter.getItemList();
                    if (imageItems.size()>0){
                        upAllImageToOss(0,imageItems);
                    }

                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                progressDialog.dismiss();
                Toast.makeText(SelectMoreGraff.this, "网络请求失败", Toast.LENGTH_SHORT).show();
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
     * Four-column grid with white spacing of 5 between cells; the touch helper callback wraps the
     * adapter so items can be dragged to reorder.
     */
    private void setRecyclerview() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        recyclerview.setLayoutManager(gridLayoutManager);
        recyclerview.addItemDecoration(new MyGraffDecoration(Color.WHITE, 5));
        adapter = new SelectMoreGraffAdapter(itemList, SelectMoreGraff.this);
        recyclerview.setAdapter(adapter);
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(adapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(recyclerview);

    }

    /**
     * Reads the selected items from the "itemlist" extra; if it is missing, shows an error toast
     * and calls finish().
     */
    private void initData() {
        longList = new ArrayList<>();
        itemList = (ArrayList<ImageItem>) getIntent().getSerializableExtra("itemlist");

        if (itemList == null) {
            Toast.makeText(SelectMoreGraff.this, "数据异常", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Grabs the frame at time 0 as the video's thumbnail. Returns null when the file cannot be
     * opened or decoded, and the retriever is released in finally whatever happens.
     */
    public Bitmap getVideoThumbnail(String filePath) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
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


    //选中的涂鸦的视频和图片文件上传Oss
    private void upAllImageToOss(final int postion, final List<ImageItem> imageItems) {
        LogUtil.e(postion+"");
        final ImageItem imageItem = imageItems.get(postion);
        // Videos need two uploads (the video, then its thumbnail) before moving on; photos need
        // one.
        if (imageItem.getType().equals("video")) {
            //上传视频文件，
            final String videoPath = imageItem.getPath();


            //生成视频的缩略图，稍后上传到Oss
            Bitmap bitmap = getVideoThumbnail(videoPath);
            String thumPath = null;
            if (bitmap != null) {
                // The thumbnail is saved as a uniquely named JPEG in the "temphoto" folder so it
                // can be uploaded like a photo file.
                thumPath = NewImageHelp.saveMyBitmap(bitmap, UUID.randomUUID().toString() + ".jpg", "temphoto");
            }


            progressDialog.setMessage("正在上传第" + (postion + 1) + "个涂鸦的视频文件");
            final String finalThumPath = thumPath;
            // putPhoto runs on the IO scheduler and reports the object name to the subscriber;
            // results are handled on the main thread because they update the dialog and start the
            // next step.
            Observable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(Subscriber<? super String> subscriber) {
                    OSShelp osShelp = new OSShelp(getApplication());
                    osShelp.putPhoto(videoPath, subscriber);
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).
                    subscribe(new Action1<String>() {
                        @Override
                        public void call(String s) {

                            // The thumbnail upload is started only from here, after the video name
                            // is stored, so the two uploads for one video never overlap.
                            if (!s.equals("n")) {
                                //未取消
                                imageItems.get(postion).setVideoName(s);
                                progressDialog.setMessage("正在上传第" + (postion + 1) + "个涂鸦的缩略图文件");
                                Observable.create(new Observable.OnSubscribe<String>() {
                                    @Override
                                    public void call(Subscriber<? super String> subscriber) {
                                        OSShelp osShelp = new OSShelp(getApplication());
                                        osShelp.putPhoto(finalThumPath, subscriber);
                                    }
                                })
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread()).
                                        subscribe(new Action1<String>() {
                                            @Override
                                            public void call(String s) {
                                                if (!s.equals("n")) {
                                                    //设置缩略图图片路径
                                                    imageItems.get(postion).setThumbnail(s);

                                                   // Only the last item goes on to create posts; for
                                                   // example, with 3 items, indexes 0 and 1 recurse and
                                                   // index 2 calls createGraff(imageItems, 0).
                                                   if (postion < imageItems.size() - 1) {
                                                        upAllImageToOss(postion + 1,imageItems);
                                                    }else{
                                                       //创建涂鸦
                                                       progressDialog.setMessage("开始创建涂鸦");
                                                        createGraff(imageItems,0);
                                                    }
                                                } else {
                                                    progressDialog.dismiss();
                                                    Toast.makeText(SelectMoreGraff.this, "上传失败", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                            } else {
                                progressDialog.dismiss();
                                Toast.makeText(SelectMoreGraff.this, "上传失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });


        } else {
            //上传照片文件

            progressDialog.setMessage("正在上传第" + (postion + 1) + "个涂鸦的图片文件");

            LogUtil.e(postion+"");

            Observable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(Subscriber<? super String> subscriber) {
                    OSShelp osShelp = new OSShelp(getApplication());
                    osShelp.putPhoto(imageItem.getPath(), subscriber);
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).
                    subscribe(new Action1<String>() {
                        @Override
                        public void call(String s) {
                            LogUtil.e(s);
                            // Same contract as the video branch: any value other than "n" is the
                            // OSS name of the photo.
                            if (!s.equals("n")) {
                                //没有取消
                                imageItems.get(postion).setImageName(s);
                                 if (postion < imageItems.size() - 1) {
                                    upAllImageToOss(postion + 1,imageItems);
                                }else{
                                     //创建涂鸦
                                     progressDialog.setMessage("开始创建涂鸦");
                                     createGraff(imageItems,0);

                                 }
                            } else {
                                progressDialog.dismiss();
                                Toast.makeText(SelectMoreGraff.this, "上传失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });


        }
    }

    /**
     * Creates the map post for item postion, then calls itself for the next index from the reply
     * callback, and after the last item calls addGraffToAlbum. The location comes from video
     * metadata or photo EXIF. Items with no usable location get no post: a toast is shown and the
     * chain moves on. A non-200 reply also moves on, without recording an id; only a network error
     * stops the chain.
     */
    private void createGraff(final List<ImageItem> imageItems, final int postion) {
        progressDialog.setMessage("开始创建第" + (postion + 1) + "个涂鸦");

        final ImageItem imageItem = imageItems.get(postion);
        MyApplication myApplication = (MyApplication) getApplication();
        final String user_token = myApplication.getUser_token();

        String posturl = "https://app.graffmap.example/v1/map/content?user_token=" + user_token;
        //获取图片或者视频的GPS信息
        String location = null;
        double latitude = 0;
        double longitude = 0;

        if (imageItem.getType().equals("video")) {
            //视频
            MediaMetadataRetriever retr = null;
            try {
                retr = new MediaMetadataRetriever();

                //使用setDataSource解码视频文件
                retr.setDataSource(imageItem.getPath());
                //获取GPS信息，解码成功，以字串形式返回，否则返回null
                location = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (retr != null) {
                    try {
                        retr.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // A value like "+31.2304+121.4737/" gives group 1 "+31.2304" as latitude and group 2
            // "+121.4737" as longitude; the leading signs are kept, and the trailing slash is not
            // part of either group.
            if (location != null) {
                //以+或-开头的纬度和经度，末尾可能带/

                String[] loc = location.split("\\+");
                // The split pieces are only logged; the regex below is what sets the coordinates.
                for (int i = 0; i < loc.length; i++) {
                    LogUtil.e(loc[i] + "--" + i);
                }
                Matcher matcher = Pattern.compile("([+-]\\d+(?:\\.\\d+)?)([+-]\\d+(?:\\.\\d+)?)").matcher(location);
                try {
                    // If the pattern does not match, both values stay 0 and the item is later
                    // treated as having no GPS.
                    if (matcher.find()) {
                        latitude = Float.valueOf(matcher.group(1));
                        longitude = Float.valueOf(matcher.group(2));
                    }

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        } else {
            //图片

            ExifInterface exifInterface = null;
            try {
                // Opening the EXIF data can throw IOException, which leaves both coordinates at 0
                // so the item is skipped for missing GPS.
                exifInterface = new ExifInterface(imageItem.getPath());

                String latitudeStr = exifInterface
                        .getAttribute(ExifInterface.TAG_GPS_LATITUDE);// 纬度
                String SN = exifInterface
                        .getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);// 南纬或者北纬
                String longitudeStr = exifInterface
                        .getAttribute(ExifInterface.TAG_GPS_LONGITUDE);// 经度
                String EW = exifInterface
                        .getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);// 西经或者东经

                // Each EXIF rational value is turned into signed degrees using its N/S or E/W
                // reference.
                latitude = CameraActivity.convertRationalLatLonToFloat(
                        latitudeStr, SN);
                longitude = CameraActivity.convertRationalLatLonToFloat(
                        longitudeStr, EW);

                LatLng latLng = new LatLng(latitude, longitude);
                //在中国需要转换 GPS得到的经纬度到高德地图的经纬度
                if (myApplication == null) {
                    myApplication = (MyApplication) getApplication();
                }
                // When the application reports China, the raw GPS position is converted to the map
                // SDK's coordinate system, which also matches the AMAP type used later for reverse
                // geocoding.
                if (myApplication.isChina()) {

                    CoordinateConverter converter = new CoordinateConverter(SelectMoreGraff.this);
// CoordType.GPS 待转换坐标类型
                    converter.from(CoordinateConverter.CoordType.GPS);
// sourceLatLng待转换坐标点
                    converter.coord(latLng);
// 执行转换操作
                    LatLng desLatLng = converter.convert();

                    latitude = (float) (desLatLng.latitude);
                    longitude = (float) (desLatLng.longitude);
                }


            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        // Both values must be nonzero, so a position with exactly 0 latitude or longitude counts
        // as missing.
        if (latitude != 0 && longitude != 0) {
            JSONObject jsonObject = new JSONObject();
            // The coordinates go onto the itemList entry at the same index; getAllGraffPlace later
            // reads them from that list to look up the province.
            itemList.get(postion).setLongitude((float) longitude);
            itemList.get(postion).setLatitude((float) latitude);
            try {
                // Text that is empty after trimming is sent as an empty string; otherwise the
                // trimmed text is sent with every post in the batch.
                if (edittext.getText().toString().trim().equals("")) {
                    jsonObject.put("words", "");
                } else {
                    jsonObject.put("words", edittext.getText().toString().trim());
                }

                //判断照片或者视频
                if (imageItem.getType().equals("video")) {
                    jsonObject.put("longitude", longitude);
                    jsonObject.put("latitude", latitude);
                    jsonObject.put("video", imageItem.getVideoName());
                    jsonObject.put("thumbnail", imageItem.getThumbnail());
                    jsonObject.put("photo", "");
                } else {
                    jsonObject.put("longitude", longitude);
                    jsonObject.put("latitude", latitude);
                    jsonObject.put("photo", imageItem.getImageName());
                    jsonObject.put("video", imageItem.getVideoName());
                    jsonObject.put("thumbnail", imageItem.getThumbnail());
                }

                jsonObject.put("albumid", albumId);
                jsonObject.put("publictype", openType);

                jsonObject.put("voice", "");//语音OSS名称
                jsonObject.put("medialength", 0);//语音时长
                // The index is the item's place in upload order, which follows the grid order
                // after dragging.
                jsonObject.put("index", postion);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            LogUtil.e(jsonObject.toString());

            RequestParams params = new RequestParams(posturl);
            params.setAsJsonContent(true);
            params.setBodyContent(jsonObject.toString());
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {

                    //将返回的涂鸦id加入到longList中
                    LogUtil.e(result);
                    JSONObject resultObject = null;
                    try {
                        resultObject = new JSONObject(result);
                        JSONObject meta = resultObject.getJSONObject("meta");
                        // Only a reply with meta code 200 records the content id, both in longList
                        // and on the item, where addGraffToAlbum2 needs it later.
                        if (meta.getInt("code") == 200) {
                            JSONObject dataobj = resultObject.getJSONObject("data");
                            long contentid = dataobj.getLong("contentid");
                            longList.add(contentid);
                            imageItems.get(postion).setContentId(contentid);

                        } else {
                            Toast.makeText(SelectMoreGraff.this, meta.getString("message"), Toast.LENGTH_SHORT).show();
                            progressDialog.setMessage(meta.getString("message"));

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // This runs after a success, a non-200 reply or a JSON parse error alike, so
                    // the chain keeps going in all three cases.
                    if (postion < imageItems.size() - 1) {
                        createGraff(imageItems, postion + 1);
                    } else {
                       // The field itemList is passed on, since that list holds the coordinates
                       // written above.
                       addGraffToAlbum(albumId,user_token,itemList);
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    progressDialog.dismiss();
                    Toast.makeText(SelectMoreGraff.this, "网络请求失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });

        } else {
            Toast.makeText(SelectMoreGraff.this, "图片没有GPS信息", Toast.LENGTH_SHORT).show();
            // A skipped item still moves on the chain exactly as a created one does.
            if (postion < imageItems.size() - 1) {
                createGraff(imageItems, postion + 1);
            } else {
                addGraffToAlbum(albumId, user_token, itemList);
            }
        }
    }

    //获取地图上所有的涂鸦的地区，生成对应的地区专辑，并加入到这些指定的专辑中
    private void getAllGraffPlace(final List<ImageItem> itemlist, final int postion, final String user_token) {
        progressDialog.setMessage("获取第" + (postion + 1) + "个地区信息");

        GeocodeSearch geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                // The province is stored on the item; addGraffToPlaceAlbum compares it with album
                // names.
                if (i == 1000) {
                    RegeocodeAddress regeocodeAddress = regeocodeResult.getRegeocodeAddress();
                    String place = regeocodeAddress.getProvince();
                    itemlist.get(postion).setPlace(place);
                    if (postion >= itemlist.size() - 1) {
                        //处理获取的数据
                        addGraffToPlaceAlbum(itemlist, 0, user_token);
                    } else {
                        getAllGraffPlace(itemlist, postion + 1, user_token);
                    }
                } else {
                    progressDialog.dismiss();
                    Toast.makeText(SelectMoreGraff.this, "获取地区信息失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

            }
        });
        // The query uses a 200 m radius and the AMAP coordinate type, the same system the
        // converted photo coordinates are in.
        if (itemlist.size() > 0) {
            LatLonPoint latLonPoint = new LatLonPoint(itemlist.get(postion).getLatitude(), itemlist.get(postion).getLongitude());

            RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
            geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求

        }
    }

    //将这次涂鸦分配到不同的地图地区专辑
    //根据地区名判断是否有相同地区的专辑，如果有的话将涂鸦加入该地区专辑
    //没有将创建新的专辑
    private void addGraffToPlaceAlbum(final List<ImageItem> itemList, final int postion, final String user_token) {
        if (albumList != null && itemList != null) {
            final ImageItem imageItem = itemList.get(postion);
            if (imageItem != null) {
                Album sameAlbum = null;
                // The whole list is scanned without stopping, so if several albums share the name,
                // the last one in the list is used.
                for (int i = 0; i < albumList.size(); i++) {
                    Album album = albumList.get(i);
                    if (album != null) {
                        if (album.getAlbumname().equals(imageItem.getPlace())) {
                            sameAlbum = album;
                        }
                    }
                }
                if (sameAlbum == null) {
                    //没有相同地区的专辑,创建新的，并且加入该列表，
                    //并且将本次的涂鸦加入该专辑
                    progressDialog.setMessage("创建涂鸦专辑");
                    // A new region album is type "1" and public type "1", named after the province
                    // and using the item's image name as its cover.
                    String url = "https://app.graffmap.example/v1/album?user_token=" + user_token;

                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("albumname", imageItem.getPlace());
                        jsonObject.put("albumtype", "1");
                        jsonObject.put("publictype", "1");
                        jsonObject.put("cover", imageItem.getImageName());
                        jsonObject.put("contry", "中国");
                        jsonObject.put("province", imageItem.getPlace());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    RequestParams params = new RequestParams(url);
                    params.setAsJsonContent(true);
                    params.setBodyContent(jsonObject.toString());
                    x.http().post(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            Gson gson = new Gson();
                            GreatAlbumResult albumResult = gson.fromJson(result, GreatAlbumResult.class);
                            HasNewAlbum hasNewAlbum = new HasNewAlbum();
                            Album album = new Album();
                            // The new album is added to albumList before the item is handled, so
                            // later items in the same province find it and do not create a
                            // duplicate.
                            long albumid = albumResult.getData().getAlbumid();
                            album.setAlbumname(imageItem.getPlace());
                            album.setAlbumid(albumid);
                            album.setAlbumid(albumResult.getData().getAlbumid());

                            albumList.add(album);//缓存到本地列表中

                            hasNewAlbum.setAlbum(album);
                            // Other screens listening on EventBus are told that a new album
                            // exists.
                            EventBus.getDefault().post(hasNewAlbum);//通知专辑更新

                            addGraffToAlbum2(albumid, imageItem, user_token, postion);

                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            progressDialog.dismiss();
                            Toast.makeText(SelectMoreGraff.this, "网络请求失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onCancelled(CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {

                        }
                    });

                } else {
                    //处理该涂鸦
                    addGraffToAlbum2(sameAlbum.getAlbumid(), imageItem, user_token, postion);

                }

            }
        }
    }

    /**
     * Adds one content id to the given region album. After the last index it dismisses the dialog
     * and finishes the activity; otherwise it calls addGraffToPlaceAlbum for the next index. The
     * end test uses the size of the field itemList.
     */
    private void addGraffToAlbum2(long albumId, ImageItem imageItem, final String user_token, final int postion) {
        progressDialog.setMessage("将第" + (postion + 1) + "个涂鸦加入地区专辑");

        long contentId = imageItem.getContentId();

        // An id of 0 or less means the item never got a post (no GPS or a failed create); it is
        // skipped with a toast, and the chain still moves on or ends.
        if (contentId <= 0) {
            Toast.makeText(this, "一个涂鸦id异常", Toast.LENGTH_SHORT).show();
            if (postion >= itemList.size() - 1) {
                progressDialog.dismiss();
                finish();
            } else {
                addGraffToPlaceAlbum(itemList, postion + 1, user_token);
            }
        } else {
            String url = "https://app.graffmap.example/v1/album/content?user_token=" + user_token;
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("albumid", albumId);
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(contentId);
                jsonObject.put("contentlist", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            RequestParams params = new RequestParams(url);
            params.setAsJsonContent(true);
            params.setBodyContent(jsonObject.toString());
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    if (postion >= itemList.size() - 1) {
                        progressDialog.dismiss();
                        finish();
                    } else {
                        addGraffToPlaceAlbum(itemList, postion + 1, user_token);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    progressDialog.dismiss();
                    Toast.makeText(SelectMoreGraff.this, "网络请求失败", Toast.LENGTH_SHORT).show();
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

    /**
     * Shares the album as a web page to WeChat, as a chat message when isfriend is true or to the
     * timeline otherwise. Volley loads the thumbnail image first, and the message is sent only
     * from its success callback. A failed image load sends nothing.
     */
    private void shareToWeb(final boolean isfriend, final List<ImageItem> imageItems) {

        OSShelp osShelp = new OSShelp(SelectMoreGraff.this);
        String url = null;
        // The loop does not stop at the first hit, so the URL comes from the last item that has a
        // usable image name, or else a thumbnail name; the literal string "null" counts as empty.
        for (int i = 0; i < imageItems.size(); i++) {
            if (!TextUtils.isEmpty(imageItems.get(i).getImageName()) && !imageItems.get(i).getImageName().equals("null")) {
                url = OSShelp.getImageUrlByImageName(imageItems.get(i).getImageName());
            } else if (!TextUtils.isEmpty(imageItems.get(i).getThumbnail()) && !imageItems.get(i).getThumbnail().equals("null")) {
                url = OSShelp.getImageUrlByImageName(imageItems.get(i).getThumbnail());
            }

        }

        ImageRequest imageRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = "http://app.graffmap.example/pagemodel/album/content/content.html?albumid=" + albumId;
                WXMediaMessage mediaMessage = new WXMediaMessage(webpage);
                if (TextUtils.isEmpty(edittext.getText().toString()) || "null".equals(edittext.getText().toString())) {
                    mediaMessage.title = "每一次涂鸦，都是记录人生足迹！";
                } else {
                    // Long text is cut so the title stays short: 120 characters become the first
                    // 96 plus "...", 99 in all, while text of exactly 100 characters is kept
                    // whole.
                    if (edittext.getText().toString().length() > 100) {
                        String tem = edittext.getText().toString().substring(0, 96);
                        tem = tem + "...";
                        mediaMessage.title = tem;
                    } else {
                        mediaMessage.title = edittext.getText().toString();
                    }
                }
                MyApplication myApplication = (MyApplication) getApplication();
                String nickname = myApplication.getNickname();
                if (TextUtils.isEmpty(nickname)) {
                    nickname = "我";
                }
                mediaMessage.description = nickname + "的涂鸦发布在地图上了，你发现了吗？";


                // The downloaded bitmap is turned into bytes, decoded again, and turned back into
                // bytes to become the message thumbnail.
                Bitmap bitmap = BitmapHelper.getBitmapByBytes(Util.bmpToByteArray(response, true));

                mediaMessage.thumbData = Util.bmpToByteArray(bitmap, true);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("webpage");
                req.message = mediaMessage;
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

    /**
     * Makes the transaction tag the type followed by the current time in milliseconds, or just the
     * time when type is null.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    //获取所有的地区专辑，
    // 用来分配这次上传的涂鸦
    private void getAllAlbum(final String user_token, final List<ImageItem> imageItems) {
        progressDialog.setMessage("获取所有专辑");
        String url = "https://app.graffmap.example/v1/album?user_token=" + user_token + "&userid=" + user_token + "&albumtype=1&isfriend=1";
        RequestParams params = new RequestParams(url);

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                try {
                    JSONObject jsonstr = new JSONObject(result);
                    JSONObject meta = jsonstr.getJSONObject("meta");
                    if (meta.getInt("code") == 200) {
                        JSONObject data = jsonstr.getJSONObject("data");
                        JSONArray albums = data.getJSONArray("albums");
                        Gson mGson = new Gson();
                        albumList = new ArrayList<>();
                        for (int i = 0; i < albums.length(); i++) {
                            JSONObject albumobj = albums.getJSONObject(i);
                            Album album = mGson.fromJson(albumobj.toString(), Album.class);
                            albumList.add(album);
                        }//将所有的专辑缓存到本地数组中

                        //处理这些涂鸦的地区问题
                        getAllGraffPlace(imageItems, 0, user_token);


                    } else {
                        Toast.makeText(SelectMoreGraff.this, "获取地区专辑错误", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                progressDialog.dismiss();
                Toast.makeText(SelectMoreGraff.this, "网络请求失败", Toast.LENGTH_SHORT).show();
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
     * Adds every id in longList to the given album in one request. On success, when no album was
     * picked, it shares if a box is ticked and then starts the region-album pass. When one was
     * picked, it calls itself with that album's id and clears the field first, so the second
     * success takes the share and region branch. With a picked album this makes two requests: the
     * new album, then the picked one.
     */
    private void addGraffToAlbum(long albumId, final String user_token, final List<ImageItem> itemList) {
        progressDialog.setMessage("向专辑中添加涂鸦");
        String url = "https://app.graffmap.example/v1/album/content?user_token=" + user_token;

        JSONObject contentListObject = new JSONObject();
        // Holds every id collected in longList, in creation order.
        JSONArray jsonArray = new JSONArray();//里面保存着本次上传的所有的涂鸦id
        for (int i = 0; i < longList.size(); i++) {
            jsonArray.put(longList.get(i));
        }
        try {
            contentListObject.put("albumid", albumId);
            contentListObject.put("contentlist", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.e(contentListObject.toString());
        RequestParams requestParams = new RequestParams(url);
        requestParams.setBodyContent(contentListObject.toString());
        requestParams.setAsJsonContent(true);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {


                // Only the pass with no album pending shares, so a batch added to a picked album
                // is shared once, after both albums hold the posts.
                if (album == null && shareToPengyouquan.isChecked()) {
                    //分享到朋友圈
                    shareToWeb(false, itemList);
                }
                if (album == null && shareToFriend.isChecked()) {
                    //分享到好友
                    shareToWeb(true, itemList);
                }

                if (album!=null){
                    addGraffToAlbum(album.getAlbumid(),user_token,itemList);
                    // Clearing the field ends the recursion: the call above, once it succeeds,
                    // sees null and goes on to sharing and getAllAlbum.
                    album = null;
                }else{
                    getAllAlbum(user_token, itemList);//查找所有相册
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                progressDialog.dismiss();
                Toast.makeText(SelectMoreGraff.this, "网络请求失败", Toast.LENGTH_SHORT).show();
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
     * Called by the adapter when a drag handle is pressed; the touch helper then moves the item,
     * and the callback built from the adapter applies the move.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);

    }
    /**
     * Request 10 sets openType from the "type" extra (default 1) and shows its label for 1 to 4;
     * any other value is stored but leaves the label as it was. Request 112 stores the chosen
     * album only on RESULT_OK with data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode==10){
            if (data!=null){
                openType = data.getIntExtra("type",1);
                switch (openType){
                    case 1:
                        text.setText("公开");
                        break;
                    case 2:
                        text.setText("匿名");
                        break;
                    case 3:
                        text.setText("好友");
                        break;
                    case 4:
                        text.setText("私密");
                        break;
                }
            }
        }else if (requestCode==112){
            if (resultCode==RESULT_OK){
                if (data!=null){
                    album = (Album) data.getSerializableExtra("album");
                }
            }
        }
    }
}
