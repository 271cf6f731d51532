/*
 * Relays a location fix from an incoming broadcast to listeners inside this app. onReceive reads
 * the latitude and longitude extras, defaulting each to 0 when absent, and re-sends them as a
 * local broadcast, so only receivers registered with LocalBroadcastManager in this process see
 * them. saveLocationMessage keeps a growing JSON array of fixes in the "location" preferences file
 * and depends on the preference objects that onReceive sets up.
 */
package com.garrotec.admin.kuibu.qkbb.ServersAndBroadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.amap.api.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

public class LocationTemCast extends BroadcastReceiver {
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor locationEditor;
    private JSONArray locationjsonArray;

    public LocationTemCast() {
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        // Preferences and editor are fetched on every broadcast and kept in fields, which is how
        // saveLocationMessage reaches them.
        sharedPreferences=context.getSharedPreferences("location",Context.MODE_PRIVATE) ;
        locationEditor=sharedPreferences.edit();
        double latitude=intent.getDoubleExtra("latitude",0);
        double longitude=intent.getDoubleExtra("longitude",0);
        Intent intent1=new Intent("com.garrotec.ServersAndBroadcast.LocationTemCast");
        intent1.putExtra("latitude",latitude);
        intent1.putExtra("longitude",longitude);
        LogUtil.e(""+latitude);
        LogUtil.e(""+longitude);
        LatLng save=new LatLng(latitude,longitude);

        // The local broadcast carries the same action string that was set on intent1 above, so
        // receivers must register for that action.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent1);

    }
    /**
     * Reads the array stored under "locationdata", starts a new one when the stored string is
     * empty, appends {latitude, longitude} and writes the whole array back with a synchronous
     * commit; it must run after onReceive has set sharedPreferences and locationEditor.
     */
    private void saveLocationMessage(LatLng latLng)
    {
        String jsStr=sharedPreferences.getString("locationdata","");
        if (jsStr.equals(""))
        {
            locationjsonArray=new JSONArray();
        }
        else {
            try {
                locationjsonArray=new JSONArray(jsStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("latitude",latLng.latitude);
            jsonObject.put("longitude",latLng.longitude);
            locationjsonArray.put(jsonObject);
            locationEditor.putString("locationdata",locationjsonArray.toString());
            locationEditor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
