/*
 * Lists the routes another user has joined and opens one when tapped. onCreate binds the views,
 * reads the friend record from the Intent's "formap" extra to set the title, fetches that user's
 * routes with xUtils, then wires up the click handlers. Each JSON entry becomes a Game in
 * gamelist, which backs a FriendGameAdapter. On a tap, the target depends on whether a locally
 * saved file exists for the route id. If there is none, GameInfomation opens with the route
 * details; if there is one, PlayBack opens with the groupid and instid read from that file.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.Game;
import com.garrotec.admin.kuibu.qkbb.JavaBean.UserGameData;
import com.garrotec.admin.kuibu.qkbb.JavaBean.friendFormap;
import com.garrotec.admin.kuibu.qkbb.adapter.FriendGameAdapter;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;
import com.garrotec.admin.kuibu.qkbb.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class OtherJoinGroup extends AppCompatActivity {


    private TitleBarView titleBarView;
    private ListView listView; //显示参与的路线的LISTVIEW

    /**
     * Null until the first successful load, and replaced with a fresh list on each one. Row
     * indexes map directly onto it.
     */
    private List<Game> gamelist; //游戏圈组
    private friendFormap formap; //好友信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_join_group);
        findView();
        initData();
        // Runs after initData because it needs formap for the request URL and the adapter's photo.
        getGameList();
        onEvent();
    }

    private void onEvent() {
        titleBarView.setLeftButtonOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        /**
         * 参与正在进行中的游戏事件
         */
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // This is a plain ListView with no header, so the click index i is the list index
                // as is.
                Game game = gamelist.get(i);
                UserGameData data = null;
                JSONObject jsonObject4;


                // Reads the saved text keyed by the route id. A null result means nothing is
                // stored locally for that route.
                String jsoninstidandgroupid = SDCardHelper.loadFileFromSdCard(game.getRoadid(), getApplication());
                if (jsoninstidandgroupid == null) {
                    //地图数据不在本地

                    Intent intent = new Intent(getApplication(), GameInfomation.class);

                    String roadid = game.getRoadid();
                    int roadsteplength = game.getRoadsteplength();
                    String name = game.getRoadname();
                    String url = game.getDetailurl();
                    intent.putExtra("roadname", game.getRoadname());//路线名称
                    intent.putExtra("roadid", roadid);//路线id
                    // The extra key is spelled roadsteplenth in both branches of this handler.
                    intent.putExtra("roadsteplenth", roadsteplength);//路线步长
                    intent.putExtra("starttime", game.getStarttime());
                    intent.putExtra("detailurl", game.getDetailurl());//路线详情url
                    intent.putExtra("imagename", game.getPictureurl());
                    intent.putExtra("description", game.getDescription());
                    startActivity(intent);

                } else {
                    try {
                        // The saved text must be JSON with long groupid and instid values. If
                        // parsing fails, the error is logged and the tap does nothing.
                        jsonObject4 = new JSONObject(jsoninstidandgroupid);
                        data = new UserGameData();
                        data.setGroupid(jsonObject4.getLong("groupid"));
                        data.setInstid(jsonObject4.getLong("instid"));
                        data.setRoadid(game.getRoadid());
                        data.setRoadsteplength(game.getRoadsteplength());

                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }


                    Intent intent = new Intent(getApplication(), PlayBack.class);//正在进行中的游戏，跳PlayBack转播页面
                    intent.putExtra("roadid", data.getRoadid());
                    // groupid and instid are sent as strings by concatenating them with "".
                    intent.putExtra("groupid", "" + data.getGroupid());
                    intent.putExtra("instid", "" + data.getInstid());
                    intent.putExtra("roadname", game.getRoadname());
                    intent.putExtra("roadsteplenth", data.getRoadsteplength());
                    intent.putExtra("imagename", game.getPictureurl());
                    intent.putExtra("description", game.getDescription());
                    startActivity(intent);
                }
            }
        });

    }

    private void initData() {
        formap = (friendFormap) getIntent().getSerializableExtra("formap");
        titleBarView.setLeftButton(R.mipmap.fanhui_04);
        if(formap!=null){
            titleBarView.setCenterTexiView(formap.getUseridnickname()+"参与的线路");
        }
    }


     /*
            请求josn
     */

    private void getGameList() {
        // Without a friend record, only a toast is shown and no request is made.
        if (formap == null) {
            Toast.makeText(this, "formap is null", Toast.LENGTH_SHORT).show();
        } else {
            // The friend's user id is passed in the user_token query parameter.
            String url = "https://app.stepmap.example/v1/users/road?user_token=" + formap.getUsetid();
            LogUtil.e(url);
            RequestParams params = new RequestParams(url);


            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {

                    LogUtil.e(result);


                    //进行中的圈组
                    gamelist = new ArrayList<Game>();


                    try {
                        JSONObject gamejson = new JSONObject(result);
                        JSONObject data = gamejson.getJSONObject("data");
                        JSONArray jsonArray = data.getJSONArray("UserGameData");

                        JSONArray instidArray = new JSONArray();//存储instid
                        JSONArray groupidArray = new JSONArray();//存储groupid


                        //将json解析添加到Game对象中
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject js = jsonArray.getJSONObject(i);
                            Game game = new Game();
                            game.setUserid(js.getInt("userid"));
                            game.setStarttime(js.getString("starttime"));
                            game.setRoadid(js.getString("roadid"));
                            game.setRoadname(js.getString("roadname"));
                            game.setDescription(js.getString("description"));
                            game.setPictureurl(js.getString("pictureurl"));
                            game.setInstid(js.getString("instid"));
                            game.setPreviousidxno(js.getInt("previousidxno"));
                            game.setNextidxno(js.getInt("nextidxno"));
                            game.setGroupid(js.getString("groupid"));
                            game.setNickname(js.getString("nickname"));
                            game.setSteps(js.getInt("steps"));
                            game.setActivestatus(js.getInt("activestatus"));
                            game.setRoadsteplength(js.getInt("roadsteplength"));
                            game.setDetailurl(js.getString("detailurl"));//详情页url

                            groupidArray.put(game.getGroupid());
                            instidArray.put(game.getInstid());

                            gamelist.add(game);

                        }


                        // The adapter receives the parsed list, the application context and the
                        // friend's photo.
                        FriendGameAdapter adapter = new FriendGameAdapter(gamelist, getApplication(),formap.getUseridphoto());
                        listView.setAdapter(adapter);

                    } catch (JSONException e) {
                        e.printStackTrace();

                    }


                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Only a toast is shown, so the list stays empty if no earlier load succeeded.
                    Toast.makeText(OtherJoinGroup.this, "加载失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    private void findView() {
        // The ids must match activity_other_join_group, which onCreate sets just before this.
        listView = (ListView) findViewById(R.id.activity_other_join_group_listview);
        titleBarView = (TitleBarView) findViewById(R.id.activity_other_join_group_titlebar);


    }
}
