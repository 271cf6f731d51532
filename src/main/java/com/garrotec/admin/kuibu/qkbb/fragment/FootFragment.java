/*
 * Shows the signed-in user's footprint screen: today's steps with distance and calories derived
 * from them, the nickname and avatar, and two swipeable route lists, one for routes in progress
 * and one for finished routes. On the first view creation, init binds the views, registers local
 * broadcast receivers for step counts and message updates, and calls getGameist. getGameist
 * fetches the user's routes, splits them into list and completed_list by activestatus, and caches
 * their ids as JSON files on the SD card. The two tab labels set the shared isFinish flag, which
 * PutData uses to pick the game when a row is swiped to leave a route. A successful PUT prunes the
 * cached ids, refreshes the cached route JSON on a background thread and removes the game from its
 * list.
 */
package com.garrotec.admin.kuibu.qkbb.fragment;

import android.annotation.TargetApi;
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
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.garrotec.admin.kuibu.qkbb.ServersAndBroadcast.CallBack;
import com.garrotec.admin.kuibu.qkbb.activity.PlayBack;
import com.garrotec.admin.kuibu.qkbb.activity.TemAct;
import com.garrotec.admin.kuibu.qkbb.adapter.JoinFinishListAdapter;
import com.garrotec.admin.kuibu.qkbb.adapter.JoinListAdapter;
import com.garrotec.admin.kuibu.qkbb.funcation.FragmentTabManager;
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

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 关于我（足迹）界面
 */
public class FootFragment extends Fragment implements CallBack {
    //我参加的游戏
    private SwipeMenuListView listView;
    //已完成的游戏
    private SwipeMenuListView listViewfinish;
    //我参加的游戏的适配器
    private JoinListAdapter adapter;
    //已完成游戏的适配器
    private JoinFinishListAdapter finish_adapter;
    //我参加的游戏的数据
    private List<Game> list;
    //已完成游戏的数据
    private List<Game> completed_list;
    /**
     * Current year, zero-based month (Calendar.MONTH) and day of month, refreshed by getData each
     * time init runs.
     */
    private int year;
    private int month;
    private int day;
    /**
     * Digits of year, month and day concatenated with no separator; getData sets it only while it
     * is still null, so it keeps its first value for the life of this fragment instance.
     */
    private String date;

    /**
     * Labels for steps, 公里 and 千卡, all written by SetText.
     */
    private TextView steptext;
    private TextView KMtext;
    private TextView QKtext;
    private View view;
    /**
     * Latest step count from the step broadcast; SetText is driven from the same intent extra
     * rather than from this field.
     */
    private int steps;
    //用户的昵称
    private TextView mNickname;
    /**
     * Token read from the SD card file "user_token" and appended to request URLs; getGameist and
     * PutData reload it on every call rather than reading it once.
     */
    private String user_token;
    /**
     * Injected through setFragmentTabManager; within this class it is only stored and returned.
     */
    private FragmentTabManager fragmentTabManager;
    /**
     * Filled by Saxserver: pm25 holds the text of the last pm25 element and quality the text of
     * the last quality element.
     */
    private String pm25;
    private String quality;

    /**
     * Local name of the element Saxserver last opened; characters() compares against it, so text
     * is attributed to the most recently started element.
     */
    private String tagname;
    //步长
    private int steplength;
    //我参加
    private TextView mTv_join;
    //我完成
    private TextView mTv_end;
    //无朋友的按钮
    private Button noFriendButoon;
    //没有朋友时的显示信息的布局
    private LinearLayout noFriendLinearLayout;

    /**
     * Which tab is showing, "join" or "finish"; the two tab labels set it, and PutData reads it to
     * choose the list that a swipe position indexes.
     */
    private String isFinish = "join";

    /**
     * Pull-to-refresh wrappers for the two lists; after a tab is chosen, only the wrapper of that
     * tab is visible.
     */
    private RefreshableView refreshableView;
    private RefreshableView refreshableViewfinish;

    /**
     * Private preferences file "step", opened in init.
     */
    private SharedPreferences sharedPreferences;

    public FragmentTabManager getFragmentTabManager() {
        return fragmentTabManager;
    }

