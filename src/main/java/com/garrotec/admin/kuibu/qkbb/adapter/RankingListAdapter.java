/*
 * Fills the ranking list rows for one road and group: each row shows a RankData entry's avatar,
 * nickname, medal or rank number, elapsed time and a like toggle. setDatas must supply the list
 * before the adapter is attached, since getCount and getView read it directly. Tapping the like
 * button sends a PUT carrying roadid, groupid, the liked user's id and an action code. It then
 * changes that entry's like flag and total in place and calls notifyDataSetChanged, so the row
 * redraws from the changed data. Elapsed time arrives in milliseconds and gettime splits it into
 * days, hours and minutes.
 */
package com.garrotec.admin.kuibu.qkbb.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.RankData;
import com.garrotec.admin.kuibu.qkbb.funcation.HttpPut;
import com.garrotec.admin.kuibu.qkbb.funcation.ImageDownloadSDCardCacheHelper;
import com.garrotec.admin.kuibu.qkbb.funcation.OSShelp;

import java.util.ArrayList;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 排行榜  adapter
 */

public class RankingListAdapter extends BaseAdapter {
    /**
     * Ranking entries in display order; the row index is also the rank, so index 0 is first place.
     */
    private ArrayList<RankData> datas;
    /**
     * Filled by addClickListion with one listener per entry in datas.
     */
    private ArrayList<View.OnClickListener> arraylist;
    private int num;
    private RankData rankData;
    /**
     * Scratch value for the cost time of the row being bound; every getView call overwrites it.
     */
    private long time;
    private String TAG = "RankingListAdapter";
    private RequestQueue queue;
    /**
     * Last position passed to getView; the addClickListion listeners read it when they run, not
     * when they are created.
     */
    private int postions;
    private Context context;
    private String roadid,groupid;
    private static final int CHANGELIKE=3;
    Handler handler;

    /**
     * roadid and groupid go into the body of every like request made from this adapter.
     */
    public RankingListAdapter(Context context, String roadid, String groupid, Handler handler) {
        this.context=context;
        this.roadid=roadid;
        this.groupid=groupid;
        this.handler=handler;

    }
    public ArrayList<RankData> getDatas() {
        return datas;
    }

    public void setDatas(ArrayList<RankData> datas) {
        this.datas = datas;
    }

    @Override
    public int getCount() {
        // datas starts null, so setDatas must be called before the list view asks for the count.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recorded first so the later datas.get(postions) reads in this call refer to the same row
        // as position.
        postions = position;
        ViewHold holder;
        // Only a fresh row is inflated and searched for its child views; a recycled row reuses the
        // holder stored in its tag.
        if (convertView == null) {
            holder = new ViewHold();
            convertView = LayoutInflater.from(context).inflate(R.layout.rankinglist_items, null);
            holder.headimage = (ImageView) convertView.findViewById(R.id.rankinglist_item_photo);
            holder.medalimage = (ImageView) convertView.findViewById(R.id.rankinglist_item_medal);
            holder.nametext = (TextView) convertView.findViewById(R.id.rankinglist_item_name);
            holder.ranknum = (TextView) convertView.findViewById(R.id.rankinglist_item_rank_1);
            holder.time = (TextView) convertView.findViewById(R.id.rankinglist_item_time);
            holder.prasenum = (RadioButton) convertView.findViewById(R.id.rankinglist_item_praise_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHold) convertView.getTag();
        }

        // A like value of 1 means the current user has liked this entry; any other value, such as
        // the 2 written on unlike, leaves the button unchecked. Both branches set the state
        // because a recycled view keeps the previous row's check.
        if (datas.get(position).getLike() == 1) {
            holder.prasenum.setChecked(true);

        } else {

            holder.prasenum.setChecked(false);

        }
        if (datas.get(postions).getTotallike() == 0) {
            holder.prasenum.setText(0 + "");
        } else {
            holder.prasenum.setText(datas.get(postions).getTotallike() + "");
        }

        // A new listener is attached on every bind and replaces whatever the recycled view held;
        // it captures the final position, so a click acts on this row's entry.
        holder.prasenum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "onClick: "+position);
                // The total is read before the request, so the new count is num - 1 or num + 1
                // whatever the reply.
                int num=datas.get(position).getTotallike();
                Log.e(TAG, "onClick: totallike"+datas.get(position).getTotallike());
                Log.e(TAG, "onClick: "+datas.get(position).getUseridnickname());
                Log.e(TAG, "onClick: "+datas.get(position).getLike());

