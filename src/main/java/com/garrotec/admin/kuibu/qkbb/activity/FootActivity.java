/*
 * Shows the user's route activities in two swipeable lists, joined routes and finished routes,
 * along with today's steps, distance and calories. onCreate reads the stored step length and calls
 * init, which binds the views, registers two local broadcast receivers, asks for the step count by
 * broadcast and starts getGameist. The HTTP result refills list and completed_list in place, the
 * same objects the two adapters hold, and caches the route JSON plus parallel instid and groupid
 * arrays on the SD card. Swiping a row calls PutData, which sends an exit request and, on success,
 * prunes those caches and the in-memory list. The tab bars switch isFinish, which decides which
 * list PutData indexes, and onDestroy unregisters the receivers init registered.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.Game;
import com.garrotec.admin.kuibu.qkbb.ServersAndBroadcast.Stepservce;
import com.garrotec.admin.kuibu.qkbb.adapter.JoinFinishListAdapter;
import com.garrotec.admin.kuibu.qkbb.adapter.JoinListAdapter;
import com.garrotec.admin.kuibu.qkbb.funcation.HttpURLConnHelper;
import com.garrotec.admin.kuibu.qkbb.funcation.ImageDownloadSDCardCacheHelper;
import com.garrotec.admin.kuibu.qkbb.funcation.NetworkHelper;
import com.garrotec.admin.kuibu.qkbb.funcation.OSShelp;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;
import com.garrotec.admin.kuibu.qkbb.swipemenulistview.SwipeMenu;
import com.garrotec.admin.kuibu.qkbb.swipemenulistview.SwipeMenuCreator;
import com.garrotec.admin.kuibu.qkbb.swipemenulistview.SwipeMenuItem;
import com.garrotec.admin.kuibu.qkbb.swipemenulistview.SwipeMenuListView;
import com.garrotec.admin.kuibu.qkbb.view.CustomProgressDialog;
import com.garrotec.admin.kuibu.qkbb.view.MustUpdateApplicationDialog;
import com.garrotec.admin.kuibu.qkbb.view.RefreshableView;
import com.garrotec.admin.kuibu.qkbb.view.TitleBarView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class FootActivity extends Activity {
    private boolean flage;
    private JoinListAdapter adapter;
    private JoinFinishListAdapter finish_adapter;
    private TextView textview;
    private TextView pmtextview;
    /**
     * Filled by getData from Calendar, so month is zero-based, as Calendar.MONTH returns it.
     */
    private int year, month, day;
    private CustomProgressDialog progressDialog;
    private Handler handler;
    private TextView tipText;
    private String Weatherurl = "http://wthrcdn.etouch.cn/WeatherApi?city=";
    /**
     * Both lists are created once in init and afterwards only cleared and refilled by getGameist.
     * The adapters keep these same references, so notifyDataSetChanged is enough after a refresh.
     */
    private List<Game> list, completed_list;
    private SwipeMenuListView listView, listViewfinish;
    private String pm25, quality;
    private String tagname;
    private String date;
    private SharedPreferences sharedPreferences;
    private ImageView imageview;
    private TextView KMtext, QKtext, mNickname, mTv_join, mTv_end;
    private TextView steptext;
    /**
     * lenth and qianka hold the distance in kilometres and the energy in kilocalories last
     * computed by SetText, each rounded to two decimals.
     */
    private float xDown, xMove, lenth, qianka;
    private Button noFriendButoon;
    private String result;
    /**
     * Written by the background thread in PutData with the re-fetched route list bytes.
     */
    private byte[] roadBytes;
    private String city;
    private String user_token;
    private LinearLayout noFriendLinearLayout;
    private Stepservce stepservce;
    private int firstvisibleItem;
    private View headview;
    private int scrollstate;
    private RefreshableView refreshableView;
    private RefreshableView refreshableViewfinish;
    private TitleBarView titleBarView;
    private ImageView mBack;//返回按钮
    private LinearLayout mLl_join, mLl_finish;
    /**
     * Holds either "join" or "finish". The tab listeners set it, and PutData uses it to pick which
     * list a swiped position refers to.
     */
    private String isFinish = "join";//是否点击完成
    private ImageView mJoin_icon, mJoin_strip, mEnd_icon, mEnd_strip;
    private JSONArray stepjsonArray;
    /**
     * steps is the last count received from the step broadcast. steplength is in centimetres,
     * because SetText divides it by 100 to get metres, and it falls back to 75.
     */
    private int steps, steplength;
    /**
     * Both receivers are registered with LocalBroadcastManager in init and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver broadcast1, broadcastReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_foot_fragment_first);
        flage = true;
        // The step length is stored as text. A missing file and non-numeric content both fall back
        // to 75, so SetText always has a usable value.
        String sStepLength = SDCardHelper.loadFileFromSdCard("steplength", this);
        if (sStepLength == null) {
            steplength = 75;
        } else {
            try {
                steplength = Integer.parseInt(sStepLength);
            } catch (NumberFormatException e) {
                steplength = 75;
                e.printStackTrace();
            }
        }
        progressDialog = CustomProgressDialog.createDialog(this);
        // The dialog stays up until getGameist's onFinished cancels it. With no network it is
        // cancelled here at once, but init still starts the request, whose onError then shows its
        // own toast.
        progressDialog.show();
        if (!NetworkHelper.isNetworkAvailable(this)) {
            Toast.makeText(this, "网络不可用", Toast.LENGTH_SHORT).show();
            progressDialog.cancel();
        }
        // Must run before the listeners below are attached, because init looks up noFriendButoon,
        // listView, listViewfinish, mBack and the tab layouts, and creates both lists.
        init();
        noFriendButoon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FootActivity.this, TemAct.class);
                startActivity(intent);
                // Finishing here removes this screen from the back stack, so backing out of TemAct
                // does not return to it.
                finish();
            }
        });
        //控制侧滑删除按钮
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The position is the swiped row of the joined list. PutData resolves it again
                // against the list named by isFinish, and only one list is visible at a time, so
                // the two agree.
                String[] data = new String[1];
                data[0] = list.get(position).getInstid();
                String[] type = new String[1];
                type[0] = "instid";
                // PutData appends the stored user token to this URL and sends the instid as the
                // only PUT body parameter.
                PutData(type, data, "https://api.stepapp.example/v1/users/exit?user_token=", position);
            }
        });
        //控制侧滑删除按钮
        listViewfinish.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Mirrors the joined-list handler, reading the instid from completed_list instead.
                String[] data = new String[1];
                data[0] = completed_list.get(position).getInstid();
                String[] type = new String[1];
                type[0] = "instid";
                PutData(type, data, "https://api.stepapp.example/v1/users/exit?user_token=", position);
            }
        });
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mLl_join.setOnClickListener(new View.OnClickListener() {
            // View.setBackground exists only from API 16, and the annotation marks this handler as
            // relying on it.
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(View v) {
                mJoin_icon.setImageResource(R.mipmap.join_icon_checked);
                mJoin_strip.setBackground(new ColorDrawable(getResources().getColor(R.color.golden)));
                mTv_join.setTextColor(getResources().getColor(R.color.golden));
                mEnd_icon.setImageResource(R.mipmap.end_icon);
                mEnd_strip.setBackground(new ColorDrawable(getResources().getColor(R.color.titlebarcolor)));
                mTv_end.setTextColor(getResources().getColor(R.color.white));
                // Switching to the joined tab sets isFinish back to "join", so later swipes index
                // into list.
                isFinish = "join";
                refreshableViewfinish.setVisibility(View.GONE);
                refreshableView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.VISIBLE);
                listViewfinish.setVisibility(View.GONE);
                // The empty-state panel here reflects only this tab. For example, with list empty
                // and three finished routes, the panel still shows with the "not joined" tip.
                if (list.size() == 0) {
                    noFriendLinearLayout.setVisibility(View.VISIBLE);
                    tipText.setText("你还没有加入线路哦~");
                } else {
                    noFriendLinearLayout.setVisibility(View.GONE);
                }
            }
        });
        mLl_finish.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(View v) {
                mEnd_icon.setImageResource(R.mipmap.end_icon_checked);
                mEnd_strip.setBackground(new ColorDrawable(getResources().getColor(R.color.golden)));
                mTv_end.setTextColor(getResources().getColor(R.color.golden));
                mJoin_icon.setImageResource(R.mipmap.join_icon);
                mJoin_strip.setBackground(new ColorDrawable(getResources().getColor(R.color.titlebarcolor)));
                mTv_join.setTextColor(getResources().getColor(R.color.white));
                // Switching to the finished tab makes PutData index into completed_list from now
                // on.
                isFinish = "finish";
                refreshableView.setVisibility(View.GONE);
                refreshableViewfinish.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                listViewfinish.setVisibility(View.VISIBLE);
                // The empty check covers only completed_list, and the tip text is replaced with
                // the finished-tab message.
                if (completed_list.size() == 0) {
                    noFriendLinearLayout.setVisibility(View.VISIBLE);
                    tipText.setText("还没有完成的路线,加油~");
                } else {
                    noFriendLinearLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Both receivers were registered in init. Leaving them registered would keep
        // LocalBroadcastManager delivering to, and holding on to, a destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcast1);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    //初始话控件以及其他
    public void init() {
        // Created on the main thread, so the Handler binds to the main Looper and messages PutData
        // posts to it are handled there.
        handler = new Handler();
        list = new ArrayList<Game>();
        completed_list = new ArrayList<Game>();
        refreshableView = (RefreshableView) findViewById(R.id.foot_first_refreshableview);
        refreshableViewfinish = (RefreshableView) findViewById(R.id.foot_first_refreshableview_finish);
        headview = LayoutInflater.from(FootActivity.this).inflate(R.layout.flesh_head, null);
        sharedPreferences = getSharedPreferences("step", Context.MODE_PRIVATE);
        listView = (SwipeMenuListView) findViewById(R.id.slv_fragment_foot_route);
        listViewfinish = (SwipeMenuListView) findViewById(R.id.slv_fragment_foot_route_finish);
        imageview = (ImageView) findViewById(R.id.iv_fragment_head_icon);
        KMtext = (TextView) findViewById(R.id.tv_fragment_foot_mileage);
        QKtext = (TextView) findViewById(R.id.tv_fragment_foot_heat);
        steptext = (TextView) findViewById(R.id.tv_fragment_foot_step);
        mNickname = (TextView) findViewById(R.id.tv_fragment_foot_name);
        mTv_join = (TextView) findViewById(R.id.tv_fragment_foot_join);
        mTv_end = (TextView) findViewById(R.id.tv_fragment_foot_end);
        noFriendButoon = (Button) findViewById(R.id.fragment_foot_nofriend_button);
        noFriendLinearLayout = (LinearLayout) findViewById(R.id.fragment_foot_nofriend_linearlayout);
        tipText = (TextView) findViewById(R.id.foot_fragment_tips);//没有数据时的提示
        mBack = (ImageView) findViewById(R.id.iv_fragment_foot_back);
        mLl_join = (LinearLayout) findViewById(R.id.ll_fragment_foot_join);
        mLl_finish = (LinearLayout) findViewById(R.id.ll_fragment_foot_end);
        mJoin_icon = (ImageView) findViewById(R.id.iv_fragment_foot_join_icon);
        mJoin_strip = (ImageView) findViewById(R.id.iv_fragment_foot_join_strip);
        mEnd_icon = (ImageView) findViewById(R.id.iv_fragment_foot_end_icon);
        mEnd_strip = (ImageView) findViewById(R.id.iv_fragment_foot_end_strip);

        /******************** 从sd获取数据 ***************************/
        getData();
        // The nickname is read from the SD card. When it is missing or empty, only an error is
        // logged, and the layout's default text remains.
        String nickname = SDCardHelper.loadFileFromSdCard("nickname", this);
        if (!TextUtils.isEmpty(nickname)) {
            mNickname.setText(nickname);
        } else {
            Log.e("Foot fragment:", "nickname is null");
        }
        String imagename = SDCardHelper.loadFileFromSdCard("imagename", this);
        if (imagename != null) {
            try {
                // OSShelp turns the stored image name into a URL, which is then downloaded into
                // the avatar with an SD-card cache keyed by that name. Each step catches its own
                // exceptions, so a failure leaves the default image.
                String url = new OSShelp(FootActivity.this).getBitmap(imagename);
                try {
                    new ImageDownloadSDCardCacheHelper().myDownloadImageSDCardCache(FootActivity.this, url, imageview, imagename);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }


        /********************** 广播接收器 *********************/
        LocalBroadcastManager localBroadcastManager1 = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter1 = new IntentFilter();
        // This action only redraws the existing rows and does not fetch again.
        intentFilter1.addAction("com.kuibu.message");//添加action
        //创建一个广播接收器, 收到后刷新两个列表
        broadcast1 = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Both adapters are created only after the first successful fetch, so a broadcast
                // that arrives earlier must skip them.
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                if (finish_adapter != null)
                    finish_adapter.notifyDataSetChanged();
            }
        };
        localBroadcastManager1.registerReceiver(broadcast1, intentFilter1);//绑定上下文和广播


        /***************** 刷新控件 ******************/
        refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                // Either pull-to-refresh view starts the same full fetch that refills both lists.
                // It passes itself so onFinished stops that view's animation.
                getGameist(refreshableView);
            }
        }, 0);

        /***************** 刷新控件 完成 ************/
        refreshableViewfinish.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                getGameist(refreshableViewfinish);
            }
        }, 0);

        /****************  侧滑菜单 实例化 ***************/
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // Adds a single red "退出" action, 200 wide with 15-size white text. The one creator
                // is shared, so every row of both lists gets the same exit item.
                SwipeMenuItem openitem = new SwipeMenuItem(
                        FootActivity.this);
                openitem.setBackground(R.color.real_red);
                openitem.setWidth(200);
                openitem.setTitle("退出");
                openitem.setTitleSize(15);
                openitem.setTitleColor(Color.WHITE);
                menu.addMenuItem(openitem);

            }

        };
        listView.setMenuCreator(creator);//加入到待加入的监听
        listViewfinish.setMenuCreator(creator);//加入到完成
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens PlayBack for the tapped joined route, passing the route's fields as extras
                // under the keys PlayBack reads.
                Intent intent = new Intent(FootActivity.this, PlayBack.class);
                intent.putExtra("roadid", list.get(position).getRoadid());
                intent.putExtra("groupid", list.get(position).getGroupid());
                intent.putExtra("instid", list.get(position).getInstid());
                intent.putExtra("roadname", list.get(position).getRoadname());
                intent.putExtra("roadsteplenth", list.get(position).getRoadsteplength());
                intent.putExtra("steps", list.get(position).getSteps());
                intent.putExtra("steplength", list.get(position).getSteplength());
                // The adapter is non-null here, since rows exist only after getGameist has created
                // it. The message count is read through the adapter's own list.
                intent.putExtra("messagecount", adapter.getList().get(position).getMessageCount());
                intent.putExtra("ispublic", list.get(position).getIspublic());
                intent.putExtra("activestatus", list.get(position).getActivestatus());
                intent.putExtra("starttime", list.get(position).getStarttime());
                intent.putExtra("imagename", list.get(position).getPictureurl());
                intent.putExtra("description", list.get(position).getDescription());
                startActivity(intent);
            }
        });
        listViewfinish.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same as the joined-list click, built from completed_list and finish_adapter.
                Intent intent = new Intent(FootActivity.this, PlayBack.class);
                intent.putExtra("roadid", completed_list.get(position).getRoadid());
                intent.putExtra("groupid", completed_list.get(position).getGroupid());
                intent.putExtra("instid", completed_list.get(position).getInstid());
                intent.putExtra("roadname", completed_list.get(position).getRoadname());
                intent.putExtra("roadsteplenth", completed_list.get(position).getRoadsteplength());
                intent.putExtra("steps", completed_list.get(position).getSteps());
                intent.putExtra("steplength", completed_list.get(position).getSteplength());
                intent.putExtra("messagecount", finish_adapter.getList().get(position).getMessageCount());
                intent.putExtra("ispublic", completed_list.get(position).getIspublic());
                intent.putExtra("activestatus", completed_list.get(position).getActivestatus());
                intent.putExtra("starttime", completed_list.get(position).getStarttime());
                intent.putExtra("imagename", completed_list.get(position).getPictureurl());
                intent.putExtra("description", completed_list.get(position).getDescription());
                startActivity(intent);
            }
        });
        /****************** 登录或者开启是 进行数据的请求 *****************/
        //读取步数
        Intent intent = new Intent();
        // The request goes out as a global broadcast, while the reply is expected through
        // LocalBroadcastManager under a different action, registered just below.
        intent.setAction("qkbb.ServersAndBroadcast.RequestStep");
        sendBroadcast(intent);
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(FootActivity.this);
        IntentFilter intentFilter = new IntentFilter();
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra yields 0, so the screen then shows 0步, 0.0公里 and 0.0千卡.
                steps = intent.getIntExtra("steps", 0);
                SetText(Long.valueOf(intent.getIntExtra("steps", 0)));
            }
        };
        intentFilter.addAction("com.qkwb.kuibu.broadcast");
        // The initial getGameist call that follows passes null, so its onFinished finishes the
        // joined refresh view.
        localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);
        //请求数据
        getGameist(null);
    }

    //步数，里程和卡路里数据显示
    private void SetText(Long steps) {
        // Each view is looked up again if its field is still null, so this method also works when
        // called before init has bound them.
        if (steptext == null) {
            steptext = (TextView) findViewById(R.id.tv_fragment_foot_step);
        }
        steptext.setText(steps + "步");
        // Converts steps to kilometres with the step length in centimetres. For 10000 steps at 75
        // this gives 10000 × 0.75 / 1000 = 7.5. For 1234 steps it gives 0.9255, which rounds to
        // 0.93 below.
        lenth = steps * (steplength / 100f) / 1000f;
        // Math.round on the value × 100 gives an int, and dividing the float back by 100 keeps two
        // decimals, so 0.9255 becomes 92.55, then 93, then 0.93.
        lenth = (float) (Math.round(lenth * 100)) / 100;
        // Uses a flat 0.033 kilocalories per step, so 10000 steps give 330.0 and 1234 steps give
        // 40.722, rounded below to 40.72.
        qianka = (float) (steps * 0.033);
        qianka = (float) (Math.round(qianka * 100)) / 100;
        if (KMtext == null) {
            KMtext = (TextView) findViewById(R.id.tv_fragment_foot_mileage);
        }
        KMtext.setText(lenth + "公里");
        if (QKtext == null) {
            QKtext = (TextView) findViewById(R.id.tv_fragment_foot_heat);
        }
        QKtext.setText(qianka + "千卡");
    }

    //消除数据
    public void PutData(String[] type, String[] data, String uri, int position) {
        // The game is resolved before the request and captured as final, so the callback removes
        // this exact object even if the lists change meanwhile. A position outside the chosen list
        // throws here before anything is sent.
        final Game game = ("finish".equals(isFinish) ? completed_list : list).get(position);
        // The token is read again from the SD card on each call and appended directly to the
        // caller's URL.
        user_token = SDCardHelper.loadFileFromSdCard("user_token",
                getApplicationContext());
        RequestParams params = new RequestParams(uri
                + user_token);
        // type and data are parallel arrays, and each type[i] is sent with data[i]. data needs at
        // least as many entries as type.
        for (int i = 0; i < type.length; i++) {
            params.addBodyParameter(type[i], data[i]);
        }
        x.http().request(HttpMethod.PUT, params, new org.xutils.common.Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject jsonObject1 = jsonObject.getJSONObject("meta");
                    // getString also accepts a numeric code, converting it to text, so both "200"
                    // and 200 in meta.code count as success.
                    if (jsonObject1.getString("code").equals("200")) {
                        Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
                        //删除路线缓存
                        SDCardHelper.removeFileFromSDCard(SDCardHelper.getSDCardBasePath() + File.separator + "keeboo" + File.separator + game.getRoadid());
                        String jsoninstid = SDCardHelper
                                .loadFileFromSdCard("instid", FootActivity.this);
                        String jsongroupid = SDCardHelper.loadFileFromSdCard(
                                "groupid", FootActivity.this);
                        String removedInstid = game.getInstid();
                        // cacheIndex is the game's slot in the cached instid array. getGameist
                        // writes instid and groupid in the same order, so the same index in
                        // groupid is the same game. For example, instid ["a","b","c"] and removing
                        // "b" gives index 1, and groupid entry 1 goes too.
                        int cacheIndex = -1;
                        if (jsoninstid != null) {
                            try {
                                JSONArray jsonArray = new JSONArray(jsoninstid);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    if (removedInstid.equals(jsonArray.optString(i))) {
                                        cacheIndex = i;
                                        break;
                                    }
                                }
                                if (cacheIndex >= 0) {
                                    // JSONArray.remove exists only from API 19. On older versions
                                    // the slot is set to null instead, so the remaining indexes
                                    // still line up with groupid.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                        jsonArray.remove(cacheIndex);
                                    } else {
                                        jsonArray.put(cacheIndex, null);
                                    }
                                }
                                SDCardHelper.saveStringToSDCardCustomDir(
                                        jsonArray.toString(), "instid");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // If the instid cache is missing or has no match, cacheIndex stays -1 and
                        // groupid is written back unchanged.
                        if (jsongroupid != null) {
                            try {
                                JSONArray jsonArray = new JSONArray(jsongroupid);
                                if (cacheIndex >= 0) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                        jsonArray.remove(cacheIndex);
                                    } else {
                                        jsonArray.put(cacheIndex, null);
                                    }
                                }

                                SDCardHelper.saveStringToSDCardCustomDir(
                                        jsonArray.toString(), "groupid");
                                //写入进行活动数量
                                String strActivnum = SDCardHelper.loadFileFromSdCard("activnum", getApplicationContext());
                                // The active-route count is decremented but never below zero. This
                                // happens only when a groupid cache exists and parses.
                                if (strActivnum != null) {
                                    int activnum = Integer.parseInt(strActivnum);
                                    if (activnum != 0) {
                                        activnum--;
                                        SDCardHelper.saveStringToSDCardCustomDir("" + activnum, "activnum");
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        /********************* 更新路线列表缓存 *************************/
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Re-fetches the whole route list off the main thread, since
                                // Android forbids network access on it, and overwrites the
                                // roadjson cache. This thread writes the shared user_token and
                                // roadBytes fields.
                                user_token = SDCardHelper.loadFileFromSdCard("user_token", FootActivity.this);
                                if (user_token != null) {
                                    roadBytes = HttpURLConnHelper.loadByteFromURL("https://api.stepapp.example/v1/users/road?user_token=" + user_token + "&androidver=" + getVersion() + "&iosver=", FootActivity.this);
                                }
                                if (roadBytes != null) {
                                    String str = new String(roadBytes);
                                    SDCardHelper.saveStringToSDCardCustomDir(str, "roadjson");
                                    Log.e("str:", str);
                                }
                            }
                        }).start();
                        //更新列表
                        if (list.remove(game)) {
                            adapter.notifyDataSetChanged();
                            final android.os.Message msg = android.os.Message.obtain();
                            msg.what = 2;
                            msg.obj = "join";
                            handler.sendMessage(msg);
                        } else if (completed_list.remove(game)) {
                            finish_adapter.notifyDataSetChanged();
                            final android.os.Message msg = android.os.Message.obtain();
                            msg.what = 2;
                            msg.obj = "finish";
                            handler.sendMessage(msg);
                        }
                    } else {
                        // Any other code shows the server's message and leaves the lists and
                        // caches untouched.
                        Toast.makeText(getApplicationContext(), jsonObject1.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a transport failure nothing local is changed, and the row stays.
                Toast.makeText(getApplicationContext(), "删除失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    //获取数据
    public List<Game> getGameist(final RefreshableView temrefreshableView) {
        // The token and getVersion's versionName are appended as query values.
        user_token = SDCardHelper.loadFileFromSdCard("user_token", this);
        String url = "https://api.stepapp.example/v1/users/road?user_token=" + user_token + "&androidver=" + getVersion() + "&iosver=";
        RequestParams params = new RequestParams(url);
        x.http().get(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                // The raw response is cached before parsing, so roadjson is overwritten even when
                // the code is not 200 or parsing fails.
                SDCardHelper.saveStringToSDCardCustomDir(result, "roadjson");
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getJSONObject("meta").getInt("code") == 200) {
                        JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("UserGameData");
                        JSONArray instid = new JSONArray();
                        JSONArray groupid = new JSONArray();
                        //清空列表
                        list.clear();
                        completed_list.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                            Game game = new Game();//创建数据模板
                            game.setUserid(jsonObject2.getInt("userid"));
                            game.setRoadid(jsonObject2.getString("roadid"));
                            game.setRoadname(jsonObject2.getString("roadname"));
                            try {
                                // participates is optional. A missing or non-integer value is
                                // logged and left at Game's default, and roadsteplength below is
                                // treated the same way.
                                game.setNumber_of_participants(jsonObject2.getInt("participates"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            game.setIspublic(jsonObject2.getInt("ispublic"));
                            game.setSteplength(jsonObject2.getInt("steplength"));
                            game.setDescription(jsonObject2.getString("description"));
                            game.setPictureurl(jsonObject2.getString("pictureurl"));
                            game.setInstid(jsonObject2.getString("instid"));
                            game.setPreviousidxno(jsonObject2.getInt("previousidxno"));
                            game.setNextidxno(jsonObject2.getInt("nextidxno"));
                            game.setGroupid(jsonObject2.getString("groupid"));
                            game.setNickname(jsonObject2.getString("nickname"));
                            game.setSteps(jsonObject2.getInt("steps"));
                            game.setActivestatus(jsonObject2.getInt("activestatus"));
                            game.setStarttime(jsonObject2.getString("starttime"));
                            //保存到sd
                            final JSONObject jsonObject4 = new JSONObject();
                            // Writes a small per-road file, named by roadid, that holds this
                            // game's groupid and instid.
                            jsonObject4.put("groupid", jsonObject2.getString("groupid"));
                            jsonObject4.put("instid", jsonObject2.getString("instid"));
                            SDCardHelper.saveStringToSDCardCustomDir(jsonObject4.toString(), jsonObject2.getString("roadid"));
                            try {
                                game.setRoadsteplength(jsonObject2.getInt("roadsteplength"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Every game goes into these arrays in server order, whatever its
                            // status, which is what keeps PutData's shared index valid across
                            // instid and groupid.
                            groupid.put(game.getGroupid());
                            instid.put(game.getInstid());
                            // Status 20 or 22 goes to the joined list and 30 to the finished list.
                            // Any other status appears in neither list but is still in the cached
                            // arrays.
                            if (game.getActivestatus() == 20 || game.getActivestatus() == 22) {
                                list.add(game);
                            } else if (game.getActivestatus() == 30) {
                                completed_list.add(game);
                            }
                        }
                        //页面状态的显示
                        if (list.size() == 0 && completed_list.size() == 0) {
                            noFriendLinearLayout.setVisibility(View.VISIBLE);
                        } else {
                            noFriendLinearLayout.setVisibility(View.GONE);
                        }
                        //刷新列表未完成的
                        if (adapter == null) {
                            // Each adapter is created on the first successful fetch and bound to
                            // the shared list. An alpha-0 divider of height 35 acts as transparent
                            // spacing between rows.
                            adapter = new JoinListAdapter(FootActivity.this);
                            adapter.setList(list);
                            listView.setDivider(new ColorDrawable(Color.argb(0, 229, 229, 229)));
                            listView.setDividerHeight(35);
                            listView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        //刷新完成的列表
                        if (finish_adapter == null) {
                            finish_adapter = new JoinFinishListAdapter(FootActivity.this);
                            finish_adapter.setList(completed_list);
                            listViewfinish.setDivider(new ColorDrawable(Color.argb(0, 229, 229, 229)));
                            listViewfinish.setDividerHeight(35);
                            listViewfinish.setAdapter(finish_adapter);
                        } else {
                            finish_adapter.notifyDataSetChanged();
                        }
                        // Replaces both cached arrays with the full set just parsed, undoing any
                        // pruning PutData did earlier.
                        SDCardHelper.saveStringToSDCardCustomDir(
                                groupid.toString(), "groupid");
                        SDCardHelper.saveStringToSDCardCustomDir(
                                instid.toString(), "instid");
                    } else if (jsonObject.getJSONObject("meta").getInt("code") == 403) {
                        // Code 403 opens the mandatory-update dialog with the server's message and
                        // the stored "性别" value.
                        MustUpdateApplicationDialog updateApplicationDialog = new MustUpdateApplicationDialog(FootActivity.this, jsonObject.getJSONObject("meta").getString("message"), SDCardHelper.loadFileFromSdCard("性别", getApplication()));
                        updateApplicationDialog.showDialogs();
                    } else {
                        Toast.makeText(getApplicationContext(), jsonObject.getJSONObject("meta").getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(getApplicationContext(), "加载失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // onFinished is the completion hook, so the dialog and the pull animation stop
                // whether the request succeeded or failed.
                progressDialog.cancel();//刷新完毕关闭动画
                // The startup call passes null, and in that case the joined view's refresh is the
                // one finished.
                if (temrefreshableView != null) {
                    temrefreshableView.finishRefreshing();
                } else {
                    refreshableView.finishRefreshing();
                }
            }
        });
        // Returns at once while the request is still running, so the list returned holds whatever
        // the previous fetch left.
        return list;
    }

    /**
     * Takes today's year, month and day from Calendar. The date string is built only while date is
     * still null, by joining the numbers without separators or padding, with month zero-based. For
     * example, day 5 of the first month of year Y gives Y followed by "05".
     */
    private void getData() {
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        if (date == null) {
            date = String.valueOf(year) + String.valueOf(month)
                    + String.valueOf(day);
        }
    }

    /**
     * Starts a one-shot, high-accuracy AMap location with addresses enabled and mock locations
     * off. On success only the city is kept, in the city field. An error code is logged with its
     * info, and a null location is ignored.
     */
    public void getCity() {
        //声明定位回调监听器
        AMapLocationListener mLocationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                if (amapLocation != null) {
                    if (amapLocation.getErrorCode() == 0) {
                        //可在其中解析amapLocation获取相应内容。
                        amapLocation.getLocationType();//获取当前定位结果来源，如网络定位结果，详见定位类型表
                        amapLocation.getLatitude();//获取纬度
                        amapLocation.getLongitude();//获取经度
                        amapLocation.getAccuracy();//获取精度信息
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date date = new Date(amapLocation.getTime());
                        df.format(date);//定位时间
                        amapLocation.getAddress();//地址，如果option中设置isNeedAddress为false，则没有此结果，网络定位结果中会有地址信息，GPS定位不返回地址信息。
                        amapLocation.getCountry();//国家信息
                        amapLocation.getProvince();//省信息
                        // The only location value assigned to anything. The getters around it
                        // return values that are not stored.
                        city = amapLocation.getCity();//城市信息
                        amapLocation.getDistrict();//城区信息
                        amapLocation.getStreet();//街道信息
                        amapLocation.getStreetNum();//街道门牌号信息
                        amapLocation.getCityCode();//城市编码
                        amapLocation.getAdCode();//地区编码
                    } else {
                        //显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
                        Log.e("AmapError", "location Error, ErrCode:"
                                + amapLocation.getErrorCode() + ", errInfo:"
                                + amapLocation.getErrorInfo());
                    }
                }
            }
        };
        //初始化定位
        AMapLocationClient mLocationClient = new AMapLocationClient(this);
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);
        //初始化AMapLocationClientOption对象
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        //设置定位模式为Hight_Accuracy高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否返回地址信息（默认返回地址信息）
        mLocationOption.setNeedAddress(true);
        //设置是否只定位一次,默认为false
        mLocationOption.setOnceLocation(true);
        //设置是否强制刷新WIFI，默认为强制刷新
        mLocationOption.setWifiActiveScan(true);
        //设置是否允许模拟位置,默认为false，不允许模拟位置
        mLocationOption.setMockEnable(false);
        //设置定位间隔,单位毫秒,默认为2000ms
        mLocationOption.setInterval(2000);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }

    /**
     * 获取当前本地apk的版本
     */
    private String getVersion() {
        // Reads this app's own versionName from PackageManager. getGameist and PutData send it as
        // the androidver query value.
        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info.versionName;
    }
}
