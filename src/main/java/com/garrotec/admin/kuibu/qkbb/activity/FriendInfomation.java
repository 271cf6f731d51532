/*
 * Shows one friend's profile and that friend's road games, and lets the user chat with, retag or
 * delete the friend. onCreate calls init, which reads the intent extras and the saved token, binds
 * views and starts getFriendInfo; GetFriendActive then fetches the game list. Both fetches run on
 * their own threads and post a Message to the main-thread handler: what 0 fills the profile
 * through setText, and what 1 binds FriendGameAdapter and sizes the list. The threads write
 * nickname, cityid, imagename and gamelist, and the handler reads them after the message arrives.
 * Tag editing round-trips through AddTag and comes back in onActivityResult, and deletion sends an
 * xUtils DELETE request.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.Game;
import com.garrotec.admin.kuibu.qkbb.JavaBean.UserGameData;
import com.garrotec.admin.kuibu.qkbb.adapter.FriendGameAdapter;
import com.garrotec.admin.kuibu.qkbb.citylist.putCtiycode;
import com.garrotec.admin.kuibu.qkbb.funcation.HttpURLConnHelper;
import com.garrotec.admin.kuibu.qkbb.funcation.ImageDownloadSDCardCacheHelper;
import com.garrotec.admin.kuibu.qkbb.funcation.OSShelp;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;
import com.garrotec.admin.kuibu.qkbb.sortlistview.SortModel;
import com.garrotec.admin.kuibu.qkbb.view.HorizontalListView;
import com.garrotec.admin.kuibu.qkbb.view.TitleBarView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class FriendInfomation extends Activity {

    private ImageView imageView;
    private Button button;
    private boolean flage;
    private ListView listView;
    private TitleBarView titleBarView;
    private HorizontalListView horizontalListView;
    private List<SortModel> mSortList;
    private List<UserInfo> userInfoList;
    private LinearLayout mLinearLayoutDetail;
    private LinearLayout mLinearLayoutCurrent;
    private ArrayList<String> taglist;
    private ImageView mImage1;
    private ImageView mImage2;
    private ImageView mImage3;
    /**
     * Request code passed to AddTag; onActivityResult does not check it, so any RESULT_OK reply is
     * treated as a tag result.
     */
    private int requestCode = 0;
    private TextView ChatText;
    private ImageView mImageHead,mImageColorChange;
    private TextView mName,mIdNumber,mTitle,mDate,mContent,mPlace,citytext,mtv_tag;
    /**
     * Tag strings from the intent extra "tag", still URL-encoded; setText decodes them only for
     * display, and the tag-label click rebuilds this list from the label text.
     */
    private ArrayList<String> tags;
    /**
     * Display name from the intent extra "nickname"; it is shown in mName and passed on as the
     * chat title and to AddTag.
     */
    private String remark;
    /**
     * Filled on GetFriendActive's thread in server order; item clicks index it by list position,
     * so it must keep the adapter's order.
     */
    private List<Game> gamelist;
    private int cityid;
    private String nickname;
    private String imagename;
    /**
     * user_id is the friend's id from the "user_id" extra; user_token is read from the
     * "user_token" file via SDCardHelper.
     */
    private String user_id,user_token;
    private Handler handler;
    private UserGameData data;
    private TextView addTagText;
    private String roadid,roadname,detailurl;
    private int roadsteplength;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Baidu mobile statistics needs onResume and onPause in pairs to time this page.
        StatService.onResume(getApplication());
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(getApplication());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_information);
        // Created on the main thread before init, because init starts getFriendInfo, whose thread
        // posts here; handleMessage therefore runs on the UI thread and may touch views.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(msg.what == 0){
                    setText();
                }
                // The two fetches finish in any order, so imagename here is whatever getFriendInfo
                // has stored by then.
                if(msg.what == 1){
                    FriendGameAdapter adapter = new FriendGameAdapter(gamelist,getApplication(),imagename);
                    listView.setAdapter(adapter);
                    setListViewHeightBasedOnChildren(listView);
                }
            }
        };
        // init must run first because it binds mtv_tag, listView and the handler targets that the
        // following steps use.
        init();
        GetFriendActive();
        setItemClick();
        mtv_tag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is split on commas: "run,hike" gives ["run","hike"]; when there are no
                // tags the label reads "设置备注名和标签", which is sent as a single tag.
                remark = mName.getText().toString().trim();
                String str = mtv_tag.getText().toString().trim();
                String[] t = str.split(",");
                tags.clear();
                for(int i = 0;i < t.length;i++){
                    tags.add(t[i]);
                }
                Intent intent = new Intent(FriendInfomation.this,AddTag.class);
                intent.putExtra("userid", user_id);
                intent.putExtra("nickname", remark);
                intent.putStringArrayListExtra("tag", tags);
                // The edited name and tags come back in onActivityResult.
                startActivityForResult(intent, requestCode);
            }
        });
    }

    private void setItemClick() {

    }

    /**
     * 删除好友的窗口
     * @param view
     */
    private void showPopupWindow(View view) {

      // Inflates the confirm layout into a focusable 600x400 px popup; cancel only dismisses it.
      View contentView = LayoutInflater.from(getApplication()).inflate(R.layout.deletefriendwindow,null);
        TextView cancel = (TextView) contentView.findViewById(R.id.deletefriend_cancel);
        TextView delete = (TextView) contentView.findViewById(R.id.deletefriend_affirm);

        final PopupWindow popupWindow = new PopupWindow(contentView,
                600,400, true);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeleteFriend();
                // The app moves to Theme with pager 4 and finishes without waiting for the DELETE
                // reply; the toast from the callback uses the application context, so it still
                // shows.
                Intent intent = new Intent(FriendInfomation.this,Theme.class);
                intent.putExtra("pager",4);
                startActivity(intent);
                finish();
            }
        });

        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("popupTouch", "onTouch : ");
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
                return false;
            }
        });
        // 如果不设置PopupWindow的背景，无论是点击外部区域还是Back键都无法dismiss弹框
        popupWindow.setBackgroundDrawable(getResources().getDrawable(
                R.mipmap.popwindow));
        // Centred over the whole window; listView only supplies the window token.
        popupWindow.showAtLocation(listView, Gravity.CENTER, 0, 0);
    }

    /**
     * Runs on the main thread after getFriendInfo has stored imagename, nickname and cityid. The
     * head image URL comes from OSShelp for imagename and is loaded through the SD-card cache
     * helper.
     */
    private void setText(){
        ImageDownloadSDCardCacheHelper imageDownloadSDCardCacheHelper = new ImageDownloadSDCardCacheHelper();
        OSShelp osShelp = new OSShelp(getApplication());
        String url = osShelp.getBitmap(imagename);
        imageDownloadSDCardCacheHelper.myDownloadImageSDCardCache(getApplication(), url, mImageHead, imagename);
        try {
            // The server sends the nickname URL-encoded, but the name view shows remark, not this
            // value.
            nickname = URLDecoder.decode(nickname,"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        putCtiycode putCtiycode = new putCtiycode();
        putCtiycode.Getcitynames(cityid, getApplication());
        mName.setText(remark);
        mIdNumber.setText("ID:" + user_id);

        try {
            // Example: tags ["a%20b","c"] decode and join to "a b,c,"; the substring then drops
            // the trailing comma. This is reached only when there is at least one tag, so the
            // string is never empty.
            if (tags.size() <= 0) {
                mtv_tag.setText("设置备注名和标签");
            } else {
                String tagstr = "";
                for (String tag : tags) {
                    tagstr += URLDecoder.decode(tag, "utf-8") + ",";
                }
                tagstr = tagstr.substring(0, tagstr.length() - 1);
                mtv_tag.setText(tagstr);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    private void DeleteFriend(){
        // The token goes in both the query string and the form body; friendid names the friend to
        // remove.
        RequestParams params = new RequestParams("https://api.stepapp.example/v1/users/friend?user_token="+user_token);
        params.addBodyParameter("user_token",user_token);
        params.addBodyParameter("friendid",user_id);
        x.http().request(HttpMethod.DELETE, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject1 = new JSONObject(result);
                    JSONObject meta = jsonObject1.getJSONObject("meta");
                    int code = meta.getInt("code");
                    // Success is judged from meta.code in the JSON body; any other code shows the
                    // server's meta.message.
                    if (code != 200) {
                        String message = meta.getString("message");
                        Toast.makeText(getApplication(), message, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplication(), "删除成功", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network or HTTP failures arrive here instead of onSuccess.
                Toast.makeText(getApplication(), "删除失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
    public void getFriendInfo(){

        // Both the token and the friend id travel in the query string of a plain GET.
        final String finalUrl = "https://api.stepapp.example/v1/users/friendinfo?user_token="+user_token+"&friendid="+user_id;
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] b = HttpURLConnHelper.loadByteFromURL(finalUrl,getApplication());
                try {
                    // A null body posts no message, so the profile views keep their layout
                    // defaults.
                    if(b!=null){
                        JSONObject jsonObject2 = new JSONObject(new String(b));
                        JSONObject json = jsonObject2.getJSONObject("data");
                        JSONObject jsonObject = json.getJSONObject("Friend");
                        nickname = jsonObject.getString("nickname");
                        // cityid has its own catch so a missing city still lets the photo load and
                        // the message post, with cityid left at 0; a missing nickname or photo
                        // goes to the outer catch and posts nothing.
                        try {
                            cityid = jsonObject.getInt("cityid");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        imagename = jsonObject.getString("photo");
                        Message message = new Message();
                        message.what = 0;
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void init() {
        user_token = SDCardHelper.loadFileFromSdCard("user_token", getApplication());
        Intent intent = getIntent();
        tags = intent.getStringArrayListExtra("tag");
        remark = intent.getStringExtra("nickname");
        ChatText = (TextView) findViewById(R.id.friend_information_chat);
        ChatText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a RongIM private chat with the friend id as the target and remark as the
                // title.
                if (RongIM.getInstance() != null){
                    RongIM.getInstance().startPrivateChat(FriendInfomation.this, user_id, remark);
                }
            }
        });

        user_id = intent.getStringExtra("user_id");
        flage = intent.getBooleanExtra("flage",true);
        listView = (ListView) findViewById(R.id.friend_information_listview);
        listView.setFocusable(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Game game = gamelist.get(position);
                    // A file named after the road id, if present, holds JSON with groupid and
                    // instid for this road: with it the click opens PlayBack, and without it
                    // GameInfomation.
                    String jsoninstidandgroupid = SDCardHelper.loadFileFromSdCard(game.getRoadid(), getApplication());
                     if(jsoninstidandgroupid == null) {
                         Intent intent = new Intent(getApplication(), GameInfomation.class);
                         roadid = game.getRoadid();
                         roadsteplength = game.getRoadsteplength();
                         roadname = game.getRoadname();
                         detailurl = game.getDetailurl();
                         intent.putExtra("roadname", roadname);
                         intent.putExtra("roadid", roadid);
                         // The receiving screens read these extras by key, so spellings such as
                         // "roadsteplenth" must stay as they are.
                         intent.putExtra("roadsteplenth", roadsteplength);
                         intent.putExtra("starttime", game.getStarttime());
                         intent.putExtra("detailurl",game.getDetailurl());
                         intent.putExtra("steps", game.getSteps());
                         intent.putExtra("steplength", game.getSteplength());
                         intent.putExtra("ispublic", game.getIspublic());
                         intent.putExtra("imagename", game.getPictureurl());
                         intent.putExtra("description", game.getDescription());
                         startActivity(intent);
                     }else{
                             JSONObject jsonObject4;
                             try {
                                 jsonObject4 = new JSONObject(jsoninstidandgroupid);
                                 // groupid and instid come from the stored JSON, while the road
                                 // fields come from the clicked Game; both ids are sent as
                                 // strings.
                                 data = new UserGameData();
                                 data.setGroupid(jsonObject4.getLong("groupid"));
                                 data.setInstid(jsonObject4.getLong("instid"));
                                 data.setRoadid(game.getRoadid());
                                 data.setRoadsteplength(game.getRoadsteplength());
                             } catch (JSONException e) {
                                 e.printStackTrace();
                             }
                             Intent intent = new Intent(getApplication(), PlayBack.class);
                             intent.putExtra("roadid",data.getRoadid());
                             intent.putExtra("groupid", data.getGroupid() + "");
                             intent.putExtra("instid",  data.getInstid() + "");
                             intent.putExtra("roadname", game.getRoadname());
                             intent.putExtra("roadsteplenth", data.getRoadsteplength());
                             intent.putExtra("steps", game.getSteps());
                             intent.putExtra("ispublic", game.getIspublic());
                             intent.putExtra("steplength", game.getSteplength());
                             intent.putExtra("imagename", game.getPictureurl());
                             intent.putExtra("description", game.getDescription());
                             startActivity(intent);
                     }
            }

        });
        titleBarView = (TitleBarView) findViewById(R.id.friend_information_titlebarview);
        titleBarView.setCenterTexiView("详细资料");
        titleBarView.setLeftButton(R.mipmap.fanhui_04);
        titleBarView.setRightButton(R.mipmap.threepoint);
        titleBarView.setLeftButtonOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The right button asks for confirmation; "确定" sends the DELETE request and closes the
        // screen at once, and the result arrives later as a toast.
        titleBarView.setRightButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(FriendInfomation.this);
                builder.setMessage("删除该好友？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DeleteFriend();
                        finish();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.create().show();
            }
        });

        mImageHead = (ImageView) findViewById(R.id.activity_friend_infomation_head);
        mName = (TextView) findViewById(R.id.activity_friend_infomation_name);
        mIdNumber = (TextView) findViewById(R.id.activity_friend_infomation_id);
        mTitle = (TextView) findViewById(R.id.activity_friend_infomation_title);
        mContent = (TextView) findViewById(R.id.activity_friend_infomation_content);
        mtv_tag = (TextView) findViewById(R.id.tv_tag);
        // Called last so the views are bound before its message can reach setText.
        getFriendInfo();
    }


    /**
     * 顺便获取好友的活动
     */
    private void GetFriendActive() {

        // The user_token query field is given user_id, the friend's id, not the saved token.
        final String url = "https://api.stepapp.example/v1/users/road?user_token="+user_id;
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] b = HttpURLConnHelper.loadByteFromURL(url,getApplication());
                if(b!= null) {
                    String jsonroad = new String(b);
                            // A new list is made before parsing, so the adapter shows only this
                            // response's games.
                            gamelist = new ArrayList<Game>();
                            getGameist(jsonroad);
                    }
                }
        }).start();
    }

    /**
     * Runs on GetFriendActive's background thread. It parses data.UserGameData into Game objects
     * in order and posts what 1 only after every entry has parsed.
     */
    public void getGameist(String jsonactiv){
        JSONObject jsonObject1 = null;
        try {
            jsonObject1 = new JSONObject(jsonactiv);
            JSONObject jsonObject2 = jsonObject1.getJSONObject("data");
            JSONArray jsonArray = jsonObject2.getJSONArray("UserGameData");
            JSONArray instid = new JSONArray();
            JSONArray groupid = new JSONArray();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Game game = new Game();
                game.setUserid(jsonObject.getInt("userid"));
                // starttime alone is optional through optString; any other missing key throws,
                // skips the message, and the partly filled list is never shown.
                game.setStarttime(jsonObject.optString("starttime"));
                game.setRoadid(jsonObject.getString("roadid"));
                game.setRoadname(jsonObject.getString("roadname"));
                game.setDescription(jsonObject.getString("description"));
                game.setPictureurl(jsonObject.getString("pictureurl"));
                game.setInstid(jsonObject.getString("instid"));
                game.setPreviousidxno(jsonObject.getInt("previousidxno"));
                game.setNextidxno(jsonObject.getInt("nextidxno"));
                game.setGroupid(jsonObject.getString("groupid"));
                game.setNickname(jsonObject.getString("nickname"));
                game.setSteps(jsonObject.getInt("steps"));
                game.setActivestatus(jsonObject.getInt("activestatus"));
                game.setRoadsteplength(jsonObject.getInt("roadsteplength"));
                game.setDetailurl(jsonObject.getString("detailurl"));
                groupid.put(game.getGroupid());
                instid.put(game.getInstid());
                gamelist.add(game);
            }
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK replies are used; the extras are "remarks" for the name and "tagslist"
        // for the still-encoded tags.
        if (resultCode == RESULT_OK) {
            String remarks = data.getStringExtra("remarks");
            ArrayList<String> tagslist = data.getStringArrayListExtra("tagslist");
            mName.setText(remarks);
            // The tags field is not updated here, because the next tap on the label rebuilds it
            // from the text set below.
            if(tagslist.size() <= 0){
                mtv_tag.setText("设置备注名和标签");
            }else{
                try {
                    String tagstr = "";
                    for(String tag:tagslist){
                        tagstr += URLDecoder.decode(tag,"utf-8")+",";
                    }
                    tagstr = tagstr.substring(0,tagstr.length()-1);
                    mtv_tag.setText(tagstr);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Measures each row and sets the list height to their total, so every row shows at once.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        FriendGameAdapter adapter = (FriendGameAdapter) listView.getAdapter();

        if (adapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = adapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            // Each row is built fresh with no recycled view and measured with a 0 spec, which is
            // UNSPECIFIED, so it reports its natural height.
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of rows: three 100 px rows with 2 px dividers give
        // 300 + 2×2 = 304 px.
        params.height = totalHeight
                + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(params);
    }
}
