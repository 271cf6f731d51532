/*
 * Shows another user's profile and game list, and lets the current user send that user a friend
 * request. onCreate binds the views, reads the "userid" extra and starts two worker threads. One
 * thread fetches the profile (nickname, city id, photo) and the other fetches the user's games
 * into gamelist. Each thread posts to the handler, with what 0 for the profile and 1 for the
 * games, so view updates run on the main thread. Tapping a game opens GameInfomation or PlayBack,
 * depending on whether a saved group/instance record exists for that road id. The add button sends
 * a request whose greeting is built from the stored nickname, then closes the screen.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.app.Activity;
import android.content.Intent;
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
import com.garrotec.admin.kuibu.qkbb.JavaBean.FriendInfo;
import com.garrotec.admin.kuibu.qkbb.JavaBean.Game;
import com.garrotec.admin.kuibu.qkbb.JavaBean.UserGameData;
import com.garrotec.admin.kuibu.qkbb.adapter.FriendGameAdapter;
import com.garrotec.admin.kuibu.qkbb.citylist.putCtiycode;
import com.garrotec.admin.kuibu.qkbb.funcation.HttpPut;
import com.garrotec.admin.kuibu.qkbb.funcation.HttpURLConnHelper;
import com.garrotec.admin.kuibu.qkbb.funcation.ImageDownloadSDCardCacheHelper;
import com.garrotec.admin.kuibu.qkbb.funcation.OSShelp;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;
import com.garrotec.admin.kuibu.qkbb.view.TitleBarView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

public class AddFriendActivity extends Activity {

    private ImageView mIv_head;
    private TextView mTv_name;
    private TextView mTv_addfriend;

    private ListView mLv_content;
    private TitleBarView mTitleBarView;
    private MyApplication myApplication;
    /**
     * nickname, imagename and cityid are written by the profile thread and read by setText only
     * after message 0 arrives.
     */
    private String nickname,remark;
    private String roadid, roadname, detailurl;
    /**
     * cityid stays 0 when the profile has no readable "cityid", because that parse failure is
     * caught on its own.
     */
    private int roadsteplength, cityid;
    /**
     * A new list is made on each successful game fetch. Its order is the ListView row order, so a
     * click position indexes it directly.
     */
    private List<Game> gamelist;
    private String user_token, userid, imagename;
    /**
     * Holds the group and instance ids read for the clicked game on the playback path.
     */
    private UserGameData data;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run first, because initData and initEvent use the views it looks up.
        super.onCreate(savedInstanceState);
        initView();
        initData();
        initEvent();
    }

    /**
     * 事件
     */
    private void initEvent() {
        mTitleBarView.setLeftButtonOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mLv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final Game game = gamelist.get(position);
                // The road id is used as a saved-file name. Null means no saved record for this
                // game, so the details screen opens; otherwise the saved ids drive playback.
                String jsoninstidandgroupid = SDCardHelper.loadFileFromSdCard(game.getRoadid(), getApplication());
                if (jsoninstidandgroupid == null) {
                    Intent intent = new Intent(getApplication(), GameInfomation.class);
                    roadid = game.getRoadid();
                    roadsteplength = game.getRoadsteplength();
                    roadname = game.getRoadname();
                    detailurl = game.getDetailurl();
                    intent.putExtra("roadname", roadname);
                    intent.putExtra("roadid", roadid);
                    intent.putExtra("roadsteplenth", roadsteplength);
                    intent.putExtra("starttime",game.getStarttime());
                    intent.putExtra("detailurl", game.getDetailurl());
                    intent.putExtra("imagename",game.getPictureurl());
                    intent.putExtra("description",game.getDescription());
                    startActivity(intent);
                } else {
                    try {
                        // The saved text is expected to be JSON such as
                        // {"groupid":12,"instid":34}, with both values read as longs.
                        JSONObject jsongroupidinstid = new JSONObject(jsoninstidandgroupid);
                        data = new UserGameData();
                        data.setGroupid(jsongroupidinstid.getLong("groupid"));
                        data.setInstid(jsongroupidinstid.getLong("instid"));
                        data.setRoadid(game.getRoadid());
                        data.setRoadsteplength(game.getRoadsteplength());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(getApplication(), PlayBack.class);
                    intent.putExtra("roadid", data.getRoadid());
                    // Appending "" turns the long ids into strings, so 12 becomes "12".
                    intent.putExtra("groupid", data.getGroupid() + "");
                    intent.putExtra("instid", data.getInstid() + "");
                    intent.putExtra("roadname", game.getRoadname());
                    intent.putExtra("roadsteplenth", data.getRoadsteplength());
                    intent.putExtra("steps", game.getSteps());
                    intent.putExtra("imagename",game.getPictureurl());
                    intent.putExtra("description",game.getDescription());
                    startActivity(intent);
                }
            }
        });
       mTv_addfriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FriendInfo friendInfo=new FriendInfo();
                friendInfo.setUserid(userid);
                friendInfo.setNickname(nickname);
                friendInfo.setImagename(imagename);
                // The viewed user's id, nickname and photo are stored on the application object
                // before the request is sent.
                myApplication.setUserInfo(friendInfo);
                String remarkold = SDCardHelper.loadFileFromSdCard("nickname", getApplication());
                String remark;
                // With a stored nickname of "X", remark becomes "我是X". Without one, it is just
                // "我是".
                if (remarkold!=null){
                    remark="我是"+remarkold;
                }else {
                    remark="我是";
                }
               // The two arrays are parallel: type[i] is the field name sent with data[i].
               String[] type={"friendid","reason"};
                String[] data={userid,remark};
                new HttpPut(getApplication()).PostData(type,data,"https://app.stepgame.example/v1/users/friend?user_token=");
                // The screen closes as soon as PostData returns, without reading any outcome.
                finish();
            }
        });
    }
    private void initData() {
        myApplication = (MyApplication) getApplication();
        mLv_content.setFocusable(false);
        userid = getIntent().getStringExtra("userid");
        user_token = SDCardHelper.loadFileFromSdCard("user_token", getApplication());
        mTitleBarView.setLeftButton(R.mipmap.fanhui_04);
        // Both fetches run at the same time, so messages 0 and 1 can arrive in either order. The
        // handler treats each one independently.
        getFriendInfo();
        GetFriendActive();
    }

    /**
     * The handler is built in a field initializer while the activity is constructed on the main
     * thread. Its messages are therefore handled there, where views may be touched.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                setText();
            }
            if (msg.what == 1) {
                if (gamelist != null) {
                    FriendGameAdapter friendGameAdapter = new FriendGameAdapter(gamelist, getApplication(), imagename);
                    mLv_content.setAdapter(friendGameAdapter);
                    // Runs after setAdapter, because the height is measured from the adapter's
                    // rows.
                    setListViewHeightBasedOnChildren(mLv_content);
                }
            }
        }
    };

    /**初始化*/
    private void initView() {
        setContentView(R.layout.activity_addfriend);
        mTitleBarView = (TitleBarView) findViewById(R.id.addfriend_titlebarview);
        mIv_head = (ImageView) findViewById(R.id.activity_addfriend_head);
        mTv_name = (TextView) findViewById(R.id.tv_addfriend_name);
        mTv_addfriend = (TextView) findViewById(R.id.addfriend_add);
        mLv_content = (ListView) findViewById(R.id.lv_addfriend_content);

    }

    /**个人信息*/
    public void getFriendInfo() {
        if (user_token != null) {
        }

        // Network I/O runs off the main thread, where Android would throw
        // NetworkOnMainThreadException.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = "https://app.stepgame.example/v1/users?user_token=";
                Log.e("url", url);
                // The user id is appended directly after the trailing "=" of the query string.
                byte[] data = HttpURLConnHelper.loadByteFromURL(url + userid, getApplication());
                if (data != null) {
                    String jsondata = new String(data);
                    try {
                        JSONObject jsonuser = new JSONObject(jsondata);
                        // The response is expected to look like
                        // {"data":{"User":{"nickname":…,"cityid":…,"photo":…}}}.
                        jsonuser = jsonuser.getJSONObject("data");
                        jsonuser = jsonuser.getJSONObject("User");
                        nickname = jsonuser.getString("nickname");
                        try {
                            cityid = jsonuser.getInt("cityid");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // A missing "photo" throws here and skips message 0, so the header is
                        // never filled.
                        imagename = jsonuser.getString("photo");
                        Message message = new Message();
                        message.what = 0;
                        handler.sendMessage(message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.e("setText:", "getfriendinfo   is  null");
                }
            }
        }).start();

    }

    private void setText() {
        Log.e("setText", nickname + ":" + imagename);
        ImageDownloadSDCardCacheHelper helper = new ImageDownloadSDCardCacheHelper();
        OSShelp oSShelp = new OSShelp(getApplication());
        // OSShelp turns the photo name into an image URL, and xUtils loads that image into the
        // header view.
        String url = oSShelp.getHeadImage(imagename);
        x.image().bind(mIv_head, url);
        try {
            // Decoding turns percent escapes into characters and "+" into a space; for example,
            // "a+b" becomes "a b".
            nickname = URLDecoder.decode(nickname, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        putCtiycode putCtiycode = new putCtiycode();
        putCtiycode.Getcitynames(cityid, getApplication());
        mTv_name.setText(nickname);
    }

    /**活跃度*/
    private void GetFriendActive() {
        // The URL is built once before the thread starts, so the thread captures a fixed final
        // string.
        final String url = "https://app.stepgame.example/v1/users/road?user_token=" + userid;
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] data = HttpURLConnHelper.loadByteFromURL(url, getApplication());
                if (data != null) {
                    String jsonroad = new String(data);
                    // The list is created before parsing. A parse error partway through leaves it
                    // partly filled, and message 1 is not sent.
                    gamelist = new ArrayList<Game>();
                    getGameist(jsonroad);
                }
            }
        }).start();
    }

    /**解析数据*/
    public void getGameist(String jsonactiv) {
        try {
            JSONObject actitvjson = new JSONObject(jsonactiv);
            actitvjson = actitvjson.getJSONObject("data");
            JSONArray jsontable = actitvjson.getJSONArray("UserGameData");
            JSONArray instidgroup=new JSONArray();
            JSONArray groupid=new JSONArray();
            for (int i = 0; i < jsontable.length(); i++) {
                // The same variable is reused to hold the current array element.
                actitvjson = jsontable.getJSONObject(i);
                Game game = new Game();
                game.setUserid(actitvjson.getInt("userid"));
                // Only starttime uses optString and becomes "" when absent; any other missing
                // field throws and ends the whole parse.
                game.setStarttime(actitvjson.optString("starttime"));
                game.setRoadid(actitvjson.getString("roadid"));
                game.setRoadname(actitvjson.getString("roadname"));
                game.setDescription(actitvjson.getString("description"));
                game.setPictureurl(actitvjson.getString("pictureurl"));
                game.setInstid(actitvjson.getString("instid"));
                game.setPreviousidxno(actitvjson.getInt("previousidxno"));
                game.setNextidxno(actitvjson.getInt("nextidxno"));
                game.setGroupid(actitvjson.getString("groupid"));
                game.setNickname(actitvjson.getString("nickname"));
                game.setSteps(actitvjson.getInt("steps"));
                game.setActivestatus(actitvjson.getInt("activestatus"));
                game.setRoadsteplength(actitvjson.getInt("roadsteplength"));
                game.setDetailurl(actitvjson.getString("detailurl"));
                groupid.put(game.getGroupid());
                instidgroup.put(game.getInstid());
                gamelist.add(game);
            }
            Message message = new Message();
            message.what = 1;
            // Sent from the worker thread, so the adapter is built and attached on the main
            // thread.
            handler.sendMessage(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**动态设置listview的高度*/
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        FriendGameAdapter listAdapter = (FriendGameAdapter) listView.getAdapter();
        // Returns when no adapter is set yet, leaving the layout height unchanged.
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            // A null convertView makes the adapter inflate a fresh row, and measure(0, 0) measures
            // it with unspecified width and height constraints.
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // For example, 3 rows of 100 px with a 2 px divider give 300 + 2 × 2 = 304 px, since
        // dividers sit only between rows.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }
}
