/*
 * Runs process-wide setup for the app and holds shared session state. At startup it sets up the
 * push, imaging, HTTP, image loading and instant-messaging libraries, and takes one location fix
 * to set a China flag. It restores the user token from a file, or logs in anonymously by device id
 * when none is stored. It then fetches the profile and the IM token and connects to the IM server;
 * incoming text messages become local broadcasts, toasts and notifications. A Handler ties these
 * steps together: message 0 connects and message 2 delivers a received text. Static tokens and
 * in-memory friend and user lists are shared, and EventBus events restart the whole sign-in.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.android.volley.RequestQueue;
import com.marswin89.marsdaemon.DaemonClient;
import com.marswin89.marsdaemon.DaemonConfigurations;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.FriendInfo;
import com.garrotec.admin.kuibu.qkbb.ServersAndBroadcast.BootUp;
import com.garrotec.admin.kuibu.qkbb.ServersAndBroadcast.MyReceiver2;
import com.garrotec.admin.kuibu.qkbb.ServersAndBroadcast.ReceivePushBroadCast;
import com.garrotec.admin.kuibu.qkbb.ServersAndBroadcast.Service1;
import com.garrotec.admin.kuibu.qkbb.ServersAndBroadcast.StepServers;
import com.garrotec.admin.kuibu.qkbb.chat.StartChatActivity;
import com.garrotec.admin.kuibu.qkbb.eventbus.HasNewUser;
import com.garrotec.admin.kuibu.qkbb.eventbus.MyInfo;
import com.garrotec.admin.kuibu.qkbb.funcation.HttpURLConnHelper;
import com.garrotec.admin.kuibu.qkbb.funcation.OSShelp;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;
import com.taobao.hotfix.HotFixManager;
import com.taobao.hotfix.PatchLoadStatusListener;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lasque.tusdk.core.TuSdk;
import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Extends MultiDexApplication, so Android creates one instance per app process, and onCreate and
 * attachBaseContext run in each process, including the daemon processes configured below.
 */
public class MyApplication extends MultiDexApplication {
    /**
     * Set at the start of onCreate; setApkId and getApkId read default preferences through it, so
     * they must not be called before onCreate.
     */
    public static Context applicationContext;
    //全局变量的使用
    private static MyApplication instance;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    /**
     * Session token appended to every API URL below. It is static and written by onCreate,
     * Jsoning, setUser_token, getgroupidandinstid, filledData and refreshUser; null means no login
     * yet, which sends signIn to the anonymous login path.
     */
    private static String user_token;
    private static final String APK_ID = "apk_id";//apk_id的key值
    private String imagename;
    private String nickname;
    private String signature;
    private byte[] picByte;
    private Bitmap bm;

    private Handler handler;
    private Intent intent;
    //消息接收的广播
    private LocalBroadcastManager manager1;
    private String userid;
    private String messagetext;
    private String friendname;
    private int MessageNum;
    private String imageData;//照片
    private String latitudeStr;
    private String longitudeStr;//经纬度
    /**
     * IM profile cache searched by findUserById; filledData clears and refills it, and setUserInfo
     * appends to it.
     */
    private List<UserInfo> userInfoList;
    private float latitude;
    private float longitude;
    private Activity activity;
    /**
     * IM server token, set by getImToken and setIm_token; message 0 on the handler passes it to
     * connect.
     */
    private static String im_token;
    private RequestQueue queue;
    private DbManager dbManager;
    private DbManager.DaoConfig daoConfig;

    private List<FriendInfo> DbAllList;
    private List<FriendInfo> DbUpList;


    /**
     * Creates the list on first use and allows the same activity to be added twice; nothing in
     * this class removes entries.
     */
    public void addActivity(Activity activity) {
        if (activityList == null) {
            activityList = new ArrayList<Activity>();
        }
        activityList.add(activity);
    }

    /**
     * Returns null until addActivity has run once, and otherwise the live list itself, so callers'
     * changes affect the stored list.
     */
    public List<Activity> getActivityList() {
        return activityList;
    }

    private List<Activity> activityList;

    public ReceivePushBroadCast getBroadCast() {
        return mBroadCast;
    }
    public void setBroadCast(ReceivePushBroadCast broadCast) {
        mBroadCast = broadCast;
    }
    private ReceivePushBroadCast mBroadCast;

