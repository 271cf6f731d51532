/*
 * Searches games by road name against a remote endpoint, shows the pages of results in a
 * pull-to-refresh list, and opens a playback screen or an information screen when an entry is
 * tapped. onCreate binds the views, initData sets up the list and loads page 1 of the name passed
 * in the intent, and onEvent wires the listeners. Typing and pulling down reload page 1 and
 * replace the list. Pulling up requests the next page and appends it. All of these go through
 * getGame, which shares the roadname, page, listbody and adapter fields with the listeners.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.Game;
import com.garrotec.admin.kuibu.qkbb.adapter.SearchAdapter;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SearchRoad extends Activity {
    /**
     * Loaded from SD card storage on the first getGame call, then reused for every later request.
     */
    private String user_token;
    private TextView cancleText;
    private PullToRefreshListView listView;
    private EditText editText;
    /**
     * The one list instance the adapter is bound to. It is cleared for a fresh search and appended
     * to for the next page, so notifyDataSetChanged is enough to show changes.
     */
    private List<Game> listbody;
    private SearchAdapter adapter;
    /**
     * Raw search text, not URL-encoded; the pull listeners reuse it.
     */
    private String roadname;
    private List<Game> list;
    /**
     * The user's own roads taken from the intent, used to mark joined status on results; it is
     * null when the extra is absent.
     */
    private List<Game> myroads;
    /**
     * 1-based page number. It is reset to 1 by a new search or a pull-down, raised by a pull-up,
     * and lowered again when a pull-up request fails.
     */
    private int page;
    private LinearLayout noFriendLinearLayout;
    private Button nofriendbutton;
    private int steplength;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_road);
        // findView must run first because initData configures listView and its first request later
        // touches the empty-result panel.
        findView();
        initData();
        onEvent();
    }

    private void onEvent() {
        nofriendbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The no-results button goes back to Theme with pager 2 and finishes this screen
                // so it leaves the back stack.
                Intent intent=new Intent(getApplication(), Theme.class);
                intent.putExtra("pager", 2);
                startActivity(intent);
                finish();
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Page 1 with isDown true makes the success callback clear the old rows before
                // parsing.
                page=1;
                getGame(roadname,page,true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is raised before the request. onError lowers it again, so the next
                // pull-up asks for the same page.
                page++;
                getGame(roadname,page,false);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row is read through the parent's adapter so it uses the same
                // positions the click reports.
                Game game = (Game)parent.getAdapter().getItem(position);
                // A record stored under the road id picks the route. If one exists, playback opens
                // with groupid and instid from that record. If it is absent or the text "null",
                // the information screen opens.
                String json=SDCardHelper.loadFileFromSdCard(game.getRoadid(),getApplication());
                Log.e("jsonSD", "onItemClick: "+json );
                if(json!=null&&!json.equals("null")){
                    try {
                        JSONObject jsonObject=new JSONObject(json);
                        Intent intent3 = new Intent(getApplication(), PlayBack.class);
                        intent3.putExtra("roadid", game.getRoadid());
                        intent3.putExtra("groupid", jsonObject.getString("groupid"));
                        intent3.putExtra("instid", jsonObject.getString("instid"));
                        intent3.putExtra("roadname",game.getRoadname());
                        intent3.putExtra("roadsteplenth",game.getRoadsteplength());
                        intent3.putExtra("steplength",game.getSteplength());
                        intent3.putExtra("starttime",game.getStarttime());
                        intent3.putExtra("imagename",game.getPictureurl());
                        intent3.putExtra("description", game.getDescription());
                        startActivity(intent3);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else {
                    Intent intent3 = new Intent(getApplication(), GameInfomation.class);
                    intent3.putExtra("roadid", game.getRoadid());
                    intent3.putExtra("roadname",game.getRoadname());
                    intent3.putExtra("roadsteplenth",game.getRoadsteplength());
                    Log.e("onItemClick", "onItemClick: "+game.getDetailurl());
                    intent3.putExtra("detailurl",game.getDetailurl());
                    intent3.putExtra("starttime",game.getStarttime());
                    intent3.putExtra("ispublic",game.getIspublic());
                    intent3.putExtra("steplength",game.getSteplength());
                    intent3.putExtra("starttime",game.getStarttime());
                    intent3.putExtra("imagename",game.getPictureurl());
                    intent3.putExtra("description", game.getDescription());
                    Log.e("xiaomiss", "roadid" + game.getRoadid() + "roadname" + game.getRoadname() + "roadsteplenth" + game.getRoadsteplength() + "detailurl" + game.getDetailurl() + "starttime" + game.getStarttime());
                    startActivity(intent3);
                }

            }
        });
        cancleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before leaving so it does not stay over the next screen.
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(),0) ;
                Intent i=new Intent(SearchRoad.this, Theme.class);
                i.putExtra("pager",2);
                startActivity(i);
               finish();
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                LogUtil.e(s.toString());
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtil.e(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including deleting down to empty text, starts a fresh page-1 search
                // that replaces the list.
                roadname=s.toString().trim();
                page=1;
                getGame(roadname,page,true);
                LogUtil.e(s.toString());
            }
        });
    }

    private void initData() {
        Intent intent = getIntent();
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
        listView.getLoadingLayoutProxy(true, false).setRefreshingLabel("刷新中");
        listView.getLoadingLayoutProxy(true, false).setReleaseLabel("放开以刷新");
        listView.getLoadingLayoutProxy(false, true).setPullLabel("加载更多");
        listView.getLoadingLayoutProxy(false, true).setRefreshingLabel("加载中");
        listView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开已加载");
        // With no roadname extra, the first load searches with an empty name.
        roadname=intent.hasExtra("roadname")?intent.getStringExtra("roadname"):"";
        myroads= (List<Game>) intent.getSerializableExtra("myroads");
        page=1;
        list=new ArrayList<>();
        // The initial load replaces the list (isDown true). listbody is still null at this point
        // and is created by the callback.
        getGame(roadname,page,true);
    }

    /**
     * roadname and page are parameters that shadow the fields. isDown true means replace the rows,
     * false means append them.
     */
    private void getGame(String roadname,int page,final boolean isDown){
        LogUtil.e(roadname);
        if (user_token==null){
           user_token=SDCardHelper.loadFileFromSdCard("user_token",getApplication());
        }
        try {
            // Only the local copy is encoded, e.g. "a b" becomes "a+b" and non-ASCII characters
            // become %XX UTF-8 bytes. The roadname field keeps the typed text.
            roadname= URLEncoder.encode(roadname,"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String str ="https://app.stepservice.example/v1/games/search?user_token="+user_token+"&roadname="+roadname+"&page="+page;

        RequestParams gRequestParams=new RequestParams(str);
        // The final copy lets the anonymous callback capture the name. bodyJson stores this
        // encoded form in each Game, not the typed text.
        final String finalRoadname = roadname;
        x.http().get(gRequestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                // The first response creates the list. Later responses clear it only when isDown
                // is true; otherwise the new page is appended.
                if (listbody==null) {
                    listbody = new ArrayList<>();
                }
                else if (isDown){
                    listbody.clear();
                }
                bodyJson(result, finalRoadname);
                // The empty panel also shows when parsing produced no rows, for example when the
                // response lacked data.games.
                if (listbody.size()==0){
                    LogUtil.e(listbody.size()+"");
                    noFriendLinearLayout.setVisibility(View.VISIBLE);
                }else {
                    LogUtil.e(listbody.size() + "");
                    noFriendLinearLayout.setVisibility(View.GONE);

                }
                // The adapter is created once around listbody. Later responses only notify it,
                // since it already holds the same list.
                if (adapter==null) {
                    adapter = new SearchAdapter();
                    adapter.setContext(getApplication());
                    adapter.setList(listbody);
                    listView.setAdapter(adapter);
                }
                else {
                    adapter.notifyDataSetChanged();
                }
                // The refresh indicator must be stopped on both success and error, or the list
                // stays in its refreshing state.
                listView.onRefreshComplete();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.e("ERROR:"+ex.getMessage());
                // Only a failed load-more beyond page 1 is rolled back, e.g. a failed request for
                // page 3 sets page back to 2. The field is qualified because the parameter named
                // page shadows it.
                if (!isDown && SearchRoad.this.page > 1) {
                    SearchRoad.this.page--;
                }
                listView.onRefreshComplete();
                Toast.makeText(getApplication(), "加载失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /***
     * 解析json
     */
    private void bodyJson(String json,String searchStr) {
        // Reads data.games into Game objects appended to listbody. A missing data or games key
        // drops the whole response, while a bad entry skips only that entry.
        try {
            JSONObject bodyJson = new JSONObject(json);
            JSONObject dataJson = bodyJson.getJSONObject("data");
            JSONArray jsonArrayGame = dataJson.getJSONArray("games");
            // An empty games array adds nothing, leaving the list as the callback prepared it.
            if (jsonArrayGame.length() != 0 && jsonArrayGame != null) {
                for (int i = 0; i < jsonArrayGame.length(); i++) {
                    try {
                    JSONObject jsonObject2 = jsonArrayGame.getJSONObject(i);
                    Game game = new Game();
                    game.setRoadid(jsonObject2.getString("roadid"));
                    game.setRoadname(jsonObject2.getString("roadname"));
                    game.setDetailurl(jsonObject2.getString("detailurl"));
                    // ispublic is optional. Without it the Game keeps its default and the entry is
                    // still added.
                    try {
                        game.setIspublic(jsonObject2.getInt("ispublic"));
                    }catch (JSONException e){
                      e.printStackTrace();
                        LogUtil.e("ispublic:"+e.getMessage());
                    }
                    // Each remaining field is required. One missing or mistyped field throws into
                    // the per-entry catch and that game is skipped.
                    game.setSteplength(jsonObject2.getInt("steplength"));
                    game.setSearchStr(searchStr);
                    game.setPictureurl(jsonObject2.getString("pictureurl"));
                    game.setCategoryid(jsonObject2.getInt("categoryid"));
                    game.setRoadsteplength(jsonObject2.getInt("roadsteplength"));
                    game.setTotal_steps(jsonObject2.getInt("total_steps"));
                    game.setNumber_of_participants(jsonObject2.getInt("number_of_participants"));
                    game.setStarttime(jsonObject2.getString("starttime"));
                    game.setDescription(jsonObject2.getString("description"));
                    game.setEndtime(jsonObject2.getString("endtime"));
                    game.setJoinde(jsonObject2.getInt("joined"));
                    game.setNickname(jsonObject2.getString("nickname"));
                    // The result is matched against the user's roads by roadid. The activestatus
                    // of a matching road is stored as a string, and with several matches the last
                    // one wins.
                    if(myroads != null && myroads.size() > 0) {
                        for(int j = 0; j < myroads.size(); j++){
                            if(myroads.get(j).getRoadid().equals(game.getRoadid())){
                                game.setIsJoinde(""+myroads.get(j).getActivestatus());
                            }
                        }
                    }
                    listbody.add(game);
                    } catch (JSONException e) {
                        LogUtil.e("ERROR:"+e.getMessage());
                    }
                }
            }
        } catch (JSONException e) {
           e.printStackTrace();
            LogUtil.e("ERROR:"+e.getMessage());
        }
    }


    /**
     * The empty-result panel starts hidden until a response decides whether it is needed.
     */
    private void findView() {
        editText=(EditText)findViewById(R.id.search_road_edittext);
        cancleText=(TextView)findViewById(R.id.search_road_cancle_text);
        listView = (PullToRefreshListView)findViewById(R.id.search_road_listview);
        nofriendbutton = (Button) findViewById(R.id.search_road_tofirstpage);
        noFriendLinearLayout = (LinearLayout) findViewById(R.id.search_road_linearlayout);
        noFriendLinearLayout.setVisibility(View.GONE);
    }

    /**
     * Reads this app's versionName from the package manager.
     */
    private String getVersion() {
        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packInfo.versionName;
    }


}
