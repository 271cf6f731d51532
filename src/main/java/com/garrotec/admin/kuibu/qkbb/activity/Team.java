/*
 * Lets the user pick friends to invite to a road instance, then sends the invitation. onCreate
 * starts a thread that downloads the road's candidate user ids and keeps only those found in the
 * locally cached friend list. It gives each one a sort letter from the pinyin of the nickname's
 * first character and posts what=1, so the handler sorts and shows them. Typing in the search box
 * refilters through filterData. The Done button posts the adapter's selection, the road id and the
 * instance id via appadd; what=2 and what=3 become success and failure toasts.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.github.promeg.pinyinhelper.Pinyin;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.friendFormap;
import com.garrotec.admin.kuibu.qkbb.adapter.TeamAdapter;
import com.garrotec.admin.kuibu.qkbb.funcation.HttpURLConnHelper;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;
import com.garrotec.admin.kuibu.qkbb.sortlistview.CharacterParser;
import com.garrotec.admin.kuibu.qkbb.sortlistview.ClearEditText;
import com.garrotec.admin.kuibu.qkbb.sortlistview.PinyinComparator;
import com.garrotec.admin.kuibu.qkbb.sortlistview.SideBar;
import com.garrotec.admin.kuibu.qkbb.sortlistview.TeamPinyinComparator;
import com.garrotec.admin.kuibu.qkbb.view.TitleBarView;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Team extends Activity {
    private TitleBarView titleBarView;
    private ListView listView;
    private PinyinComparator pinyinComparator;
    private ClearEditText clearEditText;
    private TeamAdapter adapter;
    /**
     * Assigned in onCreate on the main thread. Both background threads post through it: 1 means
     * the list is ready, 2 means the invite was sent and 3 means it failed.
     */
    private Handler handler;
    private String user_token;
    private String url;
    private List<friendFormap> list;
    private String pinyin;
    private CharacterParser characterParser;
    private TeamPinyinComparator teampinyinComparator;
    private Button button;
    private String roadid;
    private String instid;
    /**
     * Holds the last invite response; because it is a field, its value persists across calls to
     * appadd.
     */
    private StringBuffer sb;
  private SideBar sideBar;


    /**
     * Sets RESULT_OK with an empty intent before the default back handling, so the starting
     * activity gets OK whether or not any invitation was sent.
     */
    @Override
    public void onBackPressed() {

        Log.e("back","----onBackPressed-----");

        Intent intent1=new Intent();
        setResult(RESULT_OK,intent1);
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onResume() {

        super.onResume();
        // The statistics SDK times each page by pairing this call with the one in onPause.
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

        setContentView(R.layout.activity_team);

        listView = (ListView)findViewById(R.id.team_listview);
        clearEditText = (ClearEditText) findViewById(R.id.team_chearedittext);
        listView.setDividerHeight(0);
        pinyinComparator=new PinyinComparator();
        titleBarView = (TitleBarView) findViewById(R.id.team_titlebar);
        titleBarView.setLeftButton(R.mipmap.fanhui_04);
        titleBarView.setCenterTexiView("邀请好友加入线路");
        titleBarView.settextColor(Color.GRAY);
        titleBarView.setRightButton("完成");
        titleBarView.setRightButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The invite runs off the main thread because appadd does blocking network I/O.
                // Success is signalled from inside appadd with message 2; only a null return
                // triggers message 3 here.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        //用这jsonarray 来拼接post 的json字符串 (就是向哪些人发送活动邀请)
                        JSONArray jsonArray = adapter.getJsonArray();
                        Log.e("teamjsonarray",jsonArray.toString());
                        // new Long parses the string extras, so a missing or non-numeric roadid or
                        // instid throws NumberFormatException on this thread.
                        String s=appadd(jsonArray,new Long(roadid),new Long(instid));
                        if(s==null){
                            handler.sendEmptyMessage(3);
                            return;
                        }
                        Log.e("team",s);
                    }
                }).start();

            }
        });
        // Returns the same RESULT_OK as the back key.
        titleBarView.setLeftButtonOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent=new Intent();
                setResult(RESULT_OK,intent);
                finish();

            }
        });
        clearEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every keystroke; until the candidate list has loaded, filterData
                // returns without doing anything.
                filterData(s.toString());

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //初始化adapter 对象
         adapter = new TeamAdapter(getApplicationContext());
        Intent intent = getIntent();
        roadid = intent.getStringExtra("roadid");
        instid = intent.getStringExtra("instid");
        // The token is read from a file on the SD card and put into the query string together with
        // the road id.
        user_token = SDCardHelper.loadFileFromSdCard("user_token", getApplicationContext());
        url=" https://app.keeboo.cn/v1/users/road/candidates?user_token="+user_token+"&roadid="+roadid;

        // Assigned before the loader thread below starts, so that thread never posts to a null
        // handler.
        handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(msg.what==1) {

                    // Sorting runs here on the main thread, using the comparator the loader thread
                    // created before it posted message 1.
                    Collections.sort(list, teampinyinComparator);
                    adapter.setList(list);
                    listView.setAdapter(adapter);
                }else if(msg.what==2){
                    Toast.makeText(getApplicationContext(),"邀请成功",Toast.LENGTH_SHORT).show();
                    // No result is set on this path, so the starting activity receives the default
                    // RESULT_CANCELED.
                    finish();
                }else if(msg.what==3){
                    Toast.makeText(getApplicationContext(),"邀请失败",Toast.LENGTH_SHORT).show();
                }
            }
        };
        //找出该线路下可以邀请的好友


        new Thread(new Runnable() {
            @Override
            public void run() {
                byte [] b= HttpURLConnHelper.loadByteFromURL(url, Team.this.getApplicationContext());
                // A failed download posts nothing, and list stays null, which keeps filterData
                // idle.
                if(b==null){
                    return;
                }
               String s=new String(b);
                Log.e("s",s);

                // list, characterParser and teampinyinComparator are created here, so filterData's
                // null checks keep it idle until this thread reaches this point.
                list=new ArrayList<friendFormap>();
                characterParser = CharacterParser.getInstance();
                teampinyinComparator=new TeamPinyinComparator();

                try {
                //所有可以邀请的好友jsonarray
               JSONArray jsonArray = new JSONObject(s).getJSONObject("data").getJSONArray("candidtates");

                JSONArray jsonArray1=new JSONArray(SDCardHelper.loadFileFromSdCard("frienddata",getApplicationContext()));

                    Log.e("jsonarray",jsonArray.toString());
                    Log.e("jsonarray1",jsonArray1.toString());
                // Keeps a cached friend once for each matching candidate id, in the order of the
                // cache; sorting happens later in the handler. 50 friends against 20 candidates
                // means 1000 comparisons.
                for (int i=0 ;i<jsonArray1.length(); i++){
                    JSONObject jsonObject2=jsonArray1.getJSONObject(i);
                    for(int j=0;j<jsonArray.length();j++){
                        Log.e("getJSONObject(j)",jsonArray.getString(j));
                        Log.e("jsonObject2.getString()",jsonObject2.getString("userid"));
                        if(jsonArray.getString(j).equals(jsonObject2.getString("userid"))){
                        //如果符合，就封装成formap对象

                            friendFormap formap=new friendFormap();
                            formap.setPhoto(jsonObject2.getString("photo"));
                            // Nicknames are URL-encoded UTF-8, so "Tom%20Lee" becomes "Tom Lee". A
                            // nickname that is empty or the literal text "null" falls back to
                            // origin_nickname.
                            if(!jsonObject2.getString("nickname").equals("null") && !jsonObject2.getString("nickname").equals("")){
                                formap.setNickname(URLDecoder.decode(jsonObject2.getString("nickname"), "utf-8"));
                            }else{
                                formap.setNickname(URLDecoder.decode(jsonObject2.getString("origin_nickname"), "utf-8"));
                            }
                            formap.setUsetid(jsonObject2.getString("userid"));
                            Log.e("nickname from json", jsonObject2.getString("nickname"));
                            Log.e("nickname", formap.getNickname());
                            //用来作排序用的  变化为拼音的字母
                            pinyin=formap.getNickname().length()>0?Pinyin.toPinyin(formap.getNickname().charAt(0)):"";
                           Log.e("PINYIN",pinyin);
                            String sortString="" ;
                           try{
                          // An empty pinyin makes substring throw, which is caught and turned into
                          // "#".
                          sortString = pinyin.substring(0, 1).toUpperCase();
                       }catch (Exception e){
                           sortString="#";
                           e.printStackTrace();
                       }
                            //正则表达式，判断首字母是不是英文字母
                            if(sortString.matches("[A-Z]")){
                                formap.setSortLetters(sortString.toUpperCase());
                            }else{
                                formap.setSortLetters("#");
                            }
                            list.add(formap);
                    }

                    }
                }

                //通知主线程拿去显示

                    Message message=new Message();
                    // Message 1 is posted even when no candidate matched, so an empty list is
                    // still shown.
                    message.what=1;
                    handler.sendMessage(message);

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }


            }
        }).start();

    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     */
    private void filterData(String filterStr)
    {
        if(list==null || characterParser==null || teampinyinComparator==null){
            return;
        }
        List<friendFormap> filterDateList = new ArrayList<friendFormap>();

        if(TextUtils.isEmpty(filterStr))
        {
            // An empty query reuses list itself rather than a copy, so the sort below reorders the
            // main list.
            filterDateList = list;
        }
        else
        {
            filterDateList.clear();
            for(friendFormap sortModel : list)
            {
                String name = sortModel.getNickname();
                // A null nickname stops filtering without updating the view, so the previous
                // results stay on screen.
                if(name==null){
                    return;
                }
                // A row matches when its nickname contains the query, ignoring case, or when
                // CharacterParser's spelled-out form starts with it. For example, query "nn" keeps
                // "Anna" because "ANNA" contains "NN".
                if(name.toUpperCase().indexOf(filterStr.toString().toUpperCase()) != -1 || characterParser.getSelling(name).toUpperCase().startsWith(filterStr.toString().toUpperCase()))
                {
                    filterDateList.add(sortModel);
                }
            }
        }

        // 根据a-z进行排序
        if(filterDateList!=null){

            Collections.sort(filterDateList, teampinyinComparator);
            //给adapt 数据 (显示)
            adapter.updateListView(filterDateList);
        }




    }

