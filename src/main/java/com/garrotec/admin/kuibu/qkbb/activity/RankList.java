/*
 * Shows two rankings for one road and group. The friend tab ranks the friends passed in by step
 * count. The finish tab ranks finishers fetched from the server. Each tab also shows either a
 * horizontal strip of public members or, when only the current user qualifies, a single card.
 * onCreate finds the views, loads the Intent extras into shared lists and starts the friend load.
 * Friend data is fetched on a worker thread and reaches the UI through the Handler. Finish data
 * arrives in a Volley callback on the main thread. The share button opens a popup that screenshots
 * the window, appends a QR image and sends the result to WeChat.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.BBS;
import com.garrotec.admin.kuibu.qkbb.JavaBean.RankData;
import com.garrotec.admin.kuibu.qkbb.JavaBean.friendFormap;
import com.garrotec.admin.kuibu.qkbb.adapter.FriendRankingAdapter;
import com.garrotec.admin.kuibu.qkbb.adapter.FriendsRankingListHivAdapter;
import com.garrotec.admin.kuibu.qkbb.adapter.RankingListAdapter;
import com.garrotec.admin.kuibu.qkbb.adapter.RankingListHivAdapter;
import com.garrotec.admin.kuibu.qkbb.funcation.HttpURLConnHelper;
import com.garrotec.admin.kuibu.qkbb.funcation.OSShelp;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;
import com.garrotec.admin.kuibu.qkbb.funcation.Util;
import com.garrotec.admin.kuibu.qkbb.view.HorizontalListView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Activity behind both ranking tabs; most of its state lives in the list fields below, which
 * initData fills and the tabs, Handler and click listeners read or rebuild.
 */
public class RankList extends Activity {

