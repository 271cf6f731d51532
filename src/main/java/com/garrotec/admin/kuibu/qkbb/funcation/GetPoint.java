/*
 * Requests the coordinate points of road 1 with Volley and parses data.Coords into Point objects.
 * The request is asynchronous, so getPoint returns its list at once while it is still empty. The
 * list fills later, when the response listener runs, and callers must read it after that rather
 * than at return.
 */
package com.garrotec.admin.kuibu.qkbb.funcation;

import android.content.Context;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.garrotec.admin.kuibu.qkbb.JavaBean.Point;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPoint
{
   /**
    * Replaced on every call, and the listener appends to this field rather than to a local, so a
    * response that arrives after a newer call lands in the newer list.
    */
   private List<Point>list;

    public List<Point>getPoint(Context context)
    {

        String user_token= SDCardHelper.loadFileFromSdCard("user_token",context);
        list=new ArrayList<>();
        // A new request queue is created on each call.
        RequestQueue queue= Volley.newRequestQueue(context);
        StringRequest stringRequest=new StringRequest("https://api.stepgame.example/v1/games/roadgis?user_token="+user_token+"&roadid=1",new Response.Listener<String>()
        {
            @Override
            public void onResponse(String s){
                Log.e("S",s);
                try {
                    JSONObject jsonObject=new JSONObject(s);
                    JSONObject jsonObject1=jsonObject.getJSONObject("data");
                    JSONArray jsonArray=jsonObject1.getJSONArray("Coords");
                    for(int i=0;i<jsonArray.length();i++)
                    {
                        JSONObject jsonObject2=jsonArray.getJSONObject(i);
                        Point point=new Point();
                        point.setDescription(jsonObject2.getString("description"));
                        point.setIdxno(jsonObject2.getInt("idxno"));
                        point.setLatitude(jsonObject2.getDouble("latitude"));
                        point.setLongitude(jsonObject2.getDouble("longitude"));
                        point.setRoadid(jsonObject2.getInt("roadid"));
                        point.setRoadlength(jsonObject2.getInt("roadlength"));
                        point.setRoadsteplength(jsonObject2.getInt("roadsteplength"));
                        point.setSteppercent(jsonObject2.getInt("steppercent"));
                        list.add(point);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

           }
        },new Response.ErrorListener()
        {

            @Override
            public void onErrorResponse(VolleyError volleyError){
                // Errors are only logged, and the list stays empty.
                Log.e("volleyError",""+volleyError);
           }
        });
        queue.add(stringRequest);
        return list;
    }
}
