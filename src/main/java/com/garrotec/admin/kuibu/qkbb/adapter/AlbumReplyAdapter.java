/*
 * Adapts a list of Reply objects for a list view, one row each with avatar, nickname, reply text
 * and relative time. getView reuses the converted row and the ViewHolder stored in its tag, then
 * fills it from the reply at that position. timeToString turns the creation millis into seconds,
 * minutes or hours ago for today, 昨天 for the previous day, or a yyyy-MM-dd date for anything
 * older. Item ids are simply positions.
 */
package com.garrotec.admin.kuibu.qkbb.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.Reply;
import com.garrotec.admin.kuibu.qkbb.funcation.OSShelp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class AlbumReplyAdapter extends BaseAdapter {
    private List<Reply> replyList;
    private Context context;
    /**
     * Shared by every getView call and overwritten each time; it only ever refers to the holder of
     * the row being filled.
     */
    ViewHolder viewHolder = null;

    public AlbumReplyAdapter(List<Reply> replyList, Context context) {
        this.replyList = replyList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return replyList.size();
    }

    @Override
    public Object getItem(int position) {
        return replyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated and gets a holder stored as its tag; a recycled row takes its
        // holder back from that tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.album_reply_adapter_layout, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Reply reply = replyList.get(position);

        //回复的人的头像
        String url = OSShelp.getHeadImage(replyList.get(position).getUseridphoto());
        // Avatars load as circles from the URL built by OSShelp.getHeadImage.
        ImageOptions options = new ImageOptions.Builder()
                .setCircular(true)
                .build();
        x.image().bind(viewHolder.image, url, options);


        //回复的人的昵称
        if (reply.getReplyuseridnickname() != null) {
            // When the reply targets someone, the text reads 回复, then their nickname, a colon and
            // the content, e.g. 回复Tom:hi; otherwise only the content is shown.
            viewHolder.content.setText("回复" + reply.getReplyuseridnickname() + ":" + reply.getContent());
        } else {
            viewHolder.content.setText("" + reply.getContent());
        }


        viewHolder.nickname.setText(reply.getUseridnickname());
        // Cleared first, so a reused row shows no older time when createtime is 0 or unparsable.
        viewHolder.timetext.setText("");
        try {
            // createtime is a millisecond string. A value of 0 leaves the time text empty, and
            // non-numeric text is printed and skipped.
            if (Long.parseLong(reply.getCreatetime()) != 0) {

                String time = timeToString(Long.parseLong(reply.getCreatetime()), System.currentTimeMillis());
                viewHolder.timetext.setText(time);

            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return convertView;

    }
    /**
     * Builds a relative time from two epoch-millisecond values in the device's time zone. It
     * compares createTime with the local midnight that starts nowTime's day. Earlier times become
     * 昨天 or a date. Later times become seconds, minutes or hours from whole-unit integer division.
     */
    public String timeToString(long createTime, long nowTime) {
        Log.e("timede", createTime + "::" + nowTime);
        Date createDate = new Date(createTime);
        Date nowDate = new Date(nowTime);
        // getYear already carries the 1900 offset that this constructor expects, so this is local
        // midnight of today.
        Date todayStart = new Date(nowDate.getYear(), nowDate.getMonth(), nowDate.getDate(), 0, 0, 0);
        long todayStartMillis = todayStart.getTime();
        // One day is 86,400,000 ms, so yesterday's window runs from that midnight up to, but not
        // including, today's.
        long yesterdayStartMillis = todayStartMillis - (24 * 60 * 60 * 1000);
        Log.e("time", nowDate.getYear() + ":" + nowDate.getMonth() + ":" + nowDate.getDate() + "：：" + todayStart.getTime() + "::" + nowTime);
        String s = null;
        // For a time before today: within the previous day it gives 昨天; otherwise it is formatted,
        // with 9:05 on the 3rd of the month shown as its year, month and 03.
        if (createDate.before(todayStart)) {
            if (createTime >= yesterdayStartMillis && createTime < todayStartMillis) {
                s = "昨天";
            } else {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date date = new Date(createTime);
                s = simpleDateFormat.format(date);
            }
        } else {
            // Same-day case: de is the age in ms, e.g. 90,000 ms gives 90 seconds. That is not
            // under 60, so it falls to minutes: 90,000 / 60,000 = 1, giving 1分钟前.
            long de = nowTime - createTime;

            Log.e("timede", "de" + de + "");


            // A creation time later than nowTime makes de negative, which passes this test and is
            // clamped to 0, giving 0秒前.
            if (de / 1000 < 60) {
                int time = (int) Math.ceil(de / 1000);
                if (time < 0) {
                    time = 0;
                }
                s = time + "秒前";
            } else if (de / (60 * 1000L) < 60) {
                int time = (int) Math.ceil(de / (60 * 1000L));
                if (time < 0) {
                    time = 0;
                }
                s = time + "分钟前";
            } else if (de / (60 * 60 * 1000L) < 24) {
                int time = (int) Math.ceil(de / (60 * 60 * 1000L));
                if (time < 0) {
                    time = 0;
                }
                s = time + "小时前";
            }
        }
        return s;
    }

    /**
     * Fields are filled by the generated ViewBinding through ButterKnife.bind when the holder is
     * built.
     */
    static class ViewHolder {
        @BindView(R.id.album_reply_adapter_image)
        ImageView image;
        @BindView(R.id.album_reply_adapter_nickname)
        TextView nickname;
        @BindView(R.id.album_reply_adapter_content)
        TextView content;
        @BindView(R.id.album_reply_adapter_timetext)
        TextView timetext;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
