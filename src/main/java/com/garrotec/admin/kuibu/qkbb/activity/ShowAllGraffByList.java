/*
 * Shows the full content of the graffiti in one tapped map cluster as a list. The NearContent list
 * arrives as the "clusteritems" extra. getContent then fetches each item's content from the server
 * one at a time, starting at index 0. It requests the next index only after the previous reply
 * succeeds and collects every parsed entry. After the last reply, the collected list goes into a
 * GraffitiCircleAdapter on the list view. The activity stays registered with the default EventBus
 * from onCreate to onDestroy, so share events for this list reach shareToWX.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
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
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ShowAllGraffByList extends AppCompatActivity {


    @BindView(R.id.activity_show_all_graff_by_list_titlebar)
    TitleBarView titlebar;
    @BindView(R.id.activity_show_all_graff_by_list_listview)
    ListView listListview;

    /**
     * Only each entry's content id is used here; the list order sets the order of the requests.
     */
    private List<com.garrotec.admin.kuibu.qkbb.JavaBean.NearContent> clusterItems;
    /**
     * Collects the fetched entries across the chained requests and becomes the adapter's data; it
     * is created on the first getContent call.
     */
    private List<com.garrotec.admin.kuibu.qkbb.JavaBean.NearContent> nearContentList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_all_graff_by_list);
        ButterKnife.bind(this);
        // Registered before any request starts, so share events raised from the list can arrive;
        // it is unregistered in onDestroy.
        EventBus.getDefault().register(this);
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initData() {
        titlebar.setCenterTexiView("涂鸦详情");
        titlebar.setLeftButton(R.mipmap.fanhui_04);
        titlebar.setLeftButtonOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowAllGraffByList.this.finish();
            }
        });
        clusterItems = (List<NearContent>) getIntent().getSerializableExtra("clusteritems");
        if (clusterItems == null) {
            Toast.makeText(this, "数据异常", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // An empty list closes the screen without any request; the return keeps getContent(0)
            // from indexing an empty list.
            if (clusterItems.size() <= 0) {
                finish();
                return;
            }
            getContent(0);
        }
    }

    //内容数据
    private void getContent(final int postion) {
        // postion is the index in clusterItems of the entry to fetch. On success the method either
        // calls itself with postion + 1 or, after the last index, shows the list. For three items
        // the calls run 0, 1, 2 in turn, and the adapter is set when 2 + 1 >= 3.
        if (nearContentList == null) {
            nearContentList = new ArrayList<>();
        }
        NearContent nearContent = clusterItems.get(postion);
        // The entry's content id is appended as the contentid query parameter.
        String url = "https://app.graffiti-map.example/v1/map/content?contentid=" + nearContent.getContentid();
        LogUtil.e(url);
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject meta = jsonObject.getJSONObject("meta");
                    int code = meta.getInt("code");
                    String message = meta.getString("message");
                    JSONArray data = jsonObject.getJSONArray("data");
                    // Only a meta code of 200 adds the data entries and continues the chain. Any
                    // other code shows the server's message and stops, so no adapter is set.
                    if (code == 200) {
                        Gson gson = new Gson();
                        for (int i = 0; i < data.length(); i++) {
                            NearContent nearContent = gson.fromJson(data.get(i).toString(), NearContent.class);
                            // Null results from Gson are skipped rather than added.
                            if (nearContent != null) {
                                nearContentList.add(nearContent);
                            }
                        }
                        // The adapter is built once, after the last entry's reply, so the list
                        // shows every fetched item together.
                        if (postion + 1 >= clusterItems.size()) {
                            MyApplication myApplication = (MyApplication) getApplication();
                            myApplication.getFriendInfoList();
                            // The adapter gets a one-entry friend list holding the logged-in
                            // user's nickname, with the user token as user id.
                            List<FriendData> friendDataList = new ArrayList<FriendData>();
                            FriendData friendData = new FriendData();
                            friendData.setNickname(myApplication.getNickname());
                            friendData.setUserid(myApplication.getUser_token());
                            friendDataList.add(friendData);
                            // Place 5 is the same value shareToWX checks, so share events from
                            // this adapter come back to this screen.
                            GraffitiCircleAdapter adapter = new GraffitiCircleAdapter((ArrayList<NearContent>) nearContentList, ShowAllGraffByList.this, friendDataList, null, 5, ShowAllGraffByList.this);//5代表 聚合涂鸦列表
                            listListview.setAdapter(adapter);
                        } else {
                            getContent(postion + 1);
                        }
                    } else {
                        Toast.makeText(ShowAllGraffByList.this, message + "", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ShowAllGraffByList.this, "数据异常", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure stops the chain at this index; no later entries are requested.
                Toast.makeText(ShowAllGraffByList.this, "网络异常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /** Shares a card of this list (place 5) in the panel over the list, as NearGraff does for place 2. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void shareToWX(ShareEvent shareEvent) {
        NearContent nearContent = shareEvent.getNearContent();
        // Events from other places, or events without content, are ignored here.
        if (shareEvent.getPlace() != 5 || nearContent == null) {
            return;
        }
        NearGraff.share(this, nearContent, listListview);
    }
}