    /**
     * Message code the Handler treats as a like change: it refetches the finish ranking. The
     * Handler is given to each RankingListAdapter built in processData.
     */
    private static final int CHANGELIKE =3;
    private ImageButton mIb_back;
    private ImageView mTv_share;
    private TextView mTv_friendrank;
    private TextView mTv_finishrank;
    private View mV_friendrank_strip;
    private View mV_finishrank_strip;
    private ListView mLv_ranklist;
    private HorizontalListView mHlv_list;
    private HorizontalListView mHlv_friendlist;
    private ListView mLv_friendranklist;
    private LinearLayout mLl_ranklist;
    private ImageView mIv_ll_head;
    private TextView mTv_ll_name;
    private TextView mTv_ll_time;
    /**
     * Finish-ranking rows built by processData; cleared at the start of every getRankData call and
     * handed to RankingListAdapter.
     */
    private ArrayList<RankData> datalist;
    private String roadid;
    private String groupid;
    private String user_token;
    /**
     * Kept parallel to datalist: entry i holds the id, nickname and photo of finish row i, so a
     * tap on row i of mLv_ranklist opens newFriendArray.get(i).
     */
    private ArrayList<friendFormap> newFriendArray;
    private RequestQueue queue;
    private RankingListAdapter adapter;
    private SharedPreferences sharedPreferences;
    private String TAG = "FriendRanking";
    private List<friendFormap> friendArray;
    /**
     * Finish-tab strip: myformap first, then the friendArray entries whose ispublish is not "2";
     * filled once in initData.
     */
    private ArrayList<friendFormap> starArray;
    /**
     * Friend-tab strip, rebuilt by Handler message 1 from the sorted friendinfo with myformap
     * first.
     */
    private ArrayList<friendFormap> friendstarArray;
    /**
     * Friends from the Intent with myformap appended; sorted in place by SortBySteps, and its like
     * fields are overwritten by getFriendRank.
     */
    private ArrayList<friendFormap> friendinfo;
    private List<BBS> bbslist;
    private List<friendFormap> onlyfriend;
    private int roadsteplenth;
    /**
     * Step count from the mySteps extra (default 0), forwarded to the star detail and add pages.
     */
    private int mySteps;
    private long fristime;
    private String date;
    private TextView mTv_nfinish;
    private friendFormap myformap;
    private String roadname;
    /**
     * URL builder for the friend like request, replaced on each getFriendRank run.
     */
    private StringBuffer sb;
    /**
     * The same id is used to create the WeChat API object and to register the app in initData.
     */
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private IWXAPI api;
    /**
     * Created on the main thread, so both cases run on the UI thread. Message 1 is sent by
     * getFriendRank after the like merge; CHANGELIKE refetches the finish ranking.
     */
    Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    // friendinfo is sorted in place before being handed to the adapter, so the row
                    // click listener can index friendinfo by list position.
                    final FriendRankingAdapter firstAdapter=new FriendRankingAdapter(getApplication());
                    firstAdapter.setGroupid(groupid);
                    firstAdapter.setRoadid(roadid);
                    Collections.sort(friendinfo,new SortBySteps());
                    firstAdapter.setList(friendinfo);
                    mLv_friendranklist.setAdapter(firstAdapter);
                    // The strip is rebuilt from scratch each time: the user first, then each other
                    // friend whose ispublish is not "2". The id check keeps the user from
                    // appearing twice, since friendinfo also contains myformap.
                    friendstarArray.clear();
                    friendstarArray.add(myformap);
                    for (int i=0;i<friendinfo.size();i++){
                        if(!"2".equals(friendinfo.get(i).getIspublish())
                                && !friendinfo.get(i).getUsetid().equals(myformap.getUsetid())){
                            friendstarArray.add(friendinfo.get(i));
                        }
                    }
                    // One entry means only the user qualifies, so the single card replaces the
                    // horizontal strip; more entries show the strip and hide the card.
                    if(friendstarArray.size() == 1){
                        mHlv_friendlist.setVisibility(View.GONE);
                        mLl_ranklist.setVisibility(View.VISIBLE);
                        mTv_ll_name.setText(friendstarArray.get(0).getUseridnickname());
                        String  imagename = friendstarArray.get(0).getUseridphoto();
                        // Without a local photo name, the user is looked up through the mget
                        // endpoint on an io thread, and the photo is bound on the main thread; a
                        // non-200 meta code shows the server message as a toast.
                        if(imagename == null){
                            Observable.create(new Observable.OnSubscribe<String>() {
                                @Override
                                public void call(Subscriber<? super String> subscriber) {
                                    // userlist carries a single id in brackets, so only the first
                                    // user of the reply is read below.
                                    String url ="https://api.rankapp.example/v1/users/mget?user_token="+ user_token+"&userlist=["+
                                            friendstarArray.get(0).getUsetid()+"]";
                                    LogUtil.e(url);
                                    String result =  HttpURLConnHelper.getStringByURL(url);
                                    subscriber.onNext(result);
                                    subscriber.onCompleted();
                                    subscriber.unsubscribe();
                                }
                            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
                                @Override
                                public void call(String s) {
                                    if(s != null){
                                        try {
                                            JSONObject jsonObject3 = new JSONObject(s);
                                            JSONObject meta = jsonObject3.getJSONObject("meta");
                                            int code = meta.getInt("code");
                                            if(code != 200){
                                                Toast.makeText(RankList.this, meta.getString("message"), Toast.LENGTH_SHORT).show();
                                            } else {
                                                JSONObject data = jsonObject3.getJSONObject("data");
                                                JSONArray users = data.getJSONArray("users");
                                                String name = users.getJSONObject(0).getString("useridphoto");
                                                String url = OSShelp.getHeadImage(name);
                                                ImageOptions imageOptions = new ImageOptions.Builder().setCircular(true).setSize(100,100).build();
                                                x.image().bind(mIv_ll_head,url,imageOptions);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        }else{
                            String url = OSShelp.getHeadImage(imagename);
                            ImageOptions imageOptions = new ImageOptions.Builder().setCircular(true).setSize(100,100).build();
                            x.image().bind(mIv_ll_head,url,imageOptions);
                        }
                        long subTime = 0;
                        try {
                            subTime = Long.parseLong(friendstarArray.get(0).getFinishtime())
                                    - Long.parseLong(friendstarArray.get(0).getStarttime());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        // The friend card shows the step count followed by the step unit, not a
                        // finish duration.
                        String ttime = friendstarArray.get(0).getSteps()+ "步";
                        mTv_ll_time.setText(ttime);
                    }else if(friendstarArray.size() > 1){
                        mLl_ranklist.setVisibility(View.GONE);
                        mHlv_friendlist.setVisibility(View.VISIBLE);
                        FriendsRankingListHivAdapter hivAdapter = new FriendsRankingListHivAdapter(RankList.this,friendstarArray);
                        mHlv_friendlist.setAdapter(hivAdapter);
                    }else {
                        Log.e("friendstarArray error",friendstarArray.toString());
                    }
                    break;
                case CHANGELIKE:
                    // getRankData only queues a request; the new rows arrive later, when
                    // processData builds and sets a fresh adapter.
                    getRankData();
                    adapter.notifyDataSetChanged();

                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: initData and initEvent both use the views that initView finds.
        initView();
        initData();
        initEvent();
    }

    private void initEvent() {
        mIb_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 好友排名
        mTv_friendrank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The friend tab highlights itself and hides the finish list, finish strip and
                // card. It then refetches, and Handler message 1 decides whether the strip or the
                // card is shown.
                mTv_friendrank.setTextColor(getResources().getColor(R.color.litle_blue));
                mV_friendrank_strip.setBackgroundColor(getResources().getColor(R.color.litle_blue));
                mTv_finishrank.setTextColor(getResources().getColor(R.color.text_gray));
                mV_finishrank_strip.setBackgroundColor(getResources().getColor(R.color.text_gray));
                mLv_ranklist.setVisibility(View.GONE);
                mHlv_list.setVisibility(View.GONE);
                mLv_friendranklist.setVisibility(View.VISIBLE);
                mHlv_friendlist.setVisibility(View.VISIBLE);
                mLl_ranklist.setVisibility(View.GONE);
                getFriendRank();
            }
        });
        // 完成排名
        mTv_finishrank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The finish tab shows its list, strip and card, then refetches; the Volley
                // callback later decides which of the strip and card stays visible.
                mTv_friendrank.setTextColor(getResources().getColor(R.color.text_gray));
                mV_friendrank_strip.setBackgroundColor(getResources().getColor(R.color.text_gray));
                mTv_finishrank.setTextColor(getResources().getColor(R.color.litle_blue));
                mV_finishrank_strip.setBackgroundColor(getResources().getColor(R.color.litle_blue));
                mLv_ranklist.setVisibility(View.VISIBLE);
                mHlv_list.setVisibility(View.VISIBLE);
                mLv_friendranklist.setVisibility(View.GONE);
                mHlv_friendlist.setVisibility(View.GONE);
                mLl_ranklist.setVisibility(View.VISIBLE);
                getRankData();
            }
        });
        // 点击查看其他人信息
        mLv_ranklist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions match newFriendArray because processData appends in server order, and
                // datalist, sorted by ranking, keeps that same order.
                friendFormap formap =  newFriendArray.get(position);
                if (user_token == null) {
                    user_token = SDCardHelper.loadFileFromSdCard("user_token", getApplication());
                }
                Intent intent = new Intent(RankList.this, OtherInfo.class);
                intent.putExtra("formap", formap);
                intent.putExtra("step", 1);
                startActivity(intent);
              }
        });

        mLv_friendranklist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (user_token == null) {
                    user_token = SDCardHelper.loadFileFromSdCard("user_token", getApplication());
                }
                // friendinfo was sorted before it went to the adapter, so this position points at
                // the friend shown in that row.
                friendFormap formap = friendinfo.get(position);
                Intent intent = new Intent(RankList.this, OtherInfo.class);
                intent.putExtra("formap", formap);
                intent.putExtra("step", 1);
                startActivity(intent);
            }
        });
       // 分享到微信好友或者微信朋友圈
        // 明星 (public members) in the two strips: a friend's compare page, or a stranger's to add them
        AdapterView.OnItemClickListener openStar = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the item from whichever strip adapter was tapped, so one listener serves
                // both strips; a tap on the user's own entry does nothing.
                friendFormap star = (friendFormap) parent.getAdapter().getItem(position);
                if (star == null || star.getUsetid().equals(myformap.getUsetid())) {
                    return;
                }
                // A star counts as a friend when its id matches any friendinfo entry. Friends open
                // StarDetails and others open AddStar; both pages receive the road posts, the
                // user's steps and the road length.
                boolean isFriend = false;
                for (int i = 0; i < friendinfo.size(); i++) {
                    isFriend = isFriend || friendinfo.get(i) != null && star.getUsetid().equals(friendinfo.get(i).getUsetid());
                }
                Intent intent = new Intent(RankList.this, isFriend ? StarDetails.class : AddStar.class);
                intent.putExtra("formap", star);
                intent.putExtra("bbslist", (Serializable) bbslist);
                intent.putExtra("step", mySteps);
                intent.putExtra("roadsteplenth", roadsteplenth);
                startActivity(intent);
            }
        };
        mHlv_list.setOnItemClickListener(openStar);
        mHlv_friendlist.setOnItemClickListener(openStar);
        mTv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Exceptions and OutOfMemoryError while building or showing the popup are only
               // logged.
               try {
                   showPopupWindow(v);
                } catch (Exception e) {
                e.printStackTrace();
               }catch (OutOfMemoryError e2){
                   e2.printStackTrace();
               }
            }
        });
    }


    private void initData() {
        // The lists exist before the extras are read, because the code below and later callbacks
        // add to them.
        queue = Volley.newRequestQueue(this);
        newFriendArray = new ArrayList<>();
        starArray = new ArrayList<>();
        friendstarArray = new ArrayList<>();
        datalist = new ArrayList<>();
        sharedPreferences = getSharedPreferences("step", Context.MODE_PRIVATE);
        api = WXAPIFactory.createWXAPI(getApplication(),APP_ID,true);
        api.registerApp(APP_ID);

        Intent intent = getIntent();
        // roadid and groupid select the ranking in every request URL built by this activity.
        roadid = intent.getStringExtra("roadid");
        groupid = intent.getStringExtra("groupid");
        roadname = intent.getStringExtra("roadname");
        friendArray = (List<friendFormap>) intent.getSerializableExtra("friendarray");
        myformap = (friendFormap) intent.getSerializableExtra("myfriendformap");
        // myformap goes in first, so the current user leads the finish strip.
        if(myformap != null) {
            starArray.add(myformap);
        }
        if(friendArray != null){
            for(int i=0;i<friendArray.size();i++){
                friendFormap f = friendArray.get(i);
                if(!"2".equals(f.getIspublish())) {
                    starArray.add(f);
                }
            }
        }
        bbslist = (List<BBS>) intent.getSerializableExtra("bbslist");
        roadsteplenth = intent.getIntExtra("roadsteplenth",0);
        mySteps = intent.getIntExtra("mySteps",0);
        onlyfriend = (List<friendFormap>) intent.getSerializableExtra("onlyfriend");
        // myformap is appended so that the user is ranked among the friends and the user's id is
        // sent in the like request. If the extra is missing, the list starts empty and myformap is
        // not added.
        friendinfo = (ArrayList<friendFormap>) intent.getSerializableExtra("friendinfo");
        if (friendinfo != null){
            friendinfo.add(myformap);
        }else {
            friendinfo = new ArrayList<>();
        }
        // The token is read from storage here and read again in the listeners and getFriendRank
        // when it is still null.
        user_token = SDCardHelper.loadFileFromSdCard("user_token",getApplication());
        //设置默认显示好友排名
        mTv_friendrank.setTextColor(getResources().getColor(R.color.litle_blue));
        mV_friendrank_strip.setBackgroundColor(getResources().getColor(R.color.litle_blue));
        mTv_finishrank.setTextColor(getResources().getColor(R.color.text_gray));
        mV_finishrank_strip.setBackgroundColor(getResources().getColor(R.color.text_gray));
        mLv_ranklist.setVisibility(View.GONE);
        mHlv_list.setVisibility(View.GONE);
        mLv_friendranklist.setVisibility(View.VISIBLE);
        mHlv_friendlist.setVisibility(View.VISIBLE);
        mLl_ranklist.setVisibility(View.GONE);
        // Starts the first friend load; the default tab state set just above matches what the
        // friend tab click sets.
        getFriendRank();
    }

    private void initView() {
        setContentView(R.layout.activity_rank_list);
        mIb_back = (ImageButton) findViewById(R.id.ib_ranklist_back);
        mTv_share = (ImageView) findViewById(R.id.tv_ranklist_share);
        mTv_friendrank = (TextView) findViewById(R.id.tv_friendrank);
        mTv_finishrank = (TextView) findViewById(R.id.tv_finishrank);
        mV_friendrank_strip = findViewById(R.id.v_friendrank_strip);
        mV_finishrank_strip = findViewById(R.id.v_finishrank_strip);
        mLv_ranklist = (ListView) findViewById(R.id.lv_ranklist_list);
        mHlv_list = (HorizontalListView) findViewById(R.id.hlv_ranklist_list);
        mLv_friendranklist = (ListView) findViewById(R.id.lv_friendranklist_list);
        mHlv_friendlist = (HorizontalListView) findViewById(R.id.hlv_friendranklist_list);
        mLl_ranklist = (LinearLayout) findViewById(R.id.ll_ranklist);
        mIv_ll_head = (ImageView) findViewById(R.id.iv_rankinglist_ll_head);
        mTv_ll_name = (TextView) findViewById(R.id.rankinglist_ll_name);
        mTv_ll_time = (TextView) findViewById(R.id.tv_rankinglist_ll_time);
        mTv_nfinish = (TextView) findViewById(R.id.tv_rank_unfinish);
        mLv_friendranklist.setDividerHeight(0);
    }


    /**
     * Clears both parallel lists, then queues a GET for roadid and groupid. The reply is handled
     * on the main thread, and an error response does nothing, leaving the lists empty.
     */
    private void getRankData() {
        datalist.clear();
        newFriendArray.clear();
        StringBuffer sb1 = new StringBuffer();
        sb1.append("https://api.rankapp.example/v1/users/road/group/ranking");
        sb1.append("?user_token=").append(user_token);
        sb1.append("&roadid=").append(roadid);
        sb1.append("&groupid=").append(groupid);
        String url = sb1.toString();
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Turns the string back into ISO-8859-1 bytes and reads them as UTF-8, which
                    // recovers the text when it was decoded as ISO-8859-1.
                    String rank_response = new String(response.getBytes("iso-8859-1"), "utf-8");
                    JSONObject rank_object = new JSONObject(rank_response);
                    JSONObject rank_dataobject = rank_object.getJSONObject("data");
                    JSONArray rank_array = rank_dataobject.getJSONArray("ranking");
                    // An empty ranking means nobody has finished yet: the not-finished label is
                    // shown and only the starArray strip or card is filled; the card stays visible
                    // only when starArray has exactly one entry.
                    if (rank_array.length() <= 0) {
                        Collections.sort(datalist,new SortByRanking());
                        if(starArray.size() == 1){
                            mLl_ranklist.setVisibility(View.VISIBLE);
                            mHlv_list.setVisibility(View.GONE);
                            mTv_ll_name.setText(starArray.get(0).getUseridnickname());
                            String  imagename = starArray.get(0).getUseridphoto();
                            String url =  OSShelp.getHeadImage(imagename);
                            ImageOptions imageOptions = new ImageOptions.Builder().setCircular(true)
                                    .setSize(100,100)
                                    .build();
                            x.image().bind(mIv_ll_head,url,imageOptions);
                            long subTime = 0;
                            try {
                                subTime = Long.parseLong(starArray.get(0).getFinishtime())
                                        - Long.parseLong(starArray.get(0).getStarttime());
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            // The card shows the finish time minus the start time as days, hours
                            // and minutes; unparseable times leave subTime at 0, shown as 0 days 0
                            // hours 0 minutes.
                            long[] t = gettime(subTime);
                            String ttime = "    "+t[0]+"天"+t[1]+"小时"+t[2]+"分"+"    ";
                            mTv_ll_time.setText(ttime);
                        }else if(starArray.size() > 1 ) {
                            mLl_ranklist.setVisibility(View.GONE);
                            mHlv_list.setVisibility(View.VISIBLE);
                            RankingListHivAdapter hivAdapter = new RankingListHivAdapter(RankList.this,starArray);
                            mHlv_list.setAdapter(hivAdapter);
                        }
                        mTv_nfinish.setVisibility(View.VISIBLE);
                        if (starArray.size() != 1) {
                            mLl_ranklist.setVisibility(View.GONE);
                        }
                    } else {
                        // A non-empty ranking hides the not-finished label and hands the rows to
                        // processData.
                        mTv_nfinish.setVisibility(View.GONE);
                        mLl_ranklist.setVisibility(View.VISIBLE);
                        processData(rank_array);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        queue.add(request);
    }

    //给ListView赋值
    private void processData(JSONArray rank_array) {
        // Each server entry becomes a RankData row plus a matching friendFormap. An entry missing
        // any field throws before either add, so both lists skip it and stay index-aligned.
        // Ranking keeps the server position i+1, so a skipped entry leaves a gap.
        for (int i = 0; i < rank_array.length(); i++) {
            try {
                JSONObject rank = rank_array.getJSONObject(i);
                String userid = rank.getString("userid");
                String useridnickname = rank.getString("useridnickname");
                String useridphoto = rank.getString("useridphoto");
                long finishtime = rank.getLong("finishtime");
                int totallike = rank.getInt("totallike");
                int like = rank.getInt("like");
                RankData data = new RankData();
                friendFormap formap = new friendFormap();
                formap.setUseridnickname(useridnickname);
                formap.setUsetid(userid);
                formap.setUseridphoto(useridphoto);
                data.setUserid(userid);
                data.setUseridnickname(useridnickname);
                data.setUseridphoto(useridphoto);
                data.setFinishtime(finishtime);
                data.setTotallike(totallike);
                data.setLike(like);
                data.setRanking(i+1);
                data.setCosttime(rank.getString("costtime"));
                datalist.add(data);
                newFriendArray.add(formap);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The sort leaves server order unchanged, since ranking is the position plus one.
        Collections.sort(datalist,new SortByRanking());
        // 当starArray有多个元素时，HorizontalListView显示，有一个元素时，只是textView,imageview显示
        // 当starArray没有值的时候什么都不显示
        if(starArray != null){
            // Same strip-or-card choice as the empty-ranking branch, so the finish tab looks alike
            // whether or not anyone has finished.
            if(starArray.size() > 1){
                mLl_ranklist.setVisibility(View.GONE);
                mHlv_list.setVisibility(View.VISIBLE);
                RankingListHivAdapter hivAdapter = new RankingListHivAdapter(this,starArray);
                mHlv_list.setAdapter(hivAdapter);
            }else if (starArray.size() == 1){
                mLl_ranklist.setVisibility(View.VISIBLE);
                mHlv_list.setVisibility(View.GONE);
                mTv_ll_name.setText(starArray.get(0).getUseridnickname());
                String url =  OSShelp.getHeadImage(starArray.get(0).getUseridphoto());
                ImageOptions imageOptions = new ImageOptions.Builder().setCircular(true)
                        .setSize(100,100)
                        .build();
                x.image().bind(mIv_ll_head,url,imageOptions);
               long subTime = 0;
                try {
                    subTime = Long.parseLong(starArray.get(0).getFinishtime())
                            - Long.parseLong(starArray.get(0).getStarttime());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                long[] t = gettime(subTime);
                String  ttime = "    "+t[0]+"天"+t[1]+"小时"+t[2]+"分"+"    ";
                mTv_ll_time.setText(ttime);
            }
        }else {
            Log.e("starArray","starArray is null");
        }
        // A new adapter is built on each load and receives the Handler, whose CHANGELIKE case
        // calls getRankData again.
        adapter = new RankingListAdapter(this,roadid,groupid,handler);
        adapter.setDatas(datalist);
        mLv_ranklist.setDividerHeight(0);
        mLv_ranklist.setAdapter(adapter);
    }
    /**
     * Runs the like request on a new thread. userlist joins every friendinfo id with commas, so
     * ids u1, u2 and u3 give &userlist=u1,u2,u3.
     */
    public void getFriendRank() {
            new Thread(new Runnable() {
                    @Override
                    public void run() {
                        sb = new StringBuffer();
                        if (user_token == null) {
                            user_token = SDCardHelper.loadFileFromSdCard("user_token", getApplication());
                        }
                        // 请求接口
                        sb.append("https://api.rankapp.example/v1/users/road/group/ranking/like?user_token=").append(user_token)
                                .append("&roadid=").append(roadid).append("&groupid=").append(groupid)
                                .append("&userlist=");
                        if(friendinfo != null){
                            for (int i = 0; i < friendinfo.size(); i++) {
                                sb.append(friendinfo.get(i).getUsetid());
                                if (i != friendinfo.size() - 1) {
                                    sb.append(",");
                                }
                            }
                            // When the download returns null, nothing is posted, so the friend
                            // list and strip keep their previous state.
                            byte[] b = HttpURLConnHelper.loadByteFromURL(sb.toString(), getApplication());
                            if (b != null) {
                                String data = new String(b);
                                try {
                                    JSONObject jsonObject = new JSONObject(data);
                                    JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                                    final JSONArray jsonArray = jsonObject1.getJSONArray("like");
                                    // The merge is posted to the main queue before message 1 is
                                    // sent, so the like fields are set before case 1 sorts and
                                    // shows friendinfo. A JSON error in the reply still sends
                                    // message 1 with the old values.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                    for (int i = 0; i < friendinfo.size(); i++) {
                                        boolean istrue = false;
                                        for (int j = 0; j < jsonArray.length(); j++) {
                                            JSONObject jsonject2 = jsonArray.getJSONObject(j);
                                            if (friendinfo.get(i).getUsetid().equals(jsonject2.getString("userid"))) {
                                                friendinfo.get(i).setTotallike(jsonject2.getInt("totallike"));
                                                friendinfo.get(i).setLike(jsonject2.getInt("like"));
                                                istrue =true;
                                            }
                                        }
                                        // A friend absent from the reply gets like 2 and totallike
                                        // 0.
                                        if(!istrue){
                                            friendinfo.get(i).setLike(2);
                                            friendinfo.get(i).setTotallike(0);
                                        }
                                    }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Message message = new Message();
                                message.what = 1;
                                handler.sendMessage(message);
                            }
                        }else {
                            Log.e("friendinfo  null","friendinfo is null");
                        }
                    }
            }).start();
     }
    /**
     * 把毫秒数换算成 天  小时 分钟
     * 存入long数组里返回
     */
    private long[] gettime(long subtime) {
        long[] t = new long[3];
        long subs = subtime / 1000;
        if (subs >= 60) {
            long subm = subs / 60;
            long subss = subs % 60;
            if (subm >= 60) {
                long subh = subm / 60;
                long submm = subm % 60;
                if (subh >= 24) {
                    long subd = subh / 24;
                    long subhh = subh % 24;
                    t[0] = subd;
                    t[1] = subhh;
                    t[2] = submm;
                } else {
                    t[0] = 0;
                    t[1] = subh;
                    t[2] = submm;
                }
            } else {
                t[0] = 0;
                t[1] = 0;
                t[2] = subm;
            }
        } else {
            t[0] = 0;
            t[1] = 0;
            t[2] = 0;
        }
        return t;
    }
    class SortByRanking implements Comparator {
        public int compare(Object o1, Object o2) {
            RankData d1 = (RankData) o1;
            RankData d2 = (RankData) o2;
            // Ascending ranking, so rank 1 comes first.
            return d1.getRanking() > d2.getRanking() ? 1:-1 ;
        }
    }
    /**
     * More steps come first. On equal steps, the shorter finish-minus-start time comes first, and
     * equal times fall back to userid string order. Steps must parse as int, or the sort throws
     * NumberFormatException.
     */
    class SortBySteps implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            friendFormap d1 = (friendFormap) o1;
            friendFormap d2 = (friendFormap) o2;
            int i = 0;
            if (Integer.parseInt(d1.getSteps()) > Integer.parseInt(d2.getSteps())) {
                i = -1;
            } else if (Integer.parseInt(d1.getSteps()) < Integer.parseInt(d2.getSteps())) {
                i = 1;
            }
            else {
                long d1Time = costTime(d1);
                long d2Time = costTime(d2);
                if(d1Time > d2Time){
                    i = 1;
                }else if(d1Time < d2Time){
                    i = -1;
                }else{
                    i= d1.getUsetid().compareTo(d2.getUsetid());
                }
            }
            return i;
        }

        /**
         * Missing or unparseable times count as Long.MAX_VALUE, so those users sort after
         * finishers with the same step count.
         */
        private long costTime(friendFormap d) {
            try {
                return Long.parseLong(d.getFinishtime()) - Long.parseLong(d.getStarttime());
            } catch (NumberFormatException e) {
                return Long.MAX_VALUE;
            }
        }
    }

    /**
     * 弹出推广好友或者朋友圈的POPUPWindow
     */
    private void showPopupWindow(View view) throws Exception {
        // The popup is focusable and is shown at the bottom of the screen. The transparent
        // background lets an outside touch dismiss it, and the interceptor returning false leaves
        // touches to normal handling.
        View contentView = LayoutInflater.from(getApplication()).inflate(
                R.layout.rank_share_popwindow, null);
        TextView sharetofriend = (TextView) contentView
                .findViewById(R.id.tv_share_popwindow_friend);
        TextView sharetoweixinfriend = (TextView) contentView
                .findViewById(R.id.tv_share_popwindow_weixinfriend);
        TextView cancel = (TextView) contentView
                .findViewById(R.id.tv_share_popwindow_cancel);
        final PopupWindow popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();

            }
        });
        //分享到微信朋友圈
        sharetofriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                        shareToWeixin(false);
            }
        });
        //分享到微信好友
        sharetoweixinfriend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shareToWeixin(true);
            }
        });

        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

    }
    /**
     * 点击share按钮触发，分享功能
     * isfriend true 是微信好友 false是朋友圈
     */
    private void shareToWeixin(boolean isfriend) {
        // The description uses the count stored in the step preferences under the key held in
        // date, or 0 when absent.
        int step = sharedPreferences.getInt(date, 0);
        Bitmap bm = this.GetandSaveCurrentImage();//获取当前应用的截图
        Bitmap codeBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.code);//获取要嵌入的二维码
        Bitmap sharbitmap = combineBitmap(bm, codeBitmap);//将bm和codeBitmap合成
        //初始化WXImageObject和WXMediaMessage对象
        WXImageObject imageObject = new WXImageObject(sharbitmap);
        WXMediaMessage wxmsg = new WXMediaMessage();
        wxmsg.mediaObject = imageObject;
        // A 70x70 scaled copy of the combined image is compressed into the message's thumbnail
        // bytes.
        Bitmap thumbitmap = Bitmap.createScaledBitmap(sharbitmap, 70, 70, true);
        wxmsg.thumbData = Util.bmpToByteArray(thumbitmap, true);
        wxmsg.description = "今日步数" + step;
        //构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");//transaction字段用于唯一标识一个请求
        req.message = wxmsg;
        // true sends to a single WeChat chat; false posts to the timeline.
        if(isfriend){
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        //调用api接口发送数据到微信
        api.sendReq(req);
    }
    // 截取屏幕
    private Bitmap GetandSaveCurrentImage() {
        //构建Bitmap
        WindowManager windowManager = getWindowManager();
        // The screenshot is the decor view's drawing cache, so it covers the whole window as
        // drawn; combineBitmap later crops the status bar height off the top.
        Display display = windowManager.getDefaultDisplay();
        int w = display.getWidth();
        int h = display.getHeight();
        Bitmap Bmp = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);


        //获取屏幕
        View decorview = this.getWindow().getDecorView();
        decorview.setDrawingCacheEnabled(true);
        Bmp = decorview.getDrawingCache();

        return Bmp;
    }

    private String buildTransaction(final String type) {
        // The id is the type followed by the current millisecond clock, for example "img" plus
        // that number, so each share gets a distinct transaction.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    //把bitmap转成PNG字节数组
    public byte[] Bitmap2Bytes(Bitmap bm) {
        // Compresses to PNG at quality 100; a compress failure is logged, and the method returns
        // whatever bytes were written.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return baos.toByteArray();
    }

    /**
     * 给截屏
     * @param background 截屏
     * @param foreground 二维码
     * @return 合成截屏和二维码到一个bitmap并返回
     */
    public Bitmap combineBitmap(Bitmap background, Bitmap foreground) throws OutOfMemoryError {
        // Returns null without a screenshot. The QR image is scaled to the screenshot width,
        // keeping its aspect. For example, a 1080x1920 shot and a 400x500 code give newheight
        // 1080*500/400 = 1350 and a 1080x3270 canvas. Cutting a 63 px bar off the top then leaves
        // 1080x3207.
        if (background == null) {
            return null;
        }
        int bgWidth = background.getWidth();
        int bgHeight = background.getHeight();
        int fgWidth = foreground.getWidth();
        int fgHeight = foreground.getHeight();
        int newheight = (bgWidth*fgHeight)/fgWidth;
        Bitmap newbkbitmap = zoomImg(background, bgWidth, bgHeight);
        Bitmap newfgbitmap = zoomImg(foreground,bgWidth,newheight);
        Bitmap newmap = Bitmap.createBitmap(bgWidth,bgHeight+newheight,Bitmap.Config.RGB_565);
        Canvas cv = new Canvas(newmap);
        cv.drawBitmap(newbkbitmap, 0, 0, null);
        cv.drawBitmap(newfgbitmap,0,bgHeight,null);
        cv.save(Canvas.ALL_SAVE_FLAG);
        cv.restore();
        newmap = Bitmap.createBitmap(newmap,0,getBarHeight(),newmap.getWidth(),newmap.getHeight()-getBarHeight());
        return newmap;
    }


    //获取手机状态栏高度
    public int getBarHeight(){
        // Defaults to 38 px. The real height comes from the framework's internal status_bar_height
        // dimen, read by reflection, and any failure keeps the default.
        int sbar = 38;
        Class<?> c = null;
        Object obj = null;
        Field field = null;
        int x = 0;
        try {
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            x = Integer.parseInt(field.get(obj).toString());
            sbar = getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return sbar;
    }

    /**
     * 图片缩放比例
     */
    public static Bitmap zoomImg(Bitmap bm, int newWidth ,int newHeight){
        // 获得图片的宽高
        int width = bm.getWidth();
        // Scales each axis by its own factor, so the aspect changes unless the targets keep it;
        // for example, 400x500 to 1080x1350 uses 2.7 on both axes.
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

}
