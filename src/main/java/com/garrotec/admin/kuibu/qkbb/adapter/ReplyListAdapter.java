/*
 * Binds Reply records to comment rows, each showing an avatar, a nickname, a relative creation
 * time and the content, with the divider hidden on the last row. The context comes from the
 * constructor, and setList must be called before the list is shown. Tapping an avatar copies the
 * reply author's id, nickname and photo into a friendFormap. It then starts OtherInfo with that
 * object under "formap" and the extra "step" set to 1. getView passes each item's creation time
 * and the current time to timeToString, which turns them into the label shown.
 */
package com.garrotec.admin.kuibu.qkbb.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.Reply;
import com.garrotec.admin.kuibu.qkbb.JavaBean.friendFormap;
import com.garrotec.admin.kuibu.qkbb.activity.OtherInfo;
import com.garrotec.admin.kuibu.qkbb.funcation.OSShelp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ReplyListAdapter extends BaseAdapter {
    List<Reply> list;
    ViewHold viewHold;
    Context context;

    /**
     * The context is used for inflating rows, creating the views the list loads into, and starting
     * OtherInfo, so it must be able to start activities.
     */
    public ReplyListAdapter(Context context) {
        this.context=context;
    }

    public List<Reply> getList() {
        return list;
    }

    public void setList(List<Reply> list) {
        this.list = list;
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if(convertView==null){
            convertView= LayoutInflater.from(context).inflate(R.layout.popwindow_comment_listview_item,null);
            viewHold = new ViewHold();
            viewHold.head = (ImageView) convertView.findViewById(R.id.popwindow_comment_listview_item_head);
            viewHold.contenttext = (TextView) convertView.findViewById(R.id.popwindow_comment_listview_item_content);
            viewHold.title = (TextView) convertView.findViewById(R.id.popwindow_comment_listview_item_name);
            viewHold.time = (TextView) convertView.findViewById(R.id.popwindow_comment_listview_item_time);
            viewHold.line = convertView.findViewById(R.id.v_line);
            convertView.setTag(viewHold);
        }else {
            viewHold = (ViewHold)convertView.getTag();
        }
        // Only the last row hides its divider. INVISIBLE keeps the divider's space, so the last
        // row stays the same height as the others.
        if(position == list.size()-1){
            viewHold.line.setVisibility(View.INVISIBLE);
        }else {
            viewHold.line.setVisibility(View.VISIBLE);
        }
        // The listener is replaced on every bind and captures this call's position. A recycled row
        // therefore opens the profile of the item it currently shows.
        viewHold.head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                friendFormap formap = new friendFormap();
                // The user id is turned into text by string concatenation before it is stored in
                // the friendFormap.
                formap.setUsetid(list.get(position).getUserid()+"");
                formap.setUseridnickname(list.get(position).getUseridnickname());
                formap.setUseridphoto(list.get(position).getUseridphoto());
                Intent intent = new Intent(context,OtherInfo.class);
                intent.putExtra("formap",formap);
                intent.putExtra("step",1);
                context.startActivity(intent);
            }
        });
        // The avatar is loaded through xUtils at 100 by 100, cropped to a circle. The URL is built
        // from the stored photo name.
        String url = OSShelp.getImageUrlByImageName(list.get(position).getUseridphoto());
        ImageOptions imageOptions = new ImageOptions.Builder().setSize(100, 100).setRadius(90).setCircular(true)
                .setCrop(true).build() ;
        x.image().bind(viewHold.head, url, imageOptions);
        viewHold.title.setText(list.get(position).getUseridnickname());
        // The time text is cleared before parsing. A recycled row then shows no stale time when
        // parsing fails or timeToString returns null.
        viewHold.time.setText("");
        try {
            // Createtime must be epoch milliseconds as text. Any other value throws, the
            // exception is only logged and the time is left empty.
            long createTime = Long.parseLong(list.get(position).getCreatetime());
            long nowTime = System.currentTimeMillis();
            String time = timeToString(createTime,nowTime);
            if(!TextUtils.isEmpty(time)){
                viewHold.time.setText(time);
            }else {
                Log.e("error","创建时间有误!");
            }
        }catch (Exception e){
            Log.e("ReplyListAdapter","时间格式有误");
        }
        // The reply user id is compared with the literal text "null". For any other value, the
        // content is prefixed with "回复" and the replied-to nickname inside a font tag colored
        // #6aafe5, and Html.fromHtml renders that tag as colored text.
        if(!list.get(position).getReplyuserid().equals("null")){
            String namestr="<font color='#6aafe5'> "+list.get(position).getReplyuseridnickname()+" "+"</font>";
            String str="回复"+namestr+list.get(position).getContent();
            viewHold.contenttext.setText(Html.fromHtml(str));
        }else {
            viewHold.contenttext.setText(list.get(position).getContent());
        }
        return convertView;
    }
    /**
     * Returns a label for createTime as seen at nowTime. Times before local midnight today give
     * either "昨天" or a yyyy-MM-dd date. Times from today give seconds, minutes or hours ago.
     */
    public String timeToString(long createTime,long nowTime){
        Log.e("timede", createTime + "::"+nowTime);
        Date time = new Date(createTime);
        Date nowDate = new Date(nowTime);
        String s=null;
        // The deprecated Date constructor builds midnight of nowTime's day in the device's default
        // time zone.
        Date todayStart = new Date(nowDate.getYear(),nowDate.getMonth(),nowDate.getDate(),0,0,0);
        long todayStartMillis = todayStart.getTime();
        // yesterdayStartMillis is 24 hours before that midnight.
        long yesterdayStartMillis = todayStartMillis-DateUtils.DAY_IN_MILLIS;
        Log.e("time", nowDate.getYear() + ":" + nowDate.getMonth() + ":" + nowDate.getDate() + "：："+todayStart.getTime() +"::"+ nowTime);
        // A time before today's midnight gives "昨天" when it falls in the 24 hours before that
        // midnight. Anything older gives its date, for example "2019-03-05".
        if(time.before(todayStart)){
            if((createTime)>=yesterdayStartMillis&&(createTime)<todayStartMillis){
                s = "昨天";
            }else {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date date = new Date(createTime);
                s = simpleDateFormat.format(date);
            }

        }else {
            // Integer division truncates each unit. For example, 1999 ms gives "1秒前", 90000 ms
            // gives 90 seconds, which fails the first test, and then "1分钟前". A createTime later
            // than nowTime makes de negative, which is clamped to "0秒前".
            long de = nowTime - createTime;
            Log.e("timede", "de" + de);
            if (de/1000 < 60){
                int time1 = (int)Math.ceil(de/1000);
                if(time1 < 0 ){
                    time1 =0;
                }
                s = time1+"秒前";
            }else if ((de/60000) < 60){
                int time1 = (int)Math.ceil(de/60000);
                if(time1 < 0 ){
                    time1 =0;
                }
                s = time1+"分钟前";
            }else if ((de/(60*60*1000)) < 24){
                int time1 = (int)Math.ceil(de/(60*60*1000));
                if(time1 < 0 ){
                    time1 =0;
                }
                s = time1+"小时前";
            }


        }
        return s;
    }
    class ViewHold{
        ImageView head;
        TextView contenttext;
        TextView title;
        TextView time;
        View line;
    }
}
