/*
 * Fetches the user's friend list over HTTP and turns the returned JSON into FriendList objects.
 * The token is read from storage and the request runs on a worker thread. The calling thread waits
 * on join, so the method blocks until the download and parsing finish and then returns the filled
 * list.
 */
package com.garrotec.admin.kuibu.qkbb.funcation;

import android.content.Context;
import android.util.Log;

import com.garrotec.admin.kuibu.qkbb.JavaBean.FriendList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFriendList
{
    private String user_token=null;

    public List<FriendList>getFriendlist(Context context)
    {
       final Context context1=context;
       // Kept in a field that the worker thread reads when it builds the URL.
       user_token= SDCardHelper.loadFileFromSdCard("user_token",context);
       List<FriendList>list=new ArrayList<>();

           Thread thread = new Thread(new Runnable() {
               @Override
               public void run() {
                   byte[] b= HttpURLConnHelper.loadByteFromURL("https://api.stepgame.example/v1/users/friendlist?user_token="+user_token,context1);
                   // With no response bytes, the list stays empty.
                   if(b==null) return;
                   String s=new String(b);
                   Log.e("s",s);
                   try {
                       JSONObject jsonObject=new JSONObject(s);
                       JSONObject jsonObject1=jsonObject.getJSONObject("data");
                       JSONArray jsonArray= jsonObject1.getJSONArray("FriendData");
                       // An empty FriendData array is only logged and yields an empty list.
                       if(jsonArray.length()==0)
                       {
                            Log.e("wu","wu");
                       }
                       else {
                           for (int i = 0; i < jsonArray.length(); i++) {
                               JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                               FriendList friendList = new FriendList();
                               // getString throws on a missing key, which ends the loop; friends
                               // parsed before that entry stay in the list.
                               friendList.setUserid(jsonObject2.getString("userid"));
                               friendList.setNickname(jsonObject2.getString("nickname"));
                               friendList.setTag(jsonObject2.getString("tag"));
                               friendList.setOrigin_nickname(jsonObject2.getString("origin_nickname"));
                               friendList.setPhoto(jsonObject2.getString("photo"));
                               list.add(friendList);
                           }
                       }
                   } catch (JSONException e) {
                       e.printStackTrace();
                   }
               }

           });
           thread.start();
           try {
               // join makes the worker's list writes visible here; on interruption the flag is
               // restored and the list is returned as it stands.
               thread.join();
           } catch (InterruptedException e) {
               Thread.currentThread().interrupt();
           }


        return list;
    }
}
