/*
 * Lists unpublished routes from two index-aligned string lists set through the setters. roadList
 * holds each route's time in milliseconds as a decimal string, and roadInfoList holds its points
 * as a JSON array of objects with longitude and latitude. For each row, getView parses the points,
 * sums the distance between consecutive nonzero points into the length field, and shows it in
 * meters or kilometres. It also shows a duration estimated at five seconds per point and the route
 * time formatted by the IM kit's date helper. Both lists must be set before the adapter is shown,
 * with roadList at least as long as roadInfoList.
 */
package com.garrotec.admin.kuibu.qkbb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.garrotec.admin.kuibu.R;

import io.rong.imkit.utils.RongDateUtils;
import io.rong.imkit.utils.TimeUtils;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoReleaseAdapter extends BaseAdapter {
   Context context;

    public NoReleaseAdapter(Context context) {
        this.context = context;


    }

    List<String> roadList;
    List<String>roadInfoList;

    public List<String> getRoadList() {
        return roadList;
    }

    public void setRoadList(List<String> roadList) {
        this.roadList = roadList;
    }

    public List<String> getRoadInfoList() {
        return roadInfoList;
    }

    public void setRoadInfoList(List<String> roadInfoList) {
        this.roadInfoList = roadInfoList;
    }

    /**
     * The row count comes from roadInfoList alone.
     */
    @Override
    public int getCount() {
        return roadInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return roadInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    ViewHold viewHold ;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.no_release_adapter, null);
            viewHold = new ViewHold();
            viewHold.roadLength = (TextView) convertView.findViewById(R.id.no_release_adapter_roadlength);
            viewHold.time = (TextView) convertView.findViewById(R.id.no_release_adapter_time);
            viewHold.timelength = (TextView) convertView.findViewById(R.id.no_release_adapter_timelength);
            convertView.setTag(viewHold);

        }else {
            viewHold = (ViewHold) convertView.getTag();
        }

        // Unparseable JSON is treated as an empty route, which gives 0米 and a zero duration.
        String roadInfoJs = roadInfoList.get(position);
        JSONArray jsonArray = null;
        JSONObject jsonObject;
        try {
            jsonArray = new JSONArray(roadInfoJs);
        } catch (JSONException e) {
            jsonArray=new JSONArray();
            e.printStackTrace();
        }
        // length and lastLatLng are shared fields, so they are reset before each row's points are
        // summed.
        length = 0f;
        lastLatLng = null;
        for(int j=0;j<jsonArray.length();j++){
            try {
                jsonObject = jsonArray.getJSONObject(j);
                double longitude = jsonObject.getDouble("longitude");
                double latitude = jsonObject.getDouble("latitude");

                // Points with a zero coordinate are skipped for distance but still count toward
                // the duration below.
                if(longitude != 0 && latitude != 0){
                    LatLng latLng = new LatLng(latitude,longitude);
                    calculateLength(latLng);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // Under 1000 m shows whole meters, truncated; otherwise it shows kilometres with two
        // decimals, so 1534.7 m gives "1.53公里".
        if(length < 1000){
            viewHold.roadLength.setText((int)length+"米");
        }else{
            DecimalFormat decimalFormat = new DecimalFormat("#.00");
            viewHold.roadLength.setText(decimalFormat.format(length/ 1000)+"公里");
        }

        /********按每个位置点5秒估算时长 *******/
        if(jsonArray != null){
            // Each point counts as five seconds: 150 points give 750 s, shown as 00小时12分钟30秒.
            String timeText = LongToStingForTime(jsonArray.length()*5);
            viewHold.timelength.setText(timeText);
        }

        TimeUtils.formatTime(Long.parseLong(roadList.get(position)));
        // roadList entries must parse as long, or parseLong throws.
        String date1 = RongDateUtils.getConversationFormatDate(Long.parseLong(roadList.get(position)), context);

        viewHold.time.setText(date1);


        return convertView;
    }
    private float length;
    private LatLng lastLatLng;
    /**
     * Adds the distance from the previous valid point; the first point only seeds lastLatLng.
     */
    private void calculateLength(LatLng latLng){
        if(lastLatLng == null){
            lastLatLng = latLng;
        }else{
            float d = AMapUtils.calculateLineDistance(latLng,lastLatLng);
            length +=d ;
            lastLatLng = latLng;
        }
    }
    /**
     * Splits seconds into hours, minutes and seconds; hours are not capped, so they can take more
     * than two digits.
     */
    private String LongToStingForTime(long time) {
        int  gongshiminute = 0;
        int  gongshihour = 0;
        int  gongshisecond = (int) time;
        if (gongshisecond >= 60){
            gongshiminute = gongshisecond / 60;
            gongshisecond = gongshisecond % 60;
        }
        if (gongshiminute >= 60){
            gongshihour = gongshiminute  / 60;
            gongshiminute = gongshiminute % 60;
        }


        String h = "";
        String m = "";
        String s = "";
        h = getTwoLength(gongshihour);
        m = getTwoLength(gongshiminute);
        s = getTwoLength(gongshisecond);
        return h + "小时" + m + "分钟" + s + "秒";
    }
    /**
     * Pads values below 10 with a leading zero.
     */
    private String getTwoLength(final int data) {
        return data < 10 ? "0" + data : data + "";
    }
    private class ViewHold{
        TextView roadLength;
        TextView timelength;
        TextView time;
    }
}