                // Already liked: send action "2" to withdraw the like, then mark the entry 2 and
                // decrement the total, e.g. 5 becomes 4.
                if (datas.get(position).getLike() == 1) {
                    //取消赞
                    HttpPut httpPut = new HttpPut(context);
                    String[] type = {"roadid", "groupid","likeduserid", "action"};
                    String[] data = {roadid, groupid,datas.get(position).getUserid(), "2"};
                    httpPut.PutData(type, data, "https://api.stepapp.example/v1/users/road/group/ranking/like?user_token=", "取消点赞成功");
                    datas.get(position).setLike(2);
                    datas.get(position).setTotallike(num - 1);
                    // Redrawing from the changed entry is what flips the check and the count; the
                    // local change is made right after PutData is called, not from its result.
                    notifyDataSetChanged();

                } else {
                    // Not liked yet: send action "1", then mark the entry 1 and increment the
                    // total, e.g. 5 becomes 6.
                    HttpPut httpPut = new HttpPut(context);
                    String[] type = {"roadid", "groupid","likeduserid", "action"};
                    String[] data = {roadid, groupid,datas.get(position).getUserid(), "1"};
                    Log.e("zzzzzzzzzzz", "onClick: "+datas.get(position).getUserid() );
                    httpPut.PutData(type, data, "https://api.stepapp.example/v1/users/road/group/ranking/like?user_token=", "点赞成功");
                    datas.get(position).setLike(1);
                    datas.get(position).setTotallike(num + 1);
                    notifyDataSetChanged();

                }
            }
        });
        // The first three rows show a medal image instead of a number. Every other row hides the
        // medal and shows position + 1, e.g. position 3 displays "4". Each branch sets the
        // visibility of both views because convertView may come from a row of the other kind.
        if(position<3)
        {
            switch (position)
            {
                case 0:
                    holder.ranknum.setVisibility(View.GONE);
                    holder.medalimage.setVisibility(View.VISIBLE);
                    holder.medalimage.setImageResource(R.mipmap.icon_jinpai);
                    break;
                case 1:
                    holder.ranknum.setVisibility(View.GONE);
                    holder.medalimage.setVisibility(View.VISIBLE);
                    holder.medalimage.setImageResource(R.mipmap.icon_yinpai);
                    break;
                case 2:
                    holder.ranknum.setVisibility(View.GONE);
                    holder.medalimage.setVisibility(View.VISIBLE);
                    holder.medalimage.setImageResource(R.mipmap.icon_tongpai);
                    break;

            }
        }
        else
        {
            //图片不可见，名次可见
            holder.medalimage.setVisibility(View.GONE);
            holder.ranknum.setVisibility(View.VISIBLE);
            holder.ranknum.setText(position+1+"");
        }
        // The avatar URL comes from OSShelp.getHeadImage, and xUtils loads it into the ImageView
        // as a 100x100 circular image.
        String url = OSShelp.getHeadImage(datas.get(position).getUseridphoto());
        ImageOptions imageoption = new ImageOptions.Builder()
                .setSize(100, 100) //缩放大小
                .setCircular(true)
                .build();
        x.image().bind(holder.headimage, url, imageoption);
        holder.nametext.setText(datas.get(position).getUseridnickname());
        //用时为毫秒数
        Log.e(TAG, "getView: "+datas.get(position).getCosttime() );

        // A cost time that is not a number, including null, falls back to 0 and renders as
        // 0天0小时0分.
        try {
            time = Long.parseLong(datas.get(position).getCosttime());
        } catch (NumberFormatException e1) {
            time = 0;
            e1.printStackTrace();
        }
        // t holds days, hours and minutes in that order; seconds are dropped.
        long t[]=gettime(time);

        String timestr=t[0] +"天"+t[1]+"小时"+t[2]+"分";
        holder.time.setText(timestr);

        return convertView;
    }
    class ViewHold {
        LinearLayout linearLayout;
        ImageView headimage, medalimage;
        TextView line,subtime;
        TextView nametext, ranknum, time;
        Button prasebutton;
        RadioButton prasenum;
        RankData rankdata;
        View.OnClickListener clickListener;
        OSShelp osShelp;
        ImageDownloadSDCardCacheHelper imageDownloadSDCardCacheHelper;

    }
    /**
     * Replaces arraylist with one like-toggle listener per current entry, so datas must be set
     * first. Each listener sends the same PUT as the one in getView.
     */
    private void addClickListion() {

        arraylist = new ArrayList<>();
        Log.e(TAG, "addClickListion: "+datas.size() );

        for (int i = 0; i < datas.size(); i++) {
            final int position = i;

            View.OnClickListener clickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.e(TAG, "onClick: postion" + position);
                    Log.e(TAG, "getView: " + rankData.getUseridnickname());
                    Log.e(TAG, "getView: " + rankData.getTotallike());
                    Log.e(TAG, "onClick: roadid "+roadid);
                    Log.e(TAG, "onClick: groupid"+groupid);
                    Log.e(TAG, "onClick: likeduserid"+datas.get(position).getUserid() );

                    Log.e("tmd", "onClick: "+rankData.getUseridnickname() );

                    // The like state and total are read from the postions row at click time, not
                    // from the loop index captured above.
                    int num=datas.get(postions).getTotallike();

                    if (datas.get(postions).getLike() == 1) {
                        //取消赞

                        HttpPut httpPut = new HttpPut(context);
                        String[] type = {"roadid", "groupid","likeduserid", "action"};
                        String[] data = {roadid, groupid,datas.get(position).getUserid(), "2"};
                        httpPut.PutData(type, data, "https://api.stepapp.example/v1/users/road/group/ranking/like?user_token=", "取消点赞成功");
                        datas.get(postions).setLike(2);
                        datas.get(postions).setTotallike(num - 1);
                        notifyDataSetChanged();

                    } else {
                        HttpPut httpPut = new HttpPut(context);
                        String[] type = {"roadid", "groupid","likeduserid", "action"};
                        String[] data = {roadid, groupid,datas.get(postions).getUserid(), "1"};
                        Log.e("zzzzzzzzzzz", "onClick: "+datas.get(position).getUserid() );
                        httpPut.PutData(type, data, "https://api.stepapp.example/v1/users/road/group/ranking/like?user_token=", "点赞成功");
                        datas.get(postions).setLike(1);
                        datas.get(postions).setTotallike(num + 1);
                        notifyDataSetChanged();

                    }

                }
            };
            arraylist.add(clickListener);
        }

    }
    /**
     * Splits a millisecond duration into {days, hours, minutes}; each larger unit is computed only
     * once the smaller one reaches its carry limit. Example: 90061000 ms is 90061 s, which is 1501
     * min, which is 25 h, so the result is {1, 1, 1}. Anything under 60 seconds, including zero
     * and negative values, gives {0, 0, 0}, and leftover seconds are always discarded.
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


}
