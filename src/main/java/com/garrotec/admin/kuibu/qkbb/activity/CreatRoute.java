/*
 * Lets the user pick a date range, fetches their own map content for that range, and check entries
 * in a list to build a route. onCreate fills both date labels with a default range from seven days
 * back through today, wires the handlers and sends a first request. The query button repeats the
 * request after checking the order of the two dates. The pickers, the request callback and the
 * Next button share fromtime, totime and myContentList. Next orders the checked entries by
 * realtime and opens PerfectRoutInfo only when at least two are checked and their summed
 * straight-line distance reaches 1000 meters.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.MyContent;
import com.garrotec.admin.kuibu.qkbb.adapter.CreatRouteAdapter;
import com.garrotec.admin.kuibu.qkbb.view.TitleBarView;
import com.garrotec.admin.kuibu.qkbb.wheelpicker.picker.DatePicker;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

public class CreatRoute extends AppCompatActivity {
    private TitleBarView titleBarView;
    private TextView firstTime;
    private TextView SeconTime;
    private Button button;
    private PullToRefreshListView listView;
    private List<MyContent> myContentList;
    private CreatRouteAdapter adapter;
    private TextView choseNum;
    /**
     * Read from the application object in initData. When it is null, getMyContent shows a toast
     * and sends no request.
     */
    String user_token;
    /**
     * Supplies today's date for the default range and for the upper limit and preselection of both
     * pickers.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * page is sent with every request and stays 1 in this class. fromtime and totime hold the
     * range as yyyy-MM-dd.
     */
    private int page = 1;private String fromtime,totime;
    private Calendar fristcalendar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creat_route);
        findView();
        initData();
        // Today's date is read in GMT+08:00. fristcalendar below uses the same zone.
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        // Calendar.MONTH counts from 0, hence the +1 here and in the pickers.
        fromtime = setDate(firstTime,calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH)+1,calendar.get(Calendar.DAY_OF_MONTH));
        totime = setDate(SeconTime,calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH)+1,calendar.get(Calendar.DAY_OF_MONTH));
        fristcalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
        //起始日期倒退7天
        fristcalendar.add(Calendar.DATE, -7);

        // Overwrites the fromtime value and label set above, so only totime keeps today's date.
        fromtime = setDate(firstTime,fristcalendar.get(Calendar.YEAR),fristcalendar.get(Calendar.MONTH)+1,fristcalendar.get(Calendar.DAY_OF_MONTH));




        onEvent();

        getMyContent();
    }
    /**
     * Widens the range to the start of fromtime and the end of totime. The time parts are
     * URL-encoded because they begin with a space, so fromtime goes out as
     * yyyy-MM-dd+00%3A00%3A00. Only onSuccess acts on the reply, so an error or cancellation
     * leaves the list unchanged.
     */
    private void getMyContent() {
        if(user_token == null){
            Toast.makeText(this,"user token is null",Toast.LENGTH_SHORT).show();
        }else{
            final String url = "https://app.service.example/v1/map/content/me?"
                    + "user_token=" + user_token
                    +"&fromtime=" + fromtime
                    + URLEncoder.encode(" 00:00:00")
                    +"&totime=" + totime
                    + URLEncoder.encode(" 23:59:59")
                    +"&page="+page;

            // Replaces the token with *** so that it does not appear in the log.
            LogUtil.e(url.replace(user_token, "***"));

            RequestParams requestParams = new RequestParams(url);
            x.http().get(requestParams, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtil.e(result);
                    Gson gson = new Gson();
                    // Once the list exists it is cleared, not replaced. The adapter receives this
                    // object on the first response, and later responses only refill it and call
                    // notifyDataSetChanged.
                    if(myContentList == null){
                        myContentList = new ArrayList<>();
                    }else{
                        myContentList.clear();
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                            MyContent myContent = gson.fromJson(jsonObject2.toString(),MyContent.class);
                            // Every fetched entry starts unchecked, so a new query drops earlier
                            // selections. A realtime of 0 falls back to createtime, which gives
                            // those entries a value for the sort on Next.
                            myContent.setCheck(false);
                            if(myContent.getRealtime()==0){
                                myContent.setRealtime(myContent.getCreatetime());
                            }
                            myContentList.add(myContent);
                            
                        }
                        // Only the first successful response builds the adapter. Observable.create
                        // runs its OnSubscribe when subscribe is called, so the adapter is created
                        // and attached at this point and holds the subscriber. Each Integer the
                        // adapter emits through that subscriber triggers a recount of the checked
                        // entries.
                        if(adapter == null){

                            Observable.create(new Observable.OnSubscribe<Integer>() {
                                @Override
                                public void call(Subscriber<? super Integer> subscriber) {

                                    adapter = new CreatRouteAdapter(myContentList,CreatRoute.this ,subscriber);
                                    listView.setAdapter(adapter);
                                }
                            })
                            .subscribe(new Action1<Integer>() {
                                @Override
                                public void call(Integer integer) {
                                    myContentList = adapter.getList();
                                    ArrayList<MyContent> choseList = new ArrayList<MyContent>();

                                    for(int i = 0;i<myContentList.size();i++){
                                        MyContent myContent = myContentList.get(i);
                                        if(myContent.isCheck()){
                                            choseList.add(myContent);
                                        }
                                    }
                                    // Above 30 checked entries a toast appears and the counter
                                    // keeps its previous text.
                                    if(choseList.size() > 30){
                                        Toast.makeText(CreatRoute.this, "最多选择30张，赶紧取消多余的", Toast.LENGTH_SHORT).show();
                                    }else {
                                        choseNum.setText("已选择" + choseList.size() + "/30");
                                    }
                                }
                            });

                        }else {
                            adapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if(adapter != null){
                            adapter.notifyDataSetChanged();
                        }
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }

    }

    /**
     * Must run after findView, which fills titleBarView.
     */
    private void initData() {
        titleBarView.setLeftButton(R.mipmap.fanhui_04);
        titleBarView.setCenterTexiView("创建线路");
        titleBarView.settextColor(Color.GRAY);
        titleBarView.setRightButton("下一步");

        user_token = ((MyApplication)getApplication()).getUser_token();
    }
    /**
     * Shows the date on the label as year年month月day日 and returns it as yyyy-MM-dd with month and
     * day padded to two digits. For example, month 3 and day 5 display as 3月5日 and return as
     * -03-05, while 12 stays 12. The request URL and the query button's parser both read this
     * returned form.
     */
    private String setDate(TextView textView,int year,int month,int day){
        String data = year+"年"+month+"月"+day+"日";
        textView.setText(data);
        String month2num;
        String day2num;

        if(month < 10){
            month2num = "0" + month;
        }else {
            month2num = month+"";
        }
        if(day < 10){
            day2num = "0" + day;
        }else {
            day2num = day+"";
        }

        data = year+"-"+month2num+"-"+day2num;
        return data;
    }

    private void onEvent() {
       button.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // The pattern matches setDate's return value, and the zone matches the one used for
               // today. Equal dates pass the check. A parse failure is only printed, and the
               // request still goes out.
               SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
               formatter.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));

               try {
                   Date start = formatter.parse(fromtime);
                   Date end = formatter.parse(totime);

                   if(end.before(start)){
                       Toast.makeText(CreatRoute.this, "您的日期选择有误！",Toast.LENGTH_SHORT).show();
                       return;
                   }
               } catch (ParseException e) {
                   e.printStackTrace();
               }


               getMyContent();
           }
       });

        titleBarView.setLeftButtonOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleBarView.setRightButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an adapter no response has arrived yet, so nothing can be checked.
                if(adapter == null){
                    Toast.makeText(CreatRoute.this, "请至少选择两个兴趣点",Toast.LENGTH_SHORT).show();
                }else {
                    myContentList = adapter.getList();
                    ArrayList<MyContent> choseList = new ArrayList<MyContent>();

                    for(int i = 0;i<myContentList.size();i++){
                        MyContent myContent = myContentList.get(i);
                        if(myContent.isCheck()){
                            choseList.add(myContent);
                        }
                    }
                    if(choseList.size() < 2){
                        Toast.makeText(CreatRoute.this, "请至少选择两个兴趣点",Toast.LENGTH_SHORT).show();
                    }else {
                        //排序
                        for(int i=0;i<choseList.size();i++){
                            // For each i, every later entry with a larger realtime is swapped into
                            // position i, so the list ends with the largest realtime first.
                            // Example with realtimes 5, 9, 7: at i=0, 9 is swapped in, giving 9,
                            // 5, 7; at i=1, 7 is swapped in, giving 9, 7, 5.
                            for(int j=i;j<choseList.size();j++){
                                if(choseList.get(i).getRealtime() < choseList.get(j).getRealtime()){
                                    MyContent myContent = choseList.get(i);
                                    choseList.set(i,choseList.get(j));
                                    choseList.set(j,myContent);
                                }
                            }
                        }
                        // Sums the straight-line distance in meters between consecutive entries in
                        // sorted order, with firstLatLng holding the previous entry. Entries A, B,
                        // C give AB plus BC, not a distance along roads.
                        LatLng firstLatLng = null;
                        float lenth = 0.0f;
                        for(int i = 0;i<choseList.size();i++){
                            if(firstLatLng == null){
                                firstLatLng = new LatLng(choseList.get(i).getLatitude(),choseList.get(i).getLongitude());
                            }else {
                                float lenth1 = AMapUtils.calculateLineDistance(firstLatLng,new LatLng(choseList.get(i).getLatitude(),choseList.get(i).getLongitude()));
                                lenth = lenth+lenth1;
                                firstLatLng = new LatLng(choseList.get(i).getLatitude(),choseList.get(i).getLongitude());
                            }
                        }
                        // ArrayList resolves to the Serializable overload of putExtra, so the
                        // MyContent elements are written along with the list.
                        if(lenth<1000){
                            Toast.makeText(CreatRoute.this, "线路小于1000米",Toast.LENGTH_SHORT).show();
                        }else {
                            Intent intent1 = new Intent(CreatRoute.this,PerfectRoutInfo.class);
                            intent1.putExtra("choselist",choseList);
                            startActivity(intent1);
                        }

                    }
                }

            }
        });


        firstTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker runs from the fixed start set below up to today and opens on today. A
                // choice only updates fromtime and the label; it takes effect on the next press of
                // the query button.
                DatePicker picker = new DatePicker(CreatRoute.this);
                picker.setRangeStart(2016, 1, 1);
                picker.setRangeEnd(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.DAY_OF_MONTH));
                picker.setSelectedItem(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.DAY_OF_MONTH));
                picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
                    @Override
                    public void onDatePicked(String year, String month, String day) {
                        LogUtil.e(year + "-" + month + "-" + day);
                        fromtime = setDate(firstTime,Integer.parseInt(year),Integer.parseInt(month),Integer.parseInt(day));

                    }
                });
                picker.show();
            }
        });

        SeconTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works like the start picker but sets totime. Neither picker checks the order of
                // the two dates; the query button does.
                DatePicker picker = new DatePicker(CreatRoute.this);
                picker.setRangeStart(2016, 1, 1);
                picker.setRangeEnd(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.DAY_OF_MONTH));
                picker.setSelectedItem(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.DAY_OF_MONTH));
                picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
                    @Override
                    public void onDatePicked(String year, String month, String day) {
                        LogUtil.e(year + "-" + month + "-" + day);
                        totime = setDate(SeconTime,Integer.parseInt(year),Integer.parseInt(month),Integer.parseInt(day));

                    }
                });
                picker.show();
            }
        });


    }

    /**
     * Must run before initData and onEvent, which both use these views.
     */
    private void findView() {
        titleBarView = (TitleBarView) findViewById(R.id.activity_creat_route_titlebar);
        firstTime = (TextView) findViewById(R.id.activity_creat_route_firsttime);
        SeconTime = (TextView) findViewById(R.id.activity_creat_route_secondtime);
        button = (Button) findViewById(R.id.activity_creat_route_button);
        listView = (PullToRefreshListView) findViewById(R.id.activity_creat_route_listview);
        choseNum = (TextView) findViewById(R.id.activity_creat_route_chosenum);
    }
}
