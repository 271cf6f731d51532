/*
 * Collects a route's name, cover, up to three intro images and a description, joins the route's
 * points into a GIS array, and then either previews or publishes it. It runs in one of two modes,
 * chosen in initData from the intent: route mode, from a "roadjson" array of recorded positions,
 * or graffiti mode, from a "choselist" of content items. A preview or publish click runs
 * getGisJson on a worker thread, which may make blocking AMap route searches and fills jisInfo
 * directly or through CreateRoadJson or CreateRoadJsonByPoint before calling handOff on the UI
 * thread. Preview writes jisInfo to the SD card and opens CreatRoadForMap. Publish validates the
 * form, uploads images through OSShelp and posts everything in sendToMyService, with isBuilding
 * and isRelease carrying one build from click to hand-off.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkStep;
import com.google.gson.Gson;
import com.jph.takephoto.app.TakePhotoActivity;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TResult;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.ImageInfo;
import com.garrotec.admin.kuibu.qkbb.JavaBean.MyContent;
import com.garrotec.admin.kuibu.qkbb.JavaBean.Point;
import com.garrotec.admin.kuibu.qkbb.funcation.NewImageHelp;
import com.garrotec.admin.kuibu.qkbb.funcation.OSShelp;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;
import com.garrotec.admin.kuibu.qkbb.view.CustomProgressDialog;
import com.garrotec.admin.kuibu.qkbb.view.TitleBarView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

/**
 * Extends TakePhotoActivity so the cover picked through getTakePhoto() comes back in takeSuccess,
 * while intro images, system crops and the line type come back through onActivityResult, keyed by
 * request code.
 */
public class PerfectRoutInfo extends TakePhotoActivity {

    /**
     * Shown by senImageToOOS when uploads begin; only the callbacks of the post in sendToMyService
     * cancel it.
     */
    private CustomProgressDialog progressDialog;
    private TitleBarView titleBarView;
    private RouteSearch routeSearch;
    /**
     * Built and shown on the UI thread at the start of getGisJson, and dismissed in handOff once
     * the result is handed on.
     */
    private ProgressDialog dialogw;//另开线程生成json文件时弹出的dialog
    private int firsttime, secondTime;
    private EditText roadNmaeEdit, MessageEdit;
    private ImageView backImage, imageView1, imageView2, imageView3;
    private Button button,sendButton;//预览按钮
    private TextView choseLineType,textNumber,tipText;//选择线路类型
    /**
     * Rolling pair used while filtering the route JSON: first holds the previous valid position
     * and sedond the current one, so each Point built there describes the segment that starts at
     * first.
     */
    private LatLng first, sedond;//前两个点坐标
    /**
     * Filtered route-mode points. Each middle entry holds a segment start, its straight-line
     * length in metres, a step count and a tag that is 1 when the segment is over 1000 m.
     */
    private List<Point> useableList;
    /**
     * backImageUrl is a local file path. It is set by the download in getFistInfo, by takeSuccess
     * or by crop result 20, and sendRoad refuses to publish while it is null.
     */
    private String user_token, backImageUrl;//用户token 和 背影图片的地址
    /**
     * Polyline points collected in drive and walk modes and fed to CreateRoadJsonByPoint; it is
     * cleared at the start of each run so a preview and a later publish do not stack.
     */
    private List<LatLonPoint> lastPointList;//最后的点集合
    private ArrayList<LatLonPoint> pointList;
    /**
     * Graffiti-mode input taken from the "choselist" extra; null in route mode.
     */
    private List<MyContent> choselist;//内容列表
    private List<Integer> tagPostionList;
    /**
     * In graffiti mode it starts with the photo values of content items after the first. In both
     * modes, local copies of images picked in the three slots are appended in the order their
     * loads succeed.
     */
    private List<String> imagePath;//照片路径的集合
    /**
     * Result of a build: an array of five-element arrays [longitude, latitude, metres to next
     * point, steps, tag]. handOff reads it for the preview file, and sendToMyService sends it as
     * "gisinfo".
     */
    private JSONArray jisInfo;//GISjson对象
    /**
     * True in graffiti mode. It decides which image list sendToMyService sends, whether intro
     * images are required, and whether abandoning the page stores the route.
     */
    private boolean isGraitf;//是否由内容列表（涂鸦）生成线路
    /**
     * Route-mode input taken from the "roadjson" extra: a JSON array of objects with "longitude"
     * and "latitude"; null in graffiti mode.
     */
    private String jsonString;//本地有的线路的json信息
    private LinearLayout linearLayout;
    /**
     * Labels passed to ChoseLineType. The returned label is set on choseLineType, and getGisJson
     * compares that text with these exact strings, so a changed label must be changed in both
     * places.
     */
    private ArrayList<String> tipsArray;
    /**
     * Set true by the publish button and false inside the preview thread; handOff reads it to
     * choose between sendRoad and opening the map preview.
     */
    private boolean isRelease;
    /**
     * Set by either button before its worker thread starts and cleared in handOff, so clicks made
     * while a build is running are ignored.
     */
    private boolean isBuilding;
    /**
     * Name reported for the cover upload in senImageToOOS; sendToMyService sends it as
     * "pictureurl".
     */
    private String backImageName;//封面上传后的对象名
    /**
     * Cleared at the start of each publish so a retry does not append to names left from an
     * earlier attempt; route mode sends these as adpic1 to adpic3.
     */
    private List<String> imageNames = new ArrayList<>();//介绍图片上传后的对象名
    /**
     * Only route mode asks before leaving, because confirming there stores the recording in
     * preferences.
     */
    @Override
    public void onBackPressed() {
        if(jsonString!=null){
            showDiglog();
        }else {
            finish();
        }
    }

