/*
 * Shows a list of graffiti entries passed in by the caller, scrolled to a given position, once the
 * user's friend list has been fetched from the server. onCreate wires the views, reads
 * "nearContentList" and "position", starts the friend request and registers with EventBus;
 * onDestroy unregisters. The request callback either parses the friends in processData and builds
 * the adapter with them, or, on error, builds it with an empty friend list. Share events tagged
 * with place 3 are handed to NearGraff.share together with the list view.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.FriendData;
import com.garrotec.admin.kuibu.qkbb.JavaBean.NearContent;
import com.garrotec.admin.kuibu.qkbb.adapter.GraffitiCircleAdapter;
import com.garrotec.admin.kuibu.qkbb.eventbus.ShareEvent;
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

public class GraffitiInfoList extends AppCompatActivity {

    private TitleBarView mTitleBarView;
    private ListView mGraff_content;

    /**
     * Entries from the launching intent; the adapter is given this list cast to ArrayList, so the
     * extra must hold an ArrayList.
     */
    private List<NearContent> mNearContentList;
    /**
     * Index of the entry to scroll to; it is -1 when the extra is absent.
     */
    private int mPosition;
    /**
     * Created lazily in processData and filled from the server response.
     */
    private ArrayList<FriendData> friendDatas;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_graffiti_info_list);
        initView();
        initData(savedInstanceState);
        initEvent();
        // Registered after setup and paired with the unregister in onDestroy, so events stop
        // reaching the activity once the screen is gone.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initEvent() {
        mTitleBarView.setLeftButtonOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initData(Bundle savedInstanceState) {
        mTitleBarView.setCenterTexiView("涂鸦详情");
        mTitleBarView.settextColor(Color.GRAY);
        mTitleBarView.setLeftButton(R.mipmap.fanhui_04);
        Intent intent = getIntent();
        mNearContentList = (List<NearContent>) intent.getSerializableExtra("nearContentList");
        mPosition= intent.getIntExtra("position",-1);

        // Without entries there is nothing to list, so the screen closes after the toast.
        if(mNearContentList ==null){
            Toast.makeText(this,"数据异常",Toast.LENGTH_SHORT).show();
            finish();
        }

        //向服务器端请求所有的好友

        getFriendDatas(savedInstanceState);


    }

    private void initView() {
        mTitleBarView= (TitleBarView) findViewById(R.id.graffiti_list_titlebar);
        mGraff_content= (ListView) findViewById(R.id.graffiti_list_listview);
    }

    /*获取所有好友的信息*/
    private void getFriendDatas(final Bundle savedInstanceState) {
        MyApplication myApplication = (MyApplication) GraffitiInfoList.this.getApplication();
        String user_token = myApplication.getUser_token();
        // The token is appended to the query string as it is, with no encoding.
        String url = "https://app.sample.example/v1/users/friendlist?user_token=" + user_token;
        RequestParams params = new RequestParams(url);
        // The adapter is set after a successful, non-null response, or without friends after an
        // error. On cancel the list stays empty.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                //解析数据
                if (result != null) {
                    processData(result, savedInstanceState);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(GraffitiInfoList.this,"数据异常",Toast.LENGTH_SHORT).show();
                mGraff_content.setAdapter(new GraffitiCircleAdapter((ArrayList<NearContent>) mNearContentList,GraffitiInfoList.this, new ArrayList<FriendData>(), savedInstanceState, 3,GraffitiInfoList.this));
                // Only positions above 0 cause a scroll; 0 is already the top and -1 means no
                // position was given.
                if(mPosition>0){
                    mGraff_content.setSelection(mPosition);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /*解析数据*/
    private void processData(String result, Bundle savedInstanceState) {
        // The list is built once per activity, so friends parsed on a later call would be appended
        // after the earlier ones.
        if (friendDatas == null) {
            friendDatas = new ArrayList<>();
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject dataJSONObject = jsonObject.getJSONObject("data");
            JSONArray friendDataArray = dataJSONObject.getJSONArray("FriendData");
            // The fields userid, nickname and origin_nickname are required: getString throws if
            // any is missing, which jumps to the catch below, so no adapter is set and the list
            // stays empty.
            for (int i = 0; i < friendDataArray.length(); i++) {
                JSONObject friend = friendDataArray.getJSONObject(i);
                FriendData fd = new FriendData();
                fd.setUserid(friend.getString("userid"));
                fd.setNickname(friend.getString("nickname"));
                fd.setOrigin_nickname(friend.getString("origin_nickname"));
                ArrayList<String> tags = new ArrayList<>();
                JSONArray tagArray = null;
                // "tag" is optional: when it is missing or is not an array, the exception is
                // swallowed and the friend gets an empty tag list.
                try {
                    tagArray = friend.getJSONArray("tag");
                } catch (Exception e) {
                }
                if (tagArray != null) {
                    for (int j = 0; j < tagArray.length(); j++) {
                        String tag = tagArray.getString(j);
                        tags.add(tag);
                    }
                }
                fd.setTags(tags);
                friendDatas.add(fd);
            }

            //设置列表适配器并定位到传入的位置
            GraffitiCircleAdapter adapter = new GraffitiCircleAdapter((ArrayList<NearContent>) mNearContentList,GraffitiInfoList.this, friendDatas, savedInstanceState, 3,GraffitiInfoList.this);//3代表 涂鸦详情
            mGraff_content.setAdapter(adapter);
            if(mPosition>0){
                mGraff_content.setSelection(mPosition);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("GraffitiInfoList", e.getMessage());
        }
    }

    /** Shares a card of this list (place 3) in the panel over the list, as NearGraff does for place 2. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void shareToWX(ShareEvent shareEvent) {
        NearContent nearContent = shareEvent.getNearContent();
        // While the activity is registered, this method receives every ShareEvent posted, so
        // events for other places and events without content are ignored. ThreadMode.MAIN runs it
        // on the main thread, where the list view can be touched.
        if (shareEvent.getPlace() != 3 || nearContent == null) {
            return;
        }
        NearGraff.share(this, nearContent, mGraff_content);
    }
}
