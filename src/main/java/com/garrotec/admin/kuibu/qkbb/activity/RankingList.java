/*
 * Shows a group's ranking for one road and a header comparing the current user's finish time with
 * the fastest entry's cost time. onCreate binds views, reads the intent extras and starts a Volley
 * request. Its response fills datalist and newFriendArray, installs the list and horizontal-list
 * adapters, and then posts message 6, whose handler runs SetText on the main thread to fill the
 * header. RankingListAdapter receives the same handler and can post CHANGELIKE to reload the
 * ranking. Tapping a row opens FriendDetails when the user is in onlyfriend and StrangerDetails
 * otherwise.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.garrotec.admin.kuibu.qkbb.adapter.RankingListAdapter;
import com.garrotec.admin.kuibu.qkbb.adapter.RankingListHivAdapter;
import com.garrotec.admin.kuibu.qkbb.funcation.ImageDownloadSDCardCacheHelper;
import com.garrotec.admin.kuibu.qkbb.funcation.OSShelp;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;
import com.garrotec.admin.kuibu.qkbb.view.HorizontalListView;
import com.garrotec.admin.kuibu.qkbb.view.TitleBarView;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankingList extends Activity {
    private String TAG = "RankingList";
    /**
     * Message code that reloads the ranking. The handler is passed to RankingListAdapter, so list
     * rows can post it.
     */
    private static final int CHANGELIKE = 3;
    /**
     * Comes from the intent and feeds the horizontal header adapter. SetText may insert myformap
     * at index 0, so this list changes after it is received.
     */
    private List<friendFormap> friendArray;
    /**
     * One entry per parsed ranking row, in the same order as datalist, so a ListView position
     * indexes both lists.
     */
    private List<friendFormap> newFriendArray;
    private HorizontalListView hlv_head;
    private LinearLayout item_1;
    private LinearLayout item_2;
    private TextView time_1;
    private TextView time_2;
    private TextView subtime_1;
    private TextView subtime_2;
    private ImageView headimage_1;
    private ImageView headimage_2;

    private TextView finishtext;

    private RankingListAdapter adapter;
    private ArrayList<RankData> datalist;
    private ListView lv_rankinglist;
    /**
     * Taken from hlv_head in initView; SetText sets its height to one sixth of the screen before
     * reapplying it.
     */
    private ViewGroup.LayoutParams layoutParams;
    private RequestQueue queue;
    private TitleBarView titleBarView;
    private String user_token;

    private TextView tv_route;
    private String roadid;
    private String roadname;
    private int MyMySteps;
    private friendFormap myformap;
    private List<BBS> bbslist;
    private String groupid;
    /**
     * Friends used by the row click to choose between the two detail screens. It is read from the
     * intent and iterated without a null check.
     */
    private List<friendFormap> onlyfriend;
    private int roadsteplenth;
    private TextView tv_myname;
    private TextView tv_myroute;
    private TextView tv_mystep;
    private TextView tv_mysteptxt;
    private ImageView iv_myhead;
    private TextView tv_friendname;
    private TextView tv_friendroute;
    private TextView tv_friendstep;
    private TextView tv_friendsteptxt;
    private ImageView iv_friendhead;
    private ListView secondlistview;



    /**
     * Cost time of the first ranked entry as a long, or -1 when the ranking is empty. It is 0
     * until a response sets it, and SetText measures every header time against it.
     */
    private long fristime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must come first: initData sets the title bar and getRankData touches hlv_head
        // and the list views, all bound there.
        initView();
        initData();
        initEvent();
    }

    private void initEvent() {
        titleBarView.setLeftButtonOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    /**
     * Created as a field, so it is bound to the thread that builds the activity and handleMessage
     * runs on the main thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CHANGELIKE:
                    // getRankData clears datalist and queues a request, so notifyDataSetChanged
                    // redraws the old adapter over an emptied list. The response later installs a
                    // new adapter.
                    getRankData();
                    adapter.notifyDataSetChanged();
                    break;
                case 6:
                    // Posted at the end of each successful network response, including one whose
                    // JSON failed to parse.
                    Log.e(TAG, "handleMessage: "+fristime );
                    SetText();
                    break;
            }
        }
    };

    /**
     * Reads every extra the screen depends on. Missing int extras fall back to 0, and missing
     * object extras stay null.
     */
    private void initData() {
        newFriendArray = new ArrayList<>();
        datalist = new ArrayList<RankData>();
        Intent intent = this.getIntent();
        roadid = intent.getStringExtra("roadid");
        groupid = intent.getStringExtra("groupid");
        roadname = intent.getStringExtra("roadname");
        friendArray = (List<friendFormap>) intent.getSerializableExtra("friendarray");
        myformap = (friendFormap) intent.getSerializableExtra("myfriendformap");
        bbslist = (List<BBS>) intent.getSerializableExtra("bbslist");
        roadsteplenth = intent.getIntExtra("roadsteplenth", 0);
        MyMySteps = intent.getIntExtra("MyMySteps", 0);
        onlyfriend = (List<friendFormap>) intent.getSerializableExtra("onlyfriend");
        WindowManager manager = this.getWindowManager();
        int width = manager.getDefaultDisplay().getWidth();

        Log.e(TAG, "initData: " + width);
        // The token is read from a file on the SD card and placed in the ranking URL's query
        // string.
        user_token = SDCardHelper.loadFileFromSdCard("user_token", getApplication());
        titleBarView.setLeftButton(R.mipmap.fanhui_04);
        titleBarView.settextColor(Color.GRAY);
        titleBarView.setCenterTexiView("个人最佳排行榜");
        getRankData();

    }

    private void SetText() {
        if (myformap != null) {
                // Puts the current user at index 0 once, so every size check below counts self.
                // Size 1 is only self, size 2 is self plus one other, and anything larger uses the
                // horizontal list.
                if (friendArray.isEmpty() || friendArray.get(0) != myformap) {
                    friendArray.add(0, myformap);
                }
            Log.e(TAG, "SetText: " + friendArray.size());
            if (friendArray.size() == 1) {
                hlv_head.setVisibility(View.GONE);

                item_1.setVisibility(View.VISIBLE);
                item_2.setVisibility(View.GONE);
                OSShelp osshelp = new OSShelp(getApplication());
                String url = osshelp.getBitmap(friendArray.get(0).getUseridphoto());
                ImageDownloadSDCardCacheHelper sdcardcachehelper = new ImageDownloadSDCardCacheHelper();
                sdcardcachehelper.myDownloadImageSDCardCache(getApplication(), url, headimage_1, friendArray.get(0).getUseridphoto(), 1);
                long time = 0;
                try {
                    // Elapsed milliseconds between start and finish. If either string is not a
                    // number, time stays 0 and the label reads 0天0小时0分.
                    time = Long.parseLong(friendArray.get(0).getFinishtime()) - Long.parseLong(friendArray.get(0).getStarttime());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                long[] t = gettime(time);

                String timeStr = "    " + t[0] + "天" + t[1] + "小时" + t[2] + "分" + "    ";
                time_1.setText(timeStr);
                if (fristime == -1){
                    subtime_1.setVisibility(View.GONE);
                }else {
                    Log.e("frist", "getView: "+fristime );
                    // The absolute gap from fristime. For example, fristime 90,000,000 and time
                    // 86,400,000 give 3,600,000, which gettime turns into {0,1,0}, shown as
                    // "+0天1小时0分".
                    long subtime = Math.abs(fristime - time);
                    long[] st = gettime(subtime);
                    String strTime = "+" + st[0] + "天" + st[1] + "小时" + st[2] + "分";
                    subtime_1.setText(strTime);
                }
            } else if (friendArray.size() == 2) {
                hlv_head.setVisibility(View.GONE);

                item_1.setVisibility(View.VISIBLE);
                item_2.setVisibility(View.VISIBLE);
                OSShelp osshelp = new OSShelp(getApplication());
                String url = osshelp.getBitmap(friendArray.get(0).getUseridphoto());
                ImageDownloadSDCardCacheHelper sdcardcachehelper = new ImageDownloadSDCardCacheHelper();
                sdcardcachehelper.myDownloadImageSDCardCache(getApplication(), url, headimage_1, friendArray.get(0).getUseridphoto(), 1);
                long time = 0;
                try {
                    time = Long.parseLong(friendArray.get(0).getFinishtime()) - Long.parseLong(friendArray.get(0).getStarttime());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                long[] t = gettime(time);

                String timeStr = "    " + t[0] + "天" + t[1] + "小时" + t[2] + "分" + "    ";
                time_1.setText(timeStr);
                if (fristime == -1){
                    subtime_1.setVisibility(View.GONE);
                }else {
                    Log.e("frist", "getView: "+fristime );
                    long subtime = Math.abs(fristime - time);
                    long[] st = gettime(subtime);
                    String strTime = "+" + st[0] + "天" + st[1] + "小时" + st[2] + "分";
                    subtime_1.setText(strTime);
                }
                // Same steps as above, now for the second entry (index 1) into item_2,
                // headimage_2, time_2 and subtime_2.
                hlv_head.setVisibility(View.GONE);

                item_1.setVisibility(View.VISIBLE);
                item_2.setVisibility(View.VISIBLE);
                OSShelp osshelp1 = new OSShelp(getApplication());
                String url1 = osshelp1.getBitmap(friendArray.get(1).getUseridphoto());
                ImageDownloadSDCardCacheHelper sdcardcachehelper1 = new ImageDownloadSDCardCacheHelper();
                sdcardcachehelper1.myDownloadImageSDCardCache(getApplication(), url1, headimage_2, friendArray.get(1).getUseridphoto(), 1);
                long time1 = 0;
                try {
                    time1 = Long.parseLong(friendArray.get(1).getFinishtime()) - Long.parseLong(friendArray.get(1).getStarttime());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                long[] t1 = gettime(time1);

                String timeStr1 = "    " + t1[0] + "天" + t1[1] + "小时" + t1[2] + "分" + "    ";
                time_2.setText(timeStr1);
                if (fristime == -1){
                    subtime_2.setVisibility(View.GONE);
                }else {
                    Log.e("frist", "getView: "+fristime );
                    long subtime = Math.abs(fristime - time1);
                    long[] st = gettime(subtime);
                    String strTime = "+" + st[0] + "天" + st[1] + "小时" + st[2] + "分";
                    subtime_2.setText(strTime);
                }
            } else {
                // With three or more entries, the header uses the horizontal list whose adapter
                // was set when the response was handled.
                hlv_head.setVisibility(View.VISIBLE);

                item_1.setVisibility(View.GONE);
                item_2.setVisibility(View.GONE);
            }
            Log.e(TAG, "initData: " + layoutParams.width);
            WindowManager wm = this.getWindowManager();

            int height = wm.getDefaultDisplay().getHeight();
            // Uses the display height from the window manager; the width in layoutParams is left
            // as the layout set it.
            layoutParams.height = height / 6;
            hlv_head.setLayoutParams(layoutParams);
        }else {
                // Shown when the caller passed no myformap extra.
                Toast.makeText(getApplication(),"未返回自己的信息",Toast.LENGTH_LONG).show();
            }

    }

    private void getRankData() {
        // datalist and newFriendArray are rebuilt from each response.
        datalist.clear();
        newFriendArray.clear();
        // roadid, groupid and user_token are concatenated into the query as they are, with no
        // encoding.
        String url = "https://api.stepapp.example/v1/users/road/group/ranking?user_token=" + user_token + "&roadid=" + roadid + "&groupid=" + groupid;
        Log.e("url", "ranking roadid=" + roadid + "&groupid=" + groupid);
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                String jsonStr;
                try {
                    Log.e("jsonStr",s);
                    // the response arrives decoded as ISO-8859-1; re-decode its bytes as UTF-8
                    jsonStr = new String(s.getBytes("iso-8859-1"), "utf-8");
                    // A missing data or ranking key throws JSONException. That is caught below,
                    // and message 6 is still posted.
                    JSONArray rank_array = new JSONObject(jsonStr).getJSONObject("data").getJSONArray("ranking");
                    if (rank_array.length()<=0){
                        Log.e("json","排行榜沒有數據");
                        // datalist was just cleared, so this sort has nothing to order. The header
                        // adapter still receives friendArray, with -1 marking that there is no
                        // fastest time.
                        Collections.sort(datalist, new SortByRanking());
                        Log.e("datalist", datalist.toString());
                        RankingListHivAdapter hivAdapter = new RankingListHivAdapter(RankingList.this, friendArray);
                        hlv_head.setAdapter(hivAdapter);
                        hivAdapter.setFristtime(-1l);
                        fristime = -1l;
                        finishtext.setVisibility(View.VISIBLE);
                        lv_rankinglist.setVisibility(View.GONE);
                    }else {
                        finishtext.setVisibility(View.GONE);
                        lv_rankinglist.setVisibility(View.VISIBLE);
                        processData(rank_array);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Runs after parsing whether or not it succeeded, so SetText always follows a
                // response.
                Message message = new Message();
                message.what = 6;
                handler.sendMessage(message);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network error only this toast appears; message 6 is not posted and the
                // header keeps its previous state.
                Toast.makeText(RankingList.this, "加载失败！", Toast.LENGTH_SHORT).show();
            }
        });
        // The request queue is created on the first call and reused by each CHANGELIKE reload.
        if (queue == null) {
            queue = Volley.newRequestQueue(this);
        }
        queue.add(request);
    }

    /**
     * Converts milliseconds to {days, hours, minutes} and drops leftover seconds. For 93,784,000
     * ms: 93,784 s gives 1,563 min with 4 s left, then 26 h with 3 min left, then 1 day with 2 h
     * left, so the result is {1,2,3}. Anything under 60 s, including negative values, yields
     * {0,0,0}.
     */
    private long[] gettime(long subtime) {
        long[] t = new long[3];
        long l = subtime / 1000;
        if (l >= 60) {
            long m = l / 60;
            l = l % 60;
            if (m >= 60) {
                long h = m / 60;
                m = m % 60;
                if (h >= 24) {
                    long d = h / 24;
                    h = h % 24;
                    t[0] = d;
                    t[1] = h;
                    t[2] = m;
                } else {
                    t[0] = 0;
                    t[1] = h;
                    t[2] = m;
                }
            } else {
                t[0] = 0;
                t[1] = 0;
                t[2] = m;
            }
        } else {
            t[0] = 0;
            t[1] = 0;
            t[2] = 0;
        }
        return t;
    }

    /**
     * Raw Comparator ordering entries by ascending ranking. It never returns 0, which is only
     * consistent because processData gives each entry a distinct ranking.
     */
    class SortByRanking implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            RankData d1 = (RankData) o1;
            RankData d2 = (RankData) o2;
            return d1.getRanking() > d2.getRanking() ? 1 : -1;
        }
    }

    /**
     * Builds one RankData and one friendFormap per JSON entry, sorts datalist, then installs both
     * adapters. It only runs for a non-empty array.
     */
    private void processData(JSONArray rank_array) {
        Log.e("rank_array", rank_array.toString());
        for (int i = 0; i < rank_array.length(); i++) {
            try {
                // Every field is read before either list is added to, so an entry with a missing
                // or mistyped field is skipped from both lists together and they stay aligned.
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
                // The ranking comes from the array index, not from the JSON, so a skipped entry
                // leaves a gap. For example, if entry 1 fails, the rankings are 1, 3, 4, and so
                // on.
                data.setRanking(i + 1);
                data.setCosttime(rank.getString("costtime"));
                datalist.add(data);
                newFriendArray.add(formap);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Rankings already rise with the array index, so the sort keeps response order and
        // newFriendArray stays matched to datalist positions.
        Collections.sort(datalist, new SortByRanking());
        Log.e("datalist", datalist.toString());
        RankingListHivAdapter hivAdapter = new RankingListHivAdapter(RankingList.this, friendArray);
        if (!datalist.isEmpty()) {
            try {
                // The top entry's costtime string must parse as a long. If it does not, fristime
                // keeps its earlier value and the header adapter's first time stays unset.
                hivAdapter.setFristtime(Long.parseLong(datalist.get(0).getCosttime()));
                fristime = Long.parseLong(datalist.get(0).getCosttime());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else {
            hivAdapter.setFristtime(-1l);
            fristime = -1l;
        }
        hlv_head.setAdapter(hivAdapter);

            // A new adapter is built on each response. It is given the handler so its rows can
            // trigger a CHANGELIKE reload.
            adapter = new RankingListAdapter(RankingList.this, roadid, groupid, handler);

            adapter.setDatas(datalist);
            lv_rankinglist.setDividerHeight(0);
            lv_rankinglist.setAdapter(adapter);
    }

    /**
     * Binds the views and captures the header's layout params, which SetText later resizes.
     */
    private void initView() {
        setContentView(R.layout.activity_ranking_list);
        titleBarView = (TitleBarView) findViewById(R.id.rankinglist_titlebar);
        hlv_head = (HorizontalListView) findViewById(R.id.hlv_rankinglist);
        layoutParams = hlv_head.getLayoutParams();
        lv_rankinglist = (ListView) findViewById(R.id.lv_rankinglist_rank);
        item_1 = (LinearLayout) findViewById(R.id.rank_list_head_1);
        item_2 = (LinearLayout) findViewById(R.id.rank_list_head_2);
        headimage_1 = (ImageView) findViewById(R.id.iv_rankinglist_hivitem_head_1);
        headimage_2 = (ImageView) findViewById(R.id.iv_rankinglist_hivitem_head_2);
        time_1 = (TextView) findViewById(R.id.tv_rankinglist_hivitem_time_1);
        time_2 = (TextView) findViewById(R.id.tv_rankinglist_hivitem_time_2);
        subtime_1 = (TextView) findViewById(R.id.rankinglist_hiv_item_subtime_1);
        subtime_2 = (TextView) findViewById(R.id.rankinglist_hiv_item_subtime_2);
        finishtext = (TextView) findViewById(R.id.unfinish);
        lv_rankinglist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into newFriendArray because it holds the same entries
                // in the same order as the adapter's datalist.
                friendFormap formap = newFriendArray.get(position);
                boolean flage =false;
                for (int i =0;i<onlyfriend.size();i++){
                    // Matches by user id against onlyfriend. A friend opens with the onlyfriend
                    // copy of the record rather than the one parsed from the ranking.
                    if (formap.getUsetid().equals(onlyfriend.get(i).getUsetid())){
                        flage = true;
                        Intent intent =new Intent(RankingList.this,FriendDetails.class);
                        intent.putExtra("formap",onlyfriend.get(i));
                        intent.putExtra("step",MyMySteps);
                        intent.putExtra("bbslist",(Serializable)bbslist);
                        intent.putExtra("roadsteplenth",roadsteplenth);
                        startActivity(intent);
                    }
                }
                if (!flage){
                    // Non-friends open a stranger page, which receives the road name as an extra;
                    // the friend page does not.
                    Intent intent =new Intent(RankingList.this,StrangerDetails.class);
                    intent.putExtra("formap",formap);
                    intent.putExtra("step",MyMySteps);
                    intent.putExtra("bbslist",(Serializable)bbslist);
                    intent.putExtra("roadsteplenth",roadsteplenth);
                    intent.putExtra("roadname",roadname);
                    startActivity(intent);
                }
            }
        });
    }
}
