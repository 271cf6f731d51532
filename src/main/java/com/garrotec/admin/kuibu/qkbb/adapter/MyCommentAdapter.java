/*
 * Lists replies to the user's posts, each row showing the replier's avatar, nickname, reply text
 * and a relative time made by timeToString. Reply type 1 renders the replied content's media: a
 * voice icon, words, a photo thumbnail or an inline video player. Reply type 2 shows an album
 * cover instead. These media checks run one after another on the same holder, so a later matching
 * check overrides the visibility an earlier one set. Both a null field and the string "null" count
 * as absent. Taps on the avatar, photo or fullscreen button open OtherInfo, PhotoActivity or
 * PlayActivity with values copied from the row's item.
 */
package com.garrotec.admin.kuibu.qkbb.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.FriendData;
import com.garrotec.admin.kuibu.qkbb.JavaBean.MyReply;
import com.garrotec.admin.kuibu.qkbb.JavaBean.friendFormap;
import com.garrotec.admin.kuibu.qkbb.activity.OtherInfo;
import com.garrotec.admin.kuibu.qkbb.activity.PhotoActivity;
import com.garrotec.admin.kuibu.qkbb.activity.PlayActivity;
import com.garrotec.admin.kuibu.qkbb.funcation.OSShelp;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;
import com.garrotec.admin.kuibu.qkbb.funcation.Utils;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 我的消息
 */
public class MyCommentAdapter extends BaseAdapter {

    public void setFriendList(ArrayList<FriendData> friendList) {
        mFriendList = friendList;
    }

    private ArrayList<FriendData> mFriendList;
    private Context mContext;
    private List<MyReply.DataBean> data;
    ViewHold viewHold=null;
    private String user_token;

    /**
     * The user token is read from storage once, at construction.
     */
    public MyCommentAdapter(Context mContext,  List<MyReply.DataBean> data) {
        this.mContext = mContext;
        this.data=data;
        user_token = SDCardHelper.loadFileFromSdCard("user_token", mContext);
    }

