/*
 * Binds a ranking list of friends into list rows, each showing an avatar, a decoded nickname, a
 * step count, a rank number and a like toggle with its total. setList must be called before the
 * list is shown. setRoadid and setGroupid must be called before any like is tapped, because both
 * ids are sent with the like request. A tap sends action 2 (unlike) or 1 (like) through
 * HttpPut.PutData, then changes the item's like flag and count locally and calls
 * notifyDataSetChanged so the visible rows rebind from the changed list.
 */
package com.garrotec.admin.kuibu.qkbb.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.friendFormap;
import com.garrotec.admin.kuibu.qkbb.funcation.HttpPut;
import com.garrotec.admin.kuibu.qkbb.funcation.ImageDownloadSDCardCacheHelper;
import com.garrotec.admin.kuibu.qkbb.funcation.OSShelp;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class SecondFriendRankingAdapter extends BaseAdapter{

    /**
     * Holder of the row bound most recently, reassigned on every getView call; the click listener
     * reads from list by its captured position, not from this field.
     */
    ViewHold viewHold;
    private List<friendFormap> list;
    private Context context;
    private String TAG = "FriendRankingAdapter";
    private boolean isAddMedal;


    public SecondFriendRankingAdapter(Context context) {
        this.context = context;
    }

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    private String groupid;
    private String roadid;

    public String getRoadid() {
        return roadid;
    }

    public void setRoadid(String roadid) {
        this.roadid = roadid;
    }

    public List<friendFormap> getList() {
        return list;
    }

    public void setList(List<friendFormap> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // list starts out null, so setList must be called before the adapter is attached to a list
        // view.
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
        // A new row inflates the layout and creates its image cache helper and OSShelp once; a
        // recycled row gets all of them back from its tag.
        if (convertView==null){
            viewHold = new ViewHold();
            convertView = LayoutInflater.from(context).inflate(R.layout.friend_ranking_item,null);
            viewHold.headImage = (ImageView)convertView.findViewById(R.id.friend_ranking_head);
            viewHold.medalImage=(ImageView)convertView.findViewById(R.id.friend_ranking_medal);
            viewHold.nameText = (TextView)convertView.findViewById(R.id.friend_ranking_name);
            viewHold.stepsText=(TextView)convertView.findViewById(R.id.friend_ranking_steps);
            viewHold.imageDownloadSDCardCacheHelper=new ImageDownloadSDCardCacheHelper();
            viewHold.rank = (TextView)convertView.findViewById(R.id.rankinglist_item_rank_2);
            viewHold.praise = (RadioButton)convertView.findViewById(R.id.friend_rankinglist_item_praise_num);
            viewHold.osShelp=new OSShelp(context);
            convertView.setTag(viewHold);
        }else {
            viewHold = (ViewHold) convertView.getTag();
        }
        Log.e(TAG, "onClick: totallike"+list.get(position).getTotallike());

        //下载图片
        String url=viewHold.osShelp.getBitmap(list.get(position).getUseridphoto());
        viewHold.imageDownloadSDCardCacheHelper.myDownloadImageSDCardCache(context,url, viewHold.headImage,list.get(position).getUseridphoto(),1);
        // A like flag of 1 means liked; any other value, including the 2 written on unlike, shows
        // unchecked.
        if (list.get(position).getLike()==1) {
            viewHold.praise.setChecked(true);
        }else{
            viewHold.praise.setChecked(false);
        }
        // A total of zero shows no text rather than "0".
        if (list.get(position).getTotallike()==0) {
            viewHold.praise.setText("");
        }else{
            viewHold.praise.setText(list.get(position).getTotallike()+"");
        }
        // A new listener replaces the one left from the row's previous binding, so a recycled row
        // acts on its current position.
        viewHold.praise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count is read before toggling: liked with total 5 becomes flag 2 and total
                // 4, while not liked with total 5 becomes flag 1 and total 6.
                int num = list.get(position).getTotallike();
                Log.e(TAG, "onClick: totallike"+list.get(position).getTotallike());
                Log.e(TAG, "onClick: "+list.get(position).getUseridnickname());
                Log.e(TAG, "onClick: "+list.get(position).getLike());
                if (list.get(position).getLike()==1){
                    HttpPut httpPut =new HttpPut(context);
                    String[] type=new String[]{"roadid","groupid","likeduserid","action"};
                    String[] data=new String[]{roadid,groupid,list.get(position).getUsetid(),"2"};
                    httpPut.PutData(type,data,"https://app.stepapp.example/v1/users/road/group/ranking/like?user_token=","取消点赞成功");
                    // Local state changes right after the request is issued, without waiting for
                    // its outcome, and notifyDataSetChanged redraws the check state and count.
                    list.get(position).setLike(2);
                    list.get(position).setTotallike(num-1);
                    notifyDataSetChanged();
                }else {
                    HttpPut httpPut =new HttpPut(context);
                    String[] type=new String[]{"roadid","groupid","likeduserid","action"};
                    String[] data=new String[]{roadid,groupid,list.get(position).getUsetid(),"1"};
                    Log.e("zzzzzzzzzzz", "onClick: "+list.get(position).getUsetid());
                    httpPut.PutData(type,data,"https://app.stepapp.example/v1/users/road/group/ranking/like?user_token=","点赞成功");
                    list.get(position).setLike(1);
                    list.get(position).setTotallike(num+1);
                    notifyDataSetChanged();
                }
            }
        });

        viewHold.rank.setVisibility(View.VISIBLE);
        // Numbering continues from 4, so position 0 shows 4 and position 2 shows 6.
        viewHold.rank.setText((position+4)+"");

        // INVISIBLE keeps the medal's layout space, so rows line up with rows that do show one.
        viewHold.medalImage.setVisibility(View.INVISIBLE);


        viewHold.stepsText.setText(list.get(position).getSteps());
        try {
            // Nicknames are URL-decoded as UTF-8; if decoding throws, the name text keeps whatever
            // the recycled row last showed.
            viewHold.nameText.setText(URLDecoder.decode(list.get(position).getUseridnickname(),"utf-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        return convertView;
    }

    /**
     * Caches one row's views and helpers and is stored as that row view's tag.
     */
    class ViewHold {
        ImageView headImage,medalImage,lineimage;
        TextView nameText,stepsText,randText,linetext,substep,rank;

        ImageDownloadSDCardCacheHelper imageDownloadSDCardCacheHelper;
        RadioButton praise;
        OSShelp osShelp;
    }
}
