/*
 * Lists the groups of one road, fetched from a web service, and filters them as the user types.
 * onCreate reads the road id, name and start time from the launching intent and wires the title
 * bar and search box. It then starts a background thread that downloads and parses the group list
 * into filterDateList. When parsing ends, the thread posts a message to a main-thread Handler that
 * builds a GroupListAdapter over that same list, and filterData then feeds filtered lists to the
 * adapter. A separate pair of methods shows and hides a dimmed popup.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.Group;
import com.garrotec.admin.kuibu.qkbb.adapter.GroupListAdapter;
import com.garrotec.admin.kuibu.qkbb.funcation.HttpURLConnHelper;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;
import com.garrotec.admin.kuibu.qkbb.sortlistview.CharacterParser;
import com.garrotec.admin.kuibu.qkbb.sortlistview.ClearEditText;
import com.garrotec.admin.kuibu.qkbb.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加入群
 */
public class JoinGroup  extends Activity {
    private String TAG = "JoinGroup";
    ClearEditText clearEditText;
    ListView listView;
    TitleBarView titleBarView;
    private GroupListAdapter adapter;
    /**
     * Master list of every parsed group; the download thread appends to it and the adapter is
     * first given this same list object, so filtering starts from the full set.
     */
    private List<Group> filterDateList;
    /**
     * Created on the main thread in init, so handleMessage runs on the UI thread, where setting
     * the list view's adapter is allowed.
     */
    private Handler handler;
    private String roadid;
    private String roadname;
    private String starttime;
    private PopupWindow popupWindow;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_group);
        findview();
        // init must come before getGroup: the request URL uses roadid and the download thread
        // posts to handler, both set in init.
        init();
        getGroup();
    }

    public void findview(){
        listView = (ListView) findViewById(R.id.join_group_listview);
        clearEditText = (ClearEditText) findViewById(R.id.join_group_clearedittext);
        titleBarView = (TitleBarView) findViewById(R.id.join_group_titlebar);
        clearEditText.setCompoundDrawablePadding(25);
    }

    public void init(){
        filterDateList = new ArrayList<>();
        Intent intent = getIntent();
        roadid = intent.getStringExtra("roadid");
        roadname = intent.getStringExtra("roadname");
        starttime = intent.getStringExtra("starttime");
        titleBarView.setLeftButton(R.mipmap.fanhui_04);
        titleBarView.setCenterTexiView(roadname);
        titleBarView.settextColor(Color.GRAY);
        titleBarView.setLeftButtonOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Whatever its what value, each message builds a fresh adapter from the current list; the
        // success path and the JSON error path both send 0, so after a parse failure the groups
        // parsed before it are still shown.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {}
                adapter = new GroupListAdapter(JoinGroup.this);
                adapter.setRoadid(roadid);
                adapter.setList(filterDateList);
                adapter.setView(titleBarView.getRootView());
                adapter.setRoadname(roadname);
                adapter.setStarttime(starttime);
                listView.setAdapter(adapter);
            }
        };
        clearEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.e(TAG, "onTextChanged: "+s.toString() );
                // Fires on every edit, including deletions that empty the box, in which case
                // filterData restores the full list.
                filterData(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Popup size comes from the screen with integer division: on a 1080 by 1920 display it is
     * 1080/7*6 = 154*6 = 924 wide and 1920/5 = 384 tall.
     */
    public void showPopWindow(){
        View contentView = LayoutInflater.from(getApplication()).inflate(R.layout.add_group_tips, null);
        final EditText edittext = (EditText) contentView.findViewById(R.id.add_group_tips_edittext);
        Button button = (Button) contentView.findViewById(R.id.add_group_tips_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "onClick: ed"+edittext.getText().toString() );
            }
        });
        WindowManager wm = getWindowManager();
        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);
        int h = point.y;
        int w = point.x;
        Log.e(TAG, "showPopWindow: "+h );
        Log.e(TAG, "showPopWindow: "+w );

        // Dims the whole activity window to half opacity while the popup is up; closePopWindow
        // restores alpha 1.
        WindowManager.LayoutParams params=getWindow().getAttributes();
        params.alpha=0.5f;
        getWindow().setAttributes(params);
        // The final true makes the popup focusable so its text box can take keyboard input.
        popupWindow=new PopupWindow(contentView,w/7*6,h/5,true);
        popupWindow.setTouchable(true);
        // Any touch reaching the popup closes it; returning false lets the event still be
        // dispatched to the popup's own views.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("mengdd", "onTouch : ");
                closePopWindow();
                return false;
            }
        });
        popupWindow.setBackgroundDrawable(getApplication().getResources().getDrawable(R.color.grey));
        popupWindow.showAtLocation(listView, Gravity.CENTER, 0, -100);
    }

    public void closePopWindow(){
        // The null and isShowing check makes repeated calls harmless, and nulling the field means
        // the next show builds a new window.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
            WindowManager.LayoutParams params=getWindow().getAttributes();
            params.alpha=1f;
            getWindow().setAttributes(params);
        }
    }

    /**
     * A group matches when its name contains the query anywhere, ignoring case, or when
     * CharacterParser's spelling of the name starts with it; query "ab" matches name "xAbc" by
     * containment. Until the handler has built the adapter this returns at once, so typing before
     * the download ends filters nothing.
     */
    private void filterData(String filterStr) {
        if (adapter == null) {
            return;
        }
        CharacterParser characterParser = new CharacterParser();
        List<Group> grouplist = new ArrayList<>();
        if(TextUtils.isEmpty(filterStr)){
            // An empty query hands the adapter the master list itself, not a copy.
            grouplist = filterDateList;
            Log.e(TAG, "filterData: "+grouplist.size() );
        }else{
            Log.e(TAG, "filterData: "+grouplist.size() );
            grouplist.clear();
            for(Group sortModel : filterDateList){
                String name = sortModel.getGroupname();
                Log.e(TAG, name);
                if(name.toUpperCase().indexOf(filterStr.toString().toUpperCase()) != -1 ||
                        characterParser.getSelling(name).toUpperCase()
                                .startsWith(filterStr.toString().toUpperCase()) ){
                    grouplist.add(sortModel);
                }
            }
        }
        Log.e(TAG, "filterData grouplist: "+grouplist.size() );
        Log.e(TAG, "filterData filterDateList: "+filterDateList.size() );
        adapter.update(grouplist);
    }

    /**
     * Reads the saved user token from storage and requests this road's groups with the token and
     * roadid as query parameters.
     */
    public void getGroup(){
        String user_token = SDCardHelper.loadFileFromSdCard("user_token", getApplication());
        final String url = "https://app.walkapp.example/v1/users/road/group?user_token="+user_token+"&roadid="+roadid;
        Log.e(TAG, "getGroup: roadid="+roadid );
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The network call runs off the main thread; a null result parses nothing and
                // sends no message, so the list gets no adapter and filtering stays off.
                byte[] groupbyte = HttpURLConnHelper.loadByteFromURL(url, getApplication());
                if (groupbyte != null){
                    String groupdata = new String(groupbyte);
                    try {
                        JSONObject jsonObject = new JSONObject(groupdata);
                        // Expects a body shaped like {"data":{"groups":[...]}}; a missing key
                        // throws JSONException, and each entry needs groupid, groupname,
                        // isofficial, photo and starin or the loop stops at that entry.
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONArray groupsarray = data.getJSONArray("groups");
                        for (int i=0;i<groupsarray.length();i++){
                            JSONObject temjsonobject = groupsarray.getJSONObject(i);
                            Group group = new Group();
                            group.setGroupid(temjsonobject.getString("groupid"));
                            group.setGroupname(temjsonobject.getString("groupname"));
                            group.setIsofficial(temjsonobject.getString("isofficial"));
                            group.setPhoto(temjsonobject.getString("photo"));
                            group.setStarin(temjsonobject.getString("starin"));
                            filterDateList.add(group);
                        }
                        // Sent only after the loop, so the adapter is built once the whole list
                        // has been parsed.
                        Message message = new Message();
                        message.what = 0;
                        handler.sendMessage(message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(0);
                    }
                    Log.e(TAG, "run: "+groupdata );
                }
            }
        }).start();
    }

}
