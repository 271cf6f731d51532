/*
 * Lists the routes a user has joined, fetched from the server with the userid from the fragment
 * arguments, and opens either a route's information screen or its playback when tapped.
 * onCreateView calls initData, which reads the argument and starts getGameList, then initEvent
 * sets the click listener. The success callback of getGameList builds the Game list and sets the
 * adapter. The click listener reads that same list and checks SD card storage for a saved record
 * of the route to choose which activity to start.
 */
package com.garrotec.admin.kuibu.qkbb.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.Game;
import com.garrotec.admin.kuibu.qkbb.JavaBean.UserGameData;
import com.garrotec.admin.kuibu.qkbb.activity.GameInfomation;
import com.garrotec.admin.kuibu.qkbb.activity.PlayBack;
import com.garrotec.admin.kuibu.qkbb.adapter.FriendJoinGameAdapter;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MyJoinedRoutes extends Fragment {


    private String userid;
    private ListView mLv_routes;
    /**
     * Null until the first successful response. Rows only exist once the adapter built from this
     * list is set, so the click listener never sees it null.
     */
    private List<Game> gamelist;
    private int isfriend;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myroutes_listview, container, false);

        mLv_routes = (ListView) view.findViewById(R.id.lv_my_routes);
        initData();
        initEvent();
        return view;
    }

    private void initEvent() {

        mLv_routes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes gamelist directly, which matches the rows because the adapter
                // was built from the same list.
                Game game = gamelist.get(position);

                UserGameData  user = null;
                String jsonstring =  null;

                // A non-null string is read as the JSON record saved for this road id; null means
                // nothing is stored, so the information screen opens instead of playback.
                jsonstring = SDCardHelper.loadFileFromSdCard(game.getRoadid(),getActivity());

                if (jsonstring == null){
                    //转到GameinfomationAcitivity
                    Intent intent1 = new Intent(getActivity(), GameInfomation.class);
                    String roadnames = game.getRoadname();
                    String detailurls = game.getDetailurl();

                    // The extra keys, including the spelling roadsteplenth, are the names the
                    // values travel under; any reader of the intent must use the same strings.
                    intent1.putExtra("roadname", game.getRoadname());
                    intent1.putExtra("roadid", game.getRoadid());
                    intent1.putExtra("roadsteplenth", game.getRoadsteplength());
                    intent1.putExtra("starttime", game.getStarttime());
                    intent1.putExtra("detailurl", game.getDetailurl());
                    intent1.putExtra("imagename", game.getPictureurl());
                    intent1.putExtra("description", game.getDescription());

                    startActivity(intent1);
                }else {

                    try {
                        JSONObject jsonObject = new JSONObject(jsonstring);
                        user = new UserGameData();
                        // getLong throws JSONException when groupid or instid is missing or not
                        // numeric; the catch then returns without starting any activity.
                        user.setGroupid(jsonObject.getLong("groupid"));
                        user.setInstid(jsonObject.getLong("instid"));
                        user.setRoadid(game.getRoadid());
                        user.setRoadsteplength(game.getRoadsteplength());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }

                    Intent intent = new Intent(getActivity(), PlayBack.class);

                    intent.putExtra("roadid", user.getRoadid());
                    // groupid and instid are sent as strings built from the parsed longs, not as
                    // long extras.
                    intent.putExtra("groupid", user.getGroupid() + "");
                    intent.putExtra("instid", user.getInstid() + "");
                    intent.putExtra("roadname", game.getRoadname());
                    intent.putExtra("roadsteplenth", user.getRoadsteplength());
                    intent.putExtra("imagename", game.getPictureurl());
                    intent.putExtra("description", game.getDescription());

                    startActivity(intent);
                }
            }
        });
    }

    private void initData() {

        // getArguments must be non-null. A missing userid key gives null, which getGameList
        // reports with a toast instead of making a request.
        userid = getArguments().getString("userid");

        getGameList();
    }


    private void getGameList() {
        if (TextUtils.isEmpty(userid)){
            Toast.makeText(getActivity(), "userid is null", Toast.LENGTH_SHORT).show();
        }else {
            // The userid argument is sent as the user_token query value.
            String url = "https://app.walkmap.example/v1/users/road?user_token="+userid;
            LogUtil.e(url);
            RequestParams params = new RequestParams(url);
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtil.e(result);
                    // Each success builds a fresh list, and the click listener reads the field, so
                    // it sees the latest one.
                    gamelist = new ArrayList<>();
                    try {
                        JSONObject jsonObject = new JSONObject(result);

                        JSONObject jo = jsonObject.getJSONObject("data");

                        // Expects data.UserGameData to be an array. Each element must contain
                        // every key read below, because getString and getInt throw on a missing
                        // key and the whole load then ends in the failure toast.
                        JSONArray jsonArray = jo.getJSONArray("UserGameData");
                        JSONArray join = new JSONArray();
                        JSONArray group = new JSONArray();
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            Game game = new Game();
                            game.setUserid(jsonObject1.getInt("userid"));
                            game.setStarttime(jsonObject1.getString("starttime"));
                            game.setRoadid(jsonObject1.getString("roadid"));
                            game.setRoadname(jsonObject1.getString("roadname"));
                            game.setDescription(jsonObject1.getString("description"));
                            game.setPictureurl(jsonObject1.getString("pictureurl"));
                            game.setInstid(jsonObject1.getString("instid"));
                            game.setPreviousidxno(jsonObject1.getInt("previousidxno"));
                            game.setNextidxno(jsonObject1.getInt("nextidxno"));
                            game.setGroupid(jsonObject1.getString("groupid"));
                            game.setNickname(jsonObject1.getString("nickname"));
                            game.setSteps(jsonObject1.getInt("steps"));
                            game.setActivestatus(jsonObject1.getInt("activestatus"));
                            game.setRoadsteplength(jsonObject1.getInt("roadsteplength"));
                            game.setDetailurl(jsonObject1.getString("detailurl"));

                            group.put(game.getGroupid());
                            join.put(game.getInstid());

                            gamelist.add(game);
                        }

                        // The adapter is set only after every element has been parsed; a parse
                        // error leaves the list view as it was.
                        mLv_routes.setAdapter(new FriendJoinGameAdapter(gamelist, getActivity()));

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT).show();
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

}
