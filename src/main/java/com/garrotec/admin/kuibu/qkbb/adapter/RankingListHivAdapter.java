/*
 * Fills a ranking list of friendFormap entries, showing each user's avatar, nickname and elapsed
 * time, with a star icon on every row except the first. The list is the one passed to the
 * constructor, held by reference. Elapsed time is finishtime minus starttime, both parsed from
 * strings as milliseconds, and gettime splits it into days, hours and minutes.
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

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.friendFormap;
import com.garrotec.admin.kuibu.qkbb.funcation.OSShelp;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class RankingListHivAdapter extends BaseAdapter {
    private List<friendFormap> datas;
    /**
     * Stored and returned through its getter and setter only; getView does not read it.
     */
    private long fristtime;
    private Context context;


    public RankingListHivAdapter(Context context, List<friendFormap> datas) {
        this.datas=datas;
        this.context=context;

    }

    public long getFristtime() {
        return fristtime;
    }

    public void setFristtime(long fristtime) {
        this.fristtime = fristtime;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHold holder;

        // Only a fresh row is inflated; a recycled row reuses the holder kept in its tag.
        if (convertView == null) {
            holder = new ViewHold();
            convertView = LayoutInflater.from(context).inflate(R.layout.rankinglist_hiv_item, null);
            holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_rankinglist_hivitem_head);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_rankinglist_hivitem_time);
            holder.tv_name = (TextView) convertView.findViewById(R.id.rankinglist_hiv_item_name);
            holder.iv_star = (ImageView) convertView.findViewById(R.id.iv_rank_star);

            convertView.setTag(holder);
        } else {
            holder = (ViewHold) convertView.getTag();
        }
        // Stays 0 if either timestamp fails to parse, so the row shows 0天0小时0分. Example: start
        // 1000 and finish 3661000 give 3660000 ms, which is 61 minutes, shown as 0天1小时1分.
        long time=0;
        try {
            time = Long.parseLong(datas.get(position).getFinishtime()) - Long.parseLong(datas.get(position).getStarttime());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        Log.e("time", time+"毫秒");
        long t[]=gettime(time);
        Log.e("time",t[0]+":"+t[1]+":"+t[2]);
        String timeStr="    "+t[0]+"天"+t[1]+"小时"+t[2]+"分"+"    ";
        holder.tv_time.setText(timeStr);
        holder.tv_name.setText(datas.get(position).getUseridnickname());
        String imagename=datas.get(position).getUseridphoto();
        // The avatar URL comes from OSShelp.getHeadImage and is loaded by xUtils as a 100x100
        // circle.
        String url = OSShelp.getHeadImage(imagename);
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setCircular(true)
                .setSize(100,100).build();
        x.image().bind(holder.iv_head,url,imageOptions);
        // Both branches set visibility because a recycled row may arrive with the star hidden or
        // shown.
        if(position==0)
        {
            holder.iv_star.setVisibility(View.GONE);
        }
        else
        {
            holder.iv_star.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Milliseconds to {days, hours, minutes}, the same steps as the ranking adapter's gettime;
     * anything under one minute gives all zeros, and seconds are discarded.
     */
    private long[] gettime(long subtime)
    {
        long t[]=new long[3];
        long m = subtime/(1000);
        long l=subtime%(1000);
        if(m>=60)
        {
            long min=m/60;
            m=m%60;
            if(min>=60)
            {
                long hour=min/60;
                min=min%60;
                if(hour>=24)
                {   long day=hour/24;
                    hour=hour%24;
                    t[0]=day;
                    t[1]=hour;
                    t[2]=min;
                }
                else {
                    t[0] = 0;
                    t[1] = hour;
                    t[2] = min;
                }
            }
            else {
                t[0]=0;
                t[1]=0;
                t[2]=min;
            }

        }
        else {
            t[0]=0;
            t[1]=0;
            t[2]=0;

        }
        return t;
    }

    class ViewHold {
        TextView tv_time;

        TextView tv_name;
        ImageView iv_head, iv_star;
        TextView subtime;
    }
}