    /**
     * Used as the Toast context in the hot-fix status callback, so it must be set through
     * setActivity before that callback fires.
     */
    public Activity getActivity() {
        return activity;
    }
    public void setActivity(Activity activity) {
        this.activity = activity;
    }
    public String getLatitudeStr() {
        return latitudeStr;
    }
    public void setLatitudeStr(String latitudeStr) {
        this.latitudeStr = latitudeStr;
    }
    public String getLongitudeStr() {
        return longitudeStr;
    }
    public void setLongitudeStr(String longitudeStr) {
        this.longitudeStr = longitudeStr;
    }
    public String getImageData() {
        return imageData;
    }
    public void setImageData(String imageData) {
        this.imageData = imageData;
    }
    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    /**
     * False until the location callback in location() has run, since it is a plain boolean field.
     */
    public boolean isChina() {
        return isChina;
    }

    public void setChina(boolean china) {
        isChina = china;
    }

    public String getIm_token() {
        return im_token;
    }

    private boolean isChina;
    /**
     * Writes the static field, so the value is shared with any code reading im_token.
     */
    public void setIm_token(String im_tokens) {
        im_token=im_tokens;
    }

    public String getImagename() {
        return imagename;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Mirrors the value into the SD card file "imagename", or deletes keeboo/imagename when null,
     * so later file reads in initData and filledData see the same value.
     */
    public void setImagename(String imagename) {
        this.imagename = imagename;
        if (imagename != null) {
            SDCardHelper.saveStringToSDCardCustomDir(imagename, "imagename");
        }else {
            SDCardHelper.removeFileFromSDCard(SDCardHelper.getSDCardBasePath()+File.separator+"keeboo"+ File.separator+"imagename");
        }
    }

    /**
     * Used both as the PendingIntent request code and the notification id in sendNotification,
     * starting at 3; each notification increments it, so the first uses 3 and the second 4, and
     * each keeps its own chat target.
     */
    private int i = 3;
    private PendingIntent pendingIntent;
    private Notification notification;
    private NotificationManager manager;
    private Notification.Builder builder;

    /**
     * Requests a single high-accuracy fix; the client is local to this method and is not kept
     * elsewhere.
     */
    private void location() {
        //初始化client
        AMapLocationClient mLocationClient = new AMapLocationClient(this);
        //设置定位监听
        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // Error code 0 is success; any other code, such as a denied permission, falls to
                // the else branch and sets the flag to true.
                if (aMapLocation.getErrorCode() == 0) {
                    // The flag is true only when the reported country equals the literal "中国"; any
                    // other successful fix sets it false.
                    if (aMapLocation.getCountry().equals("中国")) {
                        setChina(true);
                    } else {
                        setChina(false);
                    }
                }else {
                    setChina(true);
                }
            }
        });
        //定位信息设置
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        //GPS为主，网络为辅
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //不进行持续定位
        mLocationOption.setOnceLocation(true);
        mLocationClient.setLocationOption(mLocationOption);
        //设置完成后启动
        mLocationClient.startLocation();
    }
    //存储用户信息
    public void setUserInfo(FriendInfo friendInfo) {
        String imageName = friendInfo.getImagename();//得到图片名称
        if (imageName != null) {
            String url = OSShelp.getHeadImage(imageName);//得到图片的URL
            UserInfo userInfo = new UserInfo(friendInfo.getUserid(), friendInfo.getNickname(), Uri.parse(url));//得到UserInfo
            userInfoList.add(userInfo);//保存值
        }
    }

    public String getUser_token() {
        return user_token;
    }

    /**
     * The static token must be assigned before setFriendInfoList, because filledData and
     * getRoadJson read user_token to build their URLs.
     */
    public void setUser_token(String user_tokens) {
        user_token=user_tokens;
        if (user_tokens != null) {
            // Persists a non-null token to the "user_token" file so onCreate can restore it next
            // launch; null deletes that file instead.
            SDCardHelper.saveStringToSDCardCustomDir(user_tokens, "user_token");
        } else {
            SDCardHelper.removeFileFromSDCard(SDCardHelper.getSDCardBasePath() + File.separator + "keeboo" + File.separator + "user_token");
        }
        setFriendInfoList();
    }

    public List<FriendInfo> getFriendInfoList() {
        return friendInfoList;
    }

    private List<FriendInfo> friendInfoList;


    /**
     * Clears both lists at once and starts the asynchronous requests; the lists stay empty until
     * the friend-list callback fills them.
     */
    public void setFriendInfoList() {
        filledData();
        getRoadJson();
    }

    public DbManager.DaoConfig getDaoConfig() {
        return daoConfig;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * commit() writes synchronously and returns whether it succeeded; the cached field changes
     * only on success.
     */
    public void setApkId(String id){
        SharedPreferences preferences= PreferenceManager.getDefaultSharedPreferences(applicationContext);
        boolean isSuccess = preferences.edit().putString(APK_ID, id).commit();
        if(isSuccess){
            apk_id = id;
        }
    }

    private String TAG="myapplication";
    private String apk_id = null;
    /**
     * The cached field is reset to null on each call, so the value is always read again from
     * default preferences; it is null if setApkId never succeeded.
     */
    public String getApkId(){
        apk_id = null;
        if(null == apk_id){
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);
            apk_id = preferences.getString(APK_ID, null);
        }
        return apk_id;
    }
    /**
     * Order matters: applicationContext and instance are set first for later callbacks, and the
     * handler is created before signIn, because getImToken posts to it from a background thread.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = this;
        instance=this;
        location();
        // The isRegistered check keeps a second register call from throwing, since EventBus
        // rejects a subscriber that is already registered.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        // 只在主进程和融云推送进程中初始化融云
        if (getApplicationInfo().packageName.equals(getCurProcessName(getApplicationContext())) || "io.rong.push".equals(getCurProcessName(getApplicationContext()))) {
            /**
             *
             * IMKit SDK调用第一步 初始化
             */
            RongIM.init(this, "YOUR_RONG_APP_KEY");
        }
        // Runs before user_token is restored below; getgroupidandinstid loads the token from file
        // itself when the field is still null.
        getgroupidandinstid();
        TuSdk.init(getApplicationContext(), "YOUR_TUSDK_APP_KEY");
        TuSdk.enableDebugLog(true);//开启调式模式
        // xUtils
        x.Ext.init(this);
        x.Ext.setDebug(true); // 输出debug日志
        JPushInterface.setDebugMode(true); 	// 设置开启日志
        JPushInterface.init(this);



        // Four loader threads, a 5000 ms connect timeout and a 30000 ms read timeout for image
        // downloads.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPoolSize(4)//线程池大小
                .imageDownloader(new BaseImageDownloader(this, 5000, 30000))//连接超时，读取超时时间
                .writeDebugLogs()//写入本地
                .build();
        ImageLoader.getInstance().init(config);//初始化imageLoader

        // Returns null when no token file exists, which later makes signIn take the anonymous
        // login path.
        user_token = SDCardHelper.loadFileFromSdCard("user_token", this);
        sharedPreferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();//获取定义
        // Both calls start asynchronous requests that finish later; the handler below does not
        // depend on them.
        filledData();
        getRoadJson();
        //处理融云消息
        handler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                // Message 0 is posted by getImToken after an IM token arrives, and by getDeviceid
                // when a token is already known.
                if (msg.what == 0) {
                    manager1 = LocalBroadcastManager.getInstance(MyApplication.this);
                    intent = new Intent();
                    intent.setAction("com.kuibu.message");
                    RongIM.getInstance();
                    // The IM library calls this listener off the main thread, so it only packs
                    // sender id and text into message 2 and hands it to the handler; returning
                    // false leaves the message to the library's normal handling.
                    RongIM.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
                        @Override
                        public boolean onReceived(io.rong.imlib.model.Message message, int i) {
                            MessageContent messageContent = message.getContent();
                            if (messageContent instanceof TextMessage) {
                                TextMessage textMessage = (TextMessage) messageContent;
                                android.os.Message message1 = new android.os.Message();
                                message1.what = 2;
                                // Index 0 holds the sender id and index 1 the text, as unpacked in
                                // the message 2 branch.
                                message1.obj = new String[]{message.getSenderUserId(), textMessage.getContent()};
                                handler.sendMessage(message1);
                            }
                            return false;
                        }
                    });
                    try {
                        connect(im_token);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Depends on manager1 and intent from the message 0 branch; that holds because
                // message 2 is only sent by the listener that branch registers.
                if (msg.what == 2) {
                    String[] received = (String[]) msg.obj;
                    userid = received[0];
                    messagetext = received[1];
                    // Reads the friend array that filledData saves; when that file is absent, no
                    // broadcast, Toast or notification happens for this message.
                    String friendjson = SDCardHelper.loadFileFromSdCard("frienddata", MyApplication.this);
                    if (friendjson != null) {
                        friendname = null;
                        try {
                            JSONArray jsonArray = new JSONArray(friendjson);
                            // The loop does not stop at a match, so the last entry with this
                            // userid wins; a nickname stored as the string "null" falls back to
                            // origin_nickname.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject4 = jsonArray.getJSONObject(i);
                                if (userid.equals(jsonObject4.getString("userid"))){
                                    friendname = jsonObject4.getString("nickname");
                                    if(friendname.equals("null")){
                                        friendname = jsonObject4.getString("origin_nickname");
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        manager1.sendBroadcast(intent);
                        Toast.makeText(getApplicationContext(),messagetext, Toast.LENGTH_SHORT).show();
                        if (friendname != null) {
                            sendNotification(friendname, messagetext, userid);
                        } else {//不是好友：用为聊天取来的用户信息里的名字，取到后再通知
                            // Copies into finals because userid and messagetext are fields that
                            // the next message overwrites before a delayed fetch finishes.
                            final String sender = userid, text = messagetext;
                            Runnable notify = new Runnable() {
                                @Override
                                public void run() {
                                    sendNotification(findUserById(sender).getName(), text, sender);
                                }
                            };
                            // If the sender is cached, the notification is shown now. Otherwise
                            // the lookup returns null and starts a fetch whose success handler
                            // adds the user to userInfoList and then runs notify. For example,
                            // sender "77" unknown: the first call returns null, the fetch stores
                            // 77's name, then notify calls findUserById("77") again and finds it.
                            if (findUserById(sender, notify) != null) notify.run();
                        }
                    }
                }
            }
        };
        signIn();
    }

    /**
     * With a token, the profile and then the IM token are fetched on an io thread, and initData
     * runs on the main thread once both have finished. getInfomation must come first, because
     * imagename and nickname are read when getImToken is called.
     */
    private void signIn() {
        if (user_token == null) {
                    getDeviceid();//本地没有user_token，执行匿名登录
            }else {
            // The device id is worked out on the calling thread before the io work is subscribed.
            final String deviceid = getDeviceidNum();
            Observable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(Subscriber<? super String> subscriber) {
                    getInfomation();
                    getImToken(deviceid, imagename, nickname);
                    subscriber.onNext("");
                }
            }).observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String s) {
                            //初始化数据
                            initData();
                        }
                    });
        }
    }