/**
 * POSTs {"friendlist": [...], "roadid": n, "instid": n} as JSON with the user token in the query
 * string and reads the whole reply. It sends message 2 only after the reply is read; any exception
 * is only printed and sends no message.
 */
public String appadd(JSONArray jsonArray,long roadid,long instid) {
    HttpURLConnection connection = null;
    DataOutputStream out = null;
    BufferedReader reader = null;
    try {
       // A token that is already set is reloaded from the SD card file; a null token stays null
       // and is concatenated into the URL as the text "null".
       if(user_token!=null){
           user_token=SDCardHelper.loadFileFromSdCard("user_token",getApplicationContext());
       }
        URL url = new URL("https://app.keeboo.cn/v1/users/road/invite?user_token="+user_token);
        connection = (HttpURLConnection) url
                .openConnection();

        connection.setDoOutput(true);
        connection.setDoInput(true);

        connection.setRequestMethod("POST");

        connection.setUseCaches(false);

        connection.setInstanceFollowRedirects(true);
        connection.setRequestProperty("Content-Type","application/json");//json格式
        connection.connect();
        out = new DataOutputStream(connection.getOutputStream());

        JSONObject obj=new JSONObject();
        obj.put("friendlist",jsonArray);
        obj.put("roadid",roadid);
        obj.put("instid",instid);
        Log.e("obj.tostring",obj.toString());

        String content = obj.toString();
        // writeBytes writes the low eight bits of each char, which leaves ASCII such as digits and
        // JSON punctuation unchanged.
        out.writeBytes(content);

        out.flush();
        out.close();
        reader = new BufferedReader(new InputStreamReader(
                connection.getInputStream()));
        sb = new StringBuffer("");
        String lines;
        while ((lines = reader.readLine()) != null) {
            lines = new String(lines.getBytes(), "utf-8");
            sb.append(lines);

        }
        System.out.println(sb);

        reader.close();
        // 断开连接
        connection.disconnect();
        // The reply body is not inspected, so any reply that reads without an exception counts as
        // success.
        Message msg=Message.obtain();
        msg.what=2;
        handler.sendMessage(msg);
    } catch (MalformedURLException e) {
        e.printStackTrace();
    } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
    } catch (IOException e) {
        e.printStackTrace();
    } catch (JSONException e) {
        e.printStackTrace();
    } finally {
        if (out != null) {
            try { out.close(); } catch (IOException e) { e.printStackTrace(); }
        }
        if (reader != null) {
            try { reader.close(); } catch (IOException e) { e.printStackTrace(); }
        }
        if (connection != null) {
            connection.disconnect();
        }
    }
    // Returns null only if this activity has never read a reply, since sb keeps its value from an
    // earlier call.
    return sb != null ? sb.toString() : null;
}

}
