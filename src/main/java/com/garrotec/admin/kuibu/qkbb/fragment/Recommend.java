/*
 * Shows a pull-to-refresh list of step-game roads loaded page by page from an HTTPS API, and opens
 * a detail or playback screen for a tapped entry. onCreateView wires the views, the listeners and
 * a main-thread Handler, then starts a worker thread that calls getGames; getGames parses the
 * response into listbody through bodyJson or bodyMeJson, and the worker then sends a message so
 * the Handler can bind or refresh the adapter. listbody is shared between worker threads and the
 * main thread, and the adapter only ever receives copies of it. sTag and Postion must be set
 * before the view is created, because getGames calls sTag.equals and sends Postion as the game
 * category. EventBus events from elsewhere trigger a refresh or mark a road as joined.
 */
package com.garrotec.admin.kuibu.qkbb.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.Game;
import com.garrotec.admin.kuibu.qkbb.JavaBean.UserGameData;
import com.garrotec.admin.kuibu.qkbb.activity.GameInfomation;
import com.garrotec.admin.kuibu.qkbb.activity.PlayBack;
import com.garrotec.admin.kuibu.qkbb.adapter.RouteRecommendListViewAdapter;
import com.garrotec.admin.kuibu.qkbb.eventbus.JoinRoadSuccess;
import com.garrotec.admin.kuibu.qkbb.eventbus.LastRefresh;
import com.garrotec.admin.kuibu.qkbb.funcation.HttpURLConnHelper;
import com.garrotec.admin.kuibu.qkbb.funcation.NetworkHelper;
import com.garrotec.admin.kuibu.qkbb.funcation.OSShelp;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;
import com.garrotec.admin.kuibu.qkbb.view.CustomProgressDialog;

import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

/**
 * A Fragment whose list contents come from network pages merged with joined-state flags read from
 * local storage.
 */
public class Recommend extends Fragment {
    /**
     * What code for the first load; the pull-down and pull-up paths send what code 3 instead,
     * which the Handler treats as a refresh of an existing list.
     */
    private static final int UPDATE = 0;
    private int i;
    private ViewPager viewPager;
    private PagerAdapter pageradapter;
    private URL url;
    private List<View> Viewlist;
    private Handler handler;
    private ImageView imageView;
    private static List<String> listurl;
    /**
     * Page number sent to the server: it starts at 1, is reset to 1 on pull-down and is
     * incremented before each pull-up fetch.
     */
    private int pager = 1;
    /**
     * Worker threads append to this list while the main thread iterates it, which is why init
     * makes it a CopyOnWriteArrayList.
     */
    private List<Game> listbody;
    private PullToRefreshListView listView;
    private RouteRecommendListViewAdapter adapter;
    private int Postion;
    private String categoryid;
    private List<Game> listhead;
    private View HeadView;
    private ImageView headimageview;
    private TextView textview;
    /**
     * The UserGameData array from the locally stored "roadjson" file, reloaded on every parse and
     * used to mark games the user has already joined.
     */
    private JSONArray roadArray;
    private OSShelp osShelp;
    /**
     * "me" selects the endpoint for the user's own roads, and any other value selects the general
     * games endpoint; it must be non-null before getGames runs.
     */
    private String sTag;
    private URL url1;
    private ListView lv;
    private CustomProgressDialog progressDialog;
    private View newView;
    private String roadid;
    private String roadname;
    private int roadsteplength;
    /**
     * Read from local storage in init and appended to every request URL.
     */
    private String user_token;
    private UserGameData data;

    public String getsTag() {
        return sTag;
    }

    public void setsTag(String sTag) {
        this.sTag = sTag;
    }

    public String getCategoryid() {
        return categoryid;
    }

    public void setCategoryid(String categoryid) {
        this.categoryid = categoryid;
    }

    public int getPostion() {
        return Postion;
    }

