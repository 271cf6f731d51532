/*
 * Binds friendFormap entries to a simpler ranking row: avatar, nickname and step count with a 步
 * suffix, plus a star image that is hidden on the first row only. getView reuses rows through a
 * ViewHold kept in the view tag and loads avatars asynchronously through xUtils as 100x100
 * circles. The constructor keeps the caller's list by reference, so changes to it show after
 * notifyDataSetChanged.
 */
package com.garrotec.admin.kuibu.qkbb.adapter;

import android.content.Context;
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

public class FriendsRankingListHivAdapter extends BaseAdapter {

    private List<friendFormap> datas;
    private Context context;

    public FriendsRankingListHivAdapter(Context context, List<friendFormap> datas){
        this.datas = datas;
        this.context =  context;
    }
    /**
     * Kept only through its getter and setter; nothing in getView reads it.
     */
    private long fristtime;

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

    /**
     * Steps, name and avatar are rewritten on every bind. Only the star's visibility depends on
     * the position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHold holder = null;
        if (convertView==null){
            holder = new ViewHold();
            convertView = LayoutInflater.from(context).inflate(R.layout.rankinglist_hiv_item,null);
            holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_rankinglist_hivitem_head);
            holder.tv_steps = (TextView) convertView.findViewById(R.id.tv_rankinglist_hivitem_time);
            holder.tv_name = (TextView) convertView.findViewById(R.id.rankinglist_hiv_item_name);
            holder.iv_star = (ImageView) convertView.findViewById(R.id.iv_rank_star);
            convertView.setTag(holder);
        }else {
            holder = (ViewHold) convertView.getTag();
        }
        holder.tv_steps.setText(datas.get(position).getSteps()+"步");
        holder.tv_name.setText(datas.get(position).getUseridnickname());

        String imagename = datas.get(position).getUseridphoto();
        String url = OSShelp.getHeadImage(imagename);
        ImageOptions imageOptions = new ImageOptions.Builder().setSize(100,100).setCircular(true).build();
        x.image().bind(holder.iv_head,url,imageOptions);

        // Index 0 hides the star with GONE, which removes its space; every other row shows it.
        // Both branches set the visibility so that a recycled row from index 0 gets its star back.
        if (position==0){
            holder.iv_star.setVisibility(View.GONE);
        }else {
            holder.iv_star.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    //求毫秒的天，时，分
    private long[] gettime(long subtime) {
        long[] t = new long[3];
        subtime = subtime/1000;
        // With strict thresholds, 3,725,000 ms gives [0,1,2] and 60 s or less gives zeros.
        if (subtime>60){
            long m = subtime/60;
            subtime = subtime%60;
            if (m>60){
                long h = m/60;
                m = m%60;
                if (h>24){
                    long d = h/24;
                    h = h%24;
                    t[0] = d;
                    t[1] = h;
                    t[2] = m;
                }else {
                    t[0] = 0;
                    t[1] = h;
                    t[2] = m;
                }
            }else {
                t[0]=0;
                t[1]=0;
                t[2]=m;
            }
        }else {
            t[0] = 0;
            t[1] = 0;
            t[2] = 0;
        }
        return t;
    }


    /**
     * Caches a row's child views so the lookups happen once per inflated row.
     */
    class ViewHold {
        ImageView iv_head;
        TextView tv_steps;
        TextView tv_name;
        ImageView iv_star;

        TextView subtime;
    }
}