    /**
     * Views must be found before onEvent and initData touch them. initData must set the mode,
     * choselist and imagePath before getFistInfo reads them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfect_rout_info);
        findView();
        onEvent();
        initData();
        getFistInfo();//完善背影图片等其他信息
    }
    /**
     * The mode follows which extra is present, and exactly one of "choselist" and "roadjson" must
     * be non-null. With both or neither it shows a toast and calls finish(), which does not return
     * from onCreate, so getFistInfo still runs but does nothing because isGraitf stays false.
     */
    private void initData() {
        // Only the first intro slot starts visible. A successful load in slot 1 reveals slot 2,
        // and one in slot 2 reveals slot 3.
        imageView1.setVisibility(View.VISIBLE);
        imageView1.setImageResource(R.mipmap.image_add);
        imageView3.setVisibility(View.INVISIBLE);
        imageView2.setVisibility(View.INVISIBLE);
        imagePath = new ArrayList<>();
        titleBarView.setLeftButton(R.mipmap.fanhui_04);
        titleBarView.setCenterTexiView("完善线路信息");
        titleBarView.settextColor(Color.GRAY);
        Intent intent = getIntent();
        choselist = (List<MyContent>) intent.getSerializableExtra("choselist");
        jsonString = intent.getStringExtra("roadjson");
        tipsArray = new ArrayList<>();
        //说明用户不是对纪步图而是对线路进行完善
        if (choselist == null&&jsonString!=null) {
            linearLayout.setVisibility(View.VISIBLE);
            tipText.setText("对于中断的线路按何种方式连接？");
            tipsArray.add("按虚线直连");
            tipsArray.add("按驾车线路连接");
            tipsArray.add("按步行线路连接");
            choseLineType.setText(tipsArray.get(0));
            isGraitf = false;
        } else if (choselist != null&&jsonString==null) {
            isGraitf = true;
            linearLayout.setVisibility(View.GONE);
            tipText.setText("使用何种方式连接涂鸦？");
            tipsArray.add("按驾车线路连接");
            tipsArray.add("按步行线路连接");
            tipsArray.add("按直线连接");
            choseLineType.setText(tipsArray.get(0));
        }else {
            Toast.makeText(this,"数据异常请稍后再试",Toast.LENGTH_SHORT).show();
            finish();
        }
        // The token is appended to the publish request's query string in sendToMyService.
        user_token = ((MyApplication) getApplication()).getUser_token();
    }
    //用内容列表完善图片信息并生成背影图片
    private void getFistInfo() {
        // Graffiti mode only. Photos of items after the first become intro images, and the first
        // non-empty photo of any item, the first item included, becomes the cover source. For
        // example, photos [a, "", b] give imagePath [b] and cover a. The error callbacks are
        // empty, so if either request fails the cover stays unset and publishing waits for a
        // picked cover.
        if (isGraitf && choselist.size() > 0&&choselist!=null) {
            //添加图片信息
            for (int i = 0; i < choselist.size(); i++) {
                if(i!=0){//去掉第一个
                    if (!TextUtils.isEmpty(choselist.get(i).getPhoto())) {
                        imagePath.add(choselist.get(i).getPhoto());
                    }
                }
            }
            // The first non-empty photo wins; the null check skips later matches while the loop
            // runs to the end.
            String ImageName = null;
            for (int i = 0; i < choselist.size(); i++) {
                if (ImageName == null && !TextUtils.isEmpty(choselist.get(i).getPhoto())) {
                   ImageName = choselist.get(i).getPhoto();
                }
            }
            //生成背影图片
            String infoUrl = OSShelp.getImageInfo(ImageName);
            RequestParams requestParams = new RequestParams(infoUrl);
            final String finalImageName = ImageName;
            x.http().get(requestParams, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtil.e(result);
                    Gson gson = new Gson();
                    ImageInfo imageInfo = gson.fromJson(result, ImageInfo.class);
                    int w = imageInfo.getImageWidth().getValue();
                    int h = imageInfo.getImageHeight().getValue();
                    // Keeps a full-width band of height w/2, centred vertically. For a 1200x1600
                    // image, height is 600, bh is 800 and y is 800 - 300 = 500, so rows 500 to
                    // 1100 are kept. Integer division truncates odd sizes.
                    int height = w/2;
                    int bh = h/2;
                    int y = bh - height/2;
                    int x1 = 0;
                    // The crop URL comes from OSShelp, using the name, the band's width and
                    // height, and its x and y offsets.
                    String imageUrl = OSShelp.getCropImage(finalImageName,w,height,x1,y);
                    LogUtil.e(imageUrl);
                    RequestParams params = new RequestParams(imageUrl);
                    x.http().get(params, new Callback.CommonCallback<File>() {
                        @Override
                        public void onSuccess(File result) {
                            // The downloaded file's path becomes the cover that sendRoad checks
                            // and senImageToOOS uploads.
                            backImageUrl = result.getPath();
                            Uri uri = Uri.parse(backImageUrl);
                            // Rounded corners of radius 15 apply to the displayed image only; the
                            // downloaded file is unchanged.
                            ImageOptions imageOptions = new ImageOptions.Builder().setRadius(15).build();
                            x.image().bind(backImage,uri.toString(),imageOptions);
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
        }
    }
    //生成json文件的方法//放在另一个线程中运行
    private void getGisJson() {
        // Runs on a worker thread started by a button, because AMap's calculateDriveRoute and
        // calculateWalkRoute block while they fetch. The dialog has to be built on the UI thread,
        // hence the post. Each mode branch hands its result to handOff, either directly or through
        // CreateRoadJson or CreateRoadJsonByPoint.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialogw = new ProgressDialog(PerfectRoutInfo.this);
                dialogw.setMessage("生成线路中...");
                dialogw.show();
            }
        });
        // Route mode: the recorded positions are filtered and measured first, then joined by the
        // chosen line type.
        if (jsonString != null&&choselist==null) {
            //先过滤出存在的有效点
            if(useableList==null){
                useableList = new ArrayList<>();
            }else {
                useableList.clear();
            }
            // Each run (preview, then publish) starts the track afresh from its own first point.
            first = null;
            try {
                JSONArray jsonArray = new JSONArray(jsonString);
                //先把所有的距离点都跑到一个集合里去,没定位成功的不添加
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    double longitude = jsonObject.getDouble("longitude");
                    double latitude = jsonObject.getDouble("latitude");
                    secondTime = i * 5;
                    if (longitude != 0 && latitude != 0) {
                        Point point = new Point();
                        if (i != jsonArray.length() - 1) {
                            // The first valid non-final entry only seeds first; the Point added
                            // for it below has no fields set here.
                            if (first == null) {
                                first = new LatLng(latitude, longitude);
                            } else {
                                point.setLatitude(first.latitude);
                                point.setLongitude(first.longitude);
                                sedond = new LatLng(latitude, longitude);
                                // AMap's straight-line distance in metres, truncated to an int.
                                int lenth = (int) AMapUtils.calculateLineDistance(first, sedond);
                                point.setRoadlength(lenth);
                                // Steps are metres divided by 0.8, so 1200 m gives 1500.
                                point.setRoadsteplength((int) (lenth / 0.8f));
                                // Tag 1 marks a segment longer than 1000 m, while exactly 1000 m
                                // stays 0. These tags decide which segments get a route search in
                                // the drive and walk modes below.
                                if(lenth >1000){
                                    point.setTag(1);
                                }else {
                                    point.setTag(0);
                                }
                                first = sedond;
                            }
                        } else {
                            // The final entry first closes the open segment from first to itself,
                            // then is added with length 0 and tag 0. If no earlier valid entry
                            // exists, only the final point is added.
                            if (first != null) {
                                Point previous = new Point();
                                previous.setLatitude(first.latitude);
                                previous.setLongitude(first.longitude);
                                int lenth = (int) AMapUtils.calculateLineDistance(first, new LatLng(latitude, longitude));
                                previous.setRoadlength(lenth);
                                previous.setRoadsteplength((int) (lenth / 0.8f));
                                if(lenth >1000){
                                    previous.setTag(1);
                                }else {
                                    previous.setTag(0);
                                }
                                useableList.add(previous);
                            }
                            point.setLongitude(longitude);
                            point.setLatitude(latitude);
                            point.setTag(0);
                            point.setRoadlength(0);
                            point.setRoadlength(0);
                        }
                        useableList.add(point);
                    }
                    firsttime = secondTime;
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            //获取到所有的点了并且有了他们之间的距离
            // 更具用户选择的类型来确定方式
            if(choseLineType.getText().toString().equals("按虚线直连")){
                try {
                    CreateRoadJson(useableList);
                } catch (JSONException e1) {
                    LogUtil.e(e1.getMessage());
                    e1.printStackTrace();
                }
            }else {
                //准备把超出一千米的点全部查找
                if(lastPointList==null){
                    lastPointList = new ArrayList<>();
                }else {
                    lastPointList.clear();
                }
                for (int i = 0; i < useableList.size(); i++){
                    Point point = useableList.get(i);
                    LatLonPoint latLonPoint = new LatLonPoint(point.getLatitude(),point.getLongitude());
                    // A tag-1 point is replaced by the polyline of the route from it to the next
                    // entry; the point itself is added only when that search fails. Points with tag 0
                    // are kept as they are.
                    if(point.getTag() == 1) {//大于一千米的点都要跑
                        // The search needs a following entry as its destination.
                        if (useableList.size() > i + 1) {//不越界
                            // A new RouteSearch is created per long segment. The query is
                            // synchronous, so this loop waits on one network round trip per tag-1
                            // point.
                            RouteSearch routeSearch = new RouteSearch(this);
                            LatLonPoint toLalongPoint = new LatLonPoint(useableList.get(i + 1).getLatitude(), useableList.get(i + 1).getLongitude());
                            RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(latLonPoint, toLalongPoint);
                            RouteSearch.WalkRouteQuery walkQuery = new RouteSearch.WalkRouteQuery(fromAndTo, 0);
                            // Both queries are built, but only the one that matches the chosen
                            // label is run.
                            RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 2, null,
                                    null, "");
                            if(choseLineType.getText().toString().equals("按驾车线路连接")){
                                try {
                                    // Every step polyline of every returned path is appended in
                                    // order. The segment's endpoints appear only where the
                                    // polyline itself includes them.
                                    List<DrivePath> list = routeSearch.calculateDriveRoute(query).getPaths();
                                    for (int j = 0; j < list.size(); j++) {
                                        DrivePath drivePath = list.get(j);
                                        List<DriveStep> stepList = drivePath.getSteps();
                                        for (int k = 0; k < stepList.size(); k++) {
                                            DriveStep driveStep = stepList.get(k);
                                            lastPointList.addAll(driveStep.getPolyline());
                                        }
                                    }
                                } catch (AMapException e1) {
                                    // On a failed search the segment start is kept, so the line
                                    // still passes through that point.
                                    lastPointList.add(latLonPoint);
                                    LogUtil.e(e1.getMessage());
                                    e1.printStackTrace();
                                }
                            }else if(choseLineType.getText().toString().equals("按步行线路连接")){
                                try {
                                    List<WalkPath> list = routeSearch.calculateWalkRoute(walkQuery).getPaths();
                                    for (int j = 0; j < list.size(); j++) {
                                        WalkPath walkPath = list.get(j);
                                        List<WalkStep> stepList = walkPath.getSteps();
                                        for (int k = 0; k < stepList.size(); k++) {
                                            WalkStep walkStep = stepList.get(k);
                                            lastPointList.addAll(walkStep.getPolyline());
                                        }
                                    }
                                } catch (AMapException e1) {
                                    // As in the drive case, a failed search keeps the segment
                                    // start, taken here from the list entry.
                                    LatLonPoint toLalongPoint1 = new LatLonPoint(useableList.get(i).getLatitude(), useableList.get(i).getLongitude());
                                    lastPointList.add(toLalongPoint1);
                                    LogUtil.e(e1.getMessage());
                                    e1.printStackTrace();
                                }
                            }
                        }
                    }else {
                        // Short segments contribute their start point unchanged.
                        lastPointList.add(latLonPoint);
                    }
                }
                try {
                    // The final conversion recomputes lengths between consecutive polyline points,
                    // so the segment lengths measured above are not carried into jisInfo here.
                    CreateRoadJsonByPoint(lastPointList);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

        //如果是使用纪步图生成线路的
        } else if(jsonString ==null&&choselist!=null){
            //如果选择的直连
            if(choseLineType.getText().toString().equals("按直线连接")){
                // Straight mode writes the entries directly, in the same five-element shape as
                // CreateRoadJson but with tag always 0. Each valid non-final item stores its
                // distance to the next item, so items 300 m apart give [lon, lat, 300, 375, 0].
                jisInfo = new JSONArray();
                for (int i = 0; i < choselist.size(); i++) {
                    double longitude = choselist.get(i).getLongitude();
                    double latitude = choselist.get(i).getLatitude();
                    secondTime = i * 5;
                    JSONArray jsonArray = new JSONArray();
                    // Items with a zero coordinate write no entry.
                    if (longitude != 0 && latitude != 0) {
                        Point point = new Point();
                        try {
                            if (i != choselist.size() - 1) {
                                jsonArray.put(longitude);
                                jsonArray.put(latitude);
                                LatLng latLng = new LatLng(choselist.get(i).getLatitude(), choselist.get(i).getLongitude());
                                LatLng latLng1 = new LatLng(choselist.get(i + 1).getLatitude(), choselist.get(i + 1).getLongitude());
                                int lenth = (int) AMapUtils.calculateLineDistance(latLng, latLng1);
                                jsonArray.put(lenth);
                                jsonArray.put((int) (lenth / 0.8f));
                                jsonArray.put(0);
                                jisInfo.put(jsonArray);
                            } else {
                                jsonArray.put(choselist.get(i).getLongitude());
                                jsonArray.put(choselist.get(i).getLatitude());
                                jsonArray.put(0);
                                jsonArray.put(0);
                                jsonArray.put(0);
                                jisInfo.put(jsonArray);
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                    firsttime = secondTime;
                }
                // The hand-off is posted once, after every item has been visited.
                handOff();
            }else {//如果是驾车导航或者步行导航的
                // Drive and walk modes search every consecutive pair of items. With fewer than two
                // items the loop does not run, lastPointList stays empty, and jisInfo becomes an
                // empty array.
                RouteSearch routeSearch = new RouteSearch(this);
                if(lastPointList==null){
                    lastPointList = new ArrayList<>();
                }else {
                    lastPointList.clear();
                }
                for (int i = 0; i < choselist.size()-1; i++) {
                    LatLonPoint from = new LatLonPoint(choselist.get(i).getLatitude(),choselist.get(i).getLongitude());
                    LatLonPoint to = new LatLonPoint(choselist.get(i+1).getLatitude(),choselist.get(i+1).getLongitude());
                    RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(from,to);
                    if(choseLineType.getText().toString().equals("按驾车线路连接")){
                        RouteSearch.DriveRouteQuery driveRouteQuery = new RouteSearch.DriveRouteQuery(fromAndTo, 2, null,
                                null, "");
                        try {
                            // A failed drive search here is only logged, so that pair contributes
                            // no points.
                            List<DrivePath> list = routeSearch.calculateDriveRoute(driveRouteQuery).getPaths();
                            for (int j = 0; j < list.size(); j++) {
                                DrivePath drivePath = list.get(j);
                                List<DriveStep> stepList = drivePath.getSteps();
                                for (int k = 0; k < stepList.size(); k++) {
                                    DriveStep driveStep = stepList.get(k);
                                    lastPointList.addAll(driveStep.getPolyline());
                                }
                            }
                        }catch (AMapException e1){
                            LogUtil.e(e1.getMessage());
                            e1.printStackTrace();
                        }
                    }else if(choseLineType.getText().toString().equals("按步行线路连接")){
                        try {
                            RouteSearch.WalkRouteQuery walkQuery = new RouteSearch.WalkRouteQuery(fromAndTo, 0);
                            List<WalkPath> list = routeSearch.calculateWalkRoute(walkQuery).getPaths();
                            for (int j = 0; j < list.size(); j++) {
                                WalkPath walkPath = list.get(j);
                                List<WalkStep> stepList = walkPath.getSteps();
                                for (int k = 0; k < stepList.size(); k++) {
                                    WalkStep walkStep = stepList.get(k);
                                    lastPointList.addAll(walkStep.getPolyline());
                                }
                            }

                        }catch (AMapException e1){
                            LogUtil.e(e1.getMessage());
                            // A failed walk search keeps the pair's start item as a single point.
                            LatLonPoint latLonPoint = new LatLonPoint(choselist.get(i).getLatitude(),choselist.get(i).getLongitude());
                            lastPointList.add(latLonPoint);
                            e1.printStackTrace();
                        }
                    }
                }
                // The collected polyline goes through the same conversion as route mode's drive
                // and walk result.
                try {
                    CreateRoadJsonByPoint(lastPointList);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }else {
            // Reached when both extras or neither are set, the same case in which initData already
            // called finish().
            finish();
        }
    }

    //生成json文件的方法
    private void CreateRoadJson(List<Point> list) throws JSONException {
        // Entries are [longitude, latitude, metres to next, steps, tag]. The tag on an entry is
        // carried over from the segment arriving at it, and entry 0 gets 0. For A, B, C and D with
        // gaps of 300, 1500 and 200 m, the tags are 0, 0, 1 and 0, and D gets length and steps 0.
        // Points with a zero coordinate write no entry.
        jisInfo = new JSONArray();
        int tag = 0;
        for (int i = 0; i < list.size(); i++) {
            Point point = list.get(i);
            if (point.getLatitude() != 0 && point.getLongitude() != 0) {
                JSONArray jsonArray1 = new JSONArray();
                if (i != list.size() - 1) {
                    LatLng firstLatLng = new LatLng(list.get(i).getLatitude(), list.get(i).getLongitude());
                    LatLng secondLatLng = new LatLng(list.get(i + 1).getLatitude(), list.get(i + 1).getLongitude());
                    int lenth = (int) AMapUtils.calculateLineDistance(firstLatLng, secondLatLng);
                    jsonArray1.put(firstLatLng.longitude);
                    jsonArray1.put(firstLatLng.latitude);
                    jsonArray1.put(lenth);
                    // The same distance divided by 0.8 as a double, so 1500 m gives 1875 steps.
                    jsonArray1.put((int) (AMapUtils.calculateLineDistance(firstLatLng, secondLatLng) / 0.8));
                    if (i == 0) {
                        jsonArray1.put(0);
                    } else {
                        jsonArray1.put(tag);
                    }
                    jisInfo.put(jsonArray1);
                    // This tag is for the segment just written and is applied to the next entry,
                    // not to this one.
                    if (lenth > 1000) {
                        tag = 1;
                    } else {
                        tag = 0;
                    }
                } else if (point != null) {
                    JSONArray jsonArray11 = new JSONArray();
                    jsonArray11.put(point.getLongitude());
                    jsonArray11.put(point.getLatitude());
                    jsonArray11.put(0);
                    jsonArray11.put(0);
                    jsonArray11.put(tag);
                    jisInfo.put(jsonArray11);
                }
            }
        }
        // Called after the loop, so the hand-off sees the finished array.
        handOff();
    }

    /**
     * Posts to the UI thread, because both outcomes show toasts, start activities or touch views.
     * Publishing goes through sendRoad; previewing writes jisInfo as text through SDCardHelper
     * under "gisinfo" before opening CreatRoadForMap. isBuilding is cleared even when sendRoad
     * only shows a validation toast, so the user can fix the form and click again.
     */
    private void handOff() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isRelease) {
                    sendRoad();
                } else {
                    Intent intent = new Intent(PerfectRoutInfo.this, CreatRoadForMap.class);
                    String gis = jisInfo.toString();
                    LogUtil.e(gis);
                    SDCardHelper.saveStringToSDCardCustomDir(gis, "gisinfo");
                    startActivity(intent);
                }
                isBuilding = false;
                if (dialogw != null) {
                    dialogw.dismiss();
                }
            }
        });
    }

    //生成json文件的方法
    private void CreateRoadJsonByPoint(List<LatLonPoint> list) throws JSONException {
            // Applies the same rules as CreateRoadJson to AMap LatLonPoint lists. For a polyline
            // with points 10 m apart, each non-final entry carries 10, 12 and its carried tag, and
            // the last point gets [lon, lat, 0, 0, tag].
            jisInfo = new JSONArray();
            int tag = 0;
            for (int i = 0; i < list.size(); i++) {
                JSONArray jsonArray1 = new JSONArray();
                LatLonPoint latLonPoint = list.get(i);
                if (latLonPoint.getLongitude() != 0 && latLonPoint.getLatitude() != 0) {
                    if (i != list.size() - 1) {
                        LatLng firstLatLng = new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
                        LatLng secondLatLng = new LatLng(list.get(i + 1).getLatitude(), list.get(i + 1).getLongitude());
                        int lenth = (int) AMapUtils.calculateLineDistance(firstLatLng, secondLatLng);
                        jsonArray1.put(firstLatLng.longitude);
                        jsonArray1.put(firstLatLng.latitude);
                        jsonArray1.put(lenth);
                        jsonArray1.put((int) (AMapUtils.calculateLineDistance(firstLatLng, secondLatLng) / 0.8));
                        if (i == 0) {
                            jsonArray1.put(0);
                        } else {
                            jsonArray1.put(tag);
                        }
                        jisInfo.put(jsonArray1);
                        // As in CreateRoadJson, the flag set here lands on the following entry.
                        if (lenth > 1000) {
                            tag = 1;
                        } else {
                            tag = 0;
                        }
                    } else if (latLonPoint != null) {
                        JSONArray jsonArray11 = new JSONArray();
                        jsonArray11.put(latLonPoint.getLongitude());
                        jsonArray11.put(latLonPoint.getLatitude());
                        jsonArray11.put(0);
                        jsonArray11.put(0);
                        jsonArray11.put(tag);
                        jisInfo.put(jsonArray11);
                    }
                }
            }
        // Runs once the whole polyline has been converted.
        handOff();
    }



    /**
     * "取消" is wired as the positive button and only closes the dialog; "确定" is the negative button
     * and abandons the page.
     */
    private void showDiglog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("放弃发布线路？");
        dialog.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // When not in graffiti mode the recording is kept. It is stored under the current
                // time in milliseconds in the "location" preferences, and that key is appended to
                // the JSON array under "roadlist", which starts as a new array when the key is
                // missing or empty.
                if(!isGraitf) {
                    SharedPreferences preferences = PerfectRoutInfo.this.getSharedPreferences("location", Context.MODE_MULTI_PROCESS);
                    SharedPreferences.Editor editor = preferences.edit();
                    long time = System.currentTimeMillis();
                    editor.putString(time+"", jsonString);
                    // The route is committed under its time key before the index list is read and
                    // updated.
                    editor.commit();
                    JSONArray jsonArray = null;
                    String roadListStr = preferences.getString("roadlist", "");
                    if (roadListStr.equals("")) {
                        jsonArray = new JSONArray();
                    } else {
                        try {
                            jsonArray = new JSONArray(roadListStr);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The same time key links the index entry to the stored route.
                    jsonArray.put(time+"");
                    editor.putString("roadlist", jsonArray.toString());
                    editor.commit();
                }
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Wires every click and text listener; onCreate calls it after findView.
     */
    private void onEvent() {
        choseLineType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Request code 66; the chosen label returns in onActivityResult and replaces
                    // the text that getGisJson later compares.
                    Intent intent = new Intent(PerfectRoutInfo.this, ChoseLineType.class);
                    intent.putStringArrayListExtra("tipsarray", tipsArray);
                    startActivityForResult(intent, 66);
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isBuilding) {
                    return;
                }
                isBuilding = true;
                // isRelease is set on the UI thread before the worker starts, so handOff takes the
                // publish path.
                isRelease = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getGisJson();
                    }
                }).start();
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isBuilding) {
                    return;
                }
                isBuilding = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The preview clears isRelease inside its own thread; while it runs,
                        // isBuilding blocks a publish click until handOff, so the two builds do
                        // not overlap.
                        isRelease = false;
                        getGisJson();
                    }
                }).start();
            }
        });
        titleBarView.setLeftButtonOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same behaviour as onBackPressed.
                if(jsonString!=null){
                    showDiglog();
                }else {
                    finish();
                }
            }
        });
        titleBarView.setRightButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request codes 11, 12 and 13 belong to intro slots 1 to 3 and code 10 to the
                // cover; getPhoto and onActivityResult switch on them.
                getPhoto(11);
            }
        });
        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPhoto(12);
            }
        });
        imageView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPhoto(13);
            }
        });
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPhoto(10);
            }
        });
        // Caps the description at 3000 characters and keeps the counter text in step.
        MessageEdit.addTextChangedListener(new TextWatcher() {
            private CharSequence wordNum;// 记录输入的字数
            private int selectionStart;
            private int selectionEnd;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                wordNum = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                int number = 3000 - s.length();
                textNumber.setText(s.length() + "/3000");
                selectionStart = MessageEdit.getSelectionStart();
                selectionEnd = MessageEdit.getSelectionEnd();
                // Typing a 3001st character at the end leaves the selection at 3001, so
                // delete(3000, 3001) removes it and the cursor returns to 3000. setText fires this
                // watcher again with a length within the cap.
                if (wordNum.length() > 3000) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart - 1;
                    MessageEdit.setText(s);
                    MessageEdit.setSelection(tempSelection);
                }
            }
        });
    }

    //发送所有数据
    private void sendToMyService() throws JSONException {
        // Builds the publish body from the form fields, the uploaded names and jisInfo, and posts
        // it as UTF-8 JSON. senImageToOOS calls it only after the cover upload has set
        // backImageName.
        String url = "https://api.example/v1/map/road?user_token=" + user_token;
        JSONObject upJson = new JSONObject();
        // Only graffiti mode sends a content list.
        if (choselist != null) {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < choselist.size(); i++) {
                if (choselist.get(i).getContentid() != null) {
                    try{
                        // Content ids are sent as numbers. Null ids and ids that fail to parse as
                        // a long are skipped, so ["12", null, "x"] sends [12].
                        jsonArray.put(Long.parseLong(choselist.get(i).getContentid()));
                    }catch (NumberFormatException e){
                        e.printStackTrace();
                    }
                }
            }
            upJson.put("contentlist", jsonArray);
        }
        // The name is sent as typed; sendRoad only checked that its trimmed form is non-empty.
        upJson.put("roadname", roadNmaeEdit.getText().toString());
        // The cover goes in the body under the object name its upload in senImageToOOS reported.
        upJson.put("pictureurl", backImageName);
        upJson.put("description", MessageEdit.getText().toString());
        // In graffiti mode the intro images are the photo values from the content list, sent
        // unchanged, and the object names of the images picked here, which senImageToOOS put in
        // their place. In route mode they are the object names their uploads reported before this
        // call. At most three are sent, as adpic1 to adpic3.
        if(isGraitf) {
            for (int i = 0; i < 3; i++) {
                if (i < imagePath.size()) {
                    upJson.put("adpic" + (i + 1), imagePath.get(i));
                }
            }
        }else {
            for (int i = 0; i < 3; i++) {
                if (i < imageNames.size()) {
                    upJson.put("adpic" + (i + 1), imageNames.get(i));
                }
            }
        }
        // Nothing is posted when jisInfo is null.
        if (jisInfo != null) {
            upJson.put("gisinfo", jisInfo);
            LogUtil.e(upJson.toString());
            RequestParams params = new RequestParams(url);
            // The body is sent as a JSON string, not as form fields.
            params.setAsJsonContent(true);
            params.setBodyContent(upJson.toString());
            params.setCharset("utf-8");
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtil.e(result);
                    try {
                        // A response counts as success when meta.code is 200: the dialog closes,
                        // this screen finishes, and Theme opens with extra "pager" set to 1. Any
                        // other code shows meta.message and leaves the form open for another
                        // attempt.
                        JSONObject metaJson = new JSONObject(result).getJSONObject("meta");
                        if (metaJson.getInt("code") == 200) {
                            progressDialog.cancel();
                            Toast.makeText(PerfectRoutInfo.this, "发布成功", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(PerfectRoutInfo.this,Theme.class);
                            intent.putExtra("pager",1);
                            finish();
                            startActivity(intent);
                        } else {
                            progressDialog.cancel();
                            Toast.makeText(PerfectRoutInfo.this, metaJson.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // A failed request closes the dialog and keeps the screen, so the user can
                    // publish again.
                    progressDialog.cancel();
                    Toast.makeText(PerfectRoutInfo.this, "发布失败", Toast.LENGTH_SHORT).show();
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


    //发布线路
    private void sendRoad() {
        // Checks run in order and stop at the first failure: a non-blank name, a cover path, at
        // least one intro image in route mode, and at least two characters of description after
        // trimming. Graffiti mode may publish without any intro image.
        if (roadNmaeEdit.getText().toString().trim().toCharArray().length == 0) {
            Toast.makeText(PerfectRoutInfo.this, "线路名不能为空", Toast.LENGTH_SHORT).show();
        } else if (backImageUrl == null) {
            Toast.makeText(PerfectRoutInfo.this, "封面不能为空", Toast.LENGTH_SHORT).show();
        }else if((!isGraitf)&&imagePath.size()==0){
            Toast.makeText(PerfectRoutInfo.this, "介绍图片不能为空", Toast.LENGTH_SHORT).show();
        } else if (MessageEdit.getText().toString().trim().toCharArray().length < 2) {
            Toast.makeText(PerfectRoutInfo.this, "请最少输入2个字！", Toast.LENGTH_SHORT).show();
        } else {
            // Uploads start from the cover's local path.
            senImageToOOS(backImageUrl);
        }
    }

    /**
     * Uploads the cover first. In route mode it then uploads up to three intro images one after
     * another, each started only when the previous putPhoto emits a value. The last step posts the
     * route. In graffiti mode the cover and the intro images picked here (local files among the
     * first three) are uploaded. If an upload never emits, the chain stops there and nothing is
     * posted.
     */
    private void senImageToOOS(String ImageUrl) {
        // One OSShelp instance serves every upload of this publish.
        final OSShelp osShelp = new OSShelp(PerfectRoutInfo.this);
        // This dialog is cancelled when the post in sendToMyService gets its answer.
        progressDialog.show();
        Observable
                .create(new Observable.OnSubscribe<String>() {
                    @Override
                    public void call(Subscriber<? super String> subscriber) {
                        // The first value putPhoto hands to the subscriber is taken as the cover's
                        // name, and the rest of the chain starts from it.
                        osShelp.putPhoto(ImageUrl, subscriber);
                    }
                })
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s1) {
                        backImageName = s1;
                        // Cleared so a retry does not append to names left from an earlier
                        // attempt.
                        imageNames.clear();
                        //如果是用内容列表生成的，只需再传这里选的介绍图片（本地文件），涂鸦图片已在服务器上
                        if(isGraitf){
                            // A worker thread is used because toBlocking().first() waits for each
                            // upload to report.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Looks at no more than the first three entries, matching the
                                    // three adpic fields.
                                    for (int i = 0; i < imagePath.size() && i < 3; i++) {
                                        final String path = imagePath.get(i);
                                        // Only entries that name an existing file are uploaded;
                                        // any other entry is sent unchanged.
                                        if (path != null && new File(path).isFile()) {
                                            // The path is replaced by the uploaded name in place,
                                            // so a later publish finds a name rather than a file
                                            // and does not upload it again.
                                            imagePath.set(i, Observable.create(new Observable.OnSubscribe<String>() {
                                                @Override
                                                public void call(Subscriber<? super String> subscriber) {
                                                    osShelp.putPhoto(path, subscriber);
                                                }
                                            }).toBlocking().first());
                                        }
                                    }
                                    // Returns to the UI thread before posting, because
                                    // sendToMyService reads the edit texts.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                sendToMyService();
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            }).start();
                        }else {
                            //准备传第一张图片
                            if (imagePath.size() != 0) {
                                // Each nested step starts only after the previous upload has added
                                // its name, so imageNames keeps the same order as imagePath.
                                Observable
                                        .create(new Observable.OnSubscribe<String>() {
                                            @Override
                                            public void call(Subscriber<? super String> subscriber) {
                                                osShelp.putPhoto(imagePath.get(0), subscriber);
                                            }
                                        })
                                        .subscribe(new Action1<String>() {
                                            @Override
                                            public void call(String s) {
                                                imageNames.add(s);
                                                // A second image exists only if more than one pick
                                                // succeeded.
                                                if (imagePath.size() > 1) {
                                                    Observable
                                                            .create(new Observable.OnSubscribe<String>() {
                                                                @Override
                                                                public void call(Subscriber<? super String> subscriber) {
                                                                    osShelp.putPhoto(imagePath.get(1), subscriber);
                                                                }
                                                            })
                                                            .subscribe(new Action1<String>() {
                                                                @Override
                                                                public void call(String s) {
                                                                    imageNames.add(s);
                                                                    // A third upload runs only if a third path exists; a
                                                                    // fourth path, if any, is never uploaded.
                                                                    if (imagePath.size() > 2) {
                                                                        Observable
                                                                                .create(new Observable.OnSubscribe<String>() {
                                                                                    @Override
                                                                                    public void call(Subscriber<? super String> subscriber) {
                                                                                        osShelp.putPhoto(imagePath.get(2), subscriber);
                                                                                    }
                                                                                })
                                                                                .subscribe(new Action1<String>() {
                                                                                    @Override
                                                                                    public void call(String s) {
                                                                                        imageNames.add(s);
                                                                                        try {
                                                                                            sendToMyService();
                                                                                        } catch (JSONException e) {
                                                                                            e.printStackTrace();
                                                                                        }
                                                                                    }
                                                                                });
                                                                    } else {
                                                                        try {
                                                                            sendToMyService();
                                                                        } catch (JSONException e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                    }
                                                                }
                                                            });
                                                } else {
                                                    try {
                                                        sendToMyService();
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        });
                            } else {
                                // No intro image in route mode: sendRoad already blocks this case,
                                // so the post goes out with the cover alone only if the list was
                                // emptied afterwards.
                                try {
                                    sendToMyService();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
    }

    private void getPhoto(int code) {
        // Cover picks go through TakePhoto with its own cropper at a 400:200 aspect, which is 2:1,
        // writing to temphoto.jpg in the SD card base path. Intro slots use the system content
        // picker, whose result returns under the same code.
        if (code == 10) {
            Uri uri = Uri.fromFile(new File(SDCardHelper.getSDCardBasePath() + File.separator + "temphoto.jpg"));
            CropOptions cropOptions = new CropOptions.Builder().setAspectX(400).setAspectY(200).setWithOwnCrop(true).create();
            getTakePhoto().onPickFromGalleryWithCrop(uri, cropOptions);
        } else {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(intent, code);
        }
    }

    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        // Decodes the picked file's original path; if the bitmap fails to decode, the cover stays
        // as it was.
        Bitmap bitmap = BitmapFactory.decodeFile(result.getImage().getOriginalPath());
        if (bitmap != null) {
            backImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            backImage.setImageBitmap(bitmap);
            // A copy saved under a random UUID name in "temphoto" becomes the cover path,
            // replacing any cover set by getFistInfo.
            backImageUrl = NewImageHelp.saveMyBitmap(bitmap, UUID.randomUUID().toString() + ".jpg", "temphoto");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.e(requestCode+"");
        LogUtil.e(resultCode+"");
        // Codes 10 and 20 are the system-crop path for the cover, 11 to 13 the intro slots, 21 a
        // cropped intro bitmap, and 66 the line type.
        switch (requestCode) {
            case 10:
                 if(data!=null) {
                   // A picked image is handed to the system cropper, whose result returns as code
                   // 20.
                   startCrop(data,20);
                 }
                break;
            case 21:
                    if (data != null){
                        // Because startCrop sets "return-data", the cropper returns the bitmap in
                        // the "data" extra.
                        Bitmap bitmap = data.getParcelableExtra("data");
                        if(bitmap!=null){
                            imageView1.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            imageView1.setImageBitmap(bitmap);
                            imageView2.setVisibility(View.VISIBLE);
                            // Saved under a random UUID name so repeated picks never overwrite an
                            // earlier file.
                            String imagUrl = NewImageHelp.saveMyBitmap(bitmap, UUID.randomUUID().toString() + ".jpg", "temphoto");
                            imagePath.add(imagUrl);
                        }
                    }
                    break;
            case 11:
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        // The path is resolved through MediaStore; when it resolves to null a hint
                        // is shown.
                        String imagePage = getRealPathFromURI(uri);
                        if (imagePage == null) {
                            Toast.makeText(this, "路径不可用，请选择相册里的图片，或者其他文件夹里的图片", Toast.LENGTH_SHORT).show();
                        }
                        // Loaded at 400x800 with centre crop. Only a successful load appends a
                        // saved copy to imagePath, so the list order follows the order of
                        // successful loads rather than slot numbers, and picking the same slot
                        // again appends another entry.
                        ImageOptions imageOptions = new ImageOptions.Builder().setSize(400, 800).setImageScaleType(ImageView.ScaleType.CENTER_CROP).build();
                        x.image().bind(imageView1, imagePage, imageOptions, new Callback.CommonCallback<Drawable>() {
                            @Override
                            public void onSuccess(Drawable result) {
                                BitmapDrawable bitmapDrawable = (BitmapDrawable) result;
                                if (bitmapDrawable != null) {
                                    // Slot 1 reveals slot 2 once its image has loaded.
                                    imageView2.setVisibility(View.VISIBLE);
                                    Bitmap bitmap = bitmapDrawable.getBitmap();
                                    String imagUrl = NewImageHelp.saveMyBitmap(bitmap, UUID.randomUUID().toString() + ".jpg", "temphoto");
                                    imagePath.add(imagUrl);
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
                }
                break;
            case 12:
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        String imagePa = getRealPathFromURI(uri);
                        if (imagePa == null) {
                            Toast.makeText(this, "路径不可用，请选择相册里的图片，或者其他文件夹里的图片", Toast.LENGTH_SHORT).show();
                        }
                        ImageOptions imageOptions = new ImageOptions.Builder().setSize(400, 800).setImageScaleType(ImageView.ScaleType.CENTER_CROP).build();
                        x.image().bind(imageView2, imagePa, imageOptions, new Callback.CommonCallback<Drawable>() {
                            @Override
                            public void onSuccess(Drawable result) {
                                BitmapDrawable bitmapDrawable = (BitmapDrawable) result;
                                if (bitmapDrawable != null) {
                                    // Slot 2 reveals slot 3 once its image has loaded.
                                    imageView3.setVisibility(View.VISIBLE);
                                    Bitmap bitmap = bitmapDrawable.getBitmap();
                                    String imagUrl = NewImageHelp.saveMyBitmap(bitmap, UUID.randomUUID().toString() + ".jpg", "temphoto");
                                    imagePath.add(imagUrl);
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
                }
                break;
            case 13:
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        String img = getRealPathFromURI(uri);
                        if (img == null) {
                            Toast.makeText(this, "路径不可用，请选择相册里的图片，或者其他文件夹里的图片", Toast.LENGTH_SHORT).show();
                        }
                        ImageOptions imageOptions = new ImageOptions.Builder().setSize(400, 800).setImageScaleType(ImageView.ScaleType.CENTER_CROP).build();
                        x.image().bind(imageView3, img, imageOptions, new Callback.CommonCallback<Drawable>() {
                            @Override
                            public void onSuccess(Drawable result) {
                                BitmapDrawable bitmapDrawable = (BitmapDrawable) result;
                                if (bitmapDrawable != null) {
                                    // Slot 3 reveals nothing further, which keeps the picks to
                                    // three slots.
                                    Bitmap bitmap = bitmapDrawable.getBitmap();
                                    String imagUrl = NewImageHelp.saveMyBitmap(bitmap, UUID.randomUUID().toString() + ".jpg", "temphoto");
                                    imagePath.add(imagUrl);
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
                }
                break;
            case 20:
                    if (data != null){
                        // The 500x250 cover cropped by startCrop replaces backImageUrl with a
                        // saved copy.
                        Bitmap bitmap = data.getParcelableExtra("data");
                        if(bitmap!=null){
                            backImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            backImage.setImageBitmap(bitmap);
                            backImageUrl = NewImageHelp.saveMyBitmap(bitmap, UUID.randomUUID().toString() + ".jpg", "temphoto");
                        }
                    }
                 break;
            case 66:
                    if(data!=null){
                        // The chosen label is displayed, and getGisJson later matches it against
                        // the fixed labels.
                        String tips = data.getStringExtra("tips");
                        choseLineType.setText(tips);
                    }
                break;
            default:
                break;
        }
    }

    /**
     * Reads the MediaStore DATA column of the first row of the query and returns null when there
     * is no row.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String res = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            res = cursor.getString(column_index);
        }
        cursor.close();
        return res;
    }

    private void startCrop(Intent data,int code){
        // Asks the system cropper to handle a picked image.
        Intent intent = new Intent("com.android.camera.action.CROP");
        Uri uri = data.getData();
        // From API 24 on, file URIs cannot be handed to other apps, so the path is wrapped as a
        // FileProvider content URI under this app's authority.
        if(Build.VERSION.SDK_INT>=24){
            uri = FileProvider.getUriForFile(PerfectRoutInfo.this,"com.garrotec.admin.kuibu.fileprovider",new File(uri.getPath()));
        }
        intent.setDataAndType(uri,"image/*");
        LogUtil.e(data.getData().toString());
        // 裁剪
        if(code == 20) {
            // Code 20 crops 2:1 to 500x250 for the cover; other codes pass "crop" as false.
            intent.putExtra("crop", "true");
            // 裁剪宽高比例
            intent.putExtra("aspectX", 2);
            intent.putExtra("aspectY", 1);
            // 裁剪图片长宽
            intent.putExtra("outputX", 500);
            intent.putExtra("outputY", 250);
        }else {
            intent.putExtra("crop",false);
        }
        // The result comes back as a bitmap in the "data" extra, which cases 20 and 21 read.
        intent.putExtra("return-data", true);
        startActivityForResult(intent,code);
    }

    /**
     * Besides looking up the views, this also creates the CustomProgressDialog used while
     * publishing, so it must run before any publish.
     */
    private void findView() {
        linearLayout = (LinearLayout) findViewById(R.id.activity_perfect_rout_info_recyclerview);
        titleBarView = (TitleBarView) findViewById(R.id.activity_perfect_rout_info_titlebar);
        roadNmaeEdit = (EditText) findViewById(R.id.activity_perfect_rout_info_routename);
        backImage = (ImageView) findViewById(R.id.activity_perfect_rout_info_back);
        imageView1 = (ImageView) findViewById(R.id.activity_perfect_rout_info_imageview1);
        imageView2 = (ImageView) findViewById(R.id.activity_perfect_rout_info_imageview2);
        imageView3 = (ImageView) findViewById(R.id.activity_perfect_rout_info_imageview3);
        MessageEdit = (EditText) findViewById(R.id.activity_perfect_rout_info_message);
        button = (Button) findViewById(R.id.activity_perfect_rout_info_look);
        progressDialog = CustomProgressDialog.createDialog(this);
        textNumber = (TextView) findViewById(R.id.activity_perfect_text_number);
        sendButton = (Button) findViewById(R.id.activity_perfect_rout_info_fabu);
        choseLineType = (TextView) findViewById(R.id.activity_perfect_rout_info_chosetype);
        tipText = (TextView) findViewById(R.id.activity_perfect_rout_info_tip);
    }
}
