/*
 * Shows a ranking of friends on one road group, with like counts fetched from the server and
 * merged into each friend record. InitData reads the friend list and road details from the
 * launching Intent. It then starts a worker thread that requests like data for every listed user
 * id and writes totallike and like into the same list objects. Last, it posts message 1 to a
 * main-thread Handler. The Handler puts the first three entries in firstListView and any others in
 * secondListView. Tapping a row opens FriendDetails with that friend plus the caller's steps,
 * bbslist and road step length.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.BBS;
import com.garrotec.admin.kuibu.qkbb.JavaBean.friendFormap;
import com.garrotec.admin.kuibu.qkbb.adapter.FriendRankingAdapter;
import com.garrotec.admin.kuibu.qkbb.adapter.SecondFriendRankingAdapter;
import com.garrotec.admin.kuibu.qkbb.funcation.HttpURLConnHelper;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;
import com.garrotec.admin.kuibu.qkbb.view.TitleBarView;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendRanking extends Activity {



    private ListView firstListView;
    private ListView secondListView;
    private TitleBarView titleBarView;

    private String roadid;
    private String groupid;
    private List<BBS> bbslist;
    /**
     * Own step count from the "MyMySteps" extra, default 0; forwarded to FriendDetails as "step".
     */
    private int MyMySteps;

    private ArrayList<friendFormap> friendinfo;
    /**
     * Written by InitData's worker thread to build the request URL, and replaced by appadd with
     * the response text.
     */
    private StringBuffer sb;
    /**
     * Built in InitData on the main thread, so its handleMessage runs there and may touch the list
     * views.
     */
    private Handler handler;
    /**
     * Filled lazily from the "user_token" file the first time a request needs it, then reused.
     */
    private String user_token;
    private String TAG="FriendRanking";
    /**
     * Road step length from the Intent, default 0; passed through to FriendDetails unchanged.
     */
    private int roadsteplenth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_ranking);
        // InitData attaches listeners and adapters to the views InitView looks up, so this order
        // must hold.
        InitView();
        InitData();

    }

    private void InitView() {
        firstListView=(ListView)findViewById(R.id.friend_ranking_first);
        secondListView=(ListView)findViewById(R.id.friend_ranking_second);
        titleBarView=(TitleBarView)findViewById(R.id.friend_ranking_titlebar);

        firstListView.setDividerHeight(0);
        secondListView.setDividerHeight(0);

        titleBarView.setLeftButton(R.mipmap.fanhui_04);
        titleBarView.setCenterTexiView("好友排行榜");
        titleBarView.settextColor(Color.GRAY);

        titleBarView.setLeftButtonOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FriendRanking.this.finish();

            }
        });
    }

    @SuppressWarnings("unchecked")
    private void InitData() {
        Intent intent=getIntent();
        // Requires the "friendinfo" extra; if it is absent this is null and the size() call below
        // throws.
        friendinfo=(ArrayList<friendFormap>)intent.getSerializableExtra("friendinfo");
        roadid=intent.getStringExtra("roadid");
        groupid=intent.getStringExtra("groupid");
        bbslist=(List<BBS>)intent.getSerializableExtra("bbslist");
        roadsteplenth=intent.getIntExtra("roadsteplenth",0);
        MyMySteps=intent.getIntExtra("MyMySteps",0);
        Log.e("MyMySteps", "InitData: "+MyMySteps );
        Log.e(TAG, "InitData: "+friendinfo.size());
        for (int i = 0; i <friendinfo.size() ; i++) {
           // Finish time minus start time, parsed as longs; a non-numeric value throws
           // NumberFormatException and aborts onCreate.
           long time=Long.parseLong(friendinfo.get(i).getFinishtime())-Long.parseLong(friendinfo.get(i).getStarttime());

           Log.e(friendinfo.get(i).getUseridnickname(), "InitData: "+time);
        }


        // Final alias of the same list object so the anonymous classes can capture it; like counts
        // set through it also show in friendinfo.
        final ArrayList<friendFormap> arrayList=friendinfo;

        // Row position doubles as an index into the full list, which holds because the first list
        // view always shows entries 0 to 2 of it.
        firstListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
              Log.e(TAG, "onItemClick: 点击"+position );
                    friendFormap info=arrayList.get(position);
                    Intent intent=new Intent(FriendRanking.this,FriendDetails.class);
                    intent.putExtra("formap",info);
                    intent.putExtra("step",MyMySteps);
                    intent.putExtra("bbslist",(Serializable)bbslist);
                    intent.putExtra("roadsteplenth",roadsteplenth);
                    startActivity(intent);

            }
        });
         handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                    if(msg.what==1) {
                        // Three or fewer friends fit in the first list alone, so the second list
                        // is hidden.
                        if (arrayList.size() <= 3) {
                            final FriendRankingAdapter adapter = new FriendRankingAdapter(getApplication());
                            adapter.setGroupid(groupid);
                            adapter.setRoadid(roadid);
                            adapter.setList(arrayList);
                            firstListView.setAdapter(adapter);
                            firstListView.setVisibility(View.VISIBLE);
                            secondListView.setVisibility(View.GONE);
                        } else {

                            // With more than three, indices 0 to 2 go to the first list and 3
                            // onward to the second; for 5 friends the split is 3 and 2.
                            final ArrayList<friendFormap> firstList = new ArrayList<friendFormap>();
                            for (int i = 0; i < 3; i++) {
                                firstList.add(arrayList.get(i));
                            }
                            final ArrayList<friendFormap> secondList = new ArrayList<friendFormap>();
                            for (int i = 3; i < arrayList.size(); i++) {
                                secondList.add(arrayList.get(i));
                            }
                            // Position here indexes secondList, not arrayList, since the second
                            // view starts at the fourth friend.
                            secondListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    friendFormap info=secondList.get(position);
                                    Intent intent=new Intent(FriendRanking.this,FriendDetails.class);
                                    intent.putExtra("formap",info);
                                    intent.putExtra("step",MyMySteps);
                                    intent.putExtra("bbslist",(Serializable)bbslist);
                                    intent.putExtra("roadsteplenth",roadsteplenth);
                                    startActivity(intent);
                                }
                            });

                            FriendRankingAdapter adapter1 = new FriendRankingAdapter(getApplication());
                            adapter1.setGroupid(groupid);
                            adapter1.setRoadid(roadid);
                            adapter1.setList(firstList);
                            firstListView.setAdapter(adapter1);

                            // The second list uses its own adapter class, with the same group and
                            // road ids as the first.
                            SecondFriendRankingAdapter secondadapter = new SecondFriendRankingAdapter(getApplication());
                            secondadapter.setGroupid(groupid);
                            secondadapter.setRoadid(roadid);
                            secondadapter.setList(secondList);
                            secondListView.setAdapter(secondadapter);

                            firstListView.setVisibility(View.VISIBLE);
                            secondListView.setVisibility(View.VISIBLE);
                        }

                    }


            }
        };
        // Network work runs off the main thread; all view changes wait for the Handler message
        // sent at the end.
        new Thread(new Runnable() {
            @Override
            public void run() {
                sb=new StringBuffer();
                if(user_token==null){
                user_token= SDCardHelper.loadFileFromSdCard("user_token",getApplication());
                }
                // userlist is the ids joined by commas with no trailing comma: ids a, b, c give
                // "a,b,c", and an empty list leaves userlist empty.
                sb.append("https://www.walkrace.example/v1/users/road/group/ranking/like?user_token=").append(user_token).append("&roadid=").append(roadid).append("&groupid=").append(groupid).append("&userlist=");
                  for (int i=0;i < arrayList.size();i++){
                      sb.append(arrayList.get(i).getUsetid());
                      if (!(i==arrayList.size()-1)){
                        sb.append(",");
                      }
                  }

                // A null result skips the merge but still posts message 1, so the ranking shows
                // without like data.
                byte[]b= HttpURLConnHelper.loadByteFromURL(sb.toString(),getApplication());
                if (b!=null){
                    String result=new String(b);
                    Log.e(TAG, "run: result"+result );
                    try {
                        JSONObject jsonject=new JSONObject(result);
                        JSONObject jsonObject2=jsonject.getJSONObject("data");
                        JSONArray jsonArray=jsonObject2.getJSONArray("like");
                        // Each friend is checked against every entry of the "like" array by
                        // userid. If several entries match, the last one's values win.
                        for (int j=0;j< arrayList.size();j++){
                            boolean found=false;
                        for (int k=0;k<jsonArray.length();k++){
                            JSONObject jsonject2=jsonArray.getJSONObject(k);

                            if (arrayList.get(j).getUsetid().equals(jsonject2.getString("userid"))){
                                Log.e(TAG, "run: "+ arrayList.get(j).getUseridnickname());
                                arrayList.get(j).setTotallike(jsonject2.getInt("totallike"));
                                Log.e(TAG, "run: "+arrayList.get(j).getTotallike());
                                arrayList.get(j).setLike(jsonject2.getInt("like"));
                                found=true;
                            }
                        }
                            if (!found){
                                // Friends with no matching entry get like set to 2 and totallike
                                // set to 0.
                                arrayList.get(j).setLike(2);
                                arrayList.get(j).setTotallike(0);
                            }
                        }

                    } catch (JSONException e) {
                        // A parse failure stops the merge midway, so friends not yet reached keep
                        // the like values they arrived with.
                        e.printStackTrace();
                    }
                }
                Message message=new Message();
                message.what=1;
                // Sent only after all list updates, so the Handler builds adapters from the merged
                // values.
                handler.sendMessage(message);
                // 日志中不输出user_token
                Log.e(TAG, "run: "+sb.substring(sb.indexOf("&roadid=")) );
            }
        }).start();
    }

    /**
     * Sends userlist, roadid and groupid as a JSON body, with the token in the query string. It
     * returns the response lines joined without newlines, or null if any caught exception occurs
     * before the response is read.
     */
    public String appadd(org.json.JSONArray userlist, long roadid,long groupid) {
        BufferedReader reader=null;
        URL url=null;
        HttpURLConnection connection=null;
        StringBuffer response=null;
        // Shares the lazily loaded token with InitData's worker thread through the user_token
        // field.
        try {if (user_token==null){
           user_token = SDCardHelper.loadFileFromSdCard("user_token",getApplicationContext());
        }
            url = new URL("https://www.walkrace.example/v1/users/road/group/ranking/like?user_token="+user_token);
            Log.e(TAG, "appadd: "+url.getPath() );
            connection = (HttpURLConnection) url.openConnection();
            // Output must be enabled before getOutputStream can be used to write the JSON body.
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("GET");
            connection.setUseCaches(false);
            connection.setInstanceFollowRedirects(true);
            connection.setRequestProperty("Content-Type",
                    "application/json");
            connection.connect();
            DataOutputStream out = new DataOutputStream(connection
                    .getOutputStream());

            JSONObject obj = new JSONObject();
                obj.put("friendlist", userlist);
            obj.put("roadid", roadid);
            obj.put("groupid", groupid);
            Log.e("obj.tostring",obj.toString());

            // writeBytes keeps only the low byte of each char, so the body is sent byte-for-char.
            out.writeBytes(obj.toString());
            out.flush();
            out.close();
             reader = new BufferedReader(new InputStreamReader(
                    connection.getInputStream()));

            // Replaces the shared sb field with a fresh buffer holding this response.
            sb = new StringBuffer("");
            String lines;


            while ((lines = reader.readLine()) != null) {
                lines = new String(lines.getBytes(), "utf-8");
                sb.append(lines);
            }
            System.out.println(sb);
            response=sb;
            reader.close();
            connection.disconnect();
        }catch( MalformedURLException e ) {
            e.printStackTrace();
        } catch( UnsupportedEncodingException e ) {
            e.printStackTrace();
        } catch( IOException e ) {
            e.printStackTrace();
        } catch( JSONException e ) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        // response stays null unless the read loop finished, so any caught failure yields null.
        return response != null ? response.toString() : null;
        }


    // 按步数从高到低排序
    private ArrayList<friendFormap> sortData(ArrayList<friendFormap> frindinfo) {

        // Copies into an array and bubble-sorts ascending, then reverses into a new list; the
        // input list is not reordered.
        ArrayList<friendFormap>arrayList=new ArrayList<friendFormap>();
        friendFormap[]arr=new friendFormap[frindinfo.size()];
        for (int i = 0; i <frindinfo.size() ; i++) {

            arr[i]=frindinfo.get(i);

        }
        friendFormap tem;
        for (int j = arr.length; j >0 ; j--) {
            for (int k = 0; k <j-1 ; k++) {
                // Steps are compared as parsed ints; a non-numeric step string throws
                // NumberFormatException.
                if (Integer.parseInt(arr[k].getSteps())>Integer.parseInt(arr[k+1].getSteps())) {
                    tem = arr[k];
                    arr[k] = arr[k + 1];
                    arr[k + 1] = tem;
                }
                // Runs after any swap above. When steps are equal, the earlier starttime moves
                // toward the front of the ascending array.
                if (Integer.parseInt(arr[k].getSteps())==Integer.parseInt(arr[k+1].getSteps())){
                    if ((Long.parseLong(arr[k].getStarttime()))>Long.parseLong((arr[k+1].getStarttime()))) {
                        tem = arr[k];
                        arr[k] = arr[k + 1];
                        arr[k + 1] = tem;
                    }
                }
            }
        }
        // Reversing gives steps descending, and equal steps in descending starttime:
        // (500,t10),(800,t20),(500,t5) sorted ascending is (500,5),(500,10),(800,20), returned as
        // (800,20),(500,10),(500,5).
        for (int n = arr.length-1; n >=0; n--) {
            arrayList.add(arr[n]);
        }
        return arrayList;
    }
}
