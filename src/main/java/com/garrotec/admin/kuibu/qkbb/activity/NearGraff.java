/*
 * Lists nearby posts passed in through the intent, each shown together with the signed-in user's
 * friends. onCreate reads the "nearContentList" extra and marks each item with content type 1. It
 * then fetches the friend list over HTTP, using the token from MyApplication. The list adapter is
 * set only once that request returns and parses, or once it fails. The activity also subscribes on
 * EventBus to ShareEvent, and for events tagged with place 2 it opens the share panel through the
 * static share method.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.FriendData;
import com.garrotec.admin.kuibu.qkbb.JavaBean.NearContent;
import com.garrotec.admin.kuibu.qkbb.adapter.GraffitiCircleAdapter;
import com.garrotec.admin.kuibu.qkbb.eventbus.ShareEvent;
import com.garrotec.admin.kuibu.qkbb.funcation.OSShelp;
import com.garrotec.admin.kuibu.qkbb.view.SharePopWindow;
import com.garrotec.admin.kuibu.qkbb.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class NearGraff extends AppCompatActivity {

    private TitleBarView titleBarView;
    private ListView listView;
    private List<NearContent> nearContentList;
    /**
     * Created lazily by processData or onError, so it stays null until the friend request returns.
     */
    private ArrayList<FriendData> friendDatas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near_graff);
        findView();//初始化控件
        iniData(savedInstanceState);//初始化数据

        // The isRegistered check prevents a second registration of the same instance; registration
        // runs even if iniData has already called finish, and onDestroy removes it.
        if (!EventBus.getDefault().isRegistered(this)) {//注册eventbus
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {//反注册
            EventBus.getDefault().unregister(this);
        }
    }

    private void iniData(Bundle savedInstanceState) {
        // The adapter calls later cast this list to ArrayList, so the extra is expected to hold an
        // ArrayList of NearContent.
        nearContentList = (List<NearContent>) getIntent().getSerializableExtra("nearContentList");
        // Without the extra the screen closes at once and no friend request is sent.
        if (nearContentList == null) {
            Toast.makeText(this, "数据异常", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        for (int i = 0; i < nearContentList.size(); i++) {
            // Every incoming item is set to content type 1 before any adapter sees it.
            nearContentList.get(i).setContenttype(1);
        }
        // The list stays empty until the friend list request succeeds or fails.
        getFriendDatas(savedInstanceState);
    }

    private void findView() {
        titleBarView = (TitleBarView) findViewById(R.id.neargraff_titlebar);
        listView = (ListView) findViewById(R.id.neargraff_listview);

        titleBarView.setCenterTexiView("附近");
        titleBarView.setLeftButton(R.mipmap.fanhui_04);
        titleBarView.setLeftButtonOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    //获取好友列表
    private void getFriendDatas(final Bundle savedInstanceState) {
        MyApplication myApplication = (MyApplication) getApplication();
        final String user_token = myApplication.getUser_token();
        String url = "https://app.graffiti.example/v1/users/friendlist?user_token=" + user_token;
        RequestParams params = new RequestParams(url);

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // A null body leaves the list with no adapter, since neither processData nor
                // onError runs for it.
                if (result != null) {
                    processData(result, savedInstanceState);
                }
            }

            // On error a toast is shown and the nearby items are listed without friends; cancellation is ignored.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(NearGraff.this, "数据异常", Toast.LENGTH_SHORT).show();
                if (friendDatas == null) {
                    friendDatas = new ArrayList<>();
                }
                // Uses the same arguments as processData, including the place value 2, so the
                // posts still appear with an empty friend list.
                listView.setAdapter(new GraffitiCircleAdapter((ArrayList<NearContent>) nearContentList, NearGraff.this, friendDatas, savedInstanceState, 2, NearGraff.this));
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void processData(String data, Bundle savedInstanceState) {
        // Friends are appended rather than replaced, so anything already in the list is kept.
        if (friendDatas == null) {
            friendDatas = new ArrayList<>();
        }
        try {
            // Expects a top-level object whose "data" object holds a "FriendData" array; a missing
            // key throws JSONException and skips setting the adapter.
            JSONArray friendDataArray = new JSONObject(data).getJSONObject("data").getJSONArray("FriendData");
            //保存用户名、nickname、origin_nickname、tag
            for (int i = 0; i < friendDataArray.length(); i++) {
                JSONObject friend = friendDataArray.getJSONObject(i);
                FriendData fd = new FriendData();
                // userid, nickname and origin_nickname are required: getString throws if any one
                // is absent, and that aborts the whole parse at that friend.
                fd.setUserid(friend.getString("userid"));
                fd.setNickname(friend.getString("nickname"));
                fd.setOrigin_nickname(friend.getString("origin_nickname"));
                ArrayList<String> tags = new ArrayList<String>();
                JSONArray tagArray = null;
                try {
                    // A missing or non-array "tag" is swallowed, so that friend still gets an
                    // empty tag list.
                    tagArray = friend.getJSONArray("tag");
                } catch (Exception e) {

                }
                if (tagArray != null) {
                    for (int j = 0; j < tagArray.length(); j++) {
                        tags.add(tagArray.getString(j));
                    }
                }
                fd.setTags(tags);
                friendDatas.add(fd);
            }
            //初始化listView适配器
            GraffitiCircleAdapter adapter = new GraffitiCircleAdapter((ArrayList<NearContent>) nearContentList, this, friendDatas, savedInstanceState, 2, this);//2代表 附近
            listView.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
            // After a parse failure the list gets no adapter at all, unlike the request-error
            // path, which still shows the posts.
            Log.e("AllGraitiFragment", e.getMessage());//初始化数据失败
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void shareToWX(ShareEvent shareEvent) {
        NearContent nearContent = shareEvent.getNearContent();
        // Handles only events tagged with place 2, the value this screen passes to its adapter,
        // that also carry a post.
        if (shareEvent.getPlace() != 2 || nearContent == null) {
            return;
        }
        share(this, nearContent, listView);
    }

    /**
     * Opens the share panel for this post over that list (GraffitiInfoList's too).
     */
    static void share(Context context, NearContent nearContent, View list) {
        // The image falls back from photo to thumbnail to the poster's user photo; at each step an
        // empty value or the literal text "null" counts as absent.
        String url;
        //拼接图片url
        if (TextUtils.isEmpty(nearContent.getPhoto())||nearContent.getPhoto().equals("null")){//判断图片
            if(TextUtils.isEmpty(nearContent.getThumbnail())||nearContent.getThumbnail().equals("null")){
                url= OSShelp.getImageUrlByImageName(nearContent.getUserphoto());
            }
            else {
                url= OSShelp.getImageUrlByImageName(nearContent.getThumbnail());
            }
        }else{
            url= OSShelp.getImageUrlByImageName(nearContent.getPhoto());
        }
        //拼接文章words
        String title;
        // Empty words, or the literal text "null", give a fixed default title.
        if (TextUtils.isEmpty(nearContent.getWords())||"null".equals(nearContent.getWords())){//判断文章
            title ="每一次涂鸦，都是记录人生足迹！";
        }
        else {
            // Words longer than 100 characters are cut to their first 96 and given "...", so a
            // 150-character text becomes a 99-character title; a text of exactly 100 characters is
            // kept whole.
            if (nearContent.getWords().length()>100) {//设置分享title
                String tem = nearContent.getWords().substring(0, 96);
                tem = tem + "...";
                title=tem;
            }else {
                title=nearContent.getWords();
            }
        }
        // The page link is built only from the post's contentid.
        String webpageUrl = "http://app.graffiti.example/pagemodel/map/content/content.html?contentid=" +
                nearContent.getContentid();
        //拼接description
        String description = nearContent.getNickname() + "在跬步江湖发布涂鸦，你发现了吗？";

        //分享到微信控件 弹框
        SharePopWindow sharepopwindow = new SharePopWindow(context, url, webpageUrl, title, description, list.getRootView());
    }
}