    /**
     * Replaces the list by reference; the ListView only sees the new rows after
     * notifyDataSetChanged is called.
     */
    public void setData(List<MyReply.DataBean> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A null convertView means a new row is inflated and its views are looked up once;
        // otherwise the holder stored in the tag is reused.
        if(convertView==null){
            viewHold=new ViewHold();
            convertView= LayoutInflater.from(mContext).inflate(R.layout.receive_comment_item,null);
            viewHold.head=(ImageView) convertView.findViewById(R.id.receive_pinglun_head);
            viewHold.name=(TextView) convertView.findViewById(R.id.receive_pinglun_name);
            viewHold.content=(TextView) convertView.findViewById(R.id.receive_pinglun_content);
            viewHold.time=(TextView) convertView.findViewById(R.id.receive_pinglun_time);
            viewHold.text=(TextView) convertView.findViewById(R.id.receive_pinglun_textview);

            viewHold.photo=(ImageView) convertView.findViewById(R.id.receive_pinglun_photo);
            viewHold.standardGSYVideoPlayer=(StandardGSYVideoPlayer) convertView.findViewById(R.id.receive_pinglun_vidioview);
            convertView.setTag(viewHold);
        }
        else {
            viewHold=(ViewHold) convertView.getTag();
        }
        // The avatar image name becomes a URL and is drawn as a cropped 100 by 100 circle.
        String url= OSShelp.getImageUrlByImageName(data.get(position).getPhoto());
        ImageOptions options=new ImageOptions.Builder()
                .setSize(100,100)
                .setRadius(90)
                .setCircular(true)
                .setCrop(true)
                .build();
        x.image().bind(viewHold.head,url,options);
        viewHold.name.setText(data.get(position).getNickname());
        viewHold.content.setText(data.get(position).getContent());
        // The creation time is compared with the current clock. For example, a reply 90 000 ms old
        // becomes "1分钟前".
        long time1=data.get(position).getCreatetime();
        long nowtime=System.currentTimeMillis();
        String time=timeToString(time1,nowtime);
        // An empty result is only logged, and the time view keeps the text of a recycled row.
        if(!TextUtils.isEmpty(time)){
            viewHold.time.setText(time);
        }else {
            Log.e("error","创建时间有误!");
        }
        new OSShelp(mContext);

        Log.e("MyCommentAdapter",data.get(position).toString());
        // Type 1 renders the reply's content object. Type 2 renders an album cover. Any other type
        // leaves the media views as the recycled row had them.
        if(data.get(position).getReplytype()==1){
            viewHold.photo.setVisibility(View.GONE);
            // Voice-only case, meaning no video and no photo but a voice value. The player is
            // hidden and the photo slot shows a fixed voice icon at 40 by 40 dp that cannot be
            // clicked.
            if((data.get(position).getContentobj().getVideo() == null || "null".equals(data.get(position).getContentobj().getVideo())) && (data.get(position).getContentobj().getPhoto() == null ||"null".equals( data.get(position).getContentobj().getPhoto()))&&data.get(position).getContentobj().getVoice()!=null&&!"null".equals(data.get(position).getContentobj().getVoice())){

                if("null".equals(data.get(position).getContentobj().getVoice())||data.get(position).getContentobj().getVoice()==null){
                    viewHold.photo.setVisibility(View.GONE);

                }else {
                    viewHold.standardGSYVideoPlayer.setVisibility(View.GONE);
                    viewHold.photo.setVisibility(View.VISIBLE);
                    viewHold.photo.setImageResource(R.mipmap.comment_voice);
                    ViewGroup.LayoutParams layoutParams=viewHold.photo.getLayoutParams();
                    layoutParams.height= Utils.dip2px(mContext,40);
                    layoutParams.width=Utils.dip2px(mContext,40);
                    viewHold.photo.setLayoutParams(layoutParams);
                    viewHold.photo.setClickable(false);

                }

            }
            // Because && binds tighter than ||, this holds when the video is null, or when the
            // video is "null" and the photo is null, or when the photo is "null" with no voice and
            // with words present. When it holds, the words are shown unless a voice value exists,
            // in which case the text is hidden so only the voice icon shows.
            if(data.get(position).getContentobj().getVideo() == null || "null".equals(data.get(position).getContentobj().getVideo()) && data.get(position).getContentobj().getPhoto() == null ||"null".equals( data.get(position).getContentobj().getPhoto())&&(data.get(position).getContentobj().getVoice() ==null || "null".equals( data.get(position).getContentobj().getVoice()))&&data.get(position).getContentobj().getWords()!=null&&!"null".equals(data.get(position).getContentobj().getWords())){
                if("null".equals(data.get(position).getContentobj().getWords())){

                    viewHold.text.setVisibility(View.GONE);
                }else {
                    viewHold.text.setVisibility(View.VISIBLE);
                    viewHold.standardGSYVideoPlayer.setVisibility(View.GONE);
                    viewHold.text.setText(data.get(position).getContentobj().getWords());
                    if(!(data.get(position).getContentobj().getVoice()==null||"null".equals(data.get(position).getContentobj().getVoice()))){
                        viewHold.text.setVisibility(View.GONE);
                    }
                }

            }

            // A photo gets a 50 by 50 dp thumbnail, loaded at 500 by 800, that opens PhotoActivity
            // with the image name. The text is hidden here, overriding the words check above.
            if( data.get(position).getContentobj().getPhoto()!=null && !"null".equals(data.get(position).getContentobj().getPhoto())){
                viewHold.photo.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams layoutParams=viewHold.photo.getLayoutParams();
                layoutParams.height= Utils.dip2px(mContext,50);
                layoutParams.width=Utils.dip2px(mContext,50);
                viewHold.photo.setLayoutParams(layoutParams);
                String imageurl=OSShelp.getImageUrlByImageName( data.get(position).getContentobj().getPhoto());
                ImageOptions options1=new ImageOptions.Builder()
                        .setSize(500,800).build();
                x.image().bind(viewHold.photo,imageurl,options1);
                viewHold.photo.setClickable(true);
                viewHold.photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(mContext, PhotoActivity.class);
                        intent.putExtra("imagename",data.get(position).getContentobj().getPhoto());
                        intent.putExtra("flage", true);
                        mContext.startActivity(intent);
                    }
                });
                viewHold.text.setVisibility(View.GONE);
            }

            // The video check runs last, so a video hides the text again and shows the player
            // whatever the earlier checks decided.
            if(data.get(position).getContentobj().getVideo() == null || data.get(position).getContentobj().getVideo().equals("null")){
                viewHold.standardGSYVideoPlayer.setVisibility(View.GONE);
            }else {
                viewHold.standardGSYVideoPlayer.setVisibility(View.VISIBLE);
                String videoUrl = OSShelp.getVideoUrl( data.get(position).getContentobj().getVideo());
                LogUtil.e(videoUrl);
                // A fresh thumbnail view is created on every bind, because the player takes its
                // own ImageView as the cover.
                ImageView imageView = new ImageView(mContext);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                String imagurl=OSShelp.getImageUrlByImageName( data.get(position).getContentobj().getThumbnail());
                x.image().bind(imageView,imagurl);
                viewHold.standardGSYVideoPlayer.setThumbImageView(imageView);
                viewHold.standardGSYVideoPlayer.setUp(videoUrl,true,"");
                // The player's fullscreen button is rebound to open PlayActivity with the raw
                // video and thumbnail names rather than using the player's own fullscreen.
                viewHold.standardGSYVideoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, PlayActivity.class);
                        intent.putExtra("video",  data.get(position).getContentobj().getVideo());
                        intent.putExtra("image",  data.get(position).getContentobj().getThumbnail());
                        mContext.startActivity(intent);
                    }
                });
                viewHold.text.setVisibility(View.GONE);
            }

            viewHold.head.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The replier's id is passed as a string together with their nickname and
                    // photo, and step is fixed at 1.
                    friendFormap f1 = new friendFormap();
                    f1.setUsetid( data.get(position).getUserid() + "");
                    f1.setUseridnickname( data.get(position).getNickname());
                    f1.setUseridphoto( data.get(position).getPhoto());
                    Intent intent = new Intent(mContext, OtherInfo.class);
                    intent.putExtra("formap", f1);
                    intent.putExtra("step", (1));
                    mContext.startActivity(intent);
                }
            });

        }else if(data.get(position).getReplytype()==2){
            viewHold.standardGSYVideoPlayer.setVisibility(View.GONE);
            viewHold.text.setVisibility(View.GONE);
            viewHold.photo.setVisibility(View.VISIBLE);
            viewHold.head.setOnClickListener(null);
            viewHold.photo.setOnClickListener(null);
            String url1=OSShelp.getHeadImage(data.get(position).getAlbumobj().getCover());
           x.image().bind(viewHold.photo,url1);
        }
        return convertView;
    }
    class ViewHold{
        ImageView head;
        TextView name;
        TextView content;
        TextView time;
        ImageView photo;
        StandardGSYVideoPlayer standardGSYVideoPlayer;
        TextView text;
    }

    /**
     * Dates before today's local midnight give "昨天" if they fall within the 24 hours before it, or
     * else a yyyy-MM-dd date. Later times give seconds, minutes or hours ago. The integer division
     * already truncates, so Math.ceil has nothing to round and counts go down. For example, a 3
     * 599 999 ms gap gives "59分钟前". A future time has a negative gap, falls into the seconds
     * branch and is clamped to "0秒前".
     */
    public String timeToString(long time1,long nowtime){
        String s = null;
        Log.e("timede",time1+"::"+nowtime);
        Date date = new Date(time1);
        Date nowdate = new Date(nowtime);
        // The deprecated Date constructor takes years since 1900, which getYear returns, so this
        // gives local midnight of the current day.
        Date dateold = new Date(nowdate.getYear(), nowdate.getMonth(), nowdate.getDate(),0,0,0);
        long timeOfDayBegin = dateold.getTime();
        // The start of yesterday is midnight minus 86 400 000 ms.
        long zuotianzhostar = timeOfDayBegin - 24 * 60 * 60 * 1000;
        Log.e("time", nowdate.getYear() + ":" + nowdate.getMonth() + ":" + nowdate.getDate() + "：：" + dateold.getTime()+"::"+nowtime);
        if (date.before(dateold)) {
            if (time1 >= zuotianzhostar && time1 < timeOfDayBegin) {
                s = "昨天";
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date date1 = new Date(time1);
                s=sdf.format(date1);
            }
        }else {
            long de=nowtime-time1;
            Log.e("timede","de"+de);
            if((de/1000)<60){
                int a=(int)Math.ceil(de/1000);
                if(a<0){
                    a=0;
                }
                s=a+"秒前";
            }else if((de/60000)<60){
                int a=(int) Math.ceil(de/60000);
                if(a<0){
                    a=0;
                }
                s=a+"分钟前";
            }else if((de/3600000)<24){
                int a=(int) Math.ceil(de/3600000);
                if(a<0){
                    a=0;
                }
                s=a+"小时前";
            }
        }

        return s;
    }
}