    public void setFragmentTabManager(FragmentTabManager fragmentTabManager) {
        this.fragmentTabManager = fragmentTabManager;
    }

    private TextView pmtextview;

    //用戶的头像
    private ImageView imageview;

    /**
     * Overrides the base method with an empty body and does not call super, so nothing is written
     * into outState for this fragment.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    private View headview;

    /**
     * Target for the what=2 messages that PutData sends after removing a game; PutData checks it
     * for null before sending.
     */
    private Handler handler;

    private TextView tipText;
    /**
     * Created and shown in onCreateView; getGameist's onFinished cancels it.
     */
    private CustomProgressDialog progressDialog;
    /**
     * Distance in 公里 and calories in 千卡 last computed by SetText, each rounded to two decimals.
     */
    private float lenth;
    private float qianka;
    /**
     * broadcastReceiver1 refreshes both adapters on "com.kuibu.message", and broadcastReceiver
     * applies step counts from "com.qkwb.kuibu.broadcast"; init registers both with
     * LocalBroadcastManager.
     */
    private BroadcastReceiver broadcastReceiver1, broadcastReceiver;

    public FootFragment() {
    }

    /**
     * Unregisters the two local receivers that init registered, before the base teardown runs.
     */
    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver1);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept in a field, so only the first call inflates, loads settings
        // and wires the list listeners; later calls reuse the same view with its state.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_foot_fragment_first, null);
            flage = true;
            // Step length comes from the SD card file "steplength". A missing file or text that is
            // not an integer falls back to 75, so "abc" gives 75 and "80" gives 80. SetText
            // divides it by 100 and then by 1000 to get 公里.
            String lengthstep = SDCardHelper.loadFileFromSdCard("steplength", getActivity());
            if (lengthstep == null) {
                steplength = 75;
            } else {
                try {
                    steplength = Integer.parseInt(lengthstep);
                } catch (NumberFormatException e) {
                    steplength = 75;
                    e.printStackTrace();
                }
            }
            // The dialog is shown before loading. It is cancelled here when there is no network,
            // and also in getGameist's onFinished once that request ends.
            progressDialog = CustomProgressDialog.createDialog(getActivity());
            progressDialog.show();
            //如果网络不可用
            if (NetworkHelper.isNetworkAvailable(getActivity()) == false) {
                //显示网络不可用
                Toast.makeText(getActivity(), "网络不可用", Toast.LENGTH_SHORT).show();
                progressDialog.cancel();
            }
            //初始化信息
            init();

            // Reached from the empty-state layout; it opens TemAct and finishes the host activity,
            // so Back does not return to this screen.
            noFriendButoon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), TemAct.class);
                    startActivity(intent);
                    getActivity().finish();
                }
            });

            // The only swipe item (退出) on the in-progress list sends the game's instid to the exit
            // endpoint through PutData. PutData then looks the game up again at the same position
            // in whichever list isFinish selects, which is this list while its tab is visible.
            listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                @Override
                public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                    String[] data = new String[1];
                    data[0] = list.get(position).getInstid();
                    String[] type = new String[1];
                    type[0] = "instid";
                    PutData(type, data, "https://app.walkroute.example/v1/users/exit?user_token=", position);

                }
            });

            // Same exit request for a finished route, keyed by the instid of the game in
            // completed_list.
            listViewfinish.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                @Override
                public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                    String[] data = new String[1];
                    data[0] = completed_list.get(position).getInstid();

                    String[] type = new String[1];
                    type[0] = "instid";
                    PutData(type, data, "https://app.walkroute.example/v1/users/exit?user_token=", position);


                }
            });

        }

        // The tab listeners are set on every onCreateView call, replacing the previous ones.
        // Selecting the join tab recolours both labels, sets isFinish to "join", shows only the
        // in-progress refresh view and list, and shows the empty-state layout with its own tip
        // when list is empty.
        mTv_join.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(View v) {
                mTv_join.setTextColor(getResources().getColor(R.color.litle_blue));
                mTv_end.setTextColor(getResources().getColor(R.color.text_8f));
                isFinish = "join";
                refreshableViewfinish.setVisibility(View.GONE);
                refreshableView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.VISIBLE);
                listViewfinish.setVisibility(View.GONE);
                if (list.size() == 0) {
                    noFriendLinearLayout.setVisibility(View.VISIBLE);
                    tipText.setText("你还没有加入线路哦~");
                } else {
                    noFriendLinearLayout.setVisibility(View.GONE);
                }
            }
        });

        // Mirror of the join tab: it marks "finish", swaps visibility to the finished list and
        // uses a different empty-state tip when completed_list has no games.
        mTv_end.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(View v) {

                mTv_end.setTextColor(getResources().getColor(R.color.litle_blue));
                mTv_join.setTextColor(getResources().getColor(R.color.text_8f));
                isFinish = "finish";
                refreshableView.setVisibility(View.GONE);
                refreshableViewfinish.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                listViewfinish.setVisibility(View.VISIBLE);
                if (completed_list.size() == 0) {
                    noFriendLinearLayout.setVisibility(View.VISIBLE);
                    tipText.setText("还没有完成的路线,加油~");
                } else {
                    noFriendLinearLayout.setVisibility(View.GONE);
                }
            }
        });

        // A cached view may still be attached to the container from an earlier onCreateView.
        // Android does not let a view have two parents, so it is detached here before being
        // returned to be added again.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);

        }
        return view;
    }

    /**
     * Sends a PUT to uri plus the user token with one body parameter per pair type[i]=data[i], so
     * data needs at least as many entries as type. On success it removes the local traces of the
     * game at position po. The game object is captured before the request, and the removal on
     * success uses that object rather than the position.
     */
    public void PutData(String type[], String data[], String uri, int po) {
        // isFinish decides which list po indexes; po must be within that list's size.
        final Game game = ("finish".equals(isFinish) ? completed_list : list).get(po);
        user_token = SDCardHelper.loadFileFromSdCard("user_token", getContext());
        RequestParams params = new RequestParams(uri + user_token);
        for (int i = 0; i < type.length; i++) {
            params.addBodyParameter(type[i], data[i]);
        }
        x.http().request(HttpMethod.PUT, params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject jsonObject1 = jsonObject.getJSONObject("meta");
                    // The code is compared as a string here, while getGameist reads it with
                    // getInt; any other code shows the server's message as a toast.
                    if (jsonObject1.getString("code").equals("200")) {
                        Toast.makeText(getContext(), "删除成功", Toast.LENGTH_SHORT).show();
                        String roadid = game.getRoadid();
                        // The per-route file written by getGameist is deleted only when roadid is
                        // a single plain file name, so the built path names a file directly inside
                        // the keeboo directory under the SD card base path.
                        if (isPlainFileName(roadid)) {
                            SDCardHelper.removeFileFromSDCard(SDCardHelper.getSDCardBasePath() + File.separator + "keeboo" + File.separator + roadid);
                        }

                        // The cached id arrays written by getGameist are edited in place: the
                        // entry equal to this game's id is dropped, and the array is saved back
                        // under the same file name.
                        String jsoninstid = SDCardHelper.loadFileFromSdCard("instid", getActivity());
                        String jsongroupid = SDCardHelper.loadFileFromSdCard("groupid", getActivity());
                        if (jsoninstid != null) {
                            try {
                                JSONArray jsonArray = new JSONArray(jsoninstid);
                                int index = indexOf(jsonArray, game.getInstid());
                                // JSONArray.remove exists only from API 19 (KitKat); older devices
                                // overwrite the slot with null instead, so there the array keeps
                                // its length.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                                    jsonArray.put(index, null);
                                } else {
                                    jsonArray.remove(index);
                                }
                                SDCardHelper.saveStringToSDCardCustomDir(jsonArray.toString(), "instid");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        if (jsongroupid != null) {
                            try {
                                JSONArray jsonArray = new JSONArray(jsongroupid);
                                int index = indexOf(jsonArray, game.getGroupid());
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                                    jsonArray.put(index, null);
                                } else {
                                    jsonArray.remove(index);
                                }
                                SDCardHelper.saveStringToSDCardCustomDir(jsonArray.toString(), "groupid");
                                // activnum drops by one but never below zero, so "3" becomes "2"
                                // and "0" stays "0". It is only updated when the groupid cache
                                // exists and parses.
                                String str = SDCardHelper.loadFileFromSdCard("activnum", getContext());
                                if (str != null) {
                                    int num=Integer.parseInt(str);
                                    if (num!=0){
                                        num=num-1;
                                        SDCardHelper.saveStringToSDCardCustomDir(num+"","activnum");
                                    }

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                        // The context and app version are taken on the main thread before the
                        // worker starts, so the thread never calls getActivity itself.
                        final Context context = getActivity();
                        final String version = getVersion();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The worker rereads the token and, when it is present, refetches
                                // the route list synchronously and overwrites the "roadjson"
                                // cache; nothing on screen is refreshed from that result.
                                String token = SDCardHelper.loadFileFromSdCard("user_token", context);
                                byte[] bytes = null;
                                if (token != null) {
                                    //请求网络

                                    bytes = HttpURLConnHelper.loadByteFromURL("https://app.walkroute.example/v1/users/road?user_token=" + token + "&androidver=" + version + "&iosver=", context);

                                }
                                if (bytes != null) {
                                    // new String(bytes) decodes with the platform default charset.
                                    String str = new String(bytes);
                                    SDCardHelper.saveStringToSDCardCustomDir(str, "roadjson");
                                    Log.e("str:", str);
                                }


                            }
                        }).start();



                        // The game is taken out of whichever list holds it, trying list first and
                        // then completed_list, and the matching adapter is notified. The handler
                        // message carries what=2 and the list name as obj.
                        if (list.remove(game)) {
                            adapter.notifyDataSetChanged();
                            Message msg = Message.obtain();
                            msg.what = 2;
                            msg.obj = "join";
                            if (handler != null) {
                                handler.sendMessage(msg);
                            }

                        } else if (completed_list.remove(game)) {
                            finish_adapter.notifyDataSetChanged();
                            Message msg = Message.obtain();
                            msg.what = 2;
                            msg.obj = "finish";
                            if (handler != null) {
                                handler.sendMessage(msg);
                            }

                        }

                    } else {
                        Toast.makeText(getContext(), jsonObject1.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network or HTTP failures only show a toast; the lists and caches stay as they
                // were.
                Toast.makeText(getContext(), "删除失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * Reads today's date parts into the fields. Nothing is padded and Calendar.MONTH is
     * zero-based, so month index 0 and day 5 append "0" and then "5".
     */
    private void getData() {
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DATE);
        if (date == null) {
            date = String.valueOf(year) + String.valueOf(month) + String.valueOf(day);
        }
    }

    //xml解析
    class Saxserver extends DefaultHandler {
        @Override
        public void startDocument() throws SAXException {
            super.startDocument();

        }

        @Override
        public void startElement(String uri, String localName, String qName,
                                 Attributes attributes) throws SAXException {
            super.startElement(uri, localName, qName, attributes);
            // localName is empty unless the parser does namespace processing, so the tag matching
            // below depends on the parser reporting local names.
            tagname = localName;

        }

        @Override
        public void endElement(String uri, String localName, String qName)
                throws SAXException {
            super.endElement(uri, localName, qName);
        }

        @Override
        public void characters(char[] ch, int start, int length)
                throws SAXException {
            super.characters(ch, start, length);
            // Text is routed by tagname, the element opened last. pm25 only stores its text, while
            // quality stores its text and writes "PM:" + quality + pm25 into pmtextview, so the
            // label is complete only when pm25 comes before quality. SAX may call characters
            // several times for one element, and each call replaces the stored value rather than
            // appending to it.
            if (tagname.equals("pm25")) {
                pm25 = new String(ch, start, length);
            }
            if (tagname.equals("quality")) {
                quality = new String(ch, start, length);
                pmtextview.setText("PM:" + quality + " " + pm25);
            }

        }
    }


    //初始化信息
    public void init() {
        // The two lists are created once here and handed to the adapters by reference in
        // getGameist, which later clears and refills these same objects; they must not be replaced
        // after this point.
        list = new ArrayList<>();
        completed_list = new ArrayList<>();

        refreshableView = (RefreshableView) view.findViewById(R.id.foot_first_refreshableview);
        refreshableViewfinish = (RefreshableView) view.findViewById(R.id.foot_first_refreshableview_finish);


        headview = LayoutInflater.from(getActivity()).inflate(R.layout.flesh_head, null);

        sharedPreferences = getActivity().getSharedPreferences("step", Context.MODE_PRIVATE);

        listView = (SwipeMenuListView) view.findViewById(R.id.slv_fragment_foot_route);
        listViewfinish = (SwipeMenuListView) view.findViewById(R.id.slv_fragment_foot_route_finish);
        imageview = (ImageView) view.findViewById(R.id.iv_fragment_head_icon);//用户头像
        KMtext = (TextView) view.findViewById(R.id.tv_fragment_foot_mileage);//公里
        QKtext = (TextView) view.findViewById(R.id.tv_fragment_foot_heat);//千卡（卡路里）
        steptext = (TextView) view.findViewById(R.id.tv_fragment_foot_step);//步数
        mNickname = (TextView) view.findViewById(R.id.tv_fragment_foot_name);
        mTv_join = (TextView) view.findViewById(R.id.tv_fragment_foot_join);
        mTv_end = (TextView) view.findViewById(R.id.tv_fragment_foot_end);
        noFriendButoon = (Button) view.findViewById(R.id.fragment_foot_nofriend_button);
        noFriendLinearLayout = (LinearLayout) view.findViewById(R.id.fragment_foot_nofriend_linearlayout);
        tipText = (TextView) view.findViewById(R.id.foot_fragment_tips);

        // Fills year, month and day, and sets date on its first use.
        getData();
        //显示用户的昵称
        String nickname = SDCardHelper.loadFileFromSdCard("nickname", getActivity());
        // An empty or missing nickname leaves the layout's default text and is only logged.
        if (!TextUtils.isEmpty(nickname)) {
            mNickname.setText(nickname);
        } else {
            Log.e("Foot fragment:", "nickname is null");
        }
        // The avatar is fetched only when an image name is cached. OSShelp turns the name into a
        // source string, which ImageDownloadSDCardCacheHelper downloads, caches on the SD card
        // under that name and sets on imageview. Any exception from either step is printed, and
        // the default image stays.
        String imagename = SDCardHelper.loadFileFromSdCard("imagename", getActivity());
        if (imagename != null) {
            OSShelp oSShelp = null;
            try {
                oSShelp = new OSShelp(getActivity());
                String BitMap = oSShelp.getBitmap(imagename);
                try {
                    ImageDownloadSDCardCacheHelper imageDownloadSDCardCacheHelper = new ImageDownloadSDCardCacheHelper();
                    //下载并缓存用户的头像
                    imageDownloadSDCardCacheHelper.myDownloadImageSDCardCache(getActivity(), BitMap, imageview, imagename);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Any "com.kuibu.message" local broadcast just redraws both lists. The null checks cover
        // broadcasts that arrive before getGameist has created the adapters.
        LocalBroadcastManager localBroadcastManager1 = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter1 = new IntentFilter();
        intentFilter1.addAction("com.kuibu.message");
        broadcastReceiver1 = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (adapter!=null){
                    adapter.notifyDataSetChanged();
                }
                if (finish_adapter!=null){
                    finish_adapter.notifyDataSetChanged();
                }

            }
        };
        localBroadcastManager1.registerReceiver(broadcastReceiver1, intentFilter1);

        // Each pull-to-refresh view passes itself to getGameist, so onFinished ends the refresh
        // animation on the view that started it.
        refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                getGameist(refreshableView);
            }
        }, 0);

        refreshableViewfinish.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                getGameist(refreshableViewfinish);
            }
        }, 0);
        // One creator serves both lists. Every row gets a single red "退出" item of width 200, so
        // the menu index is always 0, and the click listeners ignore it.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "open" item
                SwipeMenuItem openitem = new SwipeMenuItem(
                        getActivity());
                // set item background
                openitem.setBackground(R.color.real_red);
                // set item width
                openitem.setWidth(200);
                // set item title
                openitem.setTitle("退出");
                // set item title fontsize
                openitem.setTitleSize(15);
                // set item title font color
                openitem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(openitem);


            }

        };

        // set creator
        listView.setMenuCreator(creator);
        listViewfinish.setMenuCreator(creator);
        // Opens PlayBack with the route, group, instance and progress fields of the tapped game;
        // messagecount is read from the adapter's list rather than from list.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), PlayBack.class);
                intent.putExtra("roadid", list.get(position).getRoadid());
                intent.putExtra("groupid", list.get(position).getGroupid());
                intent.putExtra("instid", list.get(position).getInstid());
                intent.putExtra("roadname", list.get(position).getRoadname());
                intent.putExtra("roadsteplenth", list.get(position).getRoadsteplength());
                intent.putExtra("steps", list.get(position).getSteps());
                intent.putExtra("steplength", list.get(position).getSteplength());
                intent.putExtra("messagecount", adapter.getList().get(position).getMessageCount());
                intent.putExtra("ispublic", list.get(position).getIspublic());
                intent.putExtra("activestatus", list.get(position).getActivestatus());
                intent.putExtra("starttime", list.get(position).getStarttime());
                intent.putExtra("imagename", list.get(position).getPictureurl());
                intent.putExtra("description", list.get(position).getDescription());
                startActivity(intent);
            }
        });


        // Passes the same extras for a finished route, but also finishes the host activity after
        // PlayBack starts.
        listViewfinish.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), PlayBack.class);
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
                getActivity().finish();
            }
        });


        //向服务发送广播请求
        Intent intent = new Intent();
        // A global broadcast asks the step service for a count. The reply is expected as a local
        // broadcast, handled by the receiver registered just below.
        intent.setAction("qkbb.ServersAndBroadcast.RequestStep");
        getActivity().sendBroadcast(intent);
        //请求步伐
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.qkwb.kuibu.broadcast");
        // The count arrives as the int extra "steps", which is 0 when absent; it is stored and
        // then rendered through SetText.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                steps = intent.getIntExtra("steps", 0);
                SetText((long) intent.getIntExtra("steps", 0));
            }
        };
        broadcastManager.registerReceiver(broadcastReceiver, intentFilter);
        // Initial load of the route lists; passing null makes onFinished stop refreshableView.
        getGameist(null);
    }


    /**
     * Writes the step count, distance and calories into the three labels, finding any label that
     * is still null again from the cached view. Distance is steps × steplength / 100 / 1000, so
     * 10000 steps at the default 75 give 7500 / 1000 = 7.5 公里. Calories are steps × 0.033, so
     * 10000 steps give 330.0 千卡.
     */
    private void SetText(Long aLong) {
        if (steptext == null) {
            steptext = (TextView) view.findViewById(R.id.tv_fragment_foot_step);
            steptext.setText(aLong + "步");
        } else {
            steptext.setText(aLong + "步");

        }
        lenth = (aLong * ((float) steplength / 100)) / 1000;
        // Math.round of the value times 100, divided by 100f, keeps two decimals. 1333 steps at 75
        // give 0.99975, and round(99.975) = 100, so 1.0 公里. 1234 steps give 40.722 千卡, and
        // round(4072.2) = 4072, so 40.72.
        lenth = Math.round(lenth * 100) / 100f;
        qianka = (float) (aLong * 0.033);
        qianka = Math.round(qianka * 100) / 100f;
        if (KMtext == null) {

            KMtext = (TextView) view.findViewById(R.id.tv_fragment_foot_mileage);
            KMtext.setText(lenth + "公里");
        } else {

            KMtext.setText(lenth + "公里");
        }
        if (QKtext == null) {

            QKtext = (TextView) view.findViewById(R.id.tv_fragment_foot_heat);
            QKtext.setText(qianka + "千卡");
        } else {

            QKtext.setText(qianka + "千卡");
        }
    }

    //添加当前用户加入过的游戏数据
    public List<Game> getGameist(RefreshableView temrefreshableView) {
        // Fetches the user's routes asynchronously and returns list at once, before the response
        // arrives, so the caller sees its previous contents; onSuccess later refills the same
        // object.
        user_token = SDCardHelper.loadFileFromSdCard("user_token", getActivity());
        // androidver carries this app's versionName; a 403 reply triggers the update dialog below.
        String uri = "https://app.walkroute.example/v1/users/road?user_token=" + user_token + "&androidver=" + getVersion() + "&iosver=";
        LogUtil.e(uri);
        RequestParams params = new RequestParams(uri);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                // The raw reply is cached under "roadjson" before parsing, whatever its code.
                SDCardHelper.saveStringToSDCardCustomDir(result, "roadjson");
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject meta = jsonObject.getJSONObject("meta");
                    if (meta.getInt("code") == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONArray userGameData = data.getJSONArray("UserGameData");
                        JSONArray instid = new JSONArray();
                        JSONArray groupid = new JSONArray();
                        // Both lists are cleared only on a 200 reply, so an error keeps the
                        // previous rows on screen.
                        list.clear();
                        completed_list.clear();
                        for (int i = 0; i < userGameData.length(); i++) {
                            // Keys other than participates and roadsteplength are required. A
                            // missing one throws JSONException, which skips the remaining entries,
                            // leaves the lists partly rebuilt and shows 加载失败 without notifying the
                            // adapters.
                            JSONObject gameObject = userGameData.getJSONObject(i);
                            Game game = new Game();
                            game.setUserid(gameObject.getInt("userid"));
                            game.setRoadid(gameObject.getString("roadid"));
                            game.setRoadname(gameObject.getString("roadname"));
                            try {
                                game.setNumber_of_participants(gameObject.getInt("participates"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            game.setIspublic(gameObject.getInt("ispublic"));
                            game.setSteplength(gameObject.getInt("steplength"));
                            game.setDescription(gameObject.getString("description"));
                            game.setPictureurl(gameObject.getString("pictureurl"));
                            game.setInstid(gameObject.getString("instid"));
                            game.setPreviousidxno(gameObject.getInt("previousidxno"));
                            game.setNextidxno(gameObject.getInt("nextidxno"));
                            game.setGroupid(gameObject.getString("groupid"));
                            game.setNickname(gameObject.getString("nickname"));
                            game.setSteps(gameObject.getInt("steps"));
                            game.setActivestatus(gameObject.getInt("activestatus"));
                            game.setStarttime(gameObject.getString("starttime"));
                            // Each route also gets a small file named after its roadid that holds
                            // its groupid and instid. It is written only when roadid is a plain
                            // file name, and PutData deletes it when the user leaves that route.
                            JSONObject jsonObject4 = new JSONObject();
                            jsonObject4.put("groupid", gameObject.getString("groupid"));
                            jsonObject4.put("instid", gameObject.getString("instid"));
                            String roadid = gameObject.getString("roadid");
                            if (isPlainFileName(roadid)) {
                                SDCardHelper.saveStringToSDCardCustomDir(jsonObject4.toString(), roadid);
                            }
                            try {
                                game.setRoadsteplength(gameObject.getInt("roadsteplength"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Ids are collected for every entry, whatever its status, and saved as
                            // the "groupid" and "instid" arrays after the loop; PutData later
                            // removes single ids from them.
                            groupid.put(game.getGroupid());
                            instid.put(game.getInstid());
                            // activestatus 20 or 22 puts a game in the in-progress list, and 30
                            // puts it in completed_list; any other status keeps it out of both
                            // lists.
                            if ((game.getActivestatus() == 20) || (game.getActivestatus() == 22)) {
                                list.add(game);
                            } else if (game.getActivestatus() == 30) {
                                completed_list.add(game);
                            }
                        }
                        //两个列表都为空时显示提示布局
                        if (list.size() == 0 && completed_list.size() == 0) {
                            noFriendLinearLayout.setVisibility(View.VISIBLE);
                        } else {
                            noFriendLinearLayout.setVisibility(View.GONE);
                        }
                        // Adapters are created on the first successful load and bound to the list
                        // objects. Later loads only notify them, relying on the adapters still
                        // holding those same lists. The transparent divider of height 35 spaces
                        // the rows.
                        if (adapter == null) {
                            adapter = new JoinListAdapter(getActivity());
                            adapter.setList(list);

                            listView.setDivider(new ColorDrawable(Color.argb(0, 229, 229, 229)));
                            listView.setDividerHeight(35);
                            listView.setAdapter(adapter);
                        } else

                        {

                            adapter.notifyDataSetChanged();
                        }
                        if (finish_adapter == null) {
                            finish_adapter = new JoinFinishListAdapter(getActivity());
                            finish_adapter.setList(completed_list);
                            listViewfinish.setDivider(new ColorDrawable(Color.argb(0, 229, 229, 229)));
                            listViewfinish.setDividerHeight(35);
                            listViewfinish.setAdapter(finish_adapter);

                        } else

                        {
                            finish_adapter.notifyDataSetChanged();

                        }
                        SDCardHelper.saveStringToSDCardCustomDir(groupid.toString(), "groupid");
                        SDCardHelper.saveStringToSDCardCustomDir(instid.toString(), "instid");

                    } else if (jsonObject.getJSONObject("meta").getInt("code") == 403) {
                        // On 403 the dialog gets the server's message and the value cached on the
                        // SD card under the key given here.
                        MustUpdateApplicationDialog updateApplicationDialog=new MustUpdateApplicationDialog(getActivity(),jsonObject.getJSONObject("meta").getString("message"),SDCardHelper.loadFileFromSdCard("性别",getActivity().getApplication()));
                        updateApplicationDialog.showDialogs();
                    } else {
                        Toast.makeText(getContext(), meta.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Malformed JSON, or a missing required key, ends here.
                    Toast.makeText(getContext(), "加载失败", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(getContext(), "加载失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            // Runs after the request ends, so the progress dialog is cancelled and the refresh
            // animation stops; when no view was passed, refreshableView is the one stopped.
            @Override
            public void onFinished() {
                progressDialog.cancel();
                if (temrefreshableView != null) {
                    temrefreshableView.finishRefreshing();
                } else {
                    refreshableView.finishRefreshing();
                }
            }
        });
        return list;
    }


    /**
     * Set to true on the first view creation.
     */
    private boolean flage;
    /**
     * City name from the last successful location fix in getCity.
     */
    private String city;

    /**
     * Starts a single high-accuracy AMap location request with address lookup and mock locations
     * disallowed. On success only the city is kept in city; the other getter calls and the
     * formatted time are evaluated and then discarded. Errors are only logged with their code and
     * info. The fix arrives later through the listener, so city still holds its old value when
     * this method returns.
     */
    public void getCity() {
        AMapLocationListener mLocationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                if (amapLocation != null) {

                    if (amapLocation.getErrorCode() == 0) {
                        //定位成功回调信息，设置相关消息
                        amapLocation.getLocationType();//获取当前定位结果类型
                        amapLocation.getLatitude();//获取纬度
                        amapLocation.getLongitude();//获取经度
                        amapLocation.getAccuracy();//获取精度信息
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date date = new Date(amapLocation.getTime());
                        df.format(date);//定位时间
                        amapLocation.getAddress();//地址，如果option中设置isNeedAddress为false，则没有此结果，网络定位结果中会有地址信息，GPS定位不返回地址信息。
                        amapLocation.getCountry();//国家信息
                        amapLocation.getProvince();//省信息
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
        AMapLocationClient mLocationClient = new AMapLocationClient(getActivity());
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);
        //初始化AMapLocationClientOption对象
        AMapLocationClientOption mLocationOption = null;
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
//设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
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
     * Wraps the string's default-charset bytes in a stream; null or whitespace-only input gives
     * null instead of an empty stream.
     */
    public InputStream getStringStream(String sInputString) {
        if (sInputString != null && !sInputString.trim().equals("")) {
            try {
                return new ByteArrayInputStream(sInputString.getBytes());
            } catch (Exception ex) {

                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Step hook from CallBack that only logs the count; the steps on screen come from the local
     * broadcast.
     */
    @Override
    public void getSteps(int steps) {
        Log.e("callback", "getSteps: " + steps);
    }

    /**
     * Linear search that returns the first index whose element, read with optString, equals value,
     * or -1 when none does; value must not be null, because equals is called on it.
     */
    private static int indexOf(JSONArray array, String value) {
        for (int i = 0; i < array.length(); i++) {
            if (value.equals(array.optString(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * True only for a non-empty name with no directory part, meaning new File(name).getName()
     * returns the same text, and not "." or "..". For example, "r12" passes, while "a/b" and ".."
     * fail.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && !name.isEmpty()
                && name.equals(new File(name).getName())
                && !".".equals(name) && !"..".equals(name);
    }

    /**
     * versionName of this app's own package, sent as androidver in the route URLs.
     */
    private String getVersion() {

        PackageManager packageManager = getActivity().getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packInfo.versionName;

    }
}
