/*
 * Shows another user's profile (head image, nickname and ID from the serialized "formap" extra)
 * and lists the roads that user has joined. onCreate runs initView, initData, initEvent and
 * setText in that order. initData starts GetFriendActive, whose background thread fills gamelist
 * through getGameist and posts what=1 to the handler. The handler then builds the adapter on the
 * main thread and resizes the list. Tapping a road opens PlayBack when replay ids are cached on
 * the SD card under its road id, and GameInfomation otherwise; the add button opens FriendAdd.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.BBS;
import com.garrotec.admin.kuibu.qkbb.JavaBean.FriendInfo;
import com.garrotec.admin.kuibu.qkbb.JavaBean.Game;
import com.garrotec.admin.kuibu.qkbb.JavaBean.UserGameData;
import com.garrotec.admin.kuibu.qkbb.JavaBean.friendFormap;
import com.garrotec.admin.kuibu.qkbb.adapter.FriendGameAdapter;
import com.garrotec.admin.kuibu.qkbb.funcation.HttpURLConnHelper;
import com.garrotec.admin.kuibu.qkbb.funcation.ImageDownloadSDCardCacheHelper;
import com.garrotec.admin.kuibu.qkbb.funcation.OSShelp;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;
import com.garrotec.admin.kuibu.qkbb.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StrangerDetails extends Activity {

    private ImageView headimageview;
    private TextView nameText ;
    private TextView IDtext;
    private TextView placetext;
    private TextView addbutton;
    private ListView strangerDetails;

    private TitleBarView titlebar;

    private SharedPreferences sharedPreferences;
    private int mysteps;

    private  String imagename;
    private String user_token;
    private friendFormap formap;
    private String roadname;
    private List<BBS> bbsList;
    private UserGameData data;
    private String roadid;
    private int roadsteplength;
    private String detailurl;
    private MyApplication myApplication;
    private ArrayList<Game> gamelist;
    private String remark;
    private ArrayList<String> tags;

    private String TAG="StrangerDetails";


    /**
     * Created in a field initializer while the activity is constructed on the main thread, so it
     * is bound to the main looper and the adapter and layout work run on the UI thread.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Only getGameist sends what=1, and only after its loop finishes, so gamelist is fully
            // parsed when it reaches the adapter.
            if(msg.what==1){
                //展示加载好的足迹列表
               FriendGameAdapter adapter= new FriendGameAdapter(gamelist,getApplication(),imagename);
                strangerDetails.setAdapter(adapter);
                // Must follow setAdapter, because the resize reads the adapter back from the
                // ListView and returns early when none is set.
                setListViewHeightBasedOnChildren(strangerDetails);
            }


        }
    };




    /**
     * Order matters: initView must bind the widgets and user_token before initData compares ids
     * and toggles addbutton, and initData must load formap before setText reads it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stranger_details);

        // 初始化控件
        initView();

        initData();

        //绑定事件
        initEvent();

        setText();

    }

    /**
     * Turns the photo name into an image URL through OSShelp, then hands the URL, the target
     * ImageView and the photo name to the SD-card cache helper, which fills the head image.
     */
    private void setText() {
        OSShelp osShelp=new OSShelp(getApplication());
        String url=osShelp.getBitmap(formap.getUseridphoto());
        ImageDownloadSDCardCacheHelper iconImageHelper=new ImageDownloadSDCardCacheHelper();
        iconImageHelper.myDownloadImageSDCardCache(getApplication(), url, headimageview,formap.getUseridphoto());

        IDtext.setText("ID:"+formap.getUsetid());
        nameText.setText(formap.getUseridnickname());
    }

    /**
     * Each listener reads formap and gamelist when it is clicked, not when it is registered, so it
     * sees the road list loaded later by the background thread.
     */
    private void initEvent() {


        titlebar.setLeftButtonOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
      //添加好友请求页面
        addbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent intent  =   new Intent(StrangerDetails.this,FriendAdd.class);
                //存入从列表中挑选出来的friendformap对象
                intent.putExtra("userid", formap.getUsetid());
                intent.putExtra("nickname", formap.getUseridnickname());
                intent.putExtra("photo", formap.getUseridphoto());
               // The same user is also stored as a FriendInfo on the MyApplication instance, which
               // stays alive after this activity finishes.
               FriendInfo friendInfo=new FriendInfo();
                friendInfo.setImagename(formap.getUseridnickname());
                friendInfo.setUserid(formap.getUsetid());
                friendInfo.setImagename(formap.getUseridphoto());
                myApplication.setUserInfo(friendInfo);
                startActivity(intent);

            }
        });
        //跳转到活动详情
        strangerDetails.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes gamelist directly; this holds because the adapter was built
                // from this same list.
                Game game = gamelist.get(position);
                // Replay ids are looked up in a file named after the road id, and a null result
                // means nothing was saved for this road.
                String  jsoninstidandgroupid =  SDCardHelper.loadFileFromSdCard(game.getRoadid(), getApplication());
                //如果没有回放数据，直接跳转到路线详情
                if(jsoninstidandgroupid == null)
                {
                    // Without replay data the road detail page opens instead; the extra key
                    // "roadsteplenth" must match what the receiving activity reads.
                    Intent intent =new Intent(getApplication(),GameInfomation.class);
                    roadid=game.getRoadid();
                    roadsteplength=game.getRoadsteplength();
                    roadname=game.getRoadname();
                    detailurl=game.getDetailurl();
                    intent.putExtra("roadname",game.getRoadname());
                    intent.putExtra("roadid",roadid);
                    intent.putExtra("roadsteplenth",roadsteplength);
                    intent.putExtra("starttime",game.getStarttime());
                    intent.putExtra("detailurl",game.getDetailurl());
                    intent.putExtra("imagename",game.getPictureurl());
                    intent.putExtra("description",game.getDescription());
                    startActivity(intent);
                    return;
                }
                //解析json 封装好userdata
                try {
                    // The cached file is a JSON object with numeric groupid and instid, so
                    // {"groupid":5,"instid":12} gives groupid 5 and instid 12 on the UserGameData.
                    JSONObject jsonObject4 = new JSONObject(jsoninstidandgroupid);
                    data = new UserGameData();
                    data.setGroupid(jsonObject4.getLong("groupid"));
                    data.setInstid(jsonObject4.getLong("instid"));
                    data.setRoadid(game.getRoadid());
                    data.setRoadsteplength(game.getRoadsteplength());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //跳转到回放
                Intent intent = new Intent(getApplication(), PlayBack.class);
                intent.putExtra("roadid", data.getRoadid());
                // The ids are sent as strings by appending "", so a groupid of 5 arrives as "5".
                intent.putExtra("groupid", data.getGroupid() + "");
                intent.putExtra("instid", data.getInstid() + "");
                Log.e(TAG, "onItemClick: "+game.getRoadname() );
                intent.putExtra("roadname", game.getRoadname());
                intent.putExtra("roadsteplenth", data.getRoadsteplength());
                intent.putExtra("imagename", game.getPictureurl());
                intent.putExtra("description", game.getDescription());
                startActivity(intent);
            }
        });
    }

    /**
     * Reads the friend object, the optional bbslist, the step count and roadname; bbslist and
     * roadname are wrapped in try blocks so a bad extra only prints a stack trace.
     */
    private void initData() {
        strangerDetails.setFocusable(false);
        Intent intent=getIntent();
        formap= (friendFormap) intent.getSerializableExtra("formap");
        try {
            bbsList= (List<BBS>) intent.getSerializableExtra("bbslist");
        }catch (Exception e){
            e.printStackTrace();
        }

        // Defaults to 0 when there is no "step" extra.
        mysteps=intent.getIntExtra("step",0);
        try {
            roadname=intent.getStringExtra("roadname");
        }catch (Exception e){
            e.printStackTrace();
        }

        if(formap!=null){


            // No add button is shown when the viewed user's id equals the stored token.
            if(formap.getUsetid().equals(user_token)){
                addbutton.setVisibility(View.GONE);
            }else {
                addbutton.setVisibility(View.VISIBLE);
            }
            sharedPreferences=getApplication().getSharedPreferences("step",MODE_PRIVATE);

            // The title bar text, colour and back icon are set only when formap is present.
            titlebar= (TitleBarView) findViewById(R.id.tv_stranger_details_titlebarview);
            titlebar.setCenterTexiView("详细资料");
            titlebar.settextColor(Color.WHITE);
            titlebar.setLeftButton(R.mipmap.fanhui_04);
            //加载该用户参加的活动列表
            GetFriendActive();


        }
    }

    /**
     * user_token is taken from MyApplication only while the field is still null, which is always
     * the case on the first onCreate.
     */
    private void initView() {
        myApplication = (MyApplication) getApplication();
        titlebar= (TitleBarView) findViewById(R.id.tv_stranger_details_titlebarview);
        headimageview= (ImageView) findViewById(R.id.iv_stranger_details_head);
        nameText= (TextView) findViewById(R.id.tv_stranger_details_name);
        IDtext= (TextView) findViewById(R.id.tv_stranger_details_id);
        addbutton=(TextView) findViewById(R.id.tv_stranger_details_addfrinend) ;
        strangerDetails=(ListView) findViewById(R.id.lv_stranger_details);
        if (user_token==null){
            user_token=myApplication.getUser_token();
        }
    }


    //获得好友参加的活动列表
    private void GetFriendActive(){
        // The fetch runs on a new thread because network I/O is not allowed on the main thread;
        // the viewed user's id goes into the user_token query parameter.
        String url;
        url="https://app.keeboo.cn/v1/users/road?user_token="+ formap.getUsetid();
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte [] b= HttpURLConnHelper.loadByteFromURL(url, getApplication());
                // A null result from the download leaves gamelist unset and posts no message, so
                // the list stays empty.
                if(b!=null){
                    String jsonroad=new String(b);
                    // A fresh list is created before parsing, so a repeat load never appends to
                    // old entries.
                    gamelist=new ArrayList<Game>();
                    getGameist(jsonroad);
                }


            }
        }).start();
    }

    /**
     * Runs on the loader thread and expects {"data":{"UserGameData":[...]}}. Every key read below
     * is required, because getString and getInt throw on a missing key. A JSONException ends the
     * loop, skips the message and leaves gamelist holding only the entries added before the error.
     */
    public void getGameist(String jsonactiv) {

        Message mesge = null;
        JSONArray jsongroupid;
        JSONArray jsoninstid;
        try {
            //解析参加的活动列表
            JSONArray jsonArray = new JSONObject(jsonactiv).getJSONObject("data").getJSONArray("UserGameData");
            jsoninstid = new JSONArray();
            jsongroupid = new JSONArray();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                Game game = new Game();
                game.setUserid(jsonObject2.getInt("userid"));
                game.setStarttime(jsonObject2.getString("starttime"));
                game.setRoadid(jsonObject2.getString("roadid"));
                game.setRoadname(jsonObject2.getString("roadname"));
                Log.e(TAG, "getGameist: " + jsonObject2.getString("roadname"));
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

                jsongroupid.put(game.getGroupid());
                jsoninstid.put(game.getInstid());
                gamelist.add(game);
            }
            //遍历完毕 将数据传过去
            mesge = new Message();
            mesge.what = 1;
            handler.sendMessage(mesge);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    //根据所有子项的高度设置ListView的高度
    public static void setListViewHeightBasedOnChildren(ListView listView)
    {
        // 获取ListView对应的Adapter
        FriendGameAdapter listAdapter = (FriendGameAdapter) listView.getAdapter();
        // Returns without changing anything when no adapter has been set yet.
        if (listAdapter == null) {
            return;
        }
        // Sums each row's natural height measured with unspecified specs (0, 0), then adds one
        // divider between each pair of rows. For example, three rows of 100 px with a 2 px divider
        // give 300 + 2 × 2 = 304 px.
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // Applying the total height lets the ListView lay out every row at once, instead of
        // scrolling within a shorter box.
        listView.setLayoutParams(params);
    }
}
