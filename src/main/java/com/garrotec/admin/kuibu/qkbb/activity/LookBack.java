package com.garrotec.admin.kuibu.qkbb.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.baidu.mobstat.StatService;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.BBS;
import com.garrotec.admin.kuibu.qkbb.JavaBean.FriendInfo;
import com.garrotec.admin.kuibu.qkbb.JavaBean.Point;
import com.garrotec.admin.kuibu.qkbb.JavaBean.friendFormap;
import com.garrotec.admin.kuibu.qkbb.funcation.HttpURLConnHelper;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;
import com.garrotec.admin.kuibu.qkbb.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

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

public class LookBack extends Activity {

    private TitleBarView titleBarView;
    private MapView mapView;
    private AMap aMap;
    private CheckBox startButton;
    private SeekBar seekBar;
    private TextView speed_Button;
    private ImageButton backImageButton;
    /**
     * Pause flag for the playback thread; set by unchecking the start box and by the thread itself
     * when progressStep passes SDsteps.
     */
    private boolean  isStop=false;
    /**
     * Ends the playback loop; volatile because onDestroy writes it on the UI thread while the
     * playback thread reads it.
     */
    private volatile boolean isDestroy=false;
    /**
     * Counts speed-button taps from 1 to 4 and is reset to 0 on the fourth, selecting one of four
     * sleepTime values.
     */
    private int veloEventTime;
    /**
     * Milliseconds the playback thread sleeps between single-step increments; 100 until the speed
     * button is first tapped.
     */
    private int sleepTime = 100;
    private int eventTime;
    /**
     * Route points parsed by jsonPoint, in route order; point i's roadlength is the length of the
     * segment from latLng[i] to latLng[i+1].
     */
    private ArrayList<Point> list;
    /**
     * Coordinates of list, index-aligned with it; built in setMap and read by getLocation,
     * movePeople and the marker code.
     */
    private LatLng[] latLng;
    private PolylineOptions polylineOptions;
    private LatLngBounds.Builder   builder;
    private LatLngBounds bounds;
    private LatLng temlatlng;
    private Marker marker;
    private Polyline polyline;
    private Polyline secpolyline;
    /**
     * Bearing in degrees of the current segment, used to rotate the camera; it keeps its last
     * value when no new segment is computed.
     */
    private float f;
    private String roadid;
    private String groupid;
    private String instid;
    /**
     * Step count at which the route counts as finished, from the intent (0 if absent); at or above
     * it movePeople shows the end state.
     */
    private int roadsteplenth;
    private int allroadsteplength;
    /**
     * Factor from the intent (75 if absent) used by getLocation to turn steps into route distance.
     */
    private int steplength;
    private String allStrTime;
    private String sAllStr;
    private String mAllStr;
    private String user_token;
    private int proportion;
    /**
     * Segment end index returned by the latest getLocation call; several methods overwrite it.
     */
    private int index;
    private int alllenth;
    private Marker endmarker;
    private String roadname;
    private   SharedPreferences sharedPreferencesuser;
    /**
     * Running animation frames for the user's marker, built lazily by addBitmap.
     */
    private ArrayList<BitmapDescriptor> arrayList;
    /**
     * Type 1 posts from getPwInfo, drawn as POI markers by setpw.
     */
    private ArrayList<BBS> poiList;
    private MyApplication myApplication;
    /**
     * Position of the user, written by getLocation only when moveByme is true.
     */
    private LatLng mylatlng;
    /**
     * Output point of the most recent getLocation call, whether for the user or another member.
     */
    private LatLng friendlatlng;
    private   double k1;
    private   double k2;
    private MarkerOptions mymarker;
    private friendFormap myFriendFormap;
    /**
     * SetListFriend splits the other members into these three lists; starinfo starts empty so
     * setpw can read it before the split has run.
     */
    private ArrayList<friendFormap> friendinfo;
    private ArrayList<friendFormap> starinfo = new ArrayList<friendFormap>();
    private ArrayList<friendFormap> strangerinfo;
    /**
     * Every group member parsed by getFriendArray; the user's own entry is removed again at the
     * end of SetListFriend.
     */
    private ArrayList<friendFormap> allpeopleinfo;
    /**
     * Friend list as JSON objects with userid, nickname and origin_nickname, plus the user's own
     * entry appended by addMyInformation.
     */
    private JSONArray frinedinformations = new JSONArray();
    private Handler handler;
    /**
     * progressStep at the time flushFriend ran; the POI click check compares against it, and
     * playback does not update it.
     */
    private int MySteps;
    /**
     * The user's own step total from the member data; it bounds playback and is the seek bar's 100
     * percent.
     */
    private int SDsteps;
    /**
     * Segment index of the user at MySteps, recorded by flushFriend and used by setMap for the
     * initial bearing and progress line.
     */
    private int MyIndex;
    private int myindex;
    private float oldorientation;
    private float neworientation;
    /**
     * Current replay step; shared by the playback thread, the seek bar and the handler, and
     * persisted in onDestroy.
     */
    private  int progressStep;
    /**
     * POI markers currently on the map, kept so setpw can destroy them before adding new ones.
     */
    private ArrayList<Marker> POIMarkerList;
    private String friendJsonString;
    /**
     * Graffiti markers currently on the map, kept for the same cleanup in setpw.
     */
    private ArrayList<Marker> bbsMarker;
    private ArrayList<BBS> bbslist;
    /**
     * The single playback thread, created on the first startMove call and never replaced.
     */
    private Thread thread;
    /**
     * End animation frames, built lazily by addEndBitmap the first time the replay reaches the
     * route's end.
     */
    private ArrayList<BitmapDescriptor> endlist;
    private CameraUpdate update2;
    private CameraUpdate update3;
    private CameraUpdate updatesss;
    private CameraPosition  position;
    private JSONArray  jsonArray1;
    @Override
    protected void onResume() {
        // The MapView needs each Activity lifecycle call forwarded to render correctly;
        // StatService records the page for usage statistics.
        super.onResume();
        mapView.onResume();
        StatService.onResume(this.getApplication());
    }
    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this.getApplication());
        mapView.onPause();
    }
    /**
     * 销毁前保存progressstep的值
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Setting isDestroy lets the playback loop in startMove exit at its next check.
        isDestroy=true;
        mapView.onDestroy();
        // The replay step is saved under progressstep in the user preferences, and getData reads
        // it back, so reopening resumes at the same step; commit writes synchronously.
        SharedPreferences.Editor edit = sharedPreferencesuser.edit();
        edit.putInt("progressstep",progressStep);
        edit.commit();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The MapView stores its own state in the bundle, which findView hands back to
        // mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_look_back);
        myApplication=(MyApplication)getApplication();
        // getData must run first: it sets roadid, groupid, user_token and roadname, which the
        // title bar and every request URL are built from.
        getData();//获取Intent数据
        findView(savedInstanceState);
        setTitleBar();
        // Only starts the load chain; its callbacks later call getLocaFriend, SetListFriend and
        // getPoint, and getPoint's result drives setMap.
        getFriendArray();//获取参与人信息并初始化friendinfo和starinfo
        // Runs after the chain starts, but the chain's later steps are delivered on the main
        // thread after onCreate returns, so handler exists before SetListFriend sends to it.
        setHandle();
        // Posts are requested alongside the member chain, and their markers are created visible.
        getPwInfo(true);
        // Keeps the screen on for as long as the replay is open.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Fetches the posts for this road and group, splits them by type into bbslist and poiList, and
     * then has setpw rebuild the markers; isVisbity is passed through as the markers' initial
     * visibility.
     */
    private void getPwInfo(final boolean isVisbity){
        String pwUrl = "https://app.stepgame.example/v1/users/road/group/bbs?"+ "user_token=" + user_token + "&roadid=" + roadid + "&groupid=" + groupid;
        LogUtil.e("roadid=" + roadid + "&groupid=" + groupid);
        // Reusing and clearing the two lists means a repeated call replaces the earlier posts
        // instead of appending to them.
        if (bbslist==null) {
            bbslist=new ArrayList<BBS>();
        }else {
            bbslist.clear();
        }
        if (poiList==null) {
            poiList=new ArrayList<BBS>();
        }else {
            poiList.clear();
        }
        RequestParams requestParams = new RequestParams(pwUrl);
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                boolean isfriend;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject data = jsonObject.getJSONObject("data");
                    JSONArray jsonArray = data.getJSONArray("bbs");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                        // Type 2 entries become graffiti posts; the author's nickname comes from
                        // the friend list when the author's userid is found there, falling back to
                        // origin_nickname when the friend's nickname is the string "null".
                        if (jsonObject2.getInt("type")==2) {
                            BBS bbs = new BBS();
                            isfriend = false;
                            // There is no break, so when several friend entries share the author
                            // id the last one wins; if the friend list is still empty the loop
                            // finds nothing and the server's authornickname is kept.
                            for (int j = 0; j<frinedinformations.length(); j++) {
                                JSONObject jsonObject3 = null;
                                jsonObject3 = frinedinformations.getJSONObject(j);
                                if (jsonObject3.getString("userid").equals(jsonObject2.getString("author"))) {
                                    if (!jsonObject3.getString("nickname").equals("null")) {
                                        bbs.setAuthornickname(jsonObject3.getString("nickname"));
                                        isfriend=true;
                                    }else {
                                        bbs.setAuthornickname(jsonObject3.getString("origin_nickname"));
                                        isfriend=true;
                                    }
                                }
                            }
                            if (!isfriend) {
                                bbs.setAuthornickname(jsonObject2.getString("authornickname"));
                            }
                            bbs.setRoadid(jsonObject2.getString("roadid"));
                            bbs.setGroupid(jsonObject2.getString("groupid"));
                            bbs.setAuthor(jsonObject2.getString("author"));
                            bbs.setAuthorphoto(jsonObject2.getString("authorphoto"));
                            bbs.setContent(jsonObject2.getString("content"));
                            bbs.setCreatetime(jsonObject2.getString("createtime"));
                            bbs.setLatitude(jsonObject2.getString("latitude"));
                            bbs.setLongitude(jsonObject2.getString("longitude"));
                            bbs.setPostid(jsonObject2.getString("postid"));
                            bbs.setPicture(jsonObject2.getString("picture"));
                            // A missing or non-integer pushstep becomes 0, which the click
                            // listener treats as reachable from any step.
                            try {
                                bbs.setPushstep(jsonObject2.getInt("pushstep"));
                            } catch (JSONException e) {
                                bbs.setPushstep(0);
                                e.printStackTrace();
                            }
                            bbslist.add(bbs);
                        }
                        // Type 1 entries become POI posts with sharing data; the share fields are
                        // read with getInt and getString, so an entry lacking one of them throws
                        // to the outer catch, which skips setpw and drops the rest of the
                        // response.
                        if (jsonObject2.getInt("type")==1) {
                            BBS bbs = new BBS();
                            bbs.setAuthornickname(jsonObject2.getString("authornickname"));
                            bbs.setRoadid(jsonObject2.getString("roadid"));
                            bbs.setGroupid(jsonObject2.getString("groupid"));
                            bbs.setAuthor(jsonObject2.getString("author"));
                            bbs.setAuthorphoto(jsonObject2.getString("authorphoto"));
                            bbs.setContent(jsonObject2.getString("content"));
                            bbs.setCreatetime(jsonObject2.getString("createtime"));
                            bbs.setLatitude(jsonObject2.getString("latitude"));
                            bbs.setLongitude(jsonObject2.getString("longitude"));
                            bbs.setPostid(jsonObject2.getString("postid"));
                            bbs.setPicture(jsonObject2.getString("picture"));
                            try {
                                bbs.setPushstep(jsonObject2.getInt("pushstep"));
                            } catch (JSONException e) {
                                bbs.setPushstep(0);
                                e.printStackTrace();
                            }
                            // optString defaults to the literal string "null", the same text the
                            // nickname checks compare against.
                            bbs.setThumbnail(jsonObject2.optString("thumbnail", "null"));
                            bbs.setNewthumbnail(jsonObject2.optString("newthumbnail", "null"));
                            bbs.setSavephoto(jsonObject2.getInt("savephoto"));
                            bbs.setSharednumber(jsonObject2.getInt("sharednumber"));
                            bbs.setSharelimit(jsonObject2.getInt("sharelimit"));
                            bbs.setShareurl(jsonObject2.getString("shareurl"));
                            bbs.setWatermark(jsonObject2.getInt("watermark"));
                            bbs.setLimitnode(jsonObject2.getInt("limitnode"));
                            bbs.setNewcontent(jsonObject2.getString("newcontent"));
                            bbs.setNewpicture(jsonObject2.getString("newpicture"));
                            bbs.setNewshareurl(jsonObject2.getString("newshareurl"));
                            bbs.setSharetitle(jsonObject2.getString("sharetitle"));
                            bbs.setNewsharetitle(jsonObject2.getString("newsharetitle"));
                            poiList.add(bbs);
                        }
                    }
                    // Markers are rebuilt only after both lists are complete.
                    setpw(isVisbity);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Errors and cancellations are ignored, so a failed request leaves both lists empty
            // while the earlier markers stay on the map.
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
     * Rebuilds every post marker from poiList and bbslist; each marker carries its BBS through
     * setObject and a title, POI or bbs, that the click listener switches on.
     */
    public void setpw(boolean isVisbity){
        if (POIMarkerList==null) {
            POIMarkerList = new ArrayList<>();
        }
        // Old POI markers are destroyed first so repeated calls do not stack duplicates.
        int size = POIMarkerList.size();
        for (int i = 0; i < size; i++) {
            POIMarkerList.get(i).destroy();
        }
        POIMarkerList.clear();
        for (int i = 0; i < poiList.size(); i++) {
            LatLng temlalng;
            MarkerOptions markerOption;
            double latitude;
            double longtitude;
            String latStr;
            String longStr;
            latStr = poiList.get(i).getLatitude();
            longStr = poiList.get(i).getLongitude();
            // Coordinates arrive as strings; a non-numeric value throws NumberFormatException,
            // which is not caught here.
            latitude = Double.parseDouble(latStr);
            longtitude = Double.parseDouble(longStr);
            temlalng = new LatLng(latitude,longtitude);
            LogUtil.e(poiList.size()+"");
            // Every branch below builds identical marker options; what the branches decide is
            // whether a marker is added at all. It is added when sharelimit is 0, when sharelimit
            // exceeds sharednumber, or otherwise when limitnode is not 1; for example sharelimit
            // 5, sharednumber 5 and limitnode 1 add nothing.
            if (poiList.get(i).getSharelimit()==0) {//共享限制为0
                if (poiList.get(i).getPushstep()!=0) {
                    if (poiList.get(i).getPushstep()<MySteps) {
                        markerOption = new MarkerOptions()
                                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_poi_2))
                                .position(temlalng)
                                .setFlat(false)
                                .anchor(0.5f, 0.8f);
                    }else {
                        markerOption = new MarkerOptions()
                                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_poi_2))
                                .position(temlalng)
                                .setFlat(false)
                                .anchor(0.5f, 0.8f);
                    }
                }else {//推送步数为0
                    markerOption = new MarkerOptions()
                            .icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_poi_2))
                            .position(temlalng)
                            .setFlat(false)
                            .anchor(0.5f, 0.8f);
                }
                LogUtil.e(poiList.get(i)+"");
                Marker mMarker = aMap.addMarker(markerOption);
                mMarker.setObject(poiList.get(i));
                mMarker.setTitle("POI");
                mMarker.setVisible(isVisbity);
                POIMarkerList.add(mMarker);
            }else {//共享限制不为0
                if (poiList.get(i).getSharelimit()>poiList.get(i).getSharednumber()) {//显示
                    if (poiList.get(i).getPushstep()!=0) {
                        if (poiList.get(i).getPushstep()<MySteps) {
                            markerOption = new MarkerOptions()
                                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_poi_2))
                                    .position(temlalng)
                                    .setFlat(false)
                                    .anchor(0.5f, 0.8f);
                        }else {
                            markerOption = new MarkerOptions()
                                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_poi_2))
                                    .position(temlalng)
                                    .setFlat(false)
                                    .anchor(0.5f, 0.8f);
                        }
                    }else {//推送步数为0
                        markerOption = new MarkerOptions()
                                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_poi_2))
                                .position(temlalng)
                                .setFlat(false)
                                .anchor(0.5f, 0.8f);
                    }
                    LogUtil.e(poiList.get(i)+"");
                    Marker mMarker = aMap.addMarker(markerOption);
                    mMarker.setObject(poiList.get(i));
                    mMarker.setTitle("POI");
                    mMarker.setVisible(isVisbity);
                    POIMarkerList.add(mMarker);
                }else {
                    // Share limit reached and limitnode 1: no marker is added for this post.
                    if (poiList.get(i).getLimitnode()==1) {
                    }else {
                        if (poiList.get(i).getPushstep()!=0) {
                            if (poiList.get(i).getPushstep()<MySteps) {
                                markerOption = new MarkerOptions()
                                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_poi_2))
                                        .position(temlalng)
                                        .setFlat(false)
                                        .anchor(0.5f, 0.8f);
                            }else {
                                markerOption = new MarkerOptions()
                                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_poi_2))
                                        .position(temlalng)
                                        .setFlat(false)
                                        .anchor(0.5f, 0.8f);
                            }
                        }else {//推送步数为0
                            markerOption = new MarkerOptions()
                                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_poi_2))
                                    .position(temlalng)
                                    .setFlat(false)
                                    .anchor(0.5f, 0.8f);
                        }
                        LogUtil.e(poiList.get(i)+"");
                        Marker mMarker = aMap.addMarker(markerOption);
                        mMarker.setObject(poiList.get(i));
                        mMarker.setTitle("POI");
                        mMarker.setVisible(isVisbity);
                        POIMarkerList.add(mMarker);
                    }
                }
            }
        }
        // Graffiti markers are cleared the same way; catching NullPointerException per marker lets
        // the loop continue past a failing entry.
        if (bbsMarker==null) {
            bbsMarker = new ArrayList<>();
        }else {
            int size1 = bbsMarker.size();
            for (int i = 0; i < size1; i++) {
                try {
                    bbsMarker.get(i).destroy();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
            bbsMarker.clear();
        }
        for (int i = 0; i < bbslist.size(); i++) {
            BBS bbs = bbslist.get(i);
            String lattitude = bbs.getLatitude();
            String longtitude = bbs.getLongitude();
            LatLng temlalng = new LatLng(Double.parseDouble(lattitude), Double.parseDouble(longtitude));//坐标
            boolean isStart=false;
            // An author is starred when they appear in starinfo, which SetListFriend fills with
            // members whose ispublish is "1"; posts placed before that split has run all get the
            // plain icon.
            for (int j = 0; j < starinfo.size(); j++) {
                LogUtil.e(starinfo.get(j).getNickname()+"");
                if (bbslist.get(i).getAuthor().equals(starinfo.get(j).getUsetid())) {
                    isStart=true;
                    break;
                }
            }
            MarkerOptions mainMarker;
            if (isStart) {
                // The flag is stored on the BBS so it travels with the object the click listener
                // passes to GraffitiActivity.
                bbs.setIsstart(isStart);
                mainMarker = new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_scrawl_star2))
                        .period(1)
                        .position(temlalng)
                        .anchor(0.5f, 0.8f);
            }else {
                mainMarker = new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_scrawl_2))
                        .period(1)
                        .position(temlalng)
                        .anchor(0.5f, 0.8f);
            }
            Marker mMarker = aMap.addMarker(mainMarker);
            mMarker.setObject(bbs);
            mMarker.setTitle("bbs");
            mMarker.setVisible(isVisbity);
            bbsMarker.add(mMarker);
        }
    }

    /**
     * A handler created on the main thread runs its messages there, which lets the playback thread
     * and SetListFriend update the seek bar. Message 0 converts progressStep into a percentage of
     * SDsteps, for example 450 of 1500 gives 30; message 1 does nothing.
     */
    private void setHandle(){
        handler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        // With SDsteps 0 the float division yields NaN for step 0, cast to 0, or
                        // infinity for a positive step, cast to Integer.MAX_VALUE.
                        int gress = (int) ((float) progressStep / (float) SDsteps * 100);
                        LogUtil.e(gress+"");
                        seekBar.setProgress(gress);
                        break;
                    case 1:
                        break;
                    default:
                        break;
                }

            }
        };
    }


    /**
     * Returns latitude change over longitude change between two points; equal longitudes return
     * Double.MAX_VALUE instead of dividing by zero. For example from latitude 0, longitude 0 to
     * latitude 2, longitude 1 the result is 2.
     */
    private double getSlope(LatLng fromPoint, LatLng toPoint){
        if(toPoint.longitude == fromPoint.longitude){
            return Double.MAX_VALUE;
        }
        return ((toPoint.latitude - fromPoint.latitude)/(toPoint.longitude - fromPoint.longitude));
    }


    /**
     * Redraws the replay for a step count: the progress polyline, the runner marker and the
     * camera. It calls getLocation first and then reads index and friendlatlng, which that call
     * has just written. Callers catch NullPointerException, which covers moves made before the
     * route and marker have been loaded.
     */
    public void movePeople(int Steps,float zoom) throws NullPointerException {
        index = getLocation(Steps,true);
        LogUtil.e(roadsteplenth + "");
        // Below the route's finishing step count the marker follows the interpolated point; at or
        // past it the else branch shows the end state.
        if (Steps<roadsteplenth) {
            // For a route of two or more points getLocation returns at least 1, so index-1 and
            // index name the start and end of the current segment and f becomes that segment's
            // bearing.
            f = (float) getIncludedangle(latLng[index-1], latLng[index]);
            k1 = getSlope(latLng[index - 1], latLng[index]);

            neworientation = f;
            Log.e("fffffs", f + "");


            // The progress line is every vertex before the current segment plus the current point;
            // for example index 3 gives v0, v1, v2, then the point.
            LatLng[] alLatLng = new LatLng[index+1];
            for (int i = 0; i < alLatLng.length; i++) {
                if (i == alLatLng.length-1) {
                    alLatLng[i] = friendlatlng;
                }else {
                    alLatLng[i] = latLng[i];
                }
            }
            // Both polylines are removed before being re-added so each tick leaves one copy of
            // each on the map.
            if (secpolyline!=null) {//清除之前添加的polyline
                secpolyline.remove();
            }
            polylineOptions = new PolylineOptions().add(alLatLng).color(Color.argb(255, 137, 18, 41)).width(23);
            secpolyline = aMap.addPolyline(polylineOptions);
            if (polyline != null) {//清除之前添加的polyline
                polyline.remove();
            }
            //实现没有转的拐角
            polylineOptions = new PolylineOptions().add(alLatLng).color(Color.argb(255, 137, 18, 41)).width(23);
            polyline = aMap.addPolyline(polylineOptions);
            marker.setPosition(friendlatlng);
            marker.setAnchor(0.5f, 0.85f);
            polylineOptions = null;
            // The camera follows the point, rotated to the segment bearing and tilted 50 degrees,
            // so the direction of travel faces up the screen.
            position = CameraPosition.builder().bearing(f).target(friendlatlng).zoom(zoom).tilt(50).build();
            updatesss = CameraUpdateFactory.newCameraPosition(position);
            try {
                aMap.moveCamera(updatesss);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            oldorientation=neworientation;
            k2 = k1;
        }else {
            // At the end the whole route is highlighted and the marker switches to the end
            // animation on the last vertex, anchored at its bottom centre.
            if (endlist==null) {
                addEndBitmap();
            }
            if (polyline != null) {//清除之前添加的polyline
                polyline.remove();
            }
            //实现没有转的拐角
            polylineOptions = new PolylineOptions().add(latLng).color(Color.argb(255, 137, 18, 41)).width(23);
            polyline = aMap.addPolyline(polylineOptions);
            polylineOptions=null;
            // The camera targets friendlatlng from getLocation and keeps the bearing f from the
            // last segment computed earlier.
            position = CameraPosition.builder().bearing(f).target(friendlatlng).zoom(zoom).tilt(50).build();
            updatesss = CameraUpdateFactory.newCameraPosition(position);
            aMap.moveCamera(updatesss);
            //绘制结束样式
            marker.setIcons(endlist);
            marker.setAnchor(0.5f, 1);
            marker.setPosition(latLng[latLng.length-1]);
        }


    }
    /**
     * Places markers for all three member groups, then the user's own animated marker at
     * progressStep, and records that step and segment as MySteps and MyIndex. Order matters:
     * addPointMarker overwrites friendlatlng for each member, so the user's getLocation must come
     * after them for friendlatlng to be the user's point. It needs latLng and the three member
     * lists, which the load order in getLocaFriend and setMap provides.
     */
    public void flushFriend() {
       addPointMarker(friendinfo);//添加朋友的mark
        addPointMarker(starinfo);//添加朋友的mark
        addPointMarker(strangerinfo);//添加朋友的mark
        index = getLocation(progressStep,true);
        //添加我的标记
        if (arrayList ==null) {
            addBitmap();
        }
        mymarker = new MarkerOptions().icons(arrayList).period(1).anchor(0.5f,0.5f).position(friendlatlng);
        mylatlng=friendlatlng;
        marker = aMap.addMarker(mymarker);
        
        marker.setTitle("mymarker");
        MySteps=progressStep;
        MyIndex = index;

    }
    /**
     * Turns a step count into a map point by walking the route's segments. The distance is
     * steplength / 100 × step × the first point's steppercent, for example 75 / 100 × 1000 × 100 =
     * 75000, compared against cumulative roadlength values. The point goes to friendlatlng, and
     * also to mylatlng and myindex when moveByme is true; the return value is the index of the
     * segment's end vertex.
     */
    public int getLocation(int step,boolean moveByme){
        double morelenth;
        double stepslenth=0;
        if (!list.isEmpty()) {
            // An empty list leaves the distance at 0.
            stepslenth = steplength /100.0* step * list.get(0).getSteppercent();
            LogUtil.e(list.get(0).getSteppercent()+"");
        }
        // Step 0 skips the walk and returns the start vertex with index 1.
        if (step!=0) {
            double tem=0;//累计的路段长度
            for (int i = 0; i < list.size(); i++) {
                double oldstep = tem;
                tem+=list.get(i).getRoadlength();
                // Landing exactly on a segment end returns that vertex unchanged.
                if (stepslenth==tem) {
                    if (moveByme) {

                        mylatlng = latLng[i+1];
                        myindex = i+1;
                    }
                    friendlatlng = latLng[i+1];
                    return i+1;
                }

                // Inside a segment the point is interpolated linearly in latitude and longitude.
                // For example roadlengths 100 and 200 with distance 150 reach i = 1 with oldstep
                // 100 and morelenth 50, so the point lies 50 / 200 = 0.25 of the way from vertex 1
                // to vertex 2, and 2 is returned.
                if (stepslenth<tem) {
                    morelenth = stepslenth - oldstep;
                    Log.e("i",i+"");
                    double lenth = list.get(i).getRoadlength();
                    double x1 = latLng[i].longitude;
                    double x2 =latLng[i+1].longitude;

                    double  x = x1 + (morelenth / lenth) * (x2 - x1);
                    double y1 = latLng[i].latitude;
                    double y2 =latLng[i+1].latitude;
                    double  y = y1 + (morelenth / lenth) * (y2 - y1);
                    if (moveByme) {
                        mylatlng = new LatLng(y, x);

                        myindex = i+1;
                    }
                    friendlatlng = new LatLng(y, x);
                    return i+1;

                }
            }
            // A distance at or beyond the total length pins the point to the last vertex.
            if (stepslenth>=tem) {
                try {
                    if (moveByme) {
                        mylatlng = latLng[latLng.length-1];
                        myindex = latLng.length-1;
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                friendlatlng = latLng[latLng.length-1];

                return latLng.length-1;
            }
            myindex = latLng.length;
            return  latLng.length;

        }else {
            if (moveByme) {
                mylatlng = latLng[0];
                myindex = 1;
            }
            friendlatlng = latLng[0];

            return 1;
        }
    }
   

    //添加头像
    private List<Marker> addPointMarker(List<friendFormap> friend){
        // Adds one marker per member, titled head and carrying its friendFormap for the click
        // listener. Members at or past roadsteplenth are placed on the last vertex. getLocation
        // runs with moveByme false so the user's mylatlng and myindex stay intact, though
        // friendlatlng and index are overwritten.
        List<Marker> markerLists = new ArrayList<Marker>();
        for (int i = 0; i < friend.size(); i++) {
            int step =0;
            friend.get(i).getUseridphoto();
            if (friend.get(i).getUsetid().equals(user_token)) {
            }

            try {
                // new Integer throws NumberFormatException for null as well as non-numeric text;
                // both leave step at 0, which places the member at the start.
                step = new Integer(friend.get(i).getSteps());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            Marker marker1;
            if (step < roadsteplenth) {
                index = getLocation(step, false);
                marker1 = aMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.mipmap.point)).anchor(0.5f, 0.5f).period(1).position(friendlatlng));
            }else {
                marker1 = aMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.mipmap.point)).anchor(0.5f, 0.5f).period(1).position(latLng[latLng.length - 1]));
            }
            marker1.setObject(friend.get(i));
            marker1.setTitle("head");
            markerLists.add(marker1);
        }
        return markerLists;
    }

    /**
     * Runs on the UI thread once jsonPoint has filled list, and builds the whole scene: latLng,
     * the route lines, start and end markers, member and user markers via flushFriend, the user's
     * progress line, the camera and the map listeners. Everything after the route drawing reads
     * latLng, so it is built first.
     */
    private void setMap(){
        latLng = new LatLng[list.size()];
        builder = new LatLngBounds.Builder();
        int i;
        for (i = 0; i < list.size(); i++) {
            Point point = list.get(i);
            latLng[i] = new LatLng(point.getLatitude(), point.getLongitude());
            builder.include(latLng[i]);
        }
        bounds = builder.build();
        for (i = 0; i < list.size(); i++) {
            Point point = list.get(i);
            latLng[i] = new LatLng(point.getLatitude(), point.getLongitude());
            builder.include(latLng[i]);
        }
        bounds = builder.build();



        //绘制线路
        if (list.size() > 0) {
            PolylineOptions ployline = null;
            for (i = 0; i < list.size(); i++) {
                LatLng temLatLng = new LatLng(list.get(i).getLatitude(), list.get(i).getLongitude());
                if (list.get(i).getTag() == 0) {
                    if (ployline == null) {
                        ployline = new PolylineOptions();
                        ployline.add(temLatLng);
                    } else {
                        ployline.add(temLatLng);
                    }
                } else {
                    //实线段
                    if (ployline != null) {
                        aMap.addPolyline(ployline.color(Color.argb(255, 18, 92, 157)).width(18));
                    }
                    if (i >= 1) {
                        //虚线段
                        ployline = new PolylineOptions()
                                .add(new LatLng(list.get(i - 1).getLatitude(), list.get(i - 1).getLongitude()))
                                .add(temLatLng).setDottedLine(true);
                        aMap.addPolyline(ployline.color(Color.argb(255, 18, 92, 157)).width(18));
                        // Clearing ployline makes the next tag-0 point start a new solid run at
                        // itself.
                        ployline = null;
                    }
                }
            }
            // Draws the solid run still open after the last point.
            if (ployline != null && !ployline.isDottedLine()) {
                aMap.addPolyline(ployline.color(Color.argb(255, 18, 92, 157)).width(18));
            }
            //添加线路终点
            endmarker = aMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_end1)).position(latLng[latLng.length - 1]).anchor(0.2f, 0.8f));
            //添加线路起点
            Marker startmarker = aMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_start)).position(latLng[0]).anchor(0.5f, 0.8f).snippet("起点"));
            startmarker.setTitle("起点");
            proportion = list.get(0).getSteppercent();
            // Must run after latLng exists; it places the member markers and creates marker, which
            // the camera listener and movePeople rely on.
            flushFriend();
            temlatlng = mylatlng;
            // Sets mylatlng and friendlatlng to the user's point at MySteps for the progress line
            // and camera below.
            getLocation(MySteps,true);
            // Skips latLng[MyIndex] when MyIndex equals the vertex count, where it would be out of
            // range; f then keeps its previous value.
            if (MyIndex != latLng.length) {
                f = (float) getIncludedangle(latLng[MyIndex - 1], latLng[MyIndex]);
            }

            Log.e("f",f+"");
            //制作拐角
            LatLng[] alLatLng = new LatLng[MyIndex+1];
            for (i = 0; i < alLatLng.length; i++) {
                if (i == alLatLng.length-1) {
                    alLatLng[i] = mylatlng;
                }else {
                    alLatLng[i] = latLng[i];
                }
            }
            polylineOptions = new PolylineOptions().add(alLatLng).color(Color.argb(255, 137, 18, 41)).width(23);
            polyline = aMap.addPolyline(polylineOptions);


            // Constructor order is target, zoom, tilt, bearing: zoom 18 and tilt 50, rotated to
            // the current segment.
            CameraPosition position = new CameraPosition(friendlatlng, 18, 50, f);
            update3 = CameraUpdateFactory.newCameraPosition(position);
            aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
                @Override
                public void onMapLoaded() {
                    aMap.getUiSettings().setTiltGesturesEnabled(true);
                }
            });
            aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition position) {

                }

                @Override
                public void onCameraChangeFinish(CameraPosition position) {
                    // Above zoom 15 the marker shows the animated runner, or the end animation
                    // once progressStep reaches roadsteplenth; at 15 or below it switches to a
                    // static icon centred on the point. Frame lists are built on first use.
                    if (position.zoom > 15) {
                        if (progressStep>=roadsteplenth) {
                            if (endlist==null) {
                                addEndBitmap();
                            }
                            marker.setIcons(endlist);
                            marker.setAnchor(0.4f, 0.95f);
                        }else {
                            if (arrayList == null) {
                                addBitmap();
                            }
                            marker.setIcons(arrayList);
                            marker.setAnchor(0.5f, 0.85f);
                        }
                    } else {
                        marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.me));
                        marker.setAnchor(0.5f, 0.5f);
                    }
                }
            });
            //设置标记点击事件
            aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    BBS bbs;
                    LogUtil.e(marker.getTitle()+"");
                    // Markers are told apart by title. POI opens PoiActivity only when pushstep is
                    // 0 or at most MySteps, otherwise a toast appears; for example pushstep 3000
                    // with MySteps 2500 shows the toast.
                    if ("POI".equals(marker.getTitle())){
                        bbs = (BBS) marker.getObject();
                        if (bbs.getPushstep()!=0) {
                            if (bbs.getPushstep()<=MySteps) {
                                Intent intent = new Intent(LookBack.this,PoiActivity.class);
                                intent.putExtra("bbs", bbs);
                                startActivity(intent);
                            }else {
                                Toast.makeText(LookBack.this.getApplication(),"尚未走到这里",Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            Intent intent = new Intent(LookBack.this,PoiActivity.class);
                            intent.putExtra("bbs", bbs);
                            startActivity(intent);
                        }

                    }

                    // bbs opens GraffitiActivity and head opens OtherInfo with step 1; any other
                    // title, such as the start marker or the user's own marker, opens nothing.
                    if ("bbs".equals(marker.getTitle())) {
                        bbs = (BBS) marker.getObject();
                        
                        Intent intent = new Intent(LookBack.this,GraffitiActivity.class);
                        intent.putExtra("bbs", bbs);
                        startActivity(intent);
                    }else if ("head".equals(marker.getTitle())) {
                        friendFormap formap= (friendFormap) marker.getObject();
                        Intent intent = new Intent(LookBack.this,OtherInfo.class);
                        intent.putExtra("formap",formap);
                        intent.putExtra("step", 1);
                        startActivity(intent);
                    }
                    // Returning true reports each click as handled by this listener.
                    return true;
                }
            });
            

            try {
                // A 100 ms animation moves to the user's starting view; exceptions thrown by the
                // map are logged.
                aMap.animateCamera(update3, 100L, new AMap.CancelableCallback() {
                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onCancel() {

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
    //将折线转换成点的集合
    private void jsonPoint(String data) {
        // Parses the route response into list. Each Coords entry is an array read by position:
        // longitude, latitude, roadsteplength, steppercent, roadlength, tag, so longitude comes
        // first. Each roadlength is added into alllenth and each roadsteplength into
        // allroadsteplength without resetting them. A JSON error stops parsing and keeps the
        // points read so far.
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONObject data1 = jsonObject.getJSONObject("data");
            JSONArray Coords = data1.getJSONArray("Coords");
            for (int i = 0; i < Coords.length(); i++) {
                JSONArray jsonArray = Coords.getJSONArray(i);
                Point point = new Point();
                point.setLongitude(jsonArray.getDouble(0));
                point.setLatitude(jsonArray.getDouble(1));
                point.setRoadsteplength(jsonArray.getInt(2));
                point.setSteppercent(jsonArray.getInt(3));
                point.setRoadlength(jsonArray.getInt(4));
                point.setTag(jsonArray.getInt(5));
                list.add(point);
                alllenth=alllenth+jsonArray.getInt(4);
                allroadsteplength =allroadsteplength+jsonArray.getInt(2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * 根据roadid的值返回路线上所有转折点
     * return List<Point>
     */
    public List<Point> getPoint(Context context) {
        // The token is read from storage into a local that hides the field of the same name.
        String user_token = SDCardHelper.loadFileFromSdCard("user_token", getApplicationContext());
        // list is replaced and returned at once, still empty; it is filled later on a worker
        // thread, so callers cannot rely on the return value's contents.
        list = new ArrayList<>();
        String url = "https://app.stepgame.example/v1/games/roadgis?user_token=" + user_token + "&roadid=" + roadid;
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(final String result) {
                // Parsing runs off the UI thread; setMap is then posted to the UI thread, where
                // map objects are created, and it sees list only after parsing has finished.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        jsonPoint(result);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setMap();
                            }
                        });
                    }
                }).start();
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

        return list;
    }

    /**
     * Sorts allpeopleinfo into starinfo, friendinfo and strangerinfo using frinedinformations.
     * Members with ispublish "1" go to starinfo whether friend or not; other friends go to
     * friendinfo and other non-friends to strangerinfo. isfriend is set to "1" for friends and "2"
     * otherwise, and a friend's nickname replaces the member's unless it is the string "null".
     */
    private void SetListFriend() {
        if (frinedinformations!=null) {
            // Existing lists are cleared and refilled so a repeated call does not duplicate
            // members.
            if (friendinfo!=null&&strangerinfo!=null&&starinfo!=null) {
                friendinfo.clear();
                strangerinfo.clear();
                starinfo.clear();
            }else {
                friendinfo =new ArrayList<friendFormap>();
                strangerinfo = new ArrayList<friendFormap>();
                starinfo=new ArrayList<friendFormap>();
            }

            int size = allpeopleinfo.size();
            for (int i = 0; i < size; i++) {
                boolean isfriend=false;
                friendFormap friendformap = allpeopleinfo.get(i);
                // user_token is loaded here if getData did not find one.
                if (user_token==null) {
                    user_token= SDCardHelper.loadFileFromSdCard("user_token",this.getApplication());
                }
                // The member whose userid equals user_token is the user: their steps become
                // SDsteps, the replay's end and the seek bar's 100 percent, and message 0 redraws
                // the seek bar.
                if (!friendformap.getUsetid().equals(user_token)) {
                    for (int j = 0; j < frinedinformations.length(); j++) {
                        JSONObject friendjson = null;
                        try {
                            friendjson = frinedinformations.getJSONObject(j);
                            if (friendjson.getString("userid").equals(friendformap.getUsetid())) {
                                isfriend=true;
                                if (friendformap.getIspublish().equals("1")) {
                                    friendformap.setIsfriend("1");
                                    if (!friendjson.getString("nickname").equals("null")) {
                                        friendformap.setUseridnickname(friendjson.getString("nickname"));
                                    }
                                    starinfo.add(friendformap);

                                } else {
                                    if (!friendjson.getString("nickname").equals("null")) {
                                        friendformap.setUseridnickname(friendjson.getString("nickname"));
                                    }
                                    friendformap.setIsfriend("1");
                                    friendinfo.add(friendformap);
                                }
                                // Stops at the first friend entry with this id.
                                break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (!isfriend) {
                        if (friendformap.getIspublish().equals("1")) {
                            friendformap.setIsfriend("2");
                            starinfo.add(friendformap);
                        }else {
                            strangerinfo.add(friendformap);
                            friendformap.setIsfriend("2");
                        }
                    }

                } else {
                    myFriendFormap = friendformap;
                    // Integer.parseInt throws NumberFormatException for a non-numeric steps value;
                    // it is not caught in this method.
                    SDsteps = Integer.parseInt(myFriendFormap.getSteps());
                    android.os.Message message = new android.os.Message();
                    message.what = 1;
                    handler.sendMessage(message);
                    android.os.Message msg = new android.os.Message();
                    msg.what = 0;
                    handler.sendMessage(msg);
                }
            }
            // Removes the user's own entry; when no entry matched, myFriendFormap is still null
            // and nothing is removed.
            allpeopleinfo.remove(myFriendFormap);
        }

    }
    /**
     * Loads the friend list from the frienddata file when present, otherwise from the network and
     * then caches it to that file, and afterwards runs addMyInformation, SetListFriend and
     * getPoint in that order, which ultimately leads to setMap.
     */
    private void getLocaFriend(){
        //获取frinedinformations
        friendJsonString = SDCardHelper.loadFileFromSdCard("frienddata", this.getApplicationContext());

        if (friendJsonString==null) {
            String friendurl = "https://app.stepgame.example/v1/users/friendlist?user_token=" + user_token;
            RequestParams requestParams = new RequestParams(friendurl);
            x.http().get(requestParams, new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(final String result) {
                    friendJsonString = result;
                    // If the response does not parse, frinedinformations keeps its earlier value
                    // and the chain still continues below.
                    try {
                        JSONObject jsonObject = new JSONObject(friendJsonString);
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONArray jsonArray = data.getJSONArray("FriendData");
                        SDCardHelper.saveStringToSDCardCustomDir(jsonArray.toString(), "frienddata");
                        frinedinformations = jsonArray;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    addMyInformation();
                    SetListFriend();
                    getPoint(LookBack.this.getApplication());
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
        }else {
            // Here a parse error skips all three calls, so the route is never loaded.
            try {
                frinedinformations = new JSONArray(friendJsonString);
                addMyInformation();
                SetListFriend();
                getPoint(LookBack.this.getApplication());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Requests the group's members and turns each into a friendFormap in allpeopleinfo, then on
     * the main thread saves the raw member array as mapfriendarray and calls getLocaFriend.
     */
    private void getFriendArray() {
        String friendpictureAndNickName = "https://app.stepgame.example/v1/users/group?user_token=" + user_token + "&groupid=" + groupid + "&userid=" + user_token;
        RequestParams requestParams = new RequestParams(friendpictureAndNickName);
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(final String result) {

                // Parsing runs on an IO thread because members not cached in MyApplication are
                // looked up one by one with a synchronous HTTP call.
                Observable.create(new Observable.OnSubscribe<String>() {
                    @Override
                    public void call(Subscriber<? super String> subscriber) {
                        JSONObject jsonObject1 = null;
                        try {
                            jsonObject1 = new JSONObject(result);
                            JSONObject data1 = jsonObject1.getJSONObject("data");
                            jsonArray1 = data1.getJSONArray("members");
                            JSONObject jsonObject2;
                            if (allpeopleinfo==null) {
                                allpeopleinfo =new ArrayList<friendFormap>();
                            }
                            try {
                                for (int i = 0; i < jsonArray1.length(); i++) {
                                    jsonObject2 = jsonArray1.getJSONObject(i);
                                    friendFormap formap = new friendFormap();

                                    // Missing times default to the current time in milliseconds as
                                    // text and a missing ispublish to "2"; steps and userid are
                                    // required, and a missing one aborts the whole parse, so
                                    // onNext never fires and the chain stops.
                                    try {
                                        formap.setFinishtime(jsonObject2.getString("finishtime"));//完成时间
                                    } catch (JSONException e) {
                                        formap.setFinishtime(System.currentTimeMillis()+"");
                                        e.printStackTrace();
                                    }
                                    try {
                                        formap.setIspublish(jsonObject2.getString("ispublish"));
                                    } catch (JSONException e) {
                                        formap.setIspublish("2");
                                        e.printStackTrace();
                                    }
                                    try {
                                        formap.setStarttime(jsonObject2.getString("starttime"));//开始时间
                                    } catch (JSONException e) {
                                        formap.setStarttime(System.currentTimeMillis()+"");
                                        e.printStackTrace();
                                    }
                                    formap.setSteps(jsonObject2.getString("steps"));//步数
                                    formap.setUsetid(jsonObject2.getString("userid"));//用户id
                                    // A cached profile supplies nickname and photo without a
                                    // request.
                                    FriendInfo friendInfo = myApplication.findFriendById(jsonObject2.getString("userid"));
                                    if (friendInfo != null) {
                                        formap.setUseridnickname(friendInfo.getNickname());
                                        formap.setPhoto(friendInfo.getImagename());
                                        formap.setUseridphoto(friendInfo.getImagename());
                                    } else {
                                        String urlString = "https://app.stepgame.example/v1/users/mget?" + "user_token=" + user_token + "&userlist=[" + formap.getUsetid() + "]";
                                        LogUtil.e("mget userlist=[" + formap.getUsetid() + "]");
                                        byte[] bytes = HttpURLConnHelper.loadByteFromURL(urlString, LookBack.this);
                                        String b = null;
                                        // A null download keeps the member without a nickname or
                                        // photo.
                                        if (bytes != null) {
                                            b = new String(bytes);
                                        }
                                        if (b != null) {
                                            JSONObject jsonObject = new JSONObject(b);
                                            JSONObject meta = jsonObject.getJSONObject("meta");
                                            int code = meta.getInt("code");
                                            if (code == 200) {
                                                JSONObject data = jsonObject.getJSONObject("data");
                                                JSONArray users = data.getJSONArray("users");
                                                JSONObject info = users.getJSONObject(0);
                                                formap.setUseridnickname(info.getString("useridnickname"));
                                                formap.setPhoto(info.getString("useridphoto"));//用户头像
                                                formap.setUseridphoto(info.getString("useridphoto"));//用户头像
                                            } else {
                                                // A non-200 meta code returns from call before
                                                // onNext, so the subscriber never runs and
                                                // getLocaFriend, and with it the route, is never
                                                // loaded.
                                                return;
                                            }
                                        }
                                    }
                                    allpeopleinfo.add(formap);
                                }
                                // onNext hands control to the main-thread subscriber; the emitted
                                // value itself is unused.
                                subscriber.onNext("");
                                subscriber.onCompleted();
                                subscriber.unsubscribe();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<String>() {
                            @Override
                            public void call(String s) {
                               // jsonArray1 was set on the IO thread inside call and is read here
                               // on the main thread after onNext.
                               SDCardHelper.saveStringToSDCardCustomDir(jsonArray1.toString(),"mapfriendarray");
                               getLocaFriend();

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
    private  void addMyInformation(){
        // Appends an entry for the user to frinedinformations, with the nickname from preferences
        // (a default literal when none) and the photo file name from storage (kb_default_photo.jpg
        // when none), so lookups by userid also match the user. Each call appends another entry.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", user_token);
            String nickname = sharedPreferencesuser.getString("nickname", "我");
            jsonObject.put("nickname",nickname);
            String imagename = SDCardHelper.loadFileFromSdCard("imagename", getApplication());
            if (imagename==null) {
                imagename="kb_default_photo.jpg";
            }
            jsonObject.put("photo", imagename);
            Log.e("本地获取imagename", imagename);
            frinedinformations.put(jsonObject);
            Log.e("friendtostring", String.valueOf(frinedinformations.length()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private void findView(Bundle savedInstanceState) {
        titleBarView = (TitleBarView) findViewById(R.id.look_back_titlebar);
        mapView = (MapView) findViewById(R.id.look_back_mapview);
        startButton = (CheckBox) findViewById(R.id.look_back_start_ib);
        seekBar = (SeekBar) findViewById(R.id.look_back_seekbar);
        speed_Button = (TextView) findViewById(R.id.look_back_speed);
        backImageButton = (ImageButton) findViewById(R.id.look_back_start_back);
        mapView.onCreate(savedInstanceState);// 此方法必须调用
        aMap = mapView.getMap();
        // Hides the map's zoom buttons.
        aMap.getUiSettings().setZoomControlsEnabled(false);
        backImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LookBack.this.finish();
            }
        });
        speed_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap advances a four-step cycle of 75, 50, 25 and 10 ms between steps,
                // labelled 2X to 16x; the fourth tap resets the counter so the fifth gives 75 ms
                // again, and the 100 ms default applies only before the first tap.
                veloEventTime++;
                switch (veloEventTime){
                    case 1:
                        speed_Button.setText("2X");
                        sleepTime = 75;
                        break;
                    case 2:
                        sleepTime = 50;
                        speed_Button.setText("4X");
                        break;
                    case 3:
                        sleepTime = 25;
                        speed_Button.setText("8X");
                        break;
                    case 4:
                        sleepTime = 10;
                        speed_Button.setText("16x");
                        veloEventTime = 0;
                        break;
                }

            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags move the replay; progress set by the handler is ignored here.
                // The percentage maps to a share of SDsteps, for example 30 of 1500 gives 450, and
                // the replay jumps there at zoom 17 without waiting for the playback thread.
                if (fromUser) {
                    int steps= (int) (progress / 100f * SDsteps);
                    progressStep = steps;
                    try {
                        movePeople(steps, 17f);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        startButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking starts or resumes playback; unchecking pauses it through isStop, which
                // the thread reads on each tick.
                if (isChecked) {
                    isStop=false;
                    startMove();
                }else {
                    isStop=true;
                }

            }
        });
    }

    private void startMove() {
        // Only the first call creates the thread; later calls just clear isStop, because the
        // thread keeps looping while paused.
        if (thread==null) {
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Loops until onDestroy sets isDestroy; each pass sleeps sleepTime ms, so a
                    // speed change takes effect on the next tick.
                    while (!isDestroy) {
                        try {
                            Thread.sleep(sleepTime);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (!isStop) {
                            // progressStep is incremented on this thread and read on the UI
                            // thread; once it passes SDsteps the thread pauses itself, leaving
                            // progressStep at SDsteps + 1.
                            progressStep++;
                            LogUtil.e(progressStep + "");
                            if (progressStep <= SDsteps) {
                                // The posted runnable reads progressStep when it runs, not when it
                                // was posted, so it draws the newest step.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            movePeople(progressStep, 20);
                                        } catch (NullPointerException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });



                                // Message 0 moves the seek bar to match; message 1 has no effect.
                                android.os.Message msg = new android.os.Message();
                                msg.what = 0;
                                handler.sendMessage(msg);
                                android.os.Message message = new android.os.Message();
                                message.what = 1;
                                handler.sendMessage(message);
                            } else {
                                isStop = true;
                            }
                        } else {
                            LogUtil.e(isStop+"");
                        }
                    }
                }
            });
                thread.start();
            }else {
            isStop=false;
        }
        }


    private void getData() {
        // Reads the route and group ids, roadsteplenth (0 if absent) and steplength (75 if absent)
        // from the intent, the token from storage, and the replay step saved by onDestroy (0 on
        // first use).
        Intent intent = getIntent();
        roadid = intent.getStringExtra("roadid");
        groupid = intent.getStringExtra("groupid");
        instid = intent.getStringExtra("instid");
        roadsteplenth = intent.getIntExtra("roadsteplenth", 0);
        LogUtil.e(roadsteplenth+"");
        roadname = intent.getStringExtra("roadname");
        user_token = SDCardHelper.loadFileFromSdCard("user_token", getApplication());
        sharedPreferencesuser=getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
        progressStep=sharedPreferencesuser.getInt("progressstep", 0);
        steplength=intent.getIntExtra("steplength", 75);
    }

    private void setTitleBar() {
        // Shows the road name in the title bar and finishes the activity from its left button, as
        // the back button in findView does.
        titleBarView = (TitleBarView) findViewById(R.id.look_back_titlebar);
        titleBarView.setCenterTexiView(roadname + "路线回放");
        titleBarView.settextColor(Color.GRAY);
        titleBarView.setLeftButton(R.mipmap.fanhui_04);
        titleBarView.setLeftButtonOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LookBack.this.finish();
            }
        });
    }
    /**
     * Returns the compass bearing from the old point to the new one in degrees, 0 for north and
     * increasing clockwise; MyLatLng takes longitude first.
     */
    public double getIncludedangle(LatLng oldlalng, LatLng newlalng) {
        MyLatLng A = new MyLatLng(oldlalng.longitude, oldlalng.latitude);
        MyLatLng B = new MyLatLng(newlalng.longitude, newlalng.latitude);
        return getAngle(A, B);

    }
    /**
     * Holds a point's coordinates in degrees and radians, plus two local earth radii in metres
     * that getAngle uses to scale angle differences into distances.
     */
    static class MyLatLng{

        static final double Rj=6356725;
        static final double Rc=6378137;

        double Ec;
        double Ed;

        double m_Longitude;
        double m_Latitude;
        double m_LoDeg, m_LoMin, m_LoSec;
        double m_LaDeg, m_LaMin, m_LaSec;

        double m_RadLo;// Longitude in radians
        double m_RadLa;// Latitude in radians

        public MyLatLng(double lon, double lat) {

            // Splits degrees into whole degrees, minutes and seconds, for example 116.5 gives 116,
            // 30 and 0.
            m_LoDeg =(int) (lon);
            m_LoMin = (int)((lon - m_LoDeg) * 60);
            m_LoSec = (lon - m_LoDeg - (double) m_LoMin / (double) 60) * 3600;

            m_LaDeg = (int) (lat);
            m_LaMin = (int) ((lat - m_LaDeg) * 60);
            m_LaSec = (lat - m_LaDeg - (double) m_LaMin / (double) 60) * 3600;

            m_Longitude = lon;
            m_Latitude = lat;

            m_RadLo = lon * Math.PI / (double) 180;
            m_RadLa = lat * Math.PI / (double) 180;

            // Ec interpolates linearly from the equatorial radius Rc at latitude 0 to the smaller
            // value Rj at latitude 90, so latitude 45 gives their midpoint; Ed = Ec ×
            // cos(latitude) is the radius of that latitude's circle, so a longitude difference
            // times Ed is an east-west distance.
            Ec = Rj + (Rc - Rj) * (90 - m_Latitude) / 90;
            Ed = Ec * Math.cos(m_RadLa);
        }
    }

    public static double getAngle(MyLatLng A, MyLatLng B){

        // y is the east-west offset and x the north-south offset at A's latitude; atan of |y/x| is
        // the angle away from the north-south axis, from 0 to 90.
        double y = (B.m_RadLo - A.m_RadLo) * A.Ed;
        double x = (B.m_RadLa - A.m_RadLa) * A.Ec;
        double angle = 0.0;
        angle = Math.atan(Math.abs(y / x)) * 180 / Math.PI;
        double dx = B.m_Longitude - A.m_Longitude;
        double dy = B.m_Latitude - A.m_Latitude;
        // Maps the angle to a quadrant: southeast gives 180 minus it, southwest 180 plus it,
        // northwest 360 minus it, and northeast or due north keep it. For example equal east and
        // north offsets give 45, equal east and south offsets give 135, and due east gives atan of
        // infinity, 90. Identical points give 0/0, so the result is NaN.
        if (dx > 0 && dy <= 0) {
            angle = (90 - angle) + 90;
        } else if (dx <= 0 && dy < 0) {
            angle = angle + 180;
        } else if (dx < 0 && dy >= 0) {
            angle = (90 - angle) + 270;
        }
        return angle;
    }
    private  void addBitmap(){
        // Builds the 15 running frames for the user's marker from the stored sex value: no stored
        // value or the first checked value gives the boy frames, the second the girl frames, and
        // any other value leaves the list empty.
        arrayList = new ArrayList<BitmapDescriptor>();
        String sex = SDCardHelper.loadFileFromSdCard("性别", getApplication());
        if (sex!=null) {
            if (sex.equals("男")) {
                arrayList.add(BitmapDescriptorFactory.fromResource(R.mipmap.run_boy_00000));
                arrayList.add(BitmapDescriptorFactory.fromResource(R.mipmap.run_boy_00001));
                arrayList.add(BitmapDescriptorFactory.fromResource(R.mipmap.run_boy_00002));
                arrayList.add(BitmapDescriptorFactory.fromResource(R.mipmap.run_boy_00003));
                arrayList.add(BitmapDescriptorFactory.fromResource(R.mipmap.run_boy_00004));
                arrayList.add(BitmapDescriptorFactory.fromResource(R.mipmap.run_boy_00005));
                arrayList.add(BitmapDescriptorFactory.fromResource(R.mipmap.run_boy_00006));
                arrayList.add(BitmapDescriptorFactory.fromResource(R.mipmap.run_boy_00007));
                arrayList.add(BitmapDescriptorFactory.fromResource(R.mipmap.run_boy_00008));
                arrayList.add(BitmapDescriptorFactory.fromResource(R.mipmap.run_boy_00009));
                arrayList.add(BitmapDescriptorFactory.fromResource(R.mipmap.run_boy_00010));
                arrayList.add(BitmapDescriptorFactory.fromResource(R.mipmap.run_boy_00011));
                arrayList.add(BitmapDescriptorFactory.fromResource(R.mipmap.run_boy_00012));
                arrayList.add(BitmapDescriptorFactory.fromResource(R.mipmap.run_boy_00013));
                arrayList.add(BitmapDescriptorFactory.fromResource(R.mipmap.run_boy_00014));
            }else if (sex.equals("女")) {
                arrayList.add(BitmapDescriptorFactory.fromResource(R.mipmap.run_girl_00000));
                arrayList.add(BitmapDescriptorFactory.fromResource(R.mipmap.run_girl_00001));
                arrayList.add(BitmapDescriptorFactory.fromResource(R.mipmap.run_girl_00002));
                arrayList.add(BitmapDescriptorFactory.fromResource(R.mipmap.run_girl_00003));
                arrayList.add(BitmapDescriptorFactory.fromResource(R.mipmap.run_girl_00004));
                arrayList.add(BitmapDescriptorFactory.fromResource(R.mipmap.run_girl_00005));
                arrayList.add(BitmapDescriptorFactory.fromResource(R.mipmap.run_girl_00006));
                arrayList.add(BitmapDescriptorFactory.fromResource(R.mipmap.run_girl_00007));
                arrayList.add(BitmapDescriptorFactory.fromResource(R.mipmap.run_girl_00008));
                arrayList.add(BitmapDescriptorFactory.fromResource(R.mipmap.run_girl_00009));
                arrayList.add(BitmapDescriptorFactory.fromResource(R.mipmap.run_girl_00010));
                arrayList.add(BitmapDescriptorFactory.fromResource(R.mipmap.run_girl_00011));
                arrayList.add(BitmapDescriptorFactory.fromResource(R.mipmap.run_girl_00012));
                arrayList.add(BitmapDescriptorFactory.fromResource(R.mipmap.run_girl_00013));
                arrayList.add(BitmapDescriptorFactory.fromResource(R.mipmap.run_girl_00014));
            }
        }else {
            arrayList.add(BitmapDescriptorFactory.fromResource(R.mipmap.run_boy_00000));
            arrayList.add(BitmapDescriptorFactory.fromResource(R.mipmap.run_boy_00001));
            arrayList.add(BitmapDescriptorFactory.fromResource(R.mipmap.run_boy_00002));
            arrayList.add(BitmapDescriptorFactory.fromResource(R.mipmap.run_boy_00003));
            arrayList.add(BitmapDescriptorFactory.fromResource(R.mipmap.run_boy_00004));
            arrayList.add(BitmapDescriptorFactory.fromResource(R.mipmap.run_boy_00005));
            arrayList.add(BitmapDescriptorFactory.fromResource(R.mipmap.run_boy_00006));
            arrayList.add(BitmapDescriptorFactory.fromResource(R.mipmap.run_boy_00007));
            arrayList.add(BitmapDescriptorFactory.fromResource(R.mipmap.run_boy_00008));
            arrayList.add(BitmapDescriptorFactory.fromResource(R.mipmap.run_boy_00009));
            arrayList.add(BitmapDescriptorFactory.fromResource(R.mipmap.run_boy_00010));
            arrayList.add(BitmapDescriptorFactory.fromResource(R.mipmap.run_boy_00011));
            arrayList.add(BitmapDescriptorFactory.fromResource(R.mipmap.run_boy_00012));
            arrayList.add(BitmapDescriptorFactory.fromResource(R.mipmap.run_boy_00013));
            arrayList.add(BitmapDescriptorFactory.fromResource(R.mipmap.run_boy_00014));
        }

    }
   private void addEndBitmap(){

       // Same selection as addBitmap, for the 15 end frames shown once the replay reaches the
       // route's end.
       endlist = new ArrayList<BitmapDescriptor>();
       String sex = SDCardHelper.loadFileFromSdCard("性别", getApplication());
       if (sex!=null) {
           if (sex.equals("男")) {
               endlist.add(BitmapDescriptorFactory.fromResource(R.mipmap.end_boy_00000));
               endlist.add(BitmapDescriptorFactory.fromResource(R.mipmap.end_boy_00001));
               endlist.add(BitmapDescriptorFactory.fromResource(R.mipmap.end_boy_00002));
               endlist.add(BitmapDescriptorFactory.fromResource(R.mipmap.end_boy_00003));
               endlist.add(BitmapDescriptorFactory.fromResource(R.mipmap.end_boy_00004));
               endlist.add(BitmapDescriptorFactory.fromResource(R.mipmap.end_boy_00005));
               endlist.add(BitmapDescriptorFactory.fromResource(R.mipmap.end_boy_00006));
               endlist.add(BitmapDescriptorFactory.fromResource(R.mipmap.end_boy_00007));
               endlist.add(BitmapDescriptorFactory.fromResource(R.mipmap.end_boy_00008));
               endlist.add(BitmapDescriptorFactory.fromResource(R.mipmap.end_boy_00009));
               endlist.add(BitmapDescriptorFactory.fromResource(R.mipmap.end_boy_00010));
               endlist.add(BitmapDescriptorFactory.fromResource(R.mipmap.end_boy_00011));
               endlist.add(BitmapDescriptorFactory.fromResource(R.mipmap.end_boy_00012));
               endlist.add(BitmapDescriptorFactory.fromResource(R.mipmap.end_boy_00013));
               endlist.add(BitmapDescriptorFactory.fromResource(R.mipmap.end_boy_00014));
           }else if (sex.equals("女")) {
               endlist.add(BitmapDescriptorFactory.fromResource(R.mipmap.end_girl_00000));
               endlist.add(BitmapDescriptorFactory.fromResource(R.mipmap.end_girl_00001));
               endlist.add(BitmapDescriptorFactory.fromResource(R.mipmap.end_girl_00002));
               endlist.add(BitmapDescriptorFactory.fromResource(R.mipmap.end_girl_00003));
               endlist.add(BitmapDescriptorFactory.fromResource(R.mipmap.end_girl_00004));
               endlist.add(BitmapDescriptorFactory.fromResource(R.mipmap.end_girl_00005));
               endlist.add(BitmapDescriptorFactory.fromResource(R.mipmap.end_girl_00006));
               endlist.add(BitmapDescriptorFactory.fromResource(R.mipmap.end_girl_00007));
               endlist.add(BitmapDescriptorFactory.fromResource(R.mipmap.end_girl_00008));
               endlist.add(BitmapDescriptorFactory.fromResource(R.mipmap.end_girl_00009));
               endlist.add(BitmapDescriptorFactory.fromResource(R.mipmap.end_girl_00010));
               endlist.add(BitmapDescriptorFactory.fromResource(R.mipmap.end_girl_00011));
               endlist.add(BitmapDescriptorFactory.fromResource(R.mipmap.end_girl_00012));
               endlist.add(BitmapDescriptorFactory.fromResource(R.mipmap.end_girl_00013));
               endlist.add(BitmapDescriptorFactory.fromResource(R.mipmap.end_girl_00014));
           }
       }else {
           endlist.add(BitmapDescriptorFactory.fromResource(R.mipmap.end_boy_00000));
           endlist.add(BitmapDescriptorFactory.fromResource(R.mipmap.end_boy_00001));
           endlist.add(BitmapDescriptorFactory.fromResource(R.mipmap.end_boy_00002));
           endlist.add(BitmapDescriptorFactory.fromResource(R.mipmap.end_boy_00003));
           endlist.add(BitmapDescriptorFactory.fromResource(R.mipmap.end_boy_00004));
           endlist.add(BitmapDescriptorFactory.fromResource(R.mipmap.end_boy_00005));
           endlist.add(BitmapDescriptorFactory.fromResource(R.mipmap.end_boy_00006));
           endlist.add(BitmapDescriptorFactory.fromResource(R.mipmap.end_boy_00007));
           endlist.add(BitmapDescriptorFactory.fromResource(R.mipmap.end_boy_00008));
           endlist.add(BitmapDescriptorFactory.fromResource(R.mipmap.end_boy_00009));
           endlist.add(BitmapDescriptorFactory.fromResource(R.mipmap.end_boy_00010));
           endlist.add(BitmapDescriptorFactory.fromResource(R.mipmap.end_boy_00011));
           endlist.add(BitmapDescriptorFactory.fromResource(R.mipmap.end_boy_00012));
           endlist.add(BitmapDescriptorFactory.fromResource(R.mipmap.end_boy_00013));
           endlist.add(BitmapDescriptorFactory.fromResource(R.mipmap.end_boy_00014));
       }

    }
}
