/*
 * Shows one road on a map, using the road id and other details passed in the starting intent. At
 * creation it starts a worker thread that reads the road's coordinate list from a cached file or
 * from the network. The thread parses the list and posts message 0 to a main-thread Handler, which
 * loads the friends on that road and draws the route. A later message 10 then fits the camera to
 * the route. In parallel, a request for content found along the road places markers that open
 * NearGraff with the whole content list. The title bar's share button opens a popup that captures
 * the screen, appends an image below it and sends the result through the WeChat API.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.animation.ScaleAnimation;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.NearContent;
import com.garrotec.admin.kuibu.qkbb.JavaBean.Point;
import com.garrotec.admin.kuibu.qkbb.JavaBean.UserGameData;
import com.garrotec.admin.kuibu.qkbb.JavaBean.friendFormap;
import com.garrotec.admin.kuibu.qkbb.adapter.GroupListAdapter;
import com.garrotec.admin.kuibu.qkbb.adapter.LookThisWayHlistViewAdapter;
import com.garrotec.admin.kuibu.qkbb.funcation.HttpURLConnHelper;
import com.garrotec.admin.kuibu.qkbb.funcation.MD5Utils;
import com.garrotec.admin.kuibu.qkbb.funcation.OSShelp;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;
import com.garrotec.admin.kuibu.qkbb.funcation.Util;
import com.garrotec.admin.kuibu.qkbb.view.HorizontalListView;
import com.garrotec.admin.kuibu.qkbb.view.LockWindow;
import com.garrotec.admin.kuibu.qkbb.view.ProgressDiglogForMap;
import com.garrotec.admin.kuibu.qkbb.view.TitleBarView;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Class:查看这段路
 */
public class LookThisWay extends FragmentActivity {
    /**
     * The map view has to receive onCreate, onResume, onPause, onSaveInstanceState and onDestroy
     * from this activity, which the lifecycle overrides at the end of the class forward to it.
     */
    private MapView mapView;
    private AMap aMap;
    /**
     * Set by JsonandMap to the "Coords" array of the road response; each entry is itself an array
     * of numbers.
     */
    private JSONArray jsonArray;  // 定义json串的数组
    /**
     * Route points in response order, each with latitude, longitude and a tag. JsonandMap fills it
     * on a worker thread and addMap reads it to split the line into solid and dotted pieces.
     */
    private ArrayList<Point> list;
    /**
     * The same coordinates as map positions. An empty array means there is no usable route, and
     * the handler then shows a toast instead of drawing. The first and last entries place the
     * start and end markers.
     */
    private LatLng[] latLng;
    private String roadid, roadname, starttime;
    private UserGameData data;
    private TextView titletext, tv_join, havefriend;
    /**
     * Main-thread handler that receives message 0 from the loading thread and message 10 from the
     * delayed camera thread.
     */
    private Handler handler;
    private LatLngBounds.Builder builder;
    /**
     * Box around every route point, built in JsonandMap and used by message 10 to fit the camera.
     */
    private LatLngBounds bounds;
    private TitleBarView titleBarView;
    private IWXAPI api;
    private Bitmap bm;
    ArrayList<Fragment> fragmentList;

