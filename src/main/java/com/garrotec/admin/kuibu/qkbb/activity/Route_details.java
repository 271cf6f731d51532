/*
 * Shows one route, identified by the "roadid" and "roadname" intent extras, and offers two
 * actions. The look button opens LookThisWay with the same two extras. The join button sends a PUT
 * to the join endpoint with the stored user token and the road id. On a 200 reply, the returned
 * UserGameData is parsed, its user id is saved, and its instance and group ids are appended to
 * JSON arrays kept in SD card files. onResume and onPause report the page to Baidu's StatService.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.UserGameData;
import com.garrotec.admin.kuibu.qkbb.funcation.NetworkHelper;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class Route_details extends AppCompatActivity {
    private Button joinbutton;
    private Button lookbutton;
    private String user_token;
    /**
     * Filled from the last successful join reply; its ids are the ones written to storage.
     */
    private UserGameData data;
    /**
     * Road id from the launching intent; it is passed on to LookThisWay and sent as the join
     * request's body parameter.
     */
    private String roadid;
    private String roadname;

    /**
     * 百度统计
     */
    @Override
    protected void onResume() {
        /**
         * 获取统计数据
         */
        super.onResume();
        // StatService.onResume and onPause are called in pairs so Baidu statistics can time the
        // page visit.
        StatService.onResume(getApplication());
    }
    @Override
    protected void onPause() {
        /**
         * 获取统计数据
         */
        super.onPause();
        StatService.onPause(getApplication());
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /**
         * oncreate
         */
        super.onCreate(savedInstanceState);
        setContentView(R.layout.route_details);
        // Read here only for the log below; Join loads the token again before sending.
        user_token = SDCardHelper.loadFileFromSdCard("user_token", getApplicationContext());
        // Logs whether a token exists, not its value.
        Log.e("join", "user_token loaded: " + (user_token != null));
        Intent intent=getIntent();
        roadid=intent.getStringExtra("roadid");
        roadname=intent.getStringExtra("roadname");
        Log.e("roadid",""+roadid);
        joinbutton = (Button)findViewById(R.id.route_details_button);
        lookbutton=(Button) findViewById(R.id.route_details_look);
        lookbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * 点击看看这条路
                 */
                Intent intent=new Intent(Route_details.this,LookThisWay.class);
                intent.putExtra("roadid",roadid);
                intent.putExtra("roadname",roadname);
                startActivity(intent);

            }
        });
        joinbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * 点击加入
                 */
              Join();
            }
        });


    }



    /**
     * Joins the route only when a network is available, and otherwise only shows a toast; the
     * request is asynchronous, so the method returns before any reply.
     */
    private void Join() {
        /**
         * 加入路线
         */
        if (NetworkHelper.isNetworkAvailable(getApplicationContext())) {
            // The token is read again at click time, so a token saved after onCreate is the one
            // sent.
            user_token = SDCardHelper.loadFileFromSdCard("user_token", getApplication());
            RequestParams params = new RequestParams("https://app.service.example/v1/users/join?user_token=" + user_token);
            // roadid travels in the PUT body, while the token goes in the query string.
            params.addBodyParameter("roadid",roadid);
            x.http().request(HttpMethod.PUT, params, new org.xutils.common.Callback.CommonCallback<String>() {


                @Override
                public void onSuccess(final String result) {
                    Log.e("back", result);
                    JSONObject jsonObject3;
                    JSONObject jsonObject1 = null;
                    JSONObject jsonObject2 = null;
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(result);
                        Log.e("jsonObject", "jsonObject");
                        jsonObject3=jsonObject.getJSONObject("meta");
                        int comj=jsonObject3.getInt("code");
                        // The success toast is shown before the data is parsed; if parsing then
                        // throws, the failure toast follows it.
                        if (comj==200){

                            Toast.makeText(Route_details.this.getApplication(),"加入成功",Toast.LENGTH_SHORT).show();
                        }else {
                            // A non-200 reply shows the server's message and returns before
                            // anything is stored.
                            Toast.makeText(Route_details.this.getApplication(),jsonObject3.getString("message"),Toast.LENGTH_SHORT).show();
                            return;
                        }

                        jsonObject1 = jsonObject.getJSONObject("data");
                        // Every key read below must be present; a missing one throws JSONException
                        // before the user id or any id array is saved.
                        jsonObject2 = jsonObject1.getJSONObject("UserGameData");


                        data=new UserGameData();
                        data.setRoadname(jsonObject2.getString("roadname"));
                        data.setActivestatus(jsonObject2.getString("activestatus"));
                        data.setDescription(jsonObject2.getString("description"));
                        data.setGroupid(jsonObject2.getLong("groupid"));
                        data.setInstid(jsonObject2.getLong("instid"));
                        data.setNextidxno(jsonObject2.getString("nextidxno"));
                        data.setNickname(jsonObject2.getString("nickname"));
                        data.setPictureurl(jsonObject2.getString("pictureurl"));
                        data.setPreviousidxno(jsonObject2.getString("previousidxno"));
                        data.setSteps(jsonObject2.getString("steps"));
                        data.setUserid(jsonObject2.getString("userid"));
                        data.setRoadid(jsonObject2.getString("roadid"));
                        SDCardHelper.saveStringToSDCardCustomDir(data.getUserid(), "userid");

                        // Instance and group ids are kept as JSON array text, and each successful
                        // join appends one id without checking for duplicates; a stored "[5]" with
                        // a new instid of 7 becomes "[5,7]".
                        String jsoninstid=SDCardHelper.loadFileFromSdCard("instid",getApplicationContext());
                        String jsongroupid=SDCardHelper.loadFileFromSdCard("groupid",getApplicationContext());
                        JSONArray instid;
                        JSONArray groupid;
                        if (jsoninstid!=null){
                            Log.e("jsonobjectid",jsoninstid.toString());
                            // Stored text that is not a JSON array throws here, which skips saving
                            // both the instance id and the group id.
                            instid=new JSONArray(jsoninstid);

                            if(instid==null){
                                Log.e("insid is null","instid is null");
                            }
                            instid.put(data.getInstid());
                            SDCardHelper.saveStringToSDCardCustomDir(instid.toString(),"instid");
                        }else {
                            // With no stored file yet, a new one-element array is started.
                            instid=new JSONArray();
                            instid.put(data.getInstid());
                            SDCardHelper.saveStringToSDCardCustomDir(instid.toString(),"instid");
                        }
                        if (jsongroupid!=null){
                            Log.e("jsongroupid",jsongroupid.toString());
                            groupid=new JSONArray(jsongroupid);
                            // Group ids follow the same append-and-save pattern as instance ids.
                            groupid.put(data.getGroupid());
                            SDCardHelper.saveStringToSDCardCustomDir(groupid.toString(),"groupid");
                        }else {
                            groupid=new JSONArray();
                            groupid.put(data.getGroupid());
                            SDCardHelper.saveStringToSDCardCustomDir(groupid.toString(),"groupid");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(Route_details.this.getApplication(),"加入失败",Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // A network or server error only shows the failure toast; nothing is stored.
                    Toast.makeText(Route_details.this.getApplication(),"加入失败",Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancelled(CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            });
            // Runs right after the request is queued, before any reply arrives.
            Log.e("roadid",roadid);
        }else {
            Toast.makeText(getApplicationContext(), "网络不可用", Toast.LENGTH_SHORT).show();
        }
    }



    
    /**
     * Rebuilds an object from Java-serialized bytes; a class, stream or I/O exception is printed
     * and null is returned.
     */
    private Object ByteToObject(byte[] bytes) {
        /**
         * 把byte数组转换成Object
         */
        Object o = null;
        try {
            ByteArrayInputStream bi = new ByteArrayInputStream(bytes);
            ObjectInputStream oi = new ObjectInputStream(bi);
            o = oi.readObject();
            bi.close();
            oi.close();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (OptionalDataException e) {
            e.printStackTrace();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return o;
    }




    
}
