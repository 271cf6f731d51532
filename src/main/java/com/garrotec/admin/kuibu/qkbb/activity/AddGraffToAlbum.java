/*
 * Lets the user choose a date range, loads their own content items from that range from the
 * server, and shows them in a pull-to-refresh list where items can be ticked. The ticked items go
 * back to the caller as the activity result. onCreate binds the views, reads the token and the
 * incoming list, and sets a default range of seven days ago to today before it loads. After that,
 * the two date pickers rewrite fromtime and totime. The query button checks their order and
 * reloads, and the title bar's right button puts every item whose check flag is set into the
 * result under "contentlist".
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.MyContent;
import com.garrotec.admin.kuibu.qkbb.JavaBean.NearContent;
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

public class AddGraffToAlbum extends AppCompatActivity {

    @BindView(R.id.activity_add_or_delete_graff_titlebar)
    TitleBarView titlebar;
    @BindView(R.id.activity_add_graff_to_album_firsttime)
    TextView firsttime;
    @BindView(R.id.activity_add_graff_to_album_secondtime)
    TextView secondtime;
    @BindView(R.id.activity_add_graff_to_album_button)
    Button button;
    @BindView(R.id.activity_add_graff_to_album_listview)
    PullToRefreshListView listview;
    /**
     * Read from the application in setTitlebar; getMyContent sends no request while this is null.
     */
    private String user_token;
    /**
     * Supplies today's date for the default end of the range and for each picker's first
     * selection.
     */
    private Calendar calendar=Calendar.getInstance();
    /**
     * fromtime and totime hold zero-padded yyyy-MM-dd strings from setDate; they bound the query
     * and are compared before a reload.
     */
    private String fromtime;
    private String totime;
    /**
     * Backing list for the rows: getMyContent refills it, and the result step reads it back from
     * the adapter.
     */
    private List<MyContent>myContentList;
    private CreatRouteAdapter adapter;
    /**
     * Filled from the caller's "contentlist" extra in initData.
     */
    private List<NearContent> nearContentList;
    /**
     * Sent as the page query parameter with each request.
     */
    private int page=1;
    /**
     * Copy of the current date moved back seven days, giving the default start date.
     */
    private Calendar fristcalendar;
    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_graff_to_album);
        ButterKnife.bind(this);
        setTitlebar();
        initData();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        // Calendar.MONTH is zero-based, so 1 is added; a month index of 2 is shown and sent as 3.
        fromtime = setDate(firsttime, calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH)+1), calendar.get(Calendar.DAY_OF_MONTH));
        totime = setDate(secondtime, calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH)+1), calendar.get(Calendar.DAY_OF_MONTH));
        // 默认起始日期为七天前
         fristcalendar = Calendar.getInstance();
        fristcalendar.add(Calendar.DAY_OF_MONTH,-7);
       // Overwrites the start date set just above with the date seven days back, so the first load
       // covers the last week up to today.
       fromtime=setDate(firsttime,fristcalendar.get(Calendar.YEAR), (fristcalendar.get(Calendar.MONTH)+1),fristcalendar.get(Calendar.DAY_OF_MONTH));
        getMyContent();
    }

    private void initData() {
        // Unchecked cast of the Serializable extra; this gives null when the caller passed no such
        // extra.
        nearContentList= (List<NearContent>) getIntent().getSerializableExtra("contentlist");

    }

    // 显示日期并返回 yyyy-MM-dd 格式的字符串
    private String setDate(TextView textView, int year, int month, int day) {
        String time = year + "年" + month + "月" + day + "日";
        textView.setText(time);
        String sm;
        String sd;
        if (month<10){

            sm="0"+month;
        }else {
            sm=""+month;
        }
            if (day<10){
                sd="0"+day;
            }else {
                sd=""+day;

            }

        return year+"-"+sm+"-"+sd;
    }

    // 设置标题栏
    private void setTitlebar() {
        // The token is cached before the listeners are set up, because getMyContent reads this
        // field and not the application.
        MyApplication myApplication= (MyApplication) getApplication();
         user_token= myApplication.getUser_token();
        titlebar.setLeftButton(R.mipmap.fanhui_04);
        titlebar.setCenterTexiView("添加涂鸦");
        titlebar.setRightButton("完成");
        titlebar.setLeftButtonOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        // With no adapter yet, meaning no load has succeeded, this shows a toast and the screen
        // stays open.
        titlebar.setRightButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter==null){
                    Toast.makeText(AddGraffToAlbum.this,"至少选择一个涂鸦",Toast.LENGTH_SHORT).show();
                    return;
                }
                // Ticks are stored in each item's check flag, so the list is read back from the
                // adapter and filtered.
                myContentList=adapter.getList();
                ArrayList<MyContent> choseList=new ArrayList<>();
                for (int a=0;a<myContentList.size();a++){
                    MyContent myContent=myContentList.get(a);
                    if (myContent.isCheck())
                        choseList.add(myContent);
                }
                 Intent resultIntent=new Intent();
                // If nothing is ticked, the result is an empty list rather than no extra.
                resultIntent.putExtra("contentlist", choseList);
                setResult(RESULT_OK,resultIntent);
                finish();
            }
        });

    }

    /**
     * Handles the start-date label, the end-date label and the query button.
     */
    @OnClick({2131755221, 2131755222, 2131755223, 2131755224})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_add_graff_to_album_firsttime:
                // The picker allows only dates inside its set range, and it opens on today's date,
                // not on the start date chosen before.
                DatePicker picker = new DatePicker(this);
                picker.setRangeStart(2016, 1, 1);
                picker.setRangeEnd(2022, 1, 1);
                picker.setSelectedItem(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
                picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
                    @Override
                    public void onDatePicked(String year, String month, String day) {
                        LogUtil.e(year + "-" + month + "-" + day);

                         // The picker gives strings, which are parsed to ints so setDate can pad
                         // them. Only the start date changes here; nothing reloads until the query
                         // button is pressed.
                         fromtime = setDate(firsttime, Integer.parseInt(year),Integer.parseInt( month),Integer.parseInt( day));
                    }
                });
                picker.show();


                break;
            case R.id.activity_add_graff_to_album_secondtime:
                DatePicker picker1 = new DatePicker(this);
                picker1.setRangeStart(2016, 1, 1);
                picker1.setRangeEnd(2022, 1, 1);
                picker1.setSelectedItem(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
                picker1.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
                    @Override
                    public void onDatePicked(String year, String month, String day) {
                        LogUtil.e(year + "-" + month + "-" + day);
                        // Works like the start picker but updates totime and the second label.
                        totime = setDate(secondtime, Integer.parseInt(year),Integer.parseInt( month), Integer.parseInt(day));
                    }
                });
                picker1.show();

                
                break;
            case R.id.activity_add_graff_to_album_button:
                // Both strings are parsed in the same zone, so only their order affects the check
                // below.
                SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
                sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
                try {
                    Date date1=sdf.parse(fromtime);
                    Date date2=sdf.parse(totime);
                    // If the end is before the start, a toast is shown and break leaves the
                    // switch, which skips the reload; equal dates pass the check.
                    if (date2.before(date1)){
                        Toast.makeText(AddGraffToAlbum.this,"您的日期选择有误！",Toast.LENGTH_SHORT).show();
                        break;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Reloads with the current fromtime and totime.
                getMyContent();

                break;
        }
    }

    /**
     * Requests the items whose time lies between the start of the fromtime day and the end of the
     * totime day, then refills the list from the JSON "data" array.
     */
    private void getMyContent(){
        if (user_token==null){
            Toast.makeText(AddGraffToAlbum.this,"user token is null",Toast.LENGTH_SHORT).show();
        }else {
            // Only the time suffixes are URL-encoded, because each holds a space; appending them
            // turns each date into a full day bound from 00:00:00 to 23:59:59.
            String url="https://api.service.example/v1/map/content/me?user_token="+user_token+
                    "&fromtime="+fromtime+ URLEncoder.encode(" 00:00:00")+"&totime="+totime+ URLEncoder.encode(" 23:59:59")+"&page="+page;
            RequestParams params=new RequestParams(url);
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtil.e(result);
                    Gson gson=new Gson();
                    // The list is cleared in place rather than replaced, so later loads refill the
                    // same list object that was given to the adapter's constructor.
                    if (myContentList==null){
                        myContentList =new ArrayList<MyContent>();
                    }else {
                        myContentList.clear();
                    }
                    try {
                        JSONObject jsonObject=new JSONObject(result);
                        JSONArray data=jsonObject.getJSONArray("data");
                        for (int a=0;a<data.length();a++){
                            JSONObject jsonObject1=data.getJSONObject(a);
                            MyContent myContent=gson.fromJson(jsonObject1.toString(),MyContent.class);
                            // Each fetched item starts unticked, so ticks made before a reload are
                            // dropped.
                            myContent.setCheck(false);
                            // A realtime of 0 counts as unset and is replaced by createtime;
                            // AddOrDeleteGraff later uses realtime to work out the album's time
                            // span.
                            if (myContent.getRealtime()==0){
                                myContent.setRealtime(myContent.getCreatetime());
                            }
                            myContentList.add(myContent);
                        }
                        // The first successful load builds the adapter; later loads only notify
                        // the existing one.
                        if (adapter==null){
                           // Observable.create runs call when subscribe is invoked, on this
                           // callback's thread, and hands the adapter a Subscriber so it can emit
                           // events back to the action below.
                           Observable.create(new Observable.OnSubscribe<Integer>() {
                               @Override
                               public void call(Subscriber<? super Integer> subscriber) {
                                   adapter=new CreatRouteAdapter(myContentList,AddGraffToAlbum.this,subscriber);
                                   listview.setAdapter(adapter);
                               }
                           }).subscribe(new Action1<Integer>() {
                               @Override
                               public void call(Integer integer) {

                                   // On each emission, myContentList is refreshed from the adapter
                                   // and the ticked items are gathered.
                                   myContentList=adapter.getList();
                                   ArrayList<MyContent> choseList=new ArrayList<>();
                                   for (int a=0;a<myContentList.size();a++){
                                       MyContent myContent=myContentList.get(a);
                                       if (myContent.isCheck())
                                           choseList.add(myContent);
                                   }


                               }
                           });
                        }else {
                            adapter.notifyDataSetChanged();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Errors, cancels and completion are ignored, so the list keeps what it showed
                // before.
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
}