    private static final String APP_ID = "YOUR_WX_APP_ID";
    public static SendAuth.Resp resp;
    private PopupWindow popupWindow, imwindow;
    private ProgressDiglogForMap progressDiglogForMap;
    private ImageView mapimageview;
    private int ispublic, steplength, roadsteplength;
    private String user_token;
    /**
     * Friends on this road; rebuilt on each getRoadFriend call and handed to the horizontal list
     * adapter.
     */
    private List<friendFormap> groupFriends;
    private HorizontalListView horizontalListView;
    /**
     * Created in getPoint and kept in a field so onDestroy can stop it.
     */
    private RequestQueue queue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_look_this_way);
        //注册微信分享
        api = WXAPIFactory.createWXAPI(getApplication(), APP_ID, true);
        api.registerApp(APP_ID);

        // All setup up to the handler runs inside this one try. An exception here is only logged,
        // and the rest of the block is skipped.
        try {
            // The loading dialog is shown before any data is requested. It stays up until addMap
            // finishes or the handler finds no route points.
            progressDiglogForMap = ProgressDiglogForMap.createDiglog(LookThisWay.this);
            String sex = SDCardHelper.loadFileFromSdCard("性别", getApplication());
            ImageView imageView = (ImageView) progressDiglogForMap.findViewById(R.id.progress_formap_img);
            // A stored value of "女" selects the girl image; any other value selects the boy image.
            if (sex.equals("女")) {
                imageView.setBackgroundResource(R.drawable.progress_for_map_girl);
            } else {
                imageView.setBackgroundResource(R.drawable.progress_for_map_boy);
            }
            progressDiglogForMap.show();
            progressDiglogForMap.onWindowFocusChanged(true);
            mapView = (MapView) findViewById(R.id.lookthisway_bap);
            havefriend = (TextView) findViewById(R.id.look_this_way_havefriend);
            horizontalListView = (HorizontalListView) findViewById(R.id.lookthisway_horizontalscrollview);
            user_token = SDCardHelper.loadFileFromSdCard("user_token", getApplication());
            titleBarView = (TitleBarView) findViewById(R.id.look_this_way_titlebar);
            titleBarView.setLeftButton(R.mipmap.fanhui_04);
            titleBarView.setLeftButtonOnclick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            titleBarView.setRightButton(R.mipmap.icon_share);
            titleBarView.setRightButtonClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        showPopupWindow(v);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            tv_join = (TextView) findViewById(R.id.tv_lookthisway_join);
            // MapView.onCreate must run before getMap, so the map object exists for the settings
            // and listeners that follow.
            mapView.onCreate(savedInstanceState);
            aMap = mapView.getMap();
            aMap.getUiSettings().setZoomControlsEnabled(false);
            Intent intent = getIntent();
            roadid = intent.getStringExtra("roadid");
            roadname = intent.getStringExtra("roadname");
            starttime = intent.getStringExtra("starttime");
            // When the caller omits these extras they fall back to 10, 75 and 1. The road step
            // length is read from the key "roadsteplenth".
            ispublic = intent.getIntExtra("ispublic", 10);
            steplength = intent.getIntExtra("steplength", 75);
            roadsteplength = intent.getIntExtra("roadsteplenth", 1);
            Log.e("roadname", roadname);
            titleBarView.setCenterTexiView("跬步·" + roadname);
            tv_join.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GroupListAdapter adapter = new GroupListAdapter(LookThisWay.this);
                    adapter.setStarttime(starttime);
                    // An ispublic value of 20 sends the join through a LockWindow dialog, which
                    // gets the stored gender and the road details. Any other value joins at once
                    // through GroupListAdapter.Join.
                    if (ispublic == 20) {
                        LockWindow lockWindow = new LockWindow(LookThisWay.this, SDCardHelper.loadFileFromSdCard("性别", getApplication()), roadname, roadid,
                                starttime, steplength, roadsteplength, LookThisWay.this);
                        lockWindow.showDialogs();
                    } else {
                        adapter.Join(null, null, roadname, roadid, false, ispublic, "", steplength, roadsteplength, LookThisWay.this);
                    }
                }
            });
            try {
                // getPoint returns at once. The route arrives later through JsonandMap on its
                // worker thread, which posts message 0 to handler.
                getPoint(this);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 0：路线数据已就绪；10：镜头移动到整条路线范围
            handler = new Handler() {
                @Override
                public void handleMessage(android.os.Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == 0) {
                        // Friends are requested and the route is drawn only when there are points.
                        // Both calls run on the main thread because the handler was created there.
                        if (latLng.length != 0) {
                            try {
                                getRoadFriend();
                                addMap();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // With no points the dialog is dismissed here, because addMap, which
                            // normally dismisses it, does not run.
                            progressDiglogForMap.cancel();
                            Toast.makeText(getApplication(), "无GIS信息", Toast.LENGTH_SHORT).show();
                        }
                    }
                    if (msg.what == 10) {
                        try {
                            // A padding of 50 pixels keeps the route off the screen edges. The
                            // 1000 ms animation does nothing further in either callback.
                            aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50), 1000, new AMap.CancelableCallback() {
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
            };
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Road content is requested alongside the route, so its markers can appear before or after
        // the route line; neither waits for the other.
        getRoadGraff();
        // The marker click listener is attached only after the map has loaded.
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        NearContent nearContent;
                        try {
                            // Each content marker carries its NearContent as the marker object,
                            // set in addMarker.
                            nearContent = (NearContent) marker.getObject();
                        } catch (Exception e) {
                            e.printStackTrace();
                            return false;
                        }
                        // 起点、终点等标记没有关联内容
                        if (nearContent == null) {
                            return false;
                        }

                        // The whole content list goes into the intent together with the tapped
                        // item's content id. Returning false leaves the tap to the map's default
                        // marker handling.
                        Intent intent = new Intent(LookThisWay.this, NearGraff.class);
                        intent.putExtra("nearContentList", nearContentlist);
                        intent.putExtra("contentid", nearContent.getContentid());
                        startActivity(intent);
                        return false;
                    }
                });
            }
        });
    }

    /**
     * Fetches the friends on this road and fills the horizontal friend strip. The label above the
     * strip is hidden when the list is empty.
     */
    private void getRoadFriend() {
        groupFriends = new ArrayList<>();
        if (user_token == null) {
            // Reads the token from storage again if onCreate did not set it.
            user_token = SDCardHelper.loadFileFromSdCard("user_token", getApplication());
        }
        String url = "https://app.example/v1/users/group/friend?" +
                "user_token=" + user_token + "&" +
                "roadid=" + roadid;
        org.xutils.http.RequestParams params = new org.xutils.http.RequestParams(url);
        x.http().get(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                try {
                    // Each friendlist entry needs photo, nickname and userid strings. A missing
                    // key stops parsing at that entry, and the friends read before it are still
                    // shown.
                    JSONArray jsonArray = new JSONObject(result).getJSONObject("data").getJSONArray("friendlist");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        friendFormap formap = new friendFormap();
                        formap.setPhoto(jsonObject.getString("photo"));
                        formap.setNickname(jsonObject.getString("nickname"));
                        formap.setUsetid(jsonObject.getString("userid"));
                        groupFriends.add(formap);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                LookThisWayHlistViewAdapter adapter = new LookThisWayHlistViewAdapter();
                adapter.setContext(getApplication());
                adapter.setList(groupFriends);
                // An empty result hides the havefriend label. This includes a response that failed
                // to parse before its first entry.
                if (groupFriends.size() == 0) {
                    havefriend.setVisibility(View.GONE);
                } else {
                    havefriend.setVisibility(View.VISIBLE);
                }
                horizontalListView.setAdapter(adapter);
            }

            // A failed request leaves the strip and the label as they were.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 分享到微信
     */
    private void showPopupWindow(View view) throws Exception {
        // A new popup is inflated on every tap of the share button and is shown at the bottom of
        // the screen.
        View contentView = LayoutInflater.from(getApplication()).inflate(R.layout.rank_share_popwindow, null);
        TextView sharetofriend = (TextView) contentView.findViewById(R.id.tv_share_popwindow_friend),
                sharetoweixinfriend = (TextView) contentView.findViewById(R.id.tv_share_popwindow_weixinfriend),
                cancel = (TextView) contentView.findViewById(R.id.tv_share_popwindow_cancel);

        PopupWindow popupWindow = new PopupWindow(contentView, // 被显示的内容的布局文件
                ViewGroup.LayoutParams.WRAP_CONTENT,            // 显示内容的布局的宽
                ViewGroup.LayoutParams.WRAP_CONTENT,          // 显示内容的布局的高
                true);                                           // 是否获取焦点
        popupWindow.setTouchable(true);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // sharetofriend passes false, which posts to the timeline; sharetoweixinfriend passes
        // true, which sends to a chat session.
        sharetofriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToWeixin(false);
            }
        });
        sharetoweixinfriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToWeixin(true);
            }
        });
        // Returning false lets every touch go on to the popup's normal handling.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0); //显示PopupWindow
    }

    /**
     * 分享到微信 朋友圈/好友 scene  0 是微信好友  1是微信朋友圈
     */
    private void shareToWeixin(final boolean isfriend) {
        // The map is captured asynchronously, so all the sharing work happens inside the callback.
        aMap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
            @Override
            public void onMapScreenShot(Bitmap bitmap) {
                // The map image is shown in an overlay ImageView just long enough for the window
                // capture below to include it, then hidden again.
                mapimageview = (ImageView) findViewById(R.id.lookthisway_imageformap);
                mapimageview.setVisibility(View.VISIBLE);
                mapimageview.setImageBitmap(bitmap);
                bm = GetandSaveCurrentImage();
                mapimageview.setVisibility(View.GONE);
                mapimageview = null;
                //加水印
                Bitmap codeBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.code);
                Bitmap sharbitmap = combineBitmap(bm, codeBitmap);
                WXImageObject wxImageObject = new WXImageObject(sharbitmap);
                WXMediaMessage mediaMessage = new WXMediaMessage();
                mediaMessage.mediaObject = wxImageObject;
                Bitmap thumbitmap = Bitmap.createScaledBitmap(sharbitmap, 70, 70, true);
                mediaMessage.thumbData = Util.bmpToByteArray(thumbitmap, true);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("img");
                req.message = mediaMessage;
                if (isfriend) {
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                } else {
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                }
                api.sendReq(req);
            }

            @Override
            public void onMapScreenShot(Bitmap bitmap, int i) {

            }
        });
    }

    // 合并两个Bitmap
    public Bitmap combineBitmap(Bitmap background, Bitmap foreground) throws OutOfMemoryError {
        Bitmap newmap;
        // A null background gives null. The foreground must be non-null with a non-zero width,
        // because the aspect calculation below divides by its width.
        if (background == null) {
            newmap = null;
        } else {
            // 获取背景图片的宽高
            int bgWidth = background.getWidth();
            int bgHeight = background.getHeight();
            // 获取前景图片的宽高
            int fgWidth = foreground.getWidth();
            int fgHeight = foreground.getHeight();
            // Scales the foreground to the background width and keeps its aspect ratio, truncating
            // to an integer. A 540 by 270 foreground under a 1080-wide background gets height 1080
            // * 270 / 540 = 540.
            int newheight = bgWidth * fgHeight / fgWidth;
            // Scaling the background to its own width and height keeps its size, so it is redrawn
            // at full size at the top.
            Bitmap newbkbitmap = zoomImg(background, bgWidth, bgHeight);//缩放后的背景图片
            Bitmap newfgbitmap = zoomImg(foreground, bgWidth, newheight);
            // note Bitmap对象占用内存大否则出现OOM
            newmap = Bitmap.createBitmap(bgWidth, bgHeight + newheight, Bitmap.Config.RGB_565);
            // newmap即为合成两个图片合成的新图片
            Canvas canvas = new Canvas(newmap);// 该类主要用于实现bitmap的类似图层的效果
            canvas.drawBitmap(newbkbitmap, 0, 0, null);// 在 0，0坐标开始画入底层
            // The foreground starts exactly where the background ends.
            canvas.drawBitmap(newfgbitmap, 0, bgHeight, null);// 在0,bgHeight坐标开始画入前景
            canvas.save(Canvas.ALL_SAVE_FLAG);// 保存画布状态
            canvas.restore();//恢复画布状态
            // 裁掉顶部状态栏的高度
            newmap = Bitmap.createBitmap(newmap, 0, getBarHeight(), newmap.getWidth(), newmap.getHeight() - getBarHeight());
        }
        return newmap;
    }

    /**
     * 获取状态栏的高度
     */
    public int getBarHeight() {
        // 38 pixels is returned whenever the reflective lookup below throws.
        int statusBarHeight = 38;
        try {
            // Reads the status_bar_height dimension id from the platform's internal resource class
            // by reflection, then converts it to pixels for this device.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field cfield = c.getField("status_bar_height");
            int x = Integer.parseInt(cfield.get(obj).toString());
            statusBarHeight = getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return statusBarHeight;
    }

    /**
     * 重新定义图片大小
     */
    public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
        // 获得图片的宽高
        int width = bm.getWidth();
        int height = bm.getHeight();
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;

        float scaleHeight = ((float) newHeight) / height;

        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        // 得到新的图片
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
    }

    /**
     * @return Bitmap
     * @方法说明 获取当前载图并保持为一张图片
     * @方法名称 GetandSaveCurrentImage
     * @返回值 Bitmap
     */
    private Bitmap GetandSaveCurrentImage() {
        //1.构建Bitmap
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        int w = display.getWidth();
        int h = display.getHeight();

        Bitmap Bmp = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);

        //2.获取屏幕
        View decorview = this.getWindow().getDecorView();
        // With the drawing cache enabled, getDrawingCache returns an image of the whole decor
        // view. combineBitmap later trims its top by the status bar height.
        decorview.setDrawingCacheEnabled(true);
        // The returned bitmap is the view's own cache, not a copy; combineBitmap draws it into a
        // new bitmap.
        Bmp = decorview.getDrawingCache();
        return Bmp;
    }


    /**
     * 构造一个用于请求的唯一标识
     *
     * @param type 分享的消息类型——图片、音乐、视频、网页
     * @return 唯一字符串
     */
    private String buildTransaction(final String type) {
        // A null type gives just the current milliseconds. Otherwise the type comes first, so
        // "img" yields "img" followed by the time.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    public byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // PNG is lossless, so the quality of 100 does not change the output. If compress
            // throws, whatever bytes were written before the failure are returned, possibly none.
            bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return baos.toByteArray();
    }

    // 获取GIS点
    public List<Point> getPoint(Context context) {
        // The returned list is the same object JsonandMap fills later, so it is still empty when
        // this method returns.
        String user_token = SDCardHelper.loadFileFromSdCard("user_token", getApplicationContext());
        list = new ArrayList<Point>();
        queue = Volley.newRequestQueue(context);
        final String url = "https://app.example/v1/games/roadgis?" +
                "user_token=" + user_token + "&roadid=" + roadid;
        // File and network reads run off the main thread, and their results reach the UI only
        // through handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] b = new byte[0];
                try {
                    // The cache file sits under a keeboo folder on external storage and is named
                    // by the MD5 of the full request URL, so a different token or road id points
                    // to a different file. The network is used only when no cached bytes come
                    // back.
                    b = SDCardHelper.loadFileFromSDCard(SDCardHelper.getSDCardBasePath() + File.separator + "keeboo" + File.separator + MD5Utils.md5(url));
                    if (b == null) {
                        b = HttpURLConnHelper.loadByteFromURL(url, getApplicationContext());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // When neither source yields bytes, JsonandMap is not called and no message
                // reaches the handler.
                if (b != null) {
                    JsonandMap(new String(b));
                }
            }
        }).start();
        return list;
    }

    // 设置json和地图参数
    private void JsonandMap(String s) {
        try {
            // Expects data.Coords to be an array of coordinate arrays. Runs on the loading thread.
            jsonArray = new JSONObject(s).getJSONObject("data").getJSONArray("Coords");
            latLng = new LatLng[jsonArray.length()];//放经纬度的数组
            builder = new LatLngBounds.Builder();
            for (int i = 0; i < jsonArray.length(); i++) {
                Log.e("json i", "" + i);
                Point point = new Point();
                JSONArray coordArray = jsonArray.getJSONArray(i);
                // Each entry holds longitude at index 0, latitude at index 1 and the tag at index
                // 5. An entry shorter than six numbers throws and lands in the catch below.
                LatLng coord = new LatLng(coordArray.getDouble(1), coordArray.getDouble(0));
                point.setLatitude(coordArray.getDouble(1));
                point.setLongitude(coordArray.getDouble(0));
                point.setTag(coordArray.getInt(5));
                list.add(point);
                latLng[i] = coord;
                builder.include(latLng[i]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // An empty array here sends the handler down its no-data branch.
            latLng = new LatLng[0];
        }
        try {
            // A failure while building bounds is only logged, and bounds keeps its earlier value.
            bounds = builder.build();
        } catch (Exception e) {
            e.printStackTrace();
        }
        android.os.Message message = new android.os.Message();
        message.what = 0;
        handler.sendMessage(message);
    }

    // 数据执行完成后加入地图
    private void addMap() {
        Log.e("latlng.lenth", latLng.length + "");
        PolylineOptions localPolylineOptions;
        if (latLng.length != 0) {
            // First shows a fixed wide view at zoom 3 over 100 ms. When that finishes, a worker
            // thread waits 3 seconds and posts message 10, which moves the camera to the route
            // bounds.
            CameraUpdate cameraupdate = CameraUpdateFactory.newLatLngZoom(new LatLng(37.02748899255796, 103.25333117930532), 3);
            try {
                try {
                    aMap.animateCamera(cameraupdate, 100, new AMap.CancelableCallback() {
                        @Override
                        public void onFinish() {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(3000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    android.os.Message message = new android.os.Message();
                                    // The camera is moved on the main thread, so the worker posts
                                    // message 10 instead of touching the map itself.
                                    message.what = 10;
                                    handler.sendMessage(message);
                                }
                            }).start();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Throwable throwable) {
                throw throwable;
            }


        } else {
            Toast.makeText(getApplication(), "无GIS信息", Toast.LENGTH_SHORT).show();
        }
        Log.e("开始画线", "开始画线");
        localPolylineOptions = null;
        // Splits the route by tag. Consecutive tag-0 points form one solid line. A point with a
        // non-zero tag closes the current solid line and draws a dotted segment from the previous
        // point to itself. For tags 0, 0, 1, 0 this gives solid p0 to p1, dotted p1 to p2, and a
        // new solid run starting at p3.
        for (int i = 0; i < list.size(); i++) {
            LatLng localLatLng = new LatLng(list.get(i).getLatitude(), list.get(i).getLongitude());
            if (list.get(i).getTag() == 0) {
                if (localPolylineOptions == null) {
                    localPolylineOptions = new PolylineOptions();
                    localPolylineOptions.add(localLatLng);
                } else {
                    localPolylineOptions.add(localLatLng);
                }
            } else {
                if (localPolylineOptions != null) {
                    aMap.addPolyline(localPolylineOptions.color(Color.argb(255, 18, 92, 157)).width(18.0f));
                }
                // A non-zero tag on the first point draws nothing, because there is no previous
                // point to join.
                if (i >= 1) {
                    localPolylineOptions = new PolylineOptions().add(new LatLng(list.get(i - 1).getLatitude(), list.get(i - 1).getLongitude())).add(localLatLng).setDottedLine(true);
                    aMap.addPolyline(localPolylineOptions.color(Color.argb(255, 18, 92, 157)).width(18.0f));
                    // Clearing the options here makes the next tag-0 point start a fresh solid
                    // line.
                    localPolylineOptions = null;
                }
            }
        }
        // Draws the last solid run, which the loop itself draws only when it meets a non-zero tag.
        if (localPolylineOptions != null && !localPolylineOptions.isDottedLine()) {
            aMap.addPolyline(localPolylineOptions.color(Color.argb(255, 18, 92, 157)).width(18.0f));
        }
        Log.e("结束画线", "结束画线");
        // latLng and list come from the same parse, so these markers sit on the first and last
        // route points.
        aMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_start)).position(latLng[0]).anchor(0.5f, 0.8f));
        aMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_end1)).position(latLng[latLng.length - 1]).anchor(0.2f, 0.8f));
        //设置缩放按钮的位置
        UiSettings settings = aMap.getUiSettings();
        settings.setZoomPosition(1);
        // Dismissing the loading dialog here is the normal end of the loading sequence begun in
        // onCreate.
        progressDiglogForMap.cancel();
    }

    /*
    获取路途中发现的灵感
     */
    private ArrayList<NearContent> nearContentlist;
    /**
     * The marker most recently added by addMarker.
     */
    private Marker nearMarker;
    /**
     * Content markers currently on the map. setNearContent destroys and clears them before placing
     * a new set.
     */
    private ArrayList<Marker> markerList;

    /**
     * Requests the content found along this road and passes it to setNearContent. A meta code
     * other than 200 shows the server's message and places no markers.
     */
    private void getRoadGraff() {
        String url = "https://app.example/v1/map/road/content?" +
                "user_token=" + user_token + "&" +
                "roadid=" + roadid;
        RequestParams requestParams = new RequestParams(url);
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                LogUtil.e(s);
                try {
                    JSONObject root = new JSONObject(s);
                    JSONObject jsonObject1 = root.getJSONObject("meta");
                    int code = jsonObject1.getInt("code");
                    if (code != 200) {
                        Toast.makeText(LookThisWay.this, jsonObject1.getString("message"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    JSONArray jsonArray = root.getJSONArray("data");
                    Gson gson = new Gson();
                    // Assigned only when a response succeeds, so nearContentlist is null until
                    // then.
                    nearContentlist = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Gson maps each data entry onto the fields of NearContent.
                        NearContent nearContent = gson.fromJson(jsonArray.get(i).toString(), NearContent.class);
                        nearContentlist.add(nearContent);
                    }
                    setNearContent(nearContentlist);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /*
    标记灵感点
     */
    private void setNearContent(List<NearContent> nearContents) {
        // A second call replaces the earlier content markers instead of adding to them.
        if(markerList==null){
            markerList = new ArrayList<>();
        }else{
            for(int i=0;i<markerList.size();i++){
                markerList.get(i).destroy();
            }
            markerList.clear();
        }
        NearContent nearContent;
        for (int i = 0; i < nearContents.size(); i++) {
            nearContent = nearContents.get(i);
            LatLng latLng = new LatLng(nearContent.getLatitude(), nearContent.getLongitude());
            final MarkerOptions markerOptions = new MarkerOptions().anchor(0.5f, 0.8f).position(latLng);
            // Each item gets one icon, chosen in the order video, voice, photo, words. A field
            // counts only when it is non-null and non-empty, and an item with none of them gets no
            // marker.
            if (nearContent.getVideo() != null && !nearContent.getVideo().equals("")) {
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.video));
                addMarker(markerOptions, nearContent);
            } else if (nearContent.getVoice() != null && !nearContent.getVoice().equals("")) {
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.phone));
                addMarker(markerOptions, nearContent);
            } else if (nearContent.getPhoto() != null && !nearContent.getPhoto().equals("")) {
                // Photo items load a 20 dp square image asynchronously and render the near_head
                // layout as the marker icon. Their markers appear only once the image loads, and
                // not at all if loading fails.
                ImageOptions imageOptions = new ImageOptions.Builder()
                        .setSize(DensityUtil.dip2px(20), DensityUtil.dip2px(20)).build();
                final View view = LayoutInflater.from(this).inflate(R.layout.near_head, null);
                final ImageView imageView = (ImageView) view.findViewById(R.id.near_head_img);
                final OSShelp osShelp = new OSShelp(this);
                // OSShelp.getBitmap turns the stored photo value into the URL loaded below.
                final String imageUrl = osShelp.getBitmap(nearContent.getPhoto());
                LogUtil.e(imageUrl);
                // A final copy of the current item is kept for the callback, because the loop
                // variable moves on before the image arrives.
                final NearContent nearContent1 = nearContent;
                x.image().loadDrawable(imageUrl, imageOptions, new Callback.CommonCallback<Drawable>() {
                    @Override
                    public void onSuccess(Drawable drawable) {
                        imageView.setImageDrawable(drawable);
                        markerOptions.icon(BitmapDescriptorFactory.fromView(view));
                        addMarker(markerOptions, nearContent1);
                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {

                    }

                    @Override
                    public void onCancelled(CancelledException e) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            } else if (nearContent.getWords() != null && !nearContent.getWords().equals("")) {
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.word));
                addMarker(markerOptions, nearContent);
            }
        }
    }

    private void addMarker(MarkerOptions markerOptions, NearContent nearContent) {
        // The content is stored on the marker so the click listener set in onCreate can read it
        // back.
        nearMarker = aMap.addMarker(markerOptions);
        nearMarker.setObject(nearContent);
        // Only markers that carry content are tracked in markerList and animated.
        if (nearContent != null) {
            markerList.add(nearMarker);
            setAnimation(nearMarker);
        }
    }

    /*
   设置marker的动画
    */
    private void setAnimation(Marker myMarker) {
        //加个缩放动画
        ScaleAnimation animation = new ScaleAnimation(0, 1.1f, 0, 1.1f);
        animation.setDuration(1000);
        myMarker.setAnimation(animation);
        myMarker.startAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // StatService.onResume is paired with StatService.onPause for page statistics.
        StatService.onResume(getApplication());
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        StatService.onPause(getApplication());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // queue is created only in getPoint, so it can still be null here.
        if (queue != null) {
            queue.stop();
        }
    }
}
