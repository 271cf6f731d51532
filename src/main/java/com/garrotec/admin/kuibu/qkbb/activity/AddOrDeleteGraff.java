/*
 * Shows the content items of one album in a grid and lets the user add more items by way of
 * AddGraffToAlbum. The album comes from the "album" extra. On a fresh create list is still null,
 * so initData fetches the album's contents. Items picked in AddGraffToAlbum come back through
 * onActivityResult under request code 250. putGraffToAlbum then posts their ids, and on success
 * upTime widens the album's begin and end times to cover the new items; after the post, a
 * DeleteGraffForAlbum event is sent on EventBus and the grid is reloaded.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.Album;
import com.garrotec.admin.kuibu.qkbb.JavaBean.AlbumContent;
import com.garrotec.admin.kuibu.qkbb.JavaBean.MyContent;
import com.garrotec.admin.kuibu.qkbb.JavaBean.NearContent;
import com.garrotec.admin.kuibu.qkbb.adapter.AddOrDeleteGraffAdapter;
import com.garrotec.admin.kuibu.qkbb.eventbus.DeleteGraffForAlbum;
import com.garrotec.admin.kuibu.qkbb.eventbus.Meta;
import com.garrotec.admin.kuibu.qkbb.view.TitleBarView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AddOrDeleteGraff extends AppCompatActivity {

    @BindView(R.id.activity_add_or_delete_graff_titlebar)
    TitleBarView Titlebar;
    @BindView(R.id.activity_add_or_delete_graff_gridview)
    GridView Gridview;
    /**
     * Album contents from the last successful fetch; this is also passed to AddGraffToAlbum as its
     * "contentlist" extra.
     */
    private List<NearContent> list;

    /**
     * Album taken from the intent; its id keys every request, and its begin and end times decide
     * what upTime sends.
     */
    private Album album;
    private AddOrDeleteGraffAdapter adapter;
    private Meta meta;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_or_delete_graff);
        ButterKnife.bind(this);
        setTitlebar();
        initData();
    }
    /**
     * list is null on a fresh create, so the else branch runs and fetches the contents.
     */
    private void initData() {
        album = (Album) getIntent().getSerializableExtra("album");
        if (list != null) {
            MyApplication myApplication= (MyApplication) getApplication();
            adapter = new AddOrDeleteGraffAdapter(this, list, album,myApplication.getUser_token());
            Gridview.setAdapter(adapter);
        }else {
            getNearContent();
        }
    }

    private void getNearContent(){
        MyApplication myapplicaton= (MyApplication) getApplication();
        String user_token=myapplicaton.getUser_token();
        if (user_token==null){
            // Returns early without a request when no token is stored.
            Toast.makeText(myapplicaton,"user_token=null",Toast.LENGTH_SHORT).show();
            return;
        }
        String url = "https://api.service.example/v1/album/content?user_token=" + user_token + "&albumid=" + album.getAlbumid();
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                Gson gson = new Gson();
                // The whole response maps to AlbumContent; a meta code other than 200 shows the
                // server's message instead.
                AlbumContent alubmContent = gson.fromJson(result, AlbumContent.class);
                if (alubmContent.getMeta().getCode()==200) {
                    list = alubmContent.getData();
                    if (list!=null){

                        // An empty album only shows a toast; an adapter that already exists keeps
                        // its old items.
                        if ( list.size()==0){
                            Toast.makeText(AddOrDeleteGraff.this,"该专辑暂时没有涂鸦，可以点右上角去添加涂鸦",Toast.LENGTH_SHORT).show();
                        }else {

                            // The first non-empty load creates the adapter; later loads pass the
                            // new list through setList.
                            if (adapter==null){
                                MyApplication myApplication= (MyApplication) getApplication();
                                adapter = new AddOrDeleteGraffAdapter(AddOrDeleteGraff.this, list, album,myApplication.getUser_token());
                                Gridview.setAdapter(adapter);
                            }else {
                                adapter.setList(list);
                            }
                        }
                    }
                } else {
                    Toast.makeText(AddOrDeleteGraff.this, alubmContent.getMeta().getMessage(), Toast.LENGTH_SHORT).show();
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


    //设置标题栏
    private void setTitlebar() {

        Titlebar.setCenterTexiView("添加或删除涂鸦");
        Titlebar.setLeftButton(R.mipmap.fanhui_04);
        Titlebar.setRightButton("添加");
        Titlebar.setLeftButtonOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        // Add opens the picker with the current list; 250 is the request code that
        // onActivityResult matches.
        Titlebar.setRightButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddOrDeleteGraff.this, AddGraffToAlbum.class);
                // Cast for putExtra; this is null if no fetch has filled list yet.
                intent.putExtra("contentlist", (Serializable) list);
                startActivityForResult(intent, 250);

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code is accepted; only the request code and a non-null intent are checked,
        // and a null list extra is ignored.
        if (requestCode == 250 && data != null) {
            List<MyContent> myContentList = (List<MyContent>) data.getSerializableExtra("contentlist");
            if (myContentList!=null) {
                try {
                    putGraffToAlbum(myContentList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

    }



    /**
     * Builds a body of albumid plus a contentlist array of ids, and tracks the smallest and
     * largest realtime among the items; realtimes 500, 200 and 900 give 200 and 900.
     */
    private void putGraffToAlbum(List<MyContent>myContents) throws JSONException{
        MyApplication myApplication= (MyApplication) getApplication();
        String user_token=myApplication.getUser_token();
        String url="https://api.service.example/v1/album/content?user_token="+user_token;
        JSONObject jsonObject=new JSONObject();
        jsonObject.put("albumid",album.getAlbumid());
        JSONArray jsonArray=new JSONArray();
        // bigtime starts at 0 and only grows, so with positive realtimes it ends at the maximum.
        long bigtime=0;
        long smaltime=0;
        try {
            // The minimum is seeded with the first item's realtime. On an empty list get(0)
            // throws, the catch leaves the minimum at 0, and an empty id array is sent.
            smaltime=myContents.get(0).getRealtime();
        }catch (Exception e){
            e.printStackTrace();
        }

        for (int a=0;a<myContents.size();a++){
            try {


                // Ids are sent as numbers; an id that is not a valid long is left out, but its
                // realtime still counts toward the range.
                jsonArray.put(Long.parseLong(myContents.get(a).getContentid()));
            }catch (NumberFormatException e){
                e.printStackTrace();
            }
            if (bigtime<myContents.get(a).getRealtime()){
                bigtime=myContents.get(a).getRealtime();
            }
            if (smaltime>myContents.get(a).getRealtime()){
                smaltime=myContents.get(a).getRealtime();
            }

        }
        jsonObject.put("contentlist",jsonArray);
        LogUtil.e(jsonObject.toString());
        RequestParams params=new RequestParams(url);
        params.setAsJsonContent(true);
        params.setBodyContent(jsonObject.toString());
        // Copied into final locals so the anonymous callback can read them.
        final long finalSmaltime = smaltime;
        final long finalBigtime = bigtime;
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                try {
                    JSONObject metaJson = new JSONObject(result).optJSONObject("meta");
                    // A missing meta or a missing code counts as success; any other code shows a
                    // toast and returns before upTime, the event and the reload.
                    if (metaJson != null && metaJson.optInt("code", 200) != 200) {
                        Toast.makeText(AddOrDeleteGraff.this, metaJson.optString("message"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Runs only after the server has accepted the additions.
                    upTime(finalSmaltime, finalBigtime);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Also reached when the response fails to parse, since the catch falls through;
                // the grid is then fetched again to show the new items.
                EventBus.getDefault().post(new DeleteGraffForAlbum());
                getNearContent();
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


    // 根据新加入涂鸦的时间范围更新专辑的起止时间
    private void upTime(long startTime,long endTime)throws JSONException{
        // Both bounds must be positive; in the empty-list case above both are 0, so no PUT is
        // sent.
        if (startTime>0&&endTime>0) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("albumid", album.getAlbumid());
            // The times are epoch milliseconds, formatted in the device's default time zone.
            SimpleDateFormat ss = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date1 = new Date(startTime);
            Date date2 = new Date(endTime);
            // A begintime of 0 counts as unset, so the first additions always set it; otherwise it
            // is sent only when the new items start earlier.
            if (album.getBegintime()==0){
                jsonObject.put("begintime", ss.format(date1));
            }else if (startTime < album.getBegintime()) {

                jsonObject.put("begintime", ss.format(date1));
            }
            // endtime is sent only when it is later than the album's; an album end of 800 and a
            // new end of 900 sends 900. If neither bound changes, the PUT still goes out with only
            // albumid.
            if (endTime > album.getEndtime()) {
                jsonObject.put("endtime", ss.format(date2));
            }
            LogUtil.e(jsonObject.toString());
            MyApplication myApplication = (MyApplication) getApplication();
            String url = "https://api.service.example/v1/album?user_token=" + myApplication.getUser_token();
            RequestParams params = new RequestParams(url);
            params.setAsJsonContent(true);
            params.setBodyContent(jsonObject.toString());
            // The response is only logged.
            x.http().request(HttpMethod.PUT, params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtil.e(result);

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
}
