/*
 * Builds a profile screen for the user held in a friendFormap: a round head image with a blurred
 * copy behind it, the nickname, a friend-dependent chat or add button, up to four preview
 * thumbnails, a pull-to-refresh graffiti grid and a list of roads. On view creation it reads the
 * application state, requests the signed-in account's friend list, the first page of map content
 * and the road list, then installs every click and refresh listener. The friend list decides which
 * buttons and rows are shown through isFriend and initView. Content pages accumulate in
 * nearContentList, with mPage tracking the page to request next. EventBus events can reload the
 * grid or reinstall the listeners while the view exists.
 */
package com.garrotec.admin.kuibu.qkbb.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.Game;
import com.garrotec.admin.kuibu.qkbb.JavaBean.NearContent;
import com.garrotec.admin.kuibu.qkbb.JavaBean.OtherInfos;
import com.garrotec.admin.kuibu.qkbb.JavaBean.UserGameData;
import com.garrotec.admin.kuibu.qkbb.JavaBean.friendFormap;
import com.garrotec.admin.kuibu.qkbb.activity.AddTag;
import com.garrotec.admin.kuibu.qkbb.activity.FriendAdd;
import com.garrotec.admin.kuibu.qkbb.activity.GameInfomation;
import com.garrotec.admin.kuibu.qkbb.activity.GraffitiInfoList;
import com.garrotec.admin.kuibu.qkbb.activity.MyApplication;
import com.garrotec.admin.kuibu.qkbb.activity.OtherGraffit;
import com.garrotec.admin.kuibu.qkbb.activity.OtherJoinGroup;
import com.garrotec.admin.kuibu.qkbb.activity.PhotoActivity;
import com.garrotec.admin.kuibu.qkbb.activity.PlayBack;
import com.garrotec.admin.kuibu.qkbb.adapter.FriendJoinGameAdapter;
import com.garrotec.admin.kuibu.qkbb.adapter.GraffitiGridViewAdapter;
import com.garrotec.admin.kuibu.qkbb.eventbus.LastRefresh;
import com.garrotec.admin.kuibu.qkbb.funcation.FastBlurUtil;
import com.garrotec.admin.kuibu.qkbb.funcation.OSShelp;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;

import io.rong.imkit.RongIM;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * setFormap has to be called before the view is created, because initData, getGameList and
 * initView read formap only at that point and do not run again by themselves.
 */
public class MyGraffitiAndRoad extends Fragment {
    private PullToRefreshGridView mGv_tuya;
    private TextView mTv_tuya;
    private TextView mTv_route;
    private ListView mLv_routes;
    private LinearLayout backButton;
    private ImageButton moreButton;
    private ImageView headImage;
    private TextView titletext;
    private TextView nameText;
    private TextView idText;
    private RelativeLayout groudRelative;
    private TextView TagText;
    private RelativeLayout taglRelative;
    private RelativeLayout routeRelative;
    private RelativeLayout tuyaRelative;
    private ImageView imageview1;
    private ImageView imageView2;
    private ImageView imageView3;
    private ImageView imageView4;
    private ImageView imageview1Start;
    private ImageView imageView2Start;
    private ImageView imageView3Start;
    private ImageView imageView4Start;
    private Button chatOrAdd;
    private ImageView bigImage;
    /**
     * Created once with the fragment, so every content request uses the moment of creation as
     * "today" for its end time, not the moment of the request.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Only read, never assigned in this class: true means the stored photo name is already a full
     * image URL and is passed to PhotoActivity with flage false; false routes the name through
     * OSShelp.getHeadImage.
     */
    private boolean isuri = false;
    private GraffitiGridViewAdapter mAdapter;
    /**
     * Page number for the next pull-up load; set back to 1 by getNearContent(1) and stepped back
     * by one when a later page fails.
     */
    private int mPage = 1;
    /**
     * Holds every content item loaded so far across pages; the grid adapter, the grid and tuya
     * click handlers and the thumbnail filter all read this same list object.
     */
    private ArrayList<NearContent> nearContentList = new ArrayList<>();
    private String userid;
    /**
     * The user whose profile is shown; supplies the user id, nickname and photo for the header,
     * the buttons and the road request.
     */
    private friendFormap formap;
    private MyApplication myApplication;
    /**
     * Friend entries of the signed-in account, created lazily in getFriendInfo and appended to on
     * every successful response; null until the first one arrives.
     */
    private List<OtherInfos> list;
    private OtherInfos otherInfos;
    /**
     * Token sent with content, friend list and delete requests; filled in getFriendInfo from the
     * application and replaced by onRefresh after a login.
     */
    private String user_token;
    /**
     * Result of the last initView check, forwarded to OtherGraffit; stays false until the friend
     * list has been loaded.
     */
    private boolean isfriend=false;
    private ImageButton backImage;
    /**
     * Roads parsed by getGameList, in the same order as the rows of mLv_routes, so a row position
     * indexes straight into it.
     */
    private List<Game> gamelist;
    /**
     * Stores the profile to show; see the class comment for when this must happen.
     */
    public void setFormap(friendFormap formap) {
        this.formap = formap;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without a parent, so the layout's root layout parameters are not applied
        // against the container.
        View view = inflater.inflate(R.layout.my_graffiti_fragment, null);
        // The isRegistered guard matters because EventBus throws when an already registered
        // subscriber registers again, which would happen if the view is rebuilt before
        // onDestroyView unregisters.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        backButton = (LinearLayout) view.findViewById(R.id.other_info_fanhui);
        moreButton = (ImageButton) view.findViewById(R.id.other_info_more);
        moreButton.setVisibility(View.GONE);
        headImage = (ImageView) view.findViewById(R.id.other_info_headimage);
        titletext = (TextView) view.findViewById(R.id.other_info_info);
        titletext.setVisibility(View.GONE);
        nameText = (TextView) view.findViewById(R.id.other_info_nickname);
        mTv_tuya = (TextView) view.findViewById(R.id.tv_tuya);
        mTv_route = (TextView) view.findViewById(R.id.tv_route);
        idText = (TextView) view.findViewById(R.id.other_info_id);
        groudRelative = (RelativeLayout) view.findViewById(R.id.other_info_relativelayout);
        TagText = (TextView) view.findViewById(R.id.other_info_tagtext);
        taglRelative = (RelativeLayout) view.findViewById(R.id.other_info_namerelativelayout);
        routeRelative = (RelativeLayout) view.findViewById(R.id.other_route_relativelayout);
        tuyaRelative = (RelativeLayout) view.findViewById(R.id.other_tuya_relayout);
        imageview1 = (ImageView) view.findViewById(R.id.other_info_imageview_1);
        imageView2 = (ImageView) view.findViewById(R.id.other_info_imageview_2);
        imageView3 = (ImageView) view.findViewById(R.id.other_info_imageview_3);
        imageView4 = (ImageView) view.findViewById(R.id.other_info_imageview_4);
        imageview1Start = (ImageView) view.findViewById(R.id.other_info_imageview_1_start);
        imageView2Start = (ImageView) view.findViewById(R.id.other_info_imageview_2_start);
        imageView3Start = (ImageView) view.findViewById(R.id.other_info_imageview_3_start);
        imageView4Start = (ImageView) view.findViewById(R.id.other_info_imageview_4_start);
        chatOrAdd = (Button) view.findViewById(R.id.other_info_chatoradd);
        bigImage = (ImageView) view.findViewById(R.id.other_info_bigimage);
        mGv_tuya = (PullToRefreshGridView) view.findViewById(R.id.gv_tuya);
        mLv_routes = (ListView) view.findViewById(R.id.lv_route);
        mLv_routes.setDividerHeight(0);
        // initData must run first: it sets myApplication and, through getFriendInfo, user_token,
        // both of which getNearContent uses for its URL and in its callback.
        initData();
        // mPage is 1 here, so this also clears any earlier content and starts from the first page.
        getNearContent(mPage);
        getGameList();
        OnEvent();
        return view;
    }

