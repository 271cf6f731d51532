/*
 * Lists the road games the user has published, lets a row be swiped to delete it on the server,
 * and opens playback or a details screen when a row is tapped. onCreateView finds the views and
 * builds the swipe menu, attaches the listeners, resets listbody and adapter, then loads page 1
 * through getGames. getGames downloads on an IO thread and passes the text to bodyMeJson on the
 * main thread. bodyMeJson turns the response into Game objects, marks each one with the join
 * status found in a locally stored "roadjson" file, and appends them to listbody. The adapter and
 * both click handlers share listbody, and a delete removes the matching Game from it once the
 * server confirms.
 */
package com.garrotec.admin.kuibu.qkbb.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.Game;
import com.garrotec.admin.kuibu.qkbb.activity.GameInfomation;
import com.garrotec.admin.kuibu.qkbb.activity.MyApplication;
import com.garrotec.admin.kuibu.qkbb.activity.PlayBack;
import com.garrotec.admin.kuibu.qkbb.adapter.RecommendListvIEWAdapter;
import com.garrotec.admin.kuibu.qkbb.funcation.HttpURLConnHelper;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;
import com.garrotec.admin.kuibu.qkbb.swipemenulistview.SwipeMenu;
import com.garrotec.admin.kuibu.qkbb.swipemenulistview.SwipeMenuCreator;
import com.garrotec.admin.kuibu.qkbb.swipemenulistview.SwipeMenuItem;
import com.garrotec.admin.kuibu.qkbb.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class AlreadyRelease extends Fragment {

    private MyApplication myApplication;
    private String user_token;
    private SwipeMenuListView listView;
    private RecommendListvIEWAdapter adapter;
    /**
     * Rows shown by the list. The list is created on the first successful parse and shared by
     * reference with the adapter, so appends and deletes only need a notify.
     */
    private List<Game> listbody;
    private int pager;
    /**
     * Join records read from the locally stored road file. The field is set only when that file
     * exists.
     */
    private JSONArray roadArray;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_already_release,container,false);
        findView(view);
        onEvent();
        // Reset before loading so the first parse creates a new list and adapter instead of
        // appending to the ones from an earlier view.
        listbody = null;
        adapter = null;
        // Only page 1 is requested.
        getGames(1);
        return view;
    }

    private void onEvent() {

        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
                if(user_token==null){
                    user_token = myApplication.getUser_token();
                }
                String url = "https://app.service.example/v1/map/road?user_token="+user_token;
                int length = url.length();
                RequestParams params = new RequestParams(url);
                // The server row is identified by its roadid, sent in the body of the DELETE
                // request.
                params.addBodyParameter("roadid",listbody.get(position).getRoadid());
                // The Game is captured before the request. The later remove matches this object,
                // not whatever row sits at position by the time the response arrives.
                final Game game = listbody.get(position);

                x.http().request(HttpMethod.DELETE, params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        if(result!=null){
                            LogUtil.e(result);
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                JSONObject jsonObject1 = jsonObject.getJSONObject("meta");
                                int code = jsonObject1.getInt("code");
                                if(code == 200){
                                    try {
                                        listbody.remove(game);
                                        adapter.notifyDataSetChanged();
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }

                                }else {
                                    // Any code other than 200 shows the server's message and keeps
                                    // the row.
                                    Toast.makeText(getActivity(), jsonObject1.getString("message"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }

                    // A failed request does nothing, so the row stays in the list.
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
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Game game = (Game) parent.getAdapter().getItem(position);
                // Looks for a local file named after the roadid. Its JSON supplies the group and
                // instance ids that playback needs.
                String json = SDCardHelper.loadFileFromSdCard(game.getRoadid(),getActivity());

                // There are three cases. A join status plus a local file opens PlayBack. No join
                // status opens GameInfomation, whether or not the file exists. A join status
                // without a local file does nothing.
                if(json!=null || game.getIsJoinde() == null) {
                    if (game.getIsJoinde() != null) {
                        try {
                            // A file without "groupid" or "instid" throws JSONException here. The
                            // error is logged and no screen opens.
                            JSONObject jsonObject = new JSONObject(json);
                            Intent intent = new Intent(getActivity(), PlayBack.class);
                            intent.putExtra("roadid", game.getRoadid());
                            intent.putExtra("groupid", jsonObject.getString("groupid"));
                            intent.putExtra("instid", jsonObject.getString("instid"));
                            intent.putExtra("roadname", game.getRoadname());
                            intent.putExtra("roadsteplenth", game.getRoadsteplength());
                            intent.putExtra("steplength", game.getSteplength());
                            intent.putExtra("starttime", game.getStarttime());
                            intent.putExtra("ispublic", game.getIspublic());
                            intent.putExtra("imagename", game.getPictureurl());
                            intent.putExtra("description", game.getDescription());
                            startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Intent intent = new Intent(getActivity(), GameInfomation.class);
                        intent.putExtra("roadid", game.getRoadid());
                        intent.putExtra("roadname", game.getRoadname());
                        intent.putExtra("roadsteplenth", game.getRoadsteplength());

                        Log.e("onItemClick", "onItemClick: "+ game.getDetailurl() );
                        intent.putExtra("detailurl", game.getDetailurl());
                        intent.putExtra("starttime", game.getStarttime());
                        intent.putExtra("ispublic", game.getIspublic());
                        intent.putExtra("steplength",game.getSteplength());
                        intent.putExtra("starttime", game.getStarttime());
                        intent.putExtra("imagename", game.getPictureurl());
                        intent.putExtra("description",game.getDescription());

                        Log.e("xiaomiss", "roadid" + game.getRoadid() + "roadname" + game.getRoadname()
                                + "roadsteplenth" + game.getRoadsteplength() +
                                "detailurl" + game.getDetailurl()
                                + "starttime" + game.getStarttime());
                        startActivity(intent);
                    }
                }
            }
        });
    }

    private void findView(View view) {
        listView = (SwipeMenuListView) view.findViewById(R.id.already_release_listview);
        listView.setDivider(new ColorDrawable(Color.argb(255,247,247,247)));
        listView.setDividerHeight(40);
        myApplication= (MyApplication) getActivity().getApplication();
        // The "userid" argument is stored as user_token. When it is absent the application's token
        // is used instead, and the same value goes into both the list URL and the delete URL.
        user_token = getArguments().getString("userid");

        if(user_token==null){
            user_token = myApplication.getUser_token();
        }

        // Each row gets one red menu item, 200 wide, for deleting. As the only item, it arrives at
        // onMenuItemClick with index 0.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem openitem = new SwipeMenuItem(getActivity());
                openitem.setBackground(R.color.real_red);
                openitem.setWidth(200);
                openitem.setTitle("删除");
                openitem.setTitleSize(15);
                openitem.setTitleColor(Color.WHITE);
                menu.addMenuItem(openitem);
            }
        };

        listView.setMenuCreator(creator);
    }


    private void getGames(final int page){

        // The download runs in call on Schedulers.io through subscribeOn. Results arrive on the
        // main thread through observeOn, which bodyMeJson needs because it changes views and shows
        // toasts.
        Observable.create(new Observable.OnSubscribe<String>() {

            @Override
            public void call(Subscriber<? super String> subscriber) {

                // This branch runs on the IO thread, so the toast is posted to the UI thread.
                // Nothing is emitted, so the list stays empty.
                if(user_token==null){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), "user_token is null", Toast.LENGTH_SHORT).show();
                        }
                    });
                }else {
                    String url = "https://app.service.example/v1/map/road/me?user_token="+user_token+"&page="+page;
                    byte[] b = HttpURLConnHelper.loadByteFromURL(url,getActivity());
                    // A null byte array from a failed download emits nothing and never completes,
                    // so the screen does not change.
                    if(b!=null){
                        // The bytes are decoded with the platform default charset.
                        String str = new String(b);
                        subscriber.onNext(str);
                        subscriber.onCompleted();
                        subscriber.unsubscribe();
                    }

                }

            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<String>() {
                               @Override
                               public void call(String s) {
                                   AlreadyRelease.this.bodyMeJson(s);
                                   Log.e("GameString",s);
                               }
                           });
    }

    private void bodyMeJson(String string) {

        try {

            //mainjson数据
            JSONObject jsonObject = new JSONObject(string);
            JSONObject meta = jsonObject.getJSONObject("meta");
            int code = meta.getInt("code");

            // A code other than 200 shows the server's message and leaves the existing rows as
            // they are.
            if (code != 200) {
                Toast.makeText(getActivity(), meta.getString("message"), Toast.LENGTH_SHORT).show();

            } else {
                //获取data里面的数据；
                JSONArray data = jsonObject.getJSONArray("data");
                // The locally stored "roadjson" file holds the user's join records under
                // data.UserGameData. It is read once per response and checked for every row.
                String jsonstr = SDCardHelper.loadFileFromSdCard("roadjson",getActivity());

                if(jsonstr!=null){
                    JSONObject roadObject = new JSONObject(jsonstr);
                    roadArray = roadObject.getJSONObject("data").getJSONArray("UserGameData");
                }

                if (listbody == null) {
                    listbody = new ArrayList<>();
                }

                //当判断data为null或者数据为0的时候，就不进行数据的封装
                if (data.length() != 0 && data != null) {
                    // Rows are appended to listbody, so each successful call adds to the rows
                    // already shown.
                    for (int i = 0; i < data.length(); i++) {
                        //取出json数组里面的具体数据
                        JSONObject jsonObject2 = data.getJSONObject(i);
                        Game game = new Game();

                        //在数据封装之前进行判断当前用户是否加入过这个组队；
                        if(jsonstr!=null) {

                            //遍历参加组队数据
                            for (int j = 0; j < roadArray.length(); j++) {
                                //获取具体的参加组队数据；
                                JSONObject aRoadJson = roadArray.getJSONObject(j);

                                if (aRoadJson.getString("roadid").equals(jsonObject2.getString("roadid"))) {

                                    game.setIsJoinde(aRoadJson.getString("activestatus"));

                                }
                            }
                        }else {
                            // Without the local file no row counts as joined, so tapping a row
                            // opens the details screen.
                            game.setIsJoinde(null);
                        }

                        // A missing key in any road throws JSONException and ends the loop. Rows
                        // added before that stay in listbody, but the adapter is neither created
                        // nor notified.
                        game.setRoadid(jsonObject2.getString("roadid"));
                        game.setRoadname(jsonObject2.getString("roadname"));
                        game.setDetailurl(jsonObject2.getString("detailurl"));
                        // ispublic is fixed at 2 for every row rather than read from the response.
                        game.setIspublic(2);
                        game.setPictureurl(jsonObject2.getString("picture"));
                        game.setRoadsteplength(jsonObject2.getInt("roadstep"));
                        game.setRoadlength(jsonObject2.getInt("roadlength"));
                        // roadlength and total_steps both take the "roadlength" value.
                        game.setTotal_steps(jsonObject2.getInt("roadlength"));
                        game.setDescription(jsonObject2.getString("description"));
                        game.setNumber_of_participants(jsonObject2.getInt("joinnum"));
                        listbody.add(game);

                    }


                    //当adapter为null的时候进行adapter的初始化；
                    if (adapter == null) {
                        //并且给listview进行赋值
                        adapter = new RecommendListvIEWAdapter();
                        // The adapter is created once, on listbody itself. Later responses only
                        // notify it.
                        adapter.setContext(getActivity());
                        adapter.setList(listbody);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
            }



        }catch (JSONException e){
            e.printStackTrace();
        }
    }
}
