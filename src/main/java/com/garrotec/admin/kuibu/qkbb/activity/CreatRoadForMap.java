/*
 * Shows a saved track on an AMap map. initData reads the JSON text stored under "gisinfo",
 * setPoint turns it into Point objects in endList, and setMap draws them as blue polylines with
 * start and end markers and fits the camera to them. onCreate must call findView, then
 * mapView.onCreate, then initData, because initData takes aMap from the created MapView, and
 * setPoint and setMap share endList and aMap. A JSON parse error shows a toast and returns before
 * anything is drawn.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.RouteSearch;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.MyContent;
import com.garrotec.admin.kuibu.qkbb.JavaBean.Point;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;
import com.garrotec.admin.kuibu.qkbb.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.xutils.common.util.LogUtil;

public class CreatRoadForMap extends Activity {
    private AMap aMap;
    private MapView mapView;
    private List<Point> endList;
    private List<LatLonPoint> pointList;
    private String jsonString;
    private RouteSearch routeSearch;
    private String tips;
    private List<MyContent> choseList;
    private TitleBarView titleBarView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creat_road_for_map);
        findView();
        mapView.onCreate(savedInstanceState);

        initData();
        try {
            setPoint();
        } catch (JSONException e) {
            Toast.makeText(this,"json解析异常",Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            // Returns without calling setMap, so a malformed file leaves the map empty even if
            // some points were already parsed into endList.
            return;
        }
        setMap();



    }



    /**
     * Expects a JSON array of arrays, each read as longitude, latitude, roadsteplength,
     * steppercent, tag and an optional second tag. A missing or non-numeric value in the first
     * five positions throws out to onCreate. A null jsonString adds nothing, so setMap later finds
     * no location.
     */
    private void setPoint() throws JSONException {
        if(jsonString != null){
            LogUtil.e(jsonString);
            JSONArray jsonArray = new JSONArray(jsonString);
            for(int i=0;i<jsonArray.length();i++){
                JSONArray jsonArray1 = jsonArray.getJSONArray(i);
                Point point = new Point();
                point.setLongitude(jsonArray1.getDouble(0));
                point.setLatitude(jsonArray1.getDouble(1));
                point.setRoadsteplength(jsonArray1.getInt(2));
                point.setSteppercent(jsonArray1.getInt(3));
                point.setTag(jsonArray1.getInt(4));
                // Index 5, when present, replaces the tag from index 4. When it is absent, getInt
                // throws, the exception is only printed and the index-4 tag stays. For example,
                // [10.5, 20.5, 120, 50, 0, 1] ends with tag 1, and [10.5, 20.5, 120, 50, 0] ends
                // with tag 0.
                try {
                    point.setTag(jsonArray1.getInt(5));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                endList.add(point);

            }

        }
    }

    private void setMap() {
        PolylineOptions options = null;
        List<LatLng> latLngs = new ArrayList<>();
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        for(int i=0;i<endList.size();i++){
            LatLng latLng = new LatLng(endList.get(i).getLatitude(),endList.get(i).getLongitude());
            // A point with both coordinates at or below zero, such as 0,0, is left out of the
            // bounds and the markers. A point with only one coordinate below zero is kept.
            if(latLng.longitude <= 0 && latLng.latitude <= 0){
                continue;
            }
            latLngs.add(latLng);
            boundsBuilder.include(latLng);
        }

        // With no kept point there is nothing to frame or mark, so only a toast is shown. This is
        // also the path taken when the file could not be read.
        if(latLngs.size()<=0){
            Toast.makeText(this,"无位置信息",Toast.LENGTH_SHORT).show();
            return;
        }
        // This pass walks every parsed point, including those skipped above. options holds the
        // solid run being built. A tag of 0 extends it; any other tag draws it, draws a dotted
        // segment from the previous point and starts a new run at this point. Example for P0..P3
        // with tags ?,0,1,0: [P0,P1] solid, [P1,P2] dotted, then [P2,P3] solid after the loop.
        for(int i=0;i<endList.size();i++){
            if(i!=0){
                LatLng latLng1 = new LatLng(endList.get(i-1).getLatitude(),endList.get(i-1).getLongitude());
                LatLng latLng2 = new LatLng(endList.get(i).getLatitude(),endList.get(i).getLongitude());
                if(endList.get(i).getTag() == 0){//线路
                    if(options == null){
                        options = new PolylineOptions();
                        options.add(latLng1);
                    }else{
                        options.add(latLng2);
                    }
                }else{//虚线
                    if(options!=null){
                        aMap.addPolyline(options.color(Color.argb(255, 18, 92, 157))
                                .width(18));
                    }
                    if(i != 0){
                        //绘制虚线
                        options = new PolylineOptions().add(new LatLng(endList.get(i-1).getLatitude(),endList.get(i-1).getLongitude())).add(latLng2).setDottedLine(true);
                        aMap.addPolyline(options.color(Color.argb(255, 18, 92, 157))
                                .width(18));
                        options = new PolylineOptions();
                        options.add(latLng2);
                    }

                }

            }else if(i==0) {
                options = new PolylineOptions();
                options.add(new LatLng(endList.get(i).getLatitude(),endList.get(i).getLongitude()));
            }

        }


        // The loop never draws the last open run, so it is drawn here.
        if(options !=null && !options.isDottedLine()){
            aMap.addPolyline(options.color(Color.argb(255, 18, 92, 157))
                    .width(18));
        }

        // The bounds come only from kept points and use 20 pixels of padding. The camera is moved
        // after the markers are added.
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 20);

        MarkerOptions endMar = new MarkerOptions();
        endMar.icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_end1));
        endMar.position(latLngs.get(latLngs.size() - 1));
        // The anchor is the fraction of the icon's width and height that sits on the coordinate.
        endMar.anchor(0.2f,0.8f);
        aMap.addMarker(endMar);

        MarkerOptions startMar = new MarkerOptions();
        startMar.icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_start));
        startMar.position(latLngs.get(0));
        startMar.anchor(0.5f,0.8f);
        aMap.addMarker(startMar);

        aMap.moveCamera(cu);

    }

    /**
     * finish() only schedules the close. The rest of this method and of onCreate still runs when
     * the file is missing, and that path ends in setMap's no-location toast.
     */
    private void initData() {
        endList = new ArrayList<>();
        jsonString = SDCardHelper.loadFileFromSdCard("gisinfo",this);
        if(jsonString == null){
            Toast.makeText(this,"数据异常",Toast.LENGTH_SHORT).show();
            finish();
        }

        aMap = mapView.getMap();


        titleBarView.setCenterTexiView("预览线路");
        titleBarView.setLeftButton(R.mipmap.fanhui_04);
        titleBarView.setRightButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBarView.setLeftButtonOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }

    private void findView() {
        mapView = (MapView) findViewById(R.id.activity_creat_road_for_map_mapview);
        titleBarView = (TitleBarView) findViewById(R.id.activity_creat_road_for_map_titlebar);
    }

    /**
     * MapView needs its host's lifecycle callbacks forwarded to it, and the four overrides below
     * do that.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }
}