    public void setPostion(int postion) {
        Postion = postion;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_route_viewpager, null);
        // The fragment instance can outlive its view, so onCreateView may run again; the
        // isRegistered check avoids registering twice, and onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Order matters: init creates listView, which setListion needs, and handler() must assign
        // the Handler before the worker thread below calls sendMessage on it.
        init(view);
        setListion();
        handler();
        // The HTTP call blocks, so it runs off the main thread; the UPDATE message is sent even
        // when the fetch fails, so the Handler always closes the progress dialog.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getGames(pager, Postion);
                Message message = new Message();
                message.what = UPDATE;
                message.what = UPDATE;
                handler.sendMessage(message);
            }
        }).start();

        return view;
    }


    private void init(View view) {
        listView = (PullToRefreshListView) view.findViewById(R.id.fragment_route_viewpager_listview);
        // Copy-on-write lets setJoined loop over the list on the main thread while a worker
        // appends, without a ConcurrentModificationException.
        listbody = new CopyOnWriteArrayList<>();
        listhead = new ArrayList<>();
        // BOTH turns on pull-down (the start labels, selected by true,false) and pull-up (the end
        // labels, selected by false,true).
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
        listView.getLoadingLayoutProxy(true, false).setRefreshingLabel("刷新中");
        listView.getLoadingLayoutProxy(true, false).setReleaseLabel("放开以刷新");
        listView.getLoadingLayoutProxy(false, true).setPullLabel("加载更多");
        listView.getLoadingLayoutProxy(false, true).setRefreshingLabel("加载中");
        listView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开已加载");
        user_token = SDCardHelper.loadFileFromSdCard("user_token", getActivity());
        lv = listView.getRefreshableView();
        // The divider color is set, but with a height of 0 no divider space is drawn between rows.
        lv.setDivider(new ColorDrawable(Color.argb(255,247,247,247)));
        lv.setDividerHeight(0);
        progressDialog = CustomProgressDialog.createDialog(getActivity());
        progressDialog.setTitle("加载中......");
        progressDialog.show();

        // When offline the dialog is closed at once, but onCreateView still starts the fetch
        // thread afterwards.
        if (!NetworkHelper.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), "网络不可用", Toast.LENGTH_SHORT).show();
            progressDialog.cancel();
        }

    }

    private void handler() {
        // Created on the main thread inside onCreateView, so the no-argument Handler runs
        // handleMessage on the main looper, and UI work sent from worker threads happens there.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The fetch can finish after the fragment is detached; with no activity there is
                // nothing to update, so the message is dropped.
                if (getActivity() == null) {
                    return;
                }
                if (msg.what == UPDATE) {
                    // An empty first page leaves no adapter set; the code-3 branch below creates
                    // one later if a refresh brings data.
                    if (listbody.size() != 0) {
                        adapter = new RouteRecommendListViewAdapter();
                        adapter.setContext(getActivity());
                        // The adapter gets a snapshot, so later appends by a worker do not change
                        // what it shows until the next message rebinds it.
                        adapter.setList(new ArrayList<>(listbody));
                        listView.setAdapter(adapter);
                        listView.onRefreshComplete();
                        progressDialog.cancel();
                    } else {
                        listView.onRefreshComplete();
                        progressDialog.cancel();
                    }
                }
                // For a refresh or load-more, the existing adapter is reused with a fresh snapshot
                // of listbody, or one is created if the first load was empty; onRefreshComplete
                // always runs so the spinner stops.
                if (msg.what == 3) {
                    if (pageradapter != null) {
                        if (!listhead.isEmpty()) {
                            pageradapter.notifyDataSetChanged();
                            textview.setText(listhead.get(0).getRoadname());
                        }
                    }
                    if (adapter != null) {
                        adapter.setList(new ArrayList<>(listbody));
                        adapter.notifyDataSetChanged();
                    } else if (listbody.size() != 0) {
                        adapter = new RouteRecommendListViewAdapter();
                        adapter.setContext(getActivity());
                        adapter.setList(new ArrayList<>(listbody));
                        listView.setAdapter(adapter);
                    }
                    listView.onRefreshComplete();
                }
                super.handleMessage(msg);
            }

        };
    }

    public void setListion() {

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Do work to refresh the list here.
                Calendar cale = Calendar.getInstance();
                // The minute is not zero-padded, so for example 9 hours and 5 minutes is shown as
                // "9:5".
                String sCalender = cale.get(Calendar.YEAR)
                        + "年" + (cale.get(Calendar.MONTH) + 1) + "月" + cale.get(Calendar.DATE) + "日  "
                        + cale.get(Calendar.HOUR_OF_DAY) + ":" + cale.get(Calendar.MINUTE);
                refreshView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("上一次刷新时间:" + sCalender);
                if (NetworkHelper.isNetworkAvailable(getActivity())) {
                    // Both lists are emptied before page 1 is fetched again, and the adapter keeps
                    // its old snapshot until the code-3 message replaces it.
                    listhead.clear();
                    listbody.clear();
                    i++;
                    pager = 1;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            getGames(pager, Postion);
                            Message message = new Message();
                            message.what = 3;
                            handler.sendMessage(message);
                        }
                    }).start();

                } else {
                    Toast.makeText(getActivity(), "网络不可用", Toast.LENGTH_SHORT).show();
                    listView.onRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (NetworkHelper.isNetworkAvailable(getActivity())) {
                    // Load-more appends the next page to listbody rather than replacing it, and
                    // the Handler then hands the adapter the whole combined list.
                    pager++;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            getGames(pager, Postion);
                            Message message = new Message();
                            message.what = 3;
                            handler.sendMessage(message);
                        }
                    }).start();
                } else {
                    Toast.makeText(getActivity(), "网络不可用", Toast.LENGTH_SHORT).show();
                    listView.onRefreshComplete();
                }
            }
        });
        try {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The item is looked up through the parent's adapter, so the position resolves
                    // against what is displayed rather than against listbody.
                    Game game = (Game) parent.getAdapter().getItem(position);
                    //获取滴轨迹Tag如果tag已经存
                    String loadFileFromSdCard = SDCardHelper.loadFileFromSdCard((game.getRoadid()), getActivity());
                    // A non-null joined status, set from local roadjson or by setJoined, opens
                    // playback; otherwise the game's detail page is opened.
                    if (game.getIsJoinde() != null) {
                        // Without a stored group record, PlayBack is started with the same extras
                        // but no groupid or instid.
                        if (loadFileFromSdCard == null) {
                            Intent intent = new Intent(getActivity(), PlayBack.class);
                            intent.putExtra("roadid", game.getRoadid());
                            intent.putExtra("roadname", game.getRoadname());
                            intent.putExtra("roadsteplenth", game.getRoadsteplength());
                            intent.putExtra("steplength", game.getSteplength());
                            intent.putExtra("starttime", game.getStarttime());
                            intent.putExtra("ispublic", game.getIspublic());
                            intent.putExtra("imagename", game.getPictureurl());
                            intent.putExtra("description", game.getDescription());
                            startActivity(intent);
                        } else {
                            try {
                                // If the stored record is not valid JSON or lacks groupid or
                                // instid, the exception is only printed and no screen opens.
                                JSONObject jsonObject = new JSONObject(loadFileFromSdCard);
                                Intent intent = new Intent(getActivity(), PlayBack.class);
                                intent.putExtra("roadid", game.getRoadid());
                                intent.putExtra("groupid", jsonObject.getString("groupid"));
                                intent.putExtra("instid", jsonObject.getString("instid"));
                                intent.putExtra("roadname", game.getRoadname());
                                intent.putExtra("roadsteplenth", game.getRoadsteplength());
                                intent.putExtra("steplength", game.getSteplength());
                                intent.putExtra("starttime", game.getStarttime());
                                intent.putExtra("ispublic", game.getIspublic());
                                intent.putExtra("imagename", game.getPictureurl());
                                intent.putExtra("description", game.getDescription());
                                startActivity(intent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    } else {
                        // A game not yet joined opens GameInfomation, which also gets detailurl.
                        Intent intent = new Intent(getActivity(), GameInfomation.class);
                        intent.putExtra("roadid", game.getRoadid());
                        intent.putExtra("roadname", game.getRoadname());
                        intent.putExtra("roadsteplenth", game.getRoadsteplength());
                        Log.e("onItemClick", "onItemClick: " + game.getDetailurl());
                        intent.putExtra("detailurl", game.getDetailurl());
                        intent.putExtra("starttime", game.getStarttime());
                        intent.putExtra("ispublic", game.getIspublic());
                        intent.putExtra("steplength", game.getSteplength());
                        intent.putExtra("starttime", game.getStarttime());
                        intent.putExtra("imagename", game.getPictureurl());
                        intent.putExtra("description", game.getDescription());
                        Log.e("xiaomiss", "roadid"+game.getRoadid()+"roadname"+game.getRoadname()+"roadsteplenth"+game.getRoadsteplength()+"detailurl"+game.getDetailurl()+"starttime"+game.getStarttime());
                        startActivity(intent);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Blocking call, run only from the worker threads started in this class. For "me" it pages
     * through the user's own roads and ignores gamecategory; otherwise it requests games for that
     * category. Parsed games are appended to listbody, and the caller must then message the
     * Handler for them to appear. When the download returns null, listbody is left unchanged.
     */
    public void getGames(int page, int gamecategory) {
        String path = null;
        String response = null;
        if (sTag.equals("me")) {
            path = "https://app.stepgame.example/v1/map/road/me?user_token=" + user_token + "&page=" + page;
            byte[] bytes = HttpURLConnHelper.loadByteFromURL(path, getActivity());
            if (bytes != null) {
                response = new String(bytes);
                bodyMeJson(response);
                Log.e("GameString1", response);

            }

        } else {
            path = " https://app.stepgame.example/v1/games?user_token=" + user_token + "&page=" + page + "&gamecategory=" + gamecategory;

            byte[] bytes = HttpURLConnHelper.loadByteFromURL(path, getActivity());
            if (bytes != null) {
                response = new String(bytes);
                bodyJson(response);
                Log.e("GameString2", response);
            }
        }
        // the user token is masked before logging
        LogUtil.e(user_token == null || user_token.isEmpty() ? path : path.replace(user_token, "***"));
        Log.e("listbody", listbody.toString());

    }


    /**
     * Parses a response whose meta.code must be 200; any other code shows the server's message
     * instead of adding games.
     */
    private void bodyMeJson(String string) {
        try {
            JSONObject jsonObject = new JSONObject(string);
            JSONObject metaJSON = jsonObject.getJSONObject("meta");
            if (metaJSON.getInt("code") != 200) {
                // runs on a worker thread, so the toast is posted to the main thread
                final String message = metaJSON.getString("message");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else {

                JSONArray data = jsonObject.getJSONArray("data");


                // When the local road file exists, its data.UserGameData entries pair a roadid
                // with an activestatus, and they are matched against each downloaded road below.
                String roadjson = SDCardHelper.loadFileFromSdCard("roadjson", getActivity());
                if (roadjson != null) {
                    JSONObject roadobject = new JSONObject(roadjson);
                    JSONObject dataName = roadobject.getJSONObject("data");
                    roadArray = dataName.getJSONArray("UserGameData");
                }
                if (data.length() != 0 && data != null) {

                    for (int i = 0; i < data.length(); i++) {
                        JSONObject jsonObject1 = data.getJSONObject(i);
                        Game game = new Game();
                        //判断本地存没存活动
                        if (roadjson != null) {
                            // Every local entry is scanned, so if several share a road id the last
                            // match's activestatus wins; with no match, setIsJoinde is not called
                            // for this game.
                            for (int ii = 0; ii < roadArray.length(); ii++) {
                                JSONObject road = roadArray.getJSONObject(ii);
                                if (road.getString("roadid").equals(jsonObject1.getString("roadid"))) {
                                    game.setIsJoinde(road.getString("activestatus"));
                                }
                            }
                        } else {
                            game.setIsJoinde(null);
                        }
                        game.setRoadid(jsonObject1.getString("roadid"));
                        game.setRoadname(jsonObject1.getString("roadname"));
                        game.setDetailurl(jsonObject1.getString("detailurl"));
                        // ispublic is fixed at 2 for the user's own roads, and the server's
                        // roadlength fills both roadlength and total_steps.
                        game.setIspublic(2);
                        game.setPictureurl(jsonObject1.getString("picture"));
                        game.setRoadsteplength(jsonObject1.getInt("roadstep"));
                        game.setRoadlength(jsonObject1.getInt("roadlength"));
                        game.setTotal_steps(jsonObject1.getInt("roadlength"));
                        game.setDescription(jsonObject1.getString("description"));
                        game.setNumber_of_participants(jsonObject1.getInt("joinnum"));
                        game.setNickname(jsonObject1.getString("nickname"));
                        listbody.add(game);
                    }
                } else {
                    // An empty page still has to close the dialog that init opened.
                    progressDialog.cancel();
                }
            }
        } catch (JSONException e) {
            // A missing or mistyped field stops the loop, so games parsed before it stay in
            // listbody and the rest of the page is dropped.
            e.printStackTrace();
        }
    }


    /**
     * Parses the general games response; data must contain both "games" and "banners" arrays, or
     * the whole page is skipped.
     */
    private void bodyJson(String str) {


        JSONObject mainJson = null;
        try {

            mainJson = new JSONObject(str);
            JSONObject data = mainJson.getJSONObject("data");
            JSONArray gameArray = data.getJSONArray("games");
            JSONArray banners = data.getJSONArray("banners");
            String roadjson = SDCardHelper.loadFileFromSdCard("roadjson", getActivity());
            if (roadjson != null) {
                JSONObject roadobject = new JSONObject(roadjson);
                JSONObject dataName = roadobject.getJSONObject("data");
                roadArray = dataName.getJSONArray("UserGameData");
            }
            // A game is matched to the local joined-state entries the same way as in bodyMeJson.
            if (gameArray.length() != 0 && gameArray != null) {

                for (int i = 0; i < gameArray.length(); i++) {
                    JSONObject jsonObject = gameArray.getJSONObject(i);
                    Game game = new Game();
                    //判断本地存没存活动
                    if (roadjson != null) {
                        for (int ii = 0; ii < roadArray.length(); ii++) {
                            JSONObject road = roadArray.getJSONObject(ii);
                            if (road.getString("roadid").equals(jsonObject.getString("roadid"))) {
                                game.setIsJoinde(road.getString("activestatus"));
                            }
                        }
                    } else {
                        game.setIsJoinde(null);
                    }
                    game.setRoadid(jsonObject.getString("roadid"));
                    game.setRoadname(jsonObject.getString("roadname"));
                    game.setDetailurl(jsonObject.getString("detailurl"));
                    // ispublic and number_of_participants are optional: if either is missing it is
                    // logged and the game is still added, whereas any other missing field ends
                    // parsing.
                    try {
                        game.setIspublic(jsonObject.getInt("ispublic"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    game.setSteplength(jsonObject.getInt("steplength"));
                    game.setPictureurl(jsonObject.getString("pictureurl"));
                    game.setCategoryid(jsonObject.getInt("categoryid"));
                    game.setRoadsteplength(jsonObject.getInt("roadsteplength"));
                    game.setTotal_steps(jsonObject.getInt("total_steps"));
                    try {
                        game.setNumber_of_participants(jsonObject.getInt("number_of_participants"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    game.setStarttime(jsonObject.getString("starttime"));
                    game.setDescription(jsonObject.getString("description"));
                    game.setEndtime(jsonObject.getString("endtime"));
                    game.setJoinde(jsonObject.getInt("joined"));
                    game.setStarttime(jsonObject.getString("starttime"));
                    game.setNickname(jsonObject.getString("nickname"));
                    listbody.add(game);
                }
            } else {
                progressDialog.cancel();
            }

        } catch (JSONException e) {
            // Any parse failure closes the progress dialog so it does not stay on screen after a
            // bad response.
            e.printStackTrace();
            Log.e("gameerror", e.getMessage() + "");
            progressDialog.cancel();
        }

    }
    /**
     * Reacts only to events for page 1, and only while this fragment is the one visible to the
     * user, by putting its list into the refreshing state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefresh(LastRefresh refresh) {
        if (refresh.getPage() == 1) {
            if (getUserVisibleHint()) {
                if (listView != null) {
                    listView.setRefreshing();
                }
            }
        }


    }
    /**
     * When a join succeeds elsewhere, every listed game with that road id is marked "20", so
     * tapping it next time goes to PlayBack instead of the detail page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setJoined(JoinRoadSuccess joined) {

        if (joined != null) {
            if (joined.isSuccess()) {
                if (listbody != null) {
                    for (int i = 0; i < listbody.size(); i++) {
                        if (listbody.get(i).getRoadid().equals(joined.getRoadid())) {
                            // The adapter's list is a shallow copy holding the same Game objects,
                            // so this change shows up there after notifyDataSetChanged without a
                            // new snapshot.
                            listbody.get(i).setIsJoinde("20");
                        }
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }

        }


    }

    /**
     * Unregistering here stops EventBus from holding a reference to the fragment after it is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