//获取groupid和instid并保存到本地
    public void getgroupidandinstid() {
        if (user_token == null) {
            user_token = SDCardHelper.loadFileFromSdCard("user_token", this);
        }
        if (user_token != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    byte[] bytes = null;
                    // Checked again inside the thread because user_token is a static field that
                    // other calls can change before the thread runs.
                    if (user_token != null) {
                        Log.e("getroad","https://api.service.example/v1/users/road");
                        bytes = HttpURLConnHelper.loadByteFromURL("https://api.service.example/v1/users/road?user_token=" + user_token, MyApplication.this);
                    }
                    if (bytes != null) {
                        String str = new String(bytes);
                        Log.e("str",""+str);
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(str);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        JSONObject jsonObject1 = null;
                        try {
                            jsonObject1 = jsonObject == null ? null : jsonObject.getJSONObject("data");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        JSONArray jsonArray = null;
                        try {
                            jsonArray = jsonObject1 == null ? null : jsonObject1.getJSONArray("UserGameData");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                            try {
                                JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                                JSONObject jsonObject3 = new JSONObject();
                                jsonObject3.put("groupid", jsonObject2.getString("groupid"));
                                jsonObject3.put("instid", jsonObject2.getString("instid"));
                                String roadid = jsonObject2.getString("roadid");
                                // The server-supplied roadid becomes a file name, so it must be
                                // one plain path segment; for example "12" is written, while
                                // "a/b", "..", or an empty string is skipped.
                                if (!isPlainFileName(roadid)) {
                                    continue;
                                }
                                SDCardHelper.saveStringToSDCardCustomDir(jsonObject3.toString(), roadid);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }).start();
        }
    }


    /**
     * Accepts only a non-empty name that is not "." or ".." and that File.getName leaves
     * unchanged; "road7" passes, but "x/road7" gives getName "road7", which differs, so it fails.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && !name.isEmpty() && !".".equals(name) && !"..".equals(name)
                && new File(name).getName().equals(name);
    }

    /**
     * Builds the xUtils database config for "keeboo_friend_info", version 1, in the keeboo
     * directory of the SD card; getDaoConfig returns null until this has run with a token. It also
     * reloads imagename from its file when still null.
     */
    private void initData() {

        if (user_token!=null) {
            daoConfig = new DbManager.DaoConfig()
                    .setDbDir(new File(SDCardHelper.getSDCardBasePath() + File.separator +"keeboo" )) //数据库路径
                    .setDbVersion(1)//数据库版本
                    .setDbName("keeboo_friend_info" )   // 创建数据库的名称
                    .setDbOpenListener(new DbManager.DbOpenListener() {
                        @Override
                        public void onDbOpened(DbManager db) {
                            db.getDatabase().enableWriteAheadLogging();
                            //开启WAL，对写入加速提升巨大
                        }
                    })
                    // 数据库更新操作
                    .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                        @Override
                        public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                        }
                    });

            if (!getApplicationInfo().packageName.equals(getCurProcessName(getApplicationContext())) ) {
                if ("com.garrotec.admin.kuibu".equals(getCurProcessName(getApplicationContext()))) {
                }
            }
            if(user_token==null){
                user_token=SDCardHelper.loadFileFromSdCard("user_token",this);
            } if(imagename==null)
            imagename = SDCardHelper.loadFileFromSdCard("imagename", this);
        }
    }

    /**
     * Linear scan of friendInfoList returning the first match, or null for a null id or no match;
     * the result is also null while the friend-list request is still running, since filledData
     * clears the list first.
     */
    public FriendInfo findFriendById(String userid) {
        if (userid != null) {
            for (int index = 0; index < friendInfoList.size(); index++) {
                if (userid.equals(friendInfoList.get(index).getUserid())) {
                    return friendInfoList.get(index);//找到返回friend
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Same lookup with no callback; a missing user still triggers the background fetch.
     */
    public UserInfo findUserById(String userId) {
        return findUserById(userId, null);
    }

    /** fetched: run once a user not known yet has been fetched. */
    public UserInfo findUserById(final String userId, final Runnable fetched) {
        if(userId!=null){
            int ID = 0;
            UserInfo userInfo = null;
            for (int i = 0; i < userInfoList.size(); i++) {
                if (userId.equals(userInfoList.get(i).getUserId())) {
                    userInfo = userInfoList.get(i);
                    ID = 1;
                    break;
                }
            }

            if(ID==0){
                // The single id goes inside brackets, so id 42 gives userlist=[42].
                String url = "https://api.service.example/v1/users/mget?user_token=" + user_token + "&userlist=[" + userId + "]";
                RequestParams params = new RequestParams(url);
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONArray jsonArray = new JSONObject(result).getJSONObject("data").getJSONArray("users");
                            for (int ii = 0; ii < jsonArray.length(); ii++) {
                                JSONObject jsonObject2 = jsonArray.getJSONObject(ii);
                                String useridnickname = jsonObject2.getString("useridnickname");
                                String useridphoto = jsonObject2.getString("useridphoto");
                                FriendInfo friendInfo = new FriendInfo();
                                // Every entry in the response is stored under the requested
                                // userId, not an id read from the response; one requested id is
                                // expected to give one entry.
                                friendInfo.setUserid(userId);
                                friendInfo.setImagename(useridphoto);
                                friendInfo.setNickname(useridnickname);
                                if (useridnickname!=null&&useridphoto!=null){
                                // Adds the user to userInfoList before fetched runs, so a lookup
                                // inside the callback finds the new entry.
                                setUserInfo(friendInfo);
                                UserInfo imname = new UserInfo(userId, useridnickname, Uri.parse(OSShelp.getImageUrlByImageName(useridphoto)));
                                // Pushes the fetched name and avatar into the IM library's cache
                                // so its screens can show them after the provider first returned
                                // null.
                                if (RongIM.getInstance() != null) {
                                    RongIM.getInstance().refreshUserInfoCache(imname);
                                    }
                                if (fetched != null) fetched.run();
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
            return userInfo;
        }else {
            return null;
        }
    }

    /**
     * Each notification opens StartChatActivity with the sender's userid and nickname extras.
     * Lights flash white 3000 ms on and 3000 ms off. FLAG_UPDATE_CURRENT updates extras on an
     * existing intent with the same request code.
     */
    @TargetApi(16)
    public void sendNotification(String title, String message, String userid) {
        Intent newIntent = new Intent(this, StartChatActivity.class);
        newIntent.putExtra("userid",userid);//传发送对象的Id
        newIntent.putExtra("nickname",title);
        pendingIntent = PendingIntent.getActivity(this, i, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder = new Notification.Builder(this);
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(R.drawable.kuibulogo);
        builder.setOngoing(false);
        builder.setContentTitle(title);
        builder.setContentText(message);
        // Android reads the array as wait, vibrate, pause, vibrate: a 500 ms delay, 200 ms on, 200
        // ms off, 500 ms on.
        builder.setVibrate(new long[]{500, 200, 200, 500});
        builder.setLights(0xffffffff, 3000, 3000);
        notification = builder.build();
        // FLAG_AUTO_CANCEL removes the notification when the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
        //新消息提示
        if (manager == null) {
            // Looked up once and kept in the field for later notifications.
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // Post-increment: notify uses the same i as the request code above, and the next call gets
        // i plus one.
        manager.notify(i++, notification);
    }

    private String appVersion = "3.6.3";

    /**
     * Sets up HotFixManager with appVersion and reports patch status. Code 1 shows a Toast that
     * the background fix succeeded, code 12 shows one that the patch downloaded and needs a
     * restart, and code 13 clears patches.
     */
    private void initHoxFix() {
        HotFixManager.getInstance()
                .setContext(this)
                .setAppVersion(appVersion)
                .setAppId("YOUR_HOTFIX_APP_ID")
                .setAesKey(null)
                .setSupportHotpatch(true)
                .setEnableDebug(true)
                .setPatchLoadStatusStub(new PatchLoadStatusListener() {
                    @Override
                    public void onload(final int mode, final int code, final String info, final int handlePatchVersion) {
                        if (code == 1) {
                            Toast.makeText(activity, "后台修复成功", Toast.LENGTH_SHORT).show();
                        } else if (code == 12) {
                            Toast.makeText(activity, "补丁下载成功，需要重启跬步方能生效", Toast.LENGTH_SHORT).show();
                        } else if (code == 13) {
                            HotFixManager.getInstance().cleanPatches(false);
                        }
                    }
                })
                .initialize();
    }

    /**
     * Anonymous login: on an io thread it gets a user token by device id and, only if that worked,
     * the profile and IM token; initData then runs on the main thread. A separate thread posts
     * message 0 at once, but only when im_token is already set at that moment.
     */
    public void getDeviceid() {
        final String deviceid = getDeviceidNum();
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {

            getUserToken(deviceid);//获取usertoken
            if (user_token != null) {
                getInfomation();
                getImToken(deviceid, imagename, nickname);
            }
            subscriber.onNext("");
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        initData();
                    }
                });

        new Thread(new Runnable() {
            @Override
            public void run() {
                android.os.Message message = new android.os.Message();
                message.what = 0;
                if (handler != null && message != null && im_token != null) {
                    handler.sendMessage(message);
                }
            }
        }).start();
    }


    /**
     * Blocking network call: in this class it runs only inside the io-scheduled work of signIn and
     * getDeviceid. On success it stores and persists im_token and posts message 0, so the handler
     * must already exist.
     */
    public void getImToken(String deviceid, String imagename, String nickname) {
        String url = null;
        try {
            // Only the nickname is URL-encoded as UTF-8; if encoding throws, for example on a null
            // nickname, the catch rebuilds the URL with a fixed default nickname.
            url = "https://api.service.example/v1/users/login/im?user_token=" + user_token + "&deviceid=" + deviceid + "&photo=" + imagename + "&nickname=" + URLEncoder.encode(nickname, "utf-8");
        } catch (Exception e) {
            try {
                url = "https://api.service.example/v1/users/login/im?user_token=" + user_token + "&deviceid=" + deviceid + "&photo=" + imagename + "&nickname=" + URLEncoder.encode("跬步新用户", "utf-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
        byte[] b = HttpURLConnHelper.loadByteFromURL(url, this);

        if (b != null) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(new String(b));
                JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                im_token = jsonObject1.getString("im_token");
                SDCardHelper.saveStringToSDCardCustomDir(im_token, "im_token");
                android.os.Message message = new android.os.Message();
                message.what = 0;
                handler.sendMessage(message);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Tries the telephony device id, whose exceptions, such as a missing permission, are caught.
     * It then falls back to the saved "deviceid" file, and finally to fresh random digits. The
     * result is always saved back, so later calls return the same value.
     */
    private String getDeviceidNum() {
        String deviceid = null;
        StringBuffer sb = null;
        TelephonyManager phonM = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);// 设备id
        try {
            deviceid = phonM.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (deviceid == null) {
            deviceid = SDCardHelper.loadFileFromSdCard("deviceid", this);
        }
        if (deviceid == null) {
            sb = new StringBuffer();
            // Each of the 15 steps appends one digit 0 to 9, since Math.random() * 10 lies in [0,
            // 10) and the cast truncates; a result looks like "304918275503162".
            for (int i = 0; i < 15; i++) {
                sb.append((int) (Math.random() * 10));
            }
            deviceid = sb.toString();
        }
        SDCardHelper.saveStringToSDCardCustomDir(deviceid, "deviceid");
        return deviceid;
    }

    /**
     * Blocking anonymous login; Jsoning sets and persists user_token from data.LoginResult. If the
     * download returns null, user_token keeps its value, and getDeviceid skips the profile and IM
     * steps when it is still null.
     */
    private void getUserToken(String deviceid) {
        //登陆,获取user_token
        byte[] b = HttpURLConnHelper.loadByteFromURL("https://api.service.example/v1/users/login/anonymous?deviceid=" + deviceid, getApplicationContext());
        if (b != null) {
            String s = new String(b);
            Jsoning(s);
        }
    }



    /**
     * Blocking call for the current user's profile; InformationJson parses the response into the
     * nickname, imagename and signature fields.
     */
    public void getInfomation() {
            //获取用户的信息(昵称与照片)
            byte[] s = HttpURLConnHelper.loadByteFromURL("https://api.service.example/v1/users" + "?user_token=" + user_token, getApplicationContext());
            if (s != null) {
                String information = new String(s);
                InformationJson(information);
            }
    }

    /**
     * Assigns nickname, imagename and signature in that order from data.User. A missing key throws
     * and stops the later assignments, while earlier ones stay. Only imagename is written to a
     * file.
     */
    private void InformationJson(String result) {
        if (result != null) {
            JSONObject jsonobject1 = null;
            try {
                jsonobject1 = new JSONObject(result);
                JSONObject jsonobject2 = jsonobject1
                        .getJSONObject("data");
                JSONObject jsonobject3 = jsonobject2
                        .getJSONObject("User");
                nickname = jsonobject3.getString("nickname");
                imagename = jsonobject3.getString("photo");
                signature = jsonobject3.getString("signature");
                SDCardHelper.saveStringToSDCardCustomDir(imagename, "imagename");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Reads data.LoginResult.user_token into the static token and saves it to the "user_token"
     * file; on a JSON error the token keeps its previous value.
     */
    private void Jsoning(String s) {
        JSONObject jsonObject1 = null;
        try {
            jsonObject1 = new JSONObject(s);
            JSONObject jsonObject2 = jsonObject1
                    .getJSONObject("data");
            JSONObject jsonObject3 = jsonObject2
                    .getJSONObject("LoginResult");
            user_token = jsonObject3.getString("user_token");
            SDCardHelper.saveStringToSDCardCustomDir(user_token, "user_token");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the running process whose pid matches this one and returns its name, or null when none
     * matches. Callers compare it with the package name to detect the main process.
     */
    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    /**
     * Connects only in the main process, so other processes of the app do not open an IM
     * connection. On success the IM library gets a provider backed by findUserById, which returns
     * cached users or null while a fetch fills the cache.
     */
    private void connect(String token) {
        if (getApplicationInfo().packageName.equals(getCurProcessName(getApplicationContext()))) {
            Log.e(TAG, "connect: 1111111111111111111111");
        /*
         * IMKit SDK调用第二步,连接融云服务器
         *
         * 建立与服务器的连接
         */
            RongIM.connect(token, new RongIMClient.ConnectCallback() {
                @Override
                public void onTokenIncorrect() {
                    /*
                     *连接融云服务器失败，Token 错误
                     */
                    Log.d("LoginActivity", "--onTokenIncorrect");
                }

                @Override
                public void onSuccess(String userid) {
                    //设置用户信息提供者
                    RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
                        @Override
                        public UserInfo getUserInfo(String userId) {
                            return findUserById(userId);

                        }
                    }, true);
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    Log.d("LoginActivity", "--onError" + errorCode);
                }
            });
        }
    }

    /**
     * Runs before onCreate in every process; DaemonClient gets the base context here so it can act
     * on the configured processes early.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        DaemonClient client = new DaemonClient(getDaemonConfigurations());
        client.onAttachBaseContext(base);
    }

    /**
     * Pairs each process name with a service and a receiver class: ":kuibu" with StepServers and
     * BootUp, and ":service1" with Service1 and MyReceiver2. The listener callbacks below do
     * nothing.
     */
    private DaemonConfigurations getDaemonConfigurations() {
        DaemonConfigurations.DaemonConfiguration errorConfig = new DaemonConfigurations.DaemonConfiguration(
                "com.garrotec.admin.kuibu:kuibu",
                StepServers.class.getCanonicalName(),
                BootUp.class.getCanonicalName());
        DaemonConfigurations.DaemonConfiguration configuration = new DaemonConfigurations.DaemonConfiguration(
                "com.garrotec.admin.kuibu:service1",
                Service1.class.getCanonicalName(),
                MyReceiver2.class.getCanonicalName());
        DaemonConfigurations.DaemonListener listener = new MyDaemonListener();
        return new DaemonConfigurations(errorConfig, configuration, listener);
    }

    class MyDaemonListener implements DaemonConfigurations.DaemonListener {

        @Override
        public void onPersistentStart(Context context) {
        }
        @Override
        public void onDaemonAssistantStart(Context context) {
        }
        @Override
        public void onWatchDaemonDaed() {
        }
    }

    /**
     * Returns the installed versionName, which getRoadJson sends as the androidver parameter.
     */
    private String getVersion()

    {
        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packInfo.versionName;
    }

    /**
     * Asynchronous request for the road data; the raw body is written to the "roadjson" file
     * before any parsing, and a JSON error is ignored.
     */
    private void getRoadJson() {
        if (user_token != null) {
            String url = "https://api.service.example/v1/users/road?user_token=" + user_token + "&androidver=" + getVersion() + "&iosver=";
            RequestParams params = new RequestParams(url);
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtil.e(result);
                    SDCardHelper.saveStringToSDCardCustomDir(result, "roadjson");
                    try {
                        JSONObject jsonObj = new JSONObject(result);
                        jsonObj.getJSONObject("meta").getInt("code");
                    } catch (JSONException e1) {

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








    /**
     * Clears both lists at once, then loads the friend list asynchronously. On success the raw
     * FriendData array goes to the "frienddata" file, which the message 2 branch reads. Each
     * friend becomes a UserInfo, pushed to the IM cache, and a FriendInfo. Finally the user's own
     * entry is added when the imagename and nickname files exist.
     */
    private void filledData(){

        if(userInfoList==null){
            userInfoList=new ArrayList<>();
        }else{
            userInfoList.clear();
        }
        if (friendInfoList==null){
            friendInfoList=new ArrayList<>();
        }else
            friendInfoList.clear();

        if (user_token == null) {
            user_token = SDCardHelper.loadFileFromSdCard("user_token", this);
        }
        if (user_token != null) {
            /**
             * 获取好友列表
             */
            String url = "https://api.service.example/v1/users/friendlist?user_token=" + user_token;
            LogUtil.e("https://api.service.example/v1/users/friendlist");
            RequestParams params = new RequestParams(url);
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    if (result != null) {
                        LogUtil.e(result);
                        String s = new String(result);
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(s);
                            JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                            JSONArray jsonArray = jsonObject1.getJSONArray("FriendData");
                            SDCardHelper.saveStringToSDCardCustomDir(jsonArray.toString(), "frienddata");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                                String nickname = jsonObject2.getString("nickname");
                                String userid = jsonObject2.getString("userid");
                                String imageurl = null;
                                // The photo name is turned into a full URL with
                                // OSShelp.getImageUrlByImageName, and that URL becomes the avatar
                                // Uri below.
                                if (jsonObject2.getString("photo") != null) {
                                     imageurl = OSShelp.getImageUrlByImageName(jsonObject2.getString("photo"));
                                }
                                // An empty nickname or the string "null" falls back to
                                // origin_nickname, so a friend who never set a name still shows
                                // one.
                                if (nickname == null || nickname.equals("") || nickname.equals("null"))
                                    nickname = jsonObject2.getString("origin_nickname");
                                UserInfo userInfo = new UserInfo(userid, nickname, Uri.parse(imageurl));
                                userInfoList.add(userInfo);
                                RongIM.getInstance().refreshUserInfoCache(userInfo);
                                //保存好友信息
                                FriendInfo friendInfo = new FriendInfo();
                                friendInfo.setImagename(jsonObject2.getString("photo"));
                                friendInfo.setUserid(userid);
                                friendInfo.setNickname(nickname);
                                friendInfoList.add(friendInfo);
                                // Scans the whole list for this userid, so the entry just added,
                                // and any earlier one with the same id, gets ispublish set to 1.
                                for (int d=0;d<friendInfoList.size();d++){
                                    if (userid.equals(friendInfoList.get(d).getUserid())){
                                        friendInfoList.get(d).setIspublish(1);
                                    }}
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs even when parsing threw partway, so friends parsed before the error
                        // remain in both lists.
                        String imagename = SDCardHelper.loadFileFromSdCard("imagename", MyApplication.this);
                        if (imagename != null) {
                            String nickname = SDCardHelper.loadFileFromSdCard("nickname", MyApplication.this);
                            if (nickname != null) {
                                OSShelp oss = new OSShelp(MyApplication.this);
                                String url = oss.getBitmap(imagename);
                                // The user's own entry uses user_token as its id and the URL from
                                // OSShelp.getBitmap as its avatar.
                                UserInfo imname = new UserInfo(user_token, nickname, Uri.parse(url));
                                userInfoList.add(imname);
                            }
                        }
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

    /**
     * Runs on the main thread for each MyInfo event posted to the default EventBus and restarts
     * the sign-in chain.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshInfo(MyInfo myInfo ){
        LogUtil.e("refreshInfo");
        refreshUser();
    }
    /**
     * HasNewUser events take the same path as MyInfo.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void newUser(HasNewUser newUser){
        refreshUser();
    }

    /**
     * getgroupidandinstid starts with the in-memory token; the token is then reloaded from its
     * file, so a token another component saved is picked up before the friend list, road data and
     * IM sign-in are fetched again.
     */
    private void refreshUser() {
        getgroupidandinstid();
        user_token = SDCardHelper.loadFileFromSdCard("user_token", this);
        setFriendInfoList();
        signIn();
    }

}