    private void initData() {
        // getActivity can be null when the fragment is not attached; then myApplication stays null
        // and the later callbacks that read it would fail.
        if (getActivity()!=null){
            myApplication = (MyApplication) getActivity().getApplication();
        }

        // Without a profile nothing about the friend is loaded and the header keeps its layout
        // defaults.
        if (formap!=null){
            userid = formap.getUsetid();
            // Replaced before any adapter exists, so the adapter created on the first successful
            // load receives this new list.
            nearContentList = new ArrayList<>();
            idText.setText("世界那么大 带你去看看");
            // BOTH enables pull-down (reload page 1) and pull-up (next page) on the grid.
            mGv_tuya.setMode(PullToRefreshBase.Mode.BOTH);
            getFriendInfo();
        }
    }


    private void OnEvent() {
        // OnRefreshListener2 splits the two directions: pull-down reloads from the first page,
        // pull-up appends the following page.
        mGv_tuya.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // The first argument pair selects the header labels and the second pair the footer
                // labels; since they are set only inside this handler, custom footer labels appear
                // only after the first pull-down.
                refreshView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
                refreshView.getLoadingLayoutProxy(true, false).setRefreshingLabel("刷新中");
                refreshView.getLoadingLayoutProxy(true, false).setReleaseLabel("放开以刷新");
                refreshView.getLoadingLayoutProxy(false, true).setPullLabel("加载更多");
                refreshView.getLoadingLayoutProxy(false, true).setRefreshingLabel("加载中");
                refreshView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开已加载");
                // Passing 1 makes getNearContent clear the list and reset mPage before the
                // request, so the result replaces the old pages.
                getNearContent(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // The page counter advances before the request; if the request fails, onError
                // steps it back so the next pull-up asks for the same page again.
                mPage++;
                getNearContent(mPage);
            }
        });

        // The two tab labels switch which of the grid and the route list is visible and recolour
        // the active label; no data is reloaded.
        mTv_tuya.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTv_tuya.setTextColor(getResources().getColor(R.color.litle_blue));
                mTv_route.setTextColor(getResources().getColor(R.color.text_8f));
                mGv_tuya.setVisibility(View.VISIBLE);
                mLv_routes.setVisibility(View.GONE);
            }
        });

        mTv_route.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTv_tuya.setTextColor(getResources().getColor(R.color.text_8f));
                mTv_route.setTextColor(getResources().getColor(R.color.litle_blue));
                mGv_tuya.setVisibility(View.GONE);
                mLv_routes.setVisibility(View.VISIBLE);
            }
        });

        // A row opens either the road description or the playback screen, depending on whether an
        // entry for this road was stored on the SD card earlier.
        mLv_routes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserGameData userGameData=null;
                // gamelist is filled only by getGameList, which also sets this list's adapter from
                // it, so a row can only be clicked once gamelist exists.
                Game game = gamelist.get(position);
                // The file is keyed by roadid; a null result means no group and instance ids have
                // been stored for this road.
                String jsoninstidandgroupid = SDCardHelper.loadFileFromSdCard(game.getRoadid(), getActivity());
                // No stored entry: open GameInfomation with the road's name, id, step length,
                // start time, detail URL, picture and description.
                if (jsoninstidandgroupid==null){
                    Intent intent=new Intent(getActivity(),GameInfomation.class);
                    String roadid = game.getRoadid();
                    int roadsteplength = game.getRoadsteplength();
                    String roadname = game.getRoadname();
                    String detailurl = game.getDetailurl();
                    intent.putExtra("roadname",game.getRoadname());
                    intent.putExtra("roadid",roadid);
                    intent.putExtra("roadsteplenth",roadsteplength);
                    intent.putExtra("starttime",game.getStarttime());
                    intent.putExtra("detailurl",game.getDetailurl());
                    intent.putExtra("imagename",game.getPictureurl());
                    intent.putExtra("description",game.getDescription());
                    startActivity(intent);
                }else{
                    // The stored text is expected to be a JSON object whose groupid and instid are
                    // longs; those ids plus the road's id and step length go into a UserGameData.
                    try {
                        JSONObject jsonObject4 = new JSONObject(jsoninstidandgroupid);
                        userGameData = new UserGameData();
                        userGameData.setGroupid(jsonObject4.getLong("groupid"));
                        userGameData.setInstid(jsonObject4.getLong("instid"));
                        userGameData.setRoadid(game.getRoadid());
                        userGameData.setRoadsteplength(game.getRoadsteplength());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // groupid and instid are sent as strings by concatenating with an empty
                    // string, while the step length stays an int under the key "roadsteplenth".
                    Intent intent=new Intent(getActivity(),PlayBack.class);
                    intent.putExtra("roadid", userGameData.getRoadid());
                    intent.putExtra("groupid", userGameData.getGroupid()+"");
                    intent.putExtra("instid", userGameData.getInstid()+"");
                    intent.putExtra("roadname",game.getRoadname());
                    intent.putExtra("roadsteplenth",userGameData.getRoadsteplength() );
                    intent.putExtra("imagename",game.getPictureurl());
                    intent.putExtra("description", game.getDescription());
                    startActivity(intent);
                }
            }
        });

        // Opens the full-size photo only when a profile with a photo name is set; flage is the
        // opposite of isuri.
        headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (formap!=null){
                    if (formap.getUseridphoto()!=null){
                        Intent intent = new Intent(getActivity(), PhotoActivity.class);
                        if (isuri){
                            intent.putExtra("flage",false);
                        }else{
                            intent.putExtra("flage", true);
                        }
                        intent.putExtra("imagename",formap.getUseridphoto());
                        startActivity(intent);
                    }
                }

            }
        });

        chatOrAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button text is the state shared with initView: it becomes this label only
                // when the profile is a friend, so any other text leads to the add-friend screen.
                if (chatOrAdd.getText().toString().equals("聊天")){

                    // Starts the private chat only when RongIM has an instance; otherwise the tap
                    // does nothing.
                    if(RongIM.getInstance()!=null){
                        //开启私聊
                        RongIM.getInstance().startPrivateChat(getActivity(),formap.getUsetid(),formap.getUseridnickname());
                    }
                }else{
                    // The add screen receives the profile's id, nickname and photo.
                    Intent intent=new Intent(getActivity(), FriendAdd.class);
                    intent.putExtra("userid",formap.getUsetid());
                    intent.putExtra("nickname",formap.getUseridnickname());
                    intent.putExtra("photo",formap.getUseridphoto());
                    startActivity(intent);
                }
            }
        });

        // Set here as well, so each refreshActivity call that reruns OnEvent hides the back button
        // again.
        backButton.setVisibility(View.GONE);

        // Sends the whole loaded list, not just the thumbnail subset, so the clicked grid position
        // matches the same index in GraffitiInfoList.
        mGv_tuya.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent1 = new Intent(getActivity(), GraffitiInfoList.class);
                intent1.putExtra("nearContentList", nearContentList);
                intent1.putExtra("position", position);
                startActivity(intent1);
            }
        });

        // Does nothing until a profile is set; passes the loaded content, the profile and the
        // current friend flag.
        tuyaRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (formap!=null){
                    Intent intent = new Intent(getActivity(), OtherGraffit.class);
                    intent.putExtra("list", nearContentList);
                    intent.putExtra("formap",formap);
                    intent.putExtra("isfriend",isfriend);
                    startActivity(intent);
                }

            }
        });

        // Opens the profile's joined groups, passing the same friendFormap.
        routeRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(),OtherJoinGroup.class);
                intent.putExtra("formap",formap);
                startActivity(intent);
            }
        });

        taglRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the name currently shown, which initView sets from the profile nickname.
                Intent intent=new Intent(getActivity(),AddTag.class);
                intent.putExtra("userid",formap.getUsetid());
                intent.putExtra("nickname",nameText.getText().toString().trim());
                // The tag text is split on commas, so "a,b" gives the list [a, b]; a text without
                // commas yields a single entry.
                String s = TagText.getText().toString().trim();
                String[] t=s.split(",");
                ArrayList<String> tlist=new ArrayList<String>();
                for (int i=0;i<t.length;i++){
                    tlist.add(t[i]);
                }
                // When the first entry is the placeholder text shown before any remark or tag
                // exists, a null list is sent instead.
                if (tlist.get(0).equals("设置备注和标签")){
                    intent.putStringArrayListExtra("tag", null);
                }else{
                    intent.putStringArrayListExtra("tag", tlist);
                }
                // Uses request code 0; the result handling is not done in this class.
                startActivityForResult(intent, 0);
            }
        });
    }

    private void getGameList(){
        // Without a profile no request is sent and only a short toast is shown.
        if (formap==null){
            Toast.makeText(getActivity(),"formap is null",Toast.LENGTH_SHORT).show();
        }else{
            // The query parameter named user_token carries the profile's user id, so the list is
            // for the viewed user and not the signed-in one.
            String s = "https://app.walkmap.example/v1/users/road?user_token="+formap.getUsetid();
            LogUtil.e(s);
            RequestParams urlParams = new RequestParams(s);
            x.http().get(urlParams, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtil.e(result);
                    gamelist = new ArrayList<>();
                    try {
                        // Expects data.UserGameData to be an array; a missing key or field throws
                        // JSONException, which leaves gamelist partly filled and skips setting the
                        // adapter.
                        JSONArray jsonArray = new JSONObject(result).getJSONObject("data").getJSONArray("UserGameData");
                        JSONArray instid=new JSONArray();
                        JSONArray groupid=new JSONArray();
                        for (int i=0;i<jsonArray.length();i++) {
                            JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                            Game game = new Game();
                            // Every listed field is required; getInt and getString throw when a
                            // key is absent, which ends the parse for all remaining rows.
                            game.setUserid(jsonObject2.getInt("userid"));
                            game.setStarttime(jsonObject2.getString("starttime"));
                            game.setRoadid(jsonObject2.getString("roadid"));
                            game.setRoadname(jsonObject2.getString("roadname"));
                            game.setDescription(jsonObject2.getString("description"));
                            game.setPictureurl(jsonObject2.getString("pictureurl"));
                            game.setInstid(jsonObject2.getString("instid"));
                            game.setPreviousidxno(jsonObject2.getInt("previousidxno"));
                            game.setNextidxno(jsonObject2.getInt("nextidxno"));
                            game.setGroupid(jsonObject2.getString("groupid"));
                            game.setNickname(jsonObject2.getString("nickname"));
                            game.setSteps(jsonObject2.getInt("steps"));
                            game.setActivestatus(jsonObject2.getInt("activestatus"));
                            game.setRoadsteplength(jsonObject2.getInt("roadsteplength"));
                            game.setDetailurl(jsonObject2.getString("detailurl"));
                            groupid.put(game.getGroupid());
                            instid.put(game.getInstid());
                            gamelist.add(game);
                        }

                        // A new adapter is built on each successful response, so a repeated call
                        // replaces the rows rather than appending to them.
                        mLv_routes.setAdapter(new FriendJoinGameAdapter(gamelist, getActivity()));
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
    }

    // 设置时间
    private String setDate(int mYear, int mMonth, int mDay) {
        String time = mYear + "年" + mMonth + "月" + mDay + "日";
        // Pads month and day to two digits: month 3 becomes "03" and day 7 becomes "07", while 11
        // and 25 stay as they are.
        String months, days;
        if (mMonth < 10) {
            months = "0" + mMonth;
        } else {
            months = "" + mMonth;
        }
        if (mDay < 10) {
            days = "0" + mDay;
        } else {
            days = "" + mDay;
        }
        // Returns year-month-day joined by hyphens, the format the content request expects for
        // totime.
        return mYear + "-" + months + "-" + days;
    }

    /**
     * Loads one page of map content for user_token between a fixed start time and the end of the
     * day held in calendar, appends it to nearContentList, fills in author fields from the
     * application, refreshes the grid and updates the four thumbnails.
     */
    private void getNearContent(final int page) {
        // Page 1 clears the list in place instead of replacing it, keeping the same object handed
        // to the adapter, and resets the counter so later pull-ups continue from 2.
        if (page == 1) {
            nearContentList.clear();
            mPage = 1;
        }
        final int mYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so one is added to get the calendar month number.
        final int mMonth = calendar.get(Calendar.MONTH) + 1;
        final int mDay = calendar.get(Calendar.DAY_OF_MONTH);
        String totime = setDate(mYear, mMonth, mDay);
        // Besides returning the flag, isFriend stores the matching entry in otherInfos; it is
        // false while the friend list has not arrived.
        boolean friend = isFriend();
        // URLEncoder encodes the space and colons of the time parts, so each time value travels as
        // one query value.
        String url = "https://app.walkmap.example/v1/map/content/me?user_token=" + user_token + "&fromtime=2016-01-01" + URLEncoder.encode(" 00:00:00") + "&totime=" + totime + URLEncoder.encode(" 23:59:59") + "&page=" + page;
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                try {
                    JSONObject NearJson = new JSONObject(result);
                    JSONObject meta = NearJson.getJSONObject("meta");
                    int code = meta.getInt("code");
                    // A meta code other than 200 shows the server message and only ends the
                    // refresh animation; the list stays as it was.
                    if (code != 200) {
                        Toast.makeText(getActivity(), meta.getString("message"), Toast.LENGTH_SHORT).show();
                        mGv_tuya.onRefreshComplete();

                    } else {
                        // Each element of data is converted by Gson into a NearContent and
                        // appended, so pull-up pages accumulate after the earlier ones.
                        JSONArray jsonArray = NearJson.getJSONArray("data");
                        //解析数据
                        for (int i = 0; i < jsonArray.length(); i++) {
                            NearContent nearContent = gson.fromJson(jsonArray.get(i).toString(), NearContent.class);
                            nearContentList.add(nearContent);
                        }

                        // Every item, including earlier pages, is stamped with the application's
                        // nickname, photo, signature and token, because all content here belongs
                        // to the signed-in account.
                        for (int i = 0; i < nearContentList.size(); i++) {
                            nearContentList.get(i).setNickname(myApplication.getNickname());

                            nearContentList.get(i).setUserphoto(myApplication.getImagename());
                            nearContentList.get(i).setUsersignature(myApplication.getSignature());

                            nearContentList.get(i).setUserid(myApplication.getUser_token());

                            // The check runs right after the nickname was copied from the
                            // application, so it replaces the signature on all items when the
                            // account uses that anonymous nickname.
                            if ("匿名用户".equals(nearContentList.get(i).getNickname())) {
                                nearContentList.get(i).setUsersignature("世界那么大 带我去看看");
                            }
                        }

                        // The adapter is created once with the list; after that the same list is
                        // only changed and the adapter told to redraw.
                        if (mAdapter == null) {
                            mAdapter = new GraffitiGridViewAdapter(nearContentList, getActivity());
                            mGv_tuya.setAdapter(mAdapter);
                            mGv_tuya.onRefreshComplete();
                        } else {
                            mAdapter.notifyDataSetChanged();
                            mGv_tuya.onRefreshComplete();
                        }
                        // An empty signature or the text "null" falls back to the default line
                        // under the name.
                        if (TextUtils.isEmpty(myApplication.getSignature())||"null".equals(myApplication.getSignature())){
                            idText.setText("世界那么大 带你去看看");
                        }else{
                            idText.setText(myApplication.getSignature());
                        }

                        // A second pass sets photo, user id and nickname again, so its values win
                        // over the first pass; a null application nickname becomes the fallback
                        // label.
                        for (int i = 0; i < nearContentList.size(); i++) {
                            //添加头像与昵称
                            String userphoto = myApplication.getImagename();
                            nearContentList.get(i).setUserphoto(userphoto);
                            String nickname = myApplication.getNickname();
                            // user_token is filled from the application here only when it is still
                            // null, for example when no profile was set and getFriendInfo never
                            // ran.
                            if (user_token==null){
                                user_token = myApplication.getUser_token();
                            }
                            try {
                                nearContentList.get(i).setUserid(user_token);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            if (nickname == null) {
                                nearContentList.get(i).setNickname("我");
                            } else {
                                nearContentList.get(i).setNickname(nickname);
                            }
                        }
                        //只显示有图片和视频的
                        List<NearContent> imgNearContents = new ArrayList<>();
                            // Only items with a photo or a video go to the thumbnails; text-only
                            // items stay in the grid but never appear in the four preview slots.
                            for (int i = 0; i < nearContentList.size(); i++) {
                                if (nearContentList.get(i).getPhoto() != null || nearContentList.get(i).getVideo() != null) {
                                    imgNearContents.add(nearContentList.get(i));
                                }
                            }
                        // The thumbnails are rebuilt from all pages loaded so far, so they always
                        // show the first four media items of nearContentList.
                        setNearContent(imgNearContents);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    mGv_tuya.onRefreshComplete();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Steps mPage back only when the failed page is still the current one; if a
                // pull-down reset mPage to 1 in the meantime, the reset is kept. Example: mPage 3
                // and page 3 fails, so mPage becomes 2 and the next pull-up asks for 3 again.
                if (page > 1 && page == mPage) {
                    mPage = page - 1;
                }
                // The refresh animation is ended on every failure so the grid does not stay in the
                // loading state.
                mGv_tuya.onRefreshComplete();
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
     * Fills up to four preview slots from the filtered media list; slots past the list size are
     * hidden, and for each used slot a photo is shown plainly while a video shows its thumbnail
     * with the start marker visible.
     */
    private void setNearContent(List<NearContent> list) {
        // A null list and an empty list both hide all four slots, leaving the start markers
        // untouched.
        if (list == null){
            imageview1.setVisibility(View.GONE);
            imageView2.setVisibility(View.GONE);
            imageView3.setVisibility(View.GONE);
            imageView4.setVisibility(View.GONE);
        }else{
            int size = list.size();
            // Every thumbnail is requested at 100 by 100 to keep the previews small.
            final ImageOptions options = new ImageOptions.Builder().setSize(100, 100)
                    .build();
            if (size<=0){
                imageview1.setVisibility(View.GONE);
                imageView2.setVisibility(View.GONE);
                imageView3.setVisibility(View.GONE);
                imageView4.setVisibility(View.GONE);
            }
            // The blocks for sizes 1 to 3 fill the first slots and hide the rest; e.g. with two
            // items where the first has a photo and the second a video, slot 1 shows the photo
            // without marker, slot 2 the video thumbnail with marker, slots 3 and 4 are hidden.
            if (size==1){
                // A photo item hides the start marker and binds the image URL resolved by OSShelp
                // from the photo name.
                if (list.get(0).getPhoto()!=null){
                    imageview1Start.setVisibility(View.GONE);
                    imageview1.setVisibility(View.VISIBLE);
                    String imageUrl = OSShelp.getImageUrlByImageName(list.get(0).getPhoto());
                    x.image().bind(imageview1,imageUrl,options);
                }
                // The video check runs after the photo check, so an item with both ends up with
                // the video thumbnail and a visible marker.
                if (list.get(0).getVideo()!=null){
                    imageview1.setVisibility(View.VISIBLE);
                    imageview1Start.setVisibility(View.VISIBLE);
                    String videoUrl = OSShelp.getImageUrlByImageName(list.get(0).getThumbnail());
                    x.image().bind(imageview1,videoUrl,options);
                }
                imageView2.setVisibility(View.GONE);
                imageView3.setVisibility(View.GONE);
                imageView4.setVisibility(View.GONE);
            }
            if (size==2){
                if (list.get(0).getPhoto()!=null){
                    imageview1Start.setVisibility(View.GONE);
                    imageview1.setVisibility(View.VISIBLE);
                    String imageUrl = OSShelp.getImageUrlByImageName(list.get(0).getPhoto());
                    x.image().bind(imageview1,imageUrl,options);
                }
                if (list.get(0).getVideo()!=null){
                    imageview1.setVisibility(View.VISIBLE);
                    imageview1Start.setVisibility(View.VISIBLE);
                    String videoUrl = OSShelp.getImageUrlByImageName(list.get(0).getThumbnail());
                    x.image().bind(imageview1,videoUrl,options);
                }
                if (list.get(1).getPhoto()!=null){
                    imageView2Start.setVisibility(View.GONE);
                    imageView2.setVisibility(View.VISIBLE);
                    String imageUrl = OSShelp.getImageUrlByImageName(list.get(1).getPhoto());
                    x.image().bind(imageView2,imageUrl,options);
                }
                if (list.get(1).getVideo()!=null){
                    imageView2.setVisibility(View.VISIBLE);
                    imageView2Start.setVisibility(View.VISIBLE);
                    String videoUrl = OSShelp.getImageUrlByImageName(list.get(1).getThumbnail());
                    x.image().bind(imageView2,videoUrl,options);
                }
                imageView3.setVisibility(View.GONE);
                imageView4.setVisibility(View.GONE);
            }
            if (size==3){
                if (list.get(0).getPhoto()!=null){
                    imageview1Start.setVisibility(View.GONE);
                    imageview1.setVisibility(View.VISIBLE);
                    String imageUrl = OSShelp.getImageUrlByImageName(list.get(0).getPhoto());
                    x.image().bind(imageview1,imageUrl,options);
                }
                if (list.get(0).getVideo()!=null){
                    imageview1.setVisibility(View.VISIBLE);
                    imageview1Start.setVisibility(View.VISIBLE);
                    String videoUrl = OSShelp.getImageUrlByImageName(list.get(0).getThumbnail());
                    x.image().bind(imageview1,videoUrl,options);
                }
                if (list.get(1).getPhoto()!=null){
                    imageView2Start.setVisibility(View.GONE);
                    imageView2.setVisibility(View.VISIBLE);
                    String imageUrl = OSShelp.getImageUrlByImageName(list.get(1).getPhoto());
                    x.image().bind(imageView2,imageUrl,options);
                }
                if (list.get(1).getVideo()!=null){
                    imageView2.setVisibility(View.VISIBLE);
                    imageView2Start.setVisibility(View.VISIBLE);
                    String videoUrl = OSShelp.getImageUrlByImageName(list.get(1).getThumbnail());
                    x.image().bind(imageView2,videoUrl,options);
                }
                if (list.get(2).getPhoto()!=null){
                    imageView3Start.setVisibility(View.GONE);
                    imageView3.setVisibility(View.VISIBLE);
                    String imageUrl = OSShelp.getImageUrlByImageName(list.get(2).getPhoto());
                    x.image().bind(imageView3,imageUrl,options);
                }
                if (list.get(2).getVideo()!=null){
                    imageView3.setVisibility(View.VISIBLE);
                    imageView3Start.setVisibility(View.VISIBLE);
                    String videoUrl = OSShelp.getImageUrlByImageName(list.get(2).getThumbnail());
                    x.image().bind(imageView3,videoUrl,options);
                }
                imageView4.setVisibility(View.GONE);
            }
            // Four or more items fill all four slots; items after the fourth are not previewed.
            if (size>=4){
                if (list.get(0).getPhoto()!=null){
                    imageview1Start.setVisibility(View.GONE);
                    imageview1.setVisibility(View.VISIBLE);
                    String imageUrl = OSShelp.getImageUrlByImageName(list.get(0).getPhoto());
                    x.image().bind(imageview1,imageUrl,options);
                }
                if (list.get(0).getVideo()!=null){
                    imageview1.setVisibility(View.VISIBLE);
                    imageview1Start.setVisibility(View.VISIBLE);
                    String videoUrl = OSShelp.getImageUrlByImageName(list.get(0).getThumbnail());
                    x.image().bind(imageview1,videoUrl,options);
                }
                if (list.get(1).getPhoto()!=null){
                    imageView2Start.setVisibility(View.GONE);
                    imageView2.setVisibility(View.VISIBLE);
                    String imageUrl = OSShelp.getImageUrlByImageName(list.get(1).getPhoto());
                    x.image().bind(imageView2,imageUrl,options);
                }
                if (list.get(1).getVideo()!=null){
                    imageView2.setVisibility(View.VISIBLE);
                    imageView2Start.setVisibility(View.VISIBLE);
                    String videoUrl = OSShelp.getImageUrlByImageName(list.get(1).getThumbnail());
                    x.image().bind(imageView2,videoUrl,options);
                }
                if (list.get(2).getPhoto()!=null){
                    imageView3Start.setVisibility(View.GONE);
                    imageView3.setVisibility(View.VISIBLE);
                    String imageUrl = OSShelp.getImageUrlByImageName(list.get(2).getPhoto());
                    x.image().bind(imageView3,imageUrl,options);
                }
                if (list.get(2).getVideo()!=null){
                    imageView3.setVisibility(View.VISIBLE);
                    imageView3Start.setVisibility(View.VISIBLE);
                    String videoUrl = OSShelp.getImageUrlByImageName(list.get(2).getThumbnail());
                    x.image().bind(imageView3,videoUrl,options);
                }
                if (list.get(3).getPhoto()!=null){
                    imageView4Start.setVisibility(View.GONE);
                    imageView4.setVisibility(View.VISIBLE);
                    String imageUrl = OSShelp.getImageUrlByImageName(list.get(3).getPhoto());
                    x.image().bind(imageView4,imageUrl,options);
                }
                if (list.get(3).getVideo()!=null){
                    imageView4.setVisibility(View.VISIBLE);
                    imageView4Start.setVisibility(View.VISIBLE);
                    String videoUrl = OSShelp.getImageUrlByImageName(list.get(3).getThumbnail());
                    x.image().bind(imageView4,videoUrl,options);
                }
            }
        }
    }

    /**
     * Requests the signed-in account's friend list, appends the entries to list and then calls
     * initView, which decides the friend-dependent parts of the header.
     */
    private void getFriendInfo() {
        // Sets user_token synchronously, before the request; onCreateView relies on this so the
        // first content request already has a token.
        user_token = myApplication.getUser_token();
        if (user_token!=null){
            String url = "https://app.walkmap.example/v1/users/friendlist?user_token=" + user_token;
            RequestParams params = new RequestParams(url);
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    if (result != null) {
                        LogUtil.e(result);
                        JSONObject jsonobject = null;
                        try {
                            jsonobject = new JSONObject(result);
                            JSONObject meta = jsonobject.getJSONObject("meta");
                            int code = meta.getInt("code");
                            // A non-200 code shows the server message and returns early, so
                            // initView is not called and the header keeps its layout state.
                            if (code != 200) {
                                String message = meta.getString("message");
                                Toast.makeText(myApplication, message, Toast.LENGTH_SHORT).show();
                                // The return also skips the initView call below, unlike the JSON
                                // failure path.
                                return;
                            } else {
                                JSONObject jsonObject1 = jsonobject.getJSONObject("data");

                                JSONArray jsonArray = jsonObject1.getJSONArray("FriendData");
                                Gson gson = new Gson();
                                // The list is kept across calls and only appended to, so a second
                                // successful response adds the same friends again.
                                if (list == null) {
                                    list = new ArrayList<OtherInfos>();
                                }
                                // data.FriendData is expected to be an array; each element is
                                // converted by Gson into an OtherInfos and null results are
                                // skipped.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    OtherInfos otherInfos = gson.fromJson(object.toString(), OtherInfos.class);
                                    if (otherInfos != null) {
                                        list.add(otherInfos);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs after both a successful parse and a JSONException, so the header is
                        // built with whatever entries were read.
                        initView();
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
        }else{
            // Without a token no request is sent, so initView never runs and the friend-only
            // controls keep their layout state.
            Toast.makeText(myApplication,"usertoken is null",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true when any loaded friend has the same user id as the profile; false while list is
     * null, when no profile is set or when userid is null.
     */
    private boolean isFriend() {
        boolean isfriend=false;
        if (list != null) {
            if (formap==null){
                Toast.makeText(myApplication,"formap is null",Toast.LENGTH_SHORT).show();
            }else if(userid!=null) {
                // The loop does not stop at the first match, so with duplicate entries otherInfos
                // ends up as the last matching one.
                for (int i = 0; i < list.size(); i++) {
                    // Matching uses equals on the friend's id, so the friend entry must carry the
                    // id as the same string form used by the profile.
                    if (list.get(i).getUserid().equals(userid)){
                        otherInfos = list.get(i);
                        isfriend=true;
                    }
                }
            }
        }
        // The local shadows the isfriend field; callers decide whether to store the result.
        return isfriend;
    }

    /**
     * Sends a DELETE for the profile's user id and reports the outcome in a toast; the header and
     * the friend list are not updated afterwards.
     */
    private void DeleteFriend() {
        RequestParams params = new RequestParams("https://app.walkmap.example/v1/users/friend?user_token=" + user_token);
        // The token is sent both in the query string and as a body field, together with the friend
        // id.
        params.addBodyParameter("user_token",myApplication.getUser_token());
        params.addBodyParameter("friendid",formap.getUsetid());
        x.http().request(HttpMethod.DELETE, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject jsonObject1 = jsonObject.getJSONObject("meta");
                    int code = jsonObject1.getInt("code");
                    // A non-200 code shows the server message; 200 shows the success text.
                    if (code!=200){
                        String message = jsonObject1.getString("message");
                        Toast.makeText(getActivity(),message,Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(getActivity(),"删除成功",Toast.LENGTH_SHORT).show();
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

    /**
     * Applies the friend check to the header: friends get the tag row, the chat label and a more
     * button that offers deletion; others get the add icon; the signed-in user's own profile hides
     * all three.
     */
    private void initView() {
        isfriend = isFriend();
        // For non-friends only the background changes; the button text stays as laid out, which
        // the click handler reads as the add case.
        if (!isfriend) {//如果不是好友
            taglRelative.setVisibility(View.GONE);
            chatOrAdd.setBackgroundResource(R.mipmap.icon_jiahaoyou);
        } else {//如果是好友
            taglRelative.setVisibility(View.VISIBLE);
            // This exact text is what the chatOrAdd click handler compares against to start a
            // chat.
            chatOrAdd.setText("聊天");
            chatOrAdd.setBackgroundResource(R.mipmap.icon_liaotian);
        }
        // The more button shows a confirm dialog; only the positive button calls DeleteFriend, the
        // negative one just closes it.
        if (isfriend) {
            moreButton.setVisibility(View.VISIBLE);
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("删除好友？");
                    //点击确定删除好友
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DeleteFriend();
                        }
                    });
                    //点击取消则取消
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            });
        } else {
            moreButton.setVisibility(View.GONE);
        }
        // Runs after the friend branches so that viewing one's own profile overrides them and
        // hides chat, more and tag controls.
        if (formap.getUsetid().equals(myApplication.getUser_token())){
            chatOrAdd.setVisibility(View.GONE);
            moreButton.setVisibility(View.GONE);
            taglRelative.setVisibility(View.GONE);
        }
        // The head image, backdrop and name are set only when the profile has a photo name;
        // without one the name text is also left unchanged.
        if (formap!= null) {
            String imagename = formap.getUseridphoto();
            String imagUrl;
            if (imagename!=null){
                // isuri chooses between using the name as the URL directly and building the head
                // image URL through OSShelp.
                if (isuri){
                    imagUrl = imagename;
                }else{
                   imagUrl = OSShelp.getHeadImage(imagename);
                }
                // The head image is drawn circular, and the load callback reuses the loaded
                // picture for the backdrop.
                ImageOptions imageOptions = new ImageOptions.Builder().setCircular(true).build();
                x.image().bind(headImage,imagUrl,imageOptions,new Callback.CommonCallback<Drawable>() {
                    @Override
                    public void onSuccess(Drawable result) {
                        // The backdrop is updated only when a drawable arrives and blurring
                        // returns a bitmap; failures leave bigImage as it was.
                        if (result!=null){
                            // The cast requires the loader to deliver a BitmapDrawable so that its
                            // bitmap can be blurred.
                            BitmapDrawable bitmap= (BitmapDrawable) result;
                            // The blurred copy is shown centre-cropped so it fills bigImage behind
                            // the round head image.
                            Bitmap blurBitmap = FastBlurUtil.toBlur(bitmap.getBitmap(), 3);
                            if (blurBitmap!=null){
                                bigImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                bigImage.setImageBitmap(blurBitmap);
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
                String name = formap.getUseridnickname();
                if (name!=null){
                    nameText.setText(name);
                }
                // Keeps userid in step with the profile if initData did not set it.
                if (userid == null) {
                    userid = formap.getUsetid();
                }
            }

        }
    }

    /**
     * Runs on the main thread because it touches views; only events with page 0 are handled, any
     * other page is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefresh(LastRefresh refresh){
        if (refresh.getPage()==0){
            // After a login the token and head image name are read from the SD card and the head
            // image is rebound as a circle.
            if (refresh.isLogin()){
                // This token is overwritten from the application below whenever the grid exists,
                // so the SD card value stays only when the view has no grid.
                user_token = SDCardHelper.loadFileFromSdCard("user_token", getActivity());
                String imageName = SDCardHelper.loadFileFromSdCard("imagename", getActivity());
                String url = OSShelp.getHeadImage(imageName);
                ImageOptions imageOptions=new ImageOptions.Builder().setCircular(true).build();
                x.image().bind(headImage,url,imageOptions);
                // setRefreshing puts the grid into refreshing state and fires the pull-down
                // listener from OnEvent, which reloads page 1.
                if (mGv_tuya!=null){
                    user_token = myApplication.getUser_token();
                    mGv_tuya.setRefreshing();
                }
            }else{
                // Without a login the grid is only refreshed, keeping the current token.
                if (mGv_tuya!=null){
                    mGv_tuya.setRefreshing();
                }
            }
        }
    }
    /**
     * Receives every String posted on the EventBus; only the exact text "refresh" reruns OnEvent,
     * which replaces all listeners with new ones.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshActivity(String refresh){
        if (refresh.equals("refresh")){
            OnEvent();
        }
    }

    /**
     * Unregistering here pairs with the registration in onCreateView, so events are not delivered
     * while no view exists.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The guard keeps the call from failing when the fragment was never registered or was
        // already unregistered.
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }
}
