/*
 * Fills one list row for each received like, using the item's like type to pick a post layout or
 * an album layout, and reuses each row's views through a holder stored in the row's tag. Post rows
 * show the liker's avatar, nickname and a relative time. They then show or hide the photo, voice
 * icon, text and video player from the liked content's fields, where both null and the literal
 * string "null" count as absent. Album rows show the album cover instead, and taps on the avatar,
 * photo or video open other screens with the item's raw names. Construction also starts a
 * background request whose response is parsed into FriendData entries in mFriendList, a list that
 * getView never reads.
 */
package com.garrotec.admin.kuibu.qkbb.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.garrotec.admin.kuibu.qkbb.JavaBean.FriendData;
import com.garrotec.admin.kuibu.qkbb.JavaBean.MyLikes;
import com.garrotec.admin.kuibu.qkbb.JavaBean.friendFormap;
import com.garrotec.admin.kuibu.qkbb.activity.OtherInfo;
import com.garrotec.admin.kuibu.qkbb.activity.PhotoActivity;
import com.garrotec.admin.kuibu.qkbb.activity.PlayActivity;
import com.garrotec.admin.kuibu.qkbb.funcation.HttpURLConnHelper;
import com.garrotec.admin.kuibu.qkbb.funcation.OSShelp;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;
import com.garrotec.admin.kuibu.qkbb.funcation.Utils;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class MyLikesAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Read once in the constructor from the stored "user_token" file and appended to the
     * friend-list request URL, so it must be set before that request starts.
     */
    private String user_token;
    /**
     * Items shown one per row; getCount and getView index straight into it, so it must be
     * non-null.
     */
    private List<MyLikes.DataBean> data;
    /**
     * Replaced by a new empty list when the fetch starts, then cleared and filled from the worker
     * thread in processData.
     */
    private ArrayList<FriendData> mFriendList;

    /**
     * Swaps in an external list; a fetch still running afterwards writes into whichever list this
     * field holds when processData runs.
     */
    public void setFriendList(ArrayList<FriendData> friendList) {
        this.mFriendList = friendList;
    }



    public MyLikesAdapter(Context context, List<MyLikes.DataBean> data) {
        this.mContext = context;
        this.data = data;
        // The token is loaded before the fetch starts because the request URL is built from it.
        user_token = SDCardHelper.loadFileFromSdCard("user_token", context);
        getFriendListAndSetClick();
    }

    /**
     * Replaces the backing list only; the caller must call notifyDataSetChanged for the rows to
     * refresh.
     */
    public void setData(List<MyLikes.DataBean> data) {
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
        // Ids are plain positions, so they do not stay with an item across setData.
        return position;
    }

    /**
     * Holder for the row being bound; each getView call first sets it, from a new holder or the
     * recycled row's tag, so its value only means something within one call.
     */
    ViewHold viewHold = null;
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A null convertView means no recycled row, so one is inflated and its child views are
        // cached in the tag. Otherwise the cached holder still shows the last item bound to it, so
        // every branch below must reset the views it uses.
        if (convertView == null) {
            viewHold = new ViewHold();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.receive_like_item, null);
            viewHold.head = (ImageView) convertView.findViewById(R.id.receive_like_head);
            viewHold.name = (TextView) convertView.findViewById(R.id.receive_like_name);
            viewHold.text = (TextView) convertView.findViewById(R.id.receive_like_textview);
            viewHold.time = (TextView) convertView.findViewById(R.id.receive_like_time);
            viewHold.photo = (ImageView) convertView.findViewById(R.id.receive_like_photo);
            viewHold.standardGSYVideoPlayer = (StandardGSYVideoPlayer) convertView.findViewById(R.id.receive_like_videoview);
            viewHold.albumName = (TextView) convertView.findViewById(R.id.receive_like_albumname);
            viewHold.albumbgImg = (ImageView) convertView.findViewById(R.id.receive_like_albumbg);
            convertView.setTag(viewHold);
        } else {
            viewHold = (ViewHold) convertView.getTag();
        }
        // Like type 1 is a post; every other value is treated as an album.
        if (data.get(position).getLiketype() == 1) {// 点赞帖子
            viewHold.albumName.setText("赞了你的涂鸦");
            // The album background frame is only used by album rows, so it has to be hidden when a
            // recycled album row shows a post.
            viewHold.albumbgImg.setVisibility(View.GONE);
            String url = OSShelp.getImageUrlByImageName(data.get(position).getPhoto());

            // The avatar is loaded as a cropped 100x100 circle.
            ImageOptions imageOptions = new ImageOptions.Builder().setSize(100, 100).setRadius(90)
                    .setCircular(true).setCrop(true).build();
            x.image().bind(viewHold.head, url, imageOptions);
            viewHold.name.setText(data.get(position).getNickname());

            //把long类型的时间转换成具体时间
            long createTime = data.get(position).getCreatetime();
            long nowTime = System.currentTimeMillis();
            // timeToString may return null; an empty result only logs and leaves the recycled
            // row's previous time text in place.
            String time = timeToString(createTime, nowTime);
            if(!TextUtils.isEmpty(time)){
                viewHold.time.setText(time);
            }else{
                Log.e("error", "创建时间有误!" );
            }


            if (data.get(position).getContent().getVideo() == null || "null".equals(data.get(position).getContent().getVideo()) &&
                    data.get(position).getContent().getPhoto() == null || "null".equals(data.get(position).getContent().getPhoto()) &&
                    data.get(position).getContent().getVoice() != null && !"null".equals(data.get(position).getContent().getVoice())) {
                // Voice content gets a fixed 40dp voice icon in the photo slot, marked not
                // clickable, and the video player is hidden.
                if (data.get(position).getContent().getVoice() != null && !"null".equals(data.get(position).getContent().getVoice())) {
                    //有音频时显示音频图标
                    viewHold.standardGSYVideoPlayer.setVisibility(View.GONE);
                    viewHold.photo.setVisibility(View.VISIBLE);
                    viewHold.photo.setImageResource(R.mipmap.comment_voice);
                    ViewGroup.LayoutParams params = viewHold.photo.getLayoutParams();
                    params.height = Utils.dip2px(mContext, 40);
                    params.width = Utils.dip2px(mContext, 40);
                    viewHold.photo.setLayoutParams(params);
                    viewHold.photo.setClickable(false);
                } else {
                    viewHold.photo.setVisibility(View.GONE);

                }
            }
            if (data.get(position).getContent().getVideo() == null || "null".equals(data.get(position).getContent().getVideo()) &&
                    data.get(position).getContent().getPhoto() == null || "null".equals(data.get(position).getContent().getPhoto()) &&
                    (data.get(position).getContent().getVoice() == null || "null".equals(data.get(position).getContent().getVoice())) &&
                    data.get(position).getContent().getWords() != null && !"null".equals(data.get(position).getContent().getWords())) {

                // Text is shown only when words exist and no voice is present, and the video
                // player is hidden along with it.
                if ("null".equals(data.get(position).getContent().getWords())) {//没有文字

                    viewHold.text.setVisibility(View.GONE);
                } else {
                    viewHold.text.setVisibility(View.VISIBLE);
                    viewHold.standardGSYVideoPlayer.setVisibility(View.GONE);
                    viewHold.text.setText(data.get(position).getContent().getWords());
                    //判断是否还有音频
                    if (data.get(position).getContent().getVoice() != null && !"null".equals(data.get(position).getContent().getVoice())) {
                        viewHold.text.setVisibility(View.GONE);
                    }
                }
            }

            // A real photo takes the slot at 50dp and is loaded at up to 500x800. A tap opens
            // PhotoActivity with the raw image name rather than the URL, and the text is hidden.
            if (data.get(position).getContent().getPhoto() != null && !data.get(position).getContent().getPhoto().equals("null")) {
                viewHold.photo.setVisibility(View.VISIBLE);

                ViewGroup.LayoutParams params = viewHold.photo.getLayoutParams();
                //取图片控件当前的布局参数
                params.height = Utils.dip2px(mContext, 50);// 高度
                params.width = Utils.dip2px(mContext, 50);// 宽度
                viewHold.photo.setLayoutParams(params);

                String imageurl = OSShelp.getImageUrlByImageName(data.get(position).getContent().getPhoto());
                ImageOptions options = new ImageOptions.Builder().setSize(500, 800).build();
                x.image().bind(viewHold.photo, imageurl, options);

                viewHold.photo.setClickable(true);
                viewHold.photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, PhotoActivity.class);
                        intent.putExtra("imagename", data.get(position).getContent().getPhoto());
                        intent.putExtra("flage", true);
                        mContext.startActivity(intent);
                    }
                });
                viewHold.text.setVisibility(View.GONE);//文字
            } else {
                // Without a voice icon the image is replaced here; the photo's visibility stays as
                // the earlier blocks left it.
                if (data.get(position).getContent().getVoice() == null || "null".equals(data.get(position).getContent().getVoice())) {
                    viewHold.photo.setImageResource(R.mipmap.special_pictures);
                }
                if (data.get(position).getContent().getWords() == null || "null".equals(data.get(position).getContent().getWords())
                        || (data.get(position).getContent().getVoice() != null && !"null".equals(data.get(position).getContent().getVoice()))) {
                    viewHold.text.setVisibility(View.GONE);
                }
            }
            // Video content shows the player set up with the resolved video URL, and the thumbnail
            // image name is resolved the same way as photos.
            if (data.get(position).getContent().getVideo() != null && !data.get(position).getContent().getVideo().equals("null")) {
                viewHold.standardGSYVideoPlayer.setVisibility(View.VISIBLE);

                String videoUrl = OSShelp.getVideoUrl(data.get(position).getContent().getVideo());
                LogUtil.e(videoUrl);

                // A fresh thumbnail view is created on every bind.
                ImageView imageView = new ImageView(mContext);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                String imagurl = OSShelp.getImageUrlByImageName(data.get(position).getContent().getThumbnail());
                x.image().bind(imageView, imagurl);
                viewHold.standardGSYVideoPlayer.setThumbImageView(imageView);

                viewHold.standardGSYVideoPlayer.setUp(videoUrl, true, "");//视频
                // Full screen opens PlayActivity with the raw video and thumbnail names, not the
                // resolved URLs.
                viewHold.standardGSYVideoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, PlayActivity.class);
                        intent.putExtra("video", data.get(position).getContent().getVideo());
                        intent.putExtra("image", data.get(position).getContent().getThumbnail());
                        mContext.startActivity(intent);
                    }
                });
                viewHold.text.setVisibility(View.GONE);//文字
            } else {
                // Hiding the player matters because a recycled row may last have shown a video.
                viewHold.standardGSYVideoPlayer.setVisibility(View.GONE);
            }
            // The avatar tap opens OtherInfo with the liker's id turned into a string, the
            // nickname and the avatar name packed in friendFormap, plus step 1.
            viewHold.head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    friendFormap formap = new friendFormap();
                    formap.setUsetid(data.get(position).getUserid() + "");
                    formap.setUseridnickname(data.get(position).getNickname());
                    formap.setUseridphoto(data.get(position).getPhoto());
                    //开启新的Activity，需要传递的参数
                    Intent intent = new Intent(mContext, OtherInfo.class);
                    intent.putExtra("formap", formap);
                    intent.putExtra("step", 1);
                    mContext.startActivity(intent);
                }
            });
        } else {//点赞专辑
            viewHold.albumName.setText("赞了你的专辑");
            String url = OSShelp.getImageUrlByImageName(data.get(position).getPhoto());

            ImageOptions imageOptions = new ImageOptions.Builder().setSize(100, 100).setRadius(90)
                    .setCircular(true).setCrop(true).build();
            x.image().bind(viewHold.head, url, imageOptions);
            viewHold.name.setText(data.get(position).getNickname());
            //把long类型的时间转换成具体时间
            long createTime = data.get(position).getCreatetime();
            long nowTime = System.currentTimeMillis();
            String time = timeToString(createTime, nowTime);
            if(!TextUtils.isEmpty(time)){
                viewHold.time.setText(time);
            }else{
                Log.e("error", "创建时间有误!" );
            }

            // Album rows reset every view a post row may have changed: the photo becomes visible
            // again and loses its PhotoActivity listener, and the text and player are hidden.
            viewHold.photo.setVisibility(View.VISIBLE);
            viewHold.photo.setOnClickListener(null);
            viewHold.text.setVisibility(View.GONE);
            viewHold.standardGSYVideoPlayer.setVisibility(View.GONE);
            // With a cover, the cover is loaded into the photo and the background frame is shown.
            // Without one the drawable is cleared so a recycled row does not keep an old image.
            if (!TextUtils.isEmpty(data.get(position).getAlbum().getCover())) {//专辑有封面
                viewHold.albumbgImg.setVisibility(View.VISIBLE);
                String imageurl = OSShelp.getImageUrlByImageName(data.get(position).getAlbum().getCover());
                ImageOptions options = new ImageOptions.Builder().setSize(500, 800).build();
                x.image().bind(viewHold.photo, imageurl, options);
            } else {//专辑没有封面
                viewHold.albumbgImg.setVisibility(View.GONE);
                viewHold.photo.setImageDrawable(null);
            }
            // Same profile tap as on post rows.
            viewHold.head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    friendFormap formap = new friendFormap();
                    formap.setUsetid(data.get(position).getUserid() + "");
                    formap.setUseridnickname(data.get(position).getNickname());
                    formap.setUseridphoto(data.get(position).getPhoto());
                    //开启新的Activity，需要传递的参数
                    Intent intent = new Intent(mContext, OtherInfo.class);
                    intent.putExtra("formap", formap);
                    intent.putExtra("step", 1);
                    mContext.startActivity(intent);
                }
            });

        }
        return convertView;
    }
    /**
     * Builds a relative label: under 60 s gives "N秒前", under 60 min "N分钟前", under 24 h "N小时前", the
     * local day before today "昨天", and anything earlier yyyy-MM-dd. For example, now minus 90,000
     * ms gives 90000/60000 = 1 and "1分钟前". A creation at 23:00 on the previous day falls in
     * [yesterday start, today start) and gives "昨天". Returns null when no branch matches.
     */
    public String timeToString(long createTime, long nowTime){
        String format = null;
        Log.e("timede",createTime+"::"+nowTime);
         Date createDate = new Date(createTime);
        Date nowDate = new Date(nowTime);
        // Local midnight of the current day, built from the deprecated Date year, month and day
        // fields, which follow the default time zone.
        Date todayStart = new Date(nowDate.getYear(),nowDate.getMonth(),nowDate.getDate(),0,0,0);
        long todayStartMillis = todayStart.getTime();
        // Start of yesterday: midnight minus 24 h.
        long yesterdayStartMillis = todayStartMillis-DateUtils.DAY_IN_MILLIS;
        Log.e("time",""+nowDate.getYear()+":"+nowDate.getMonth() +":"+nowDate.getDate() +"：："+todayStart.getTime() +"::"+nowTime);

        // Times before today's midnight get a day label; times from today onward get a relative
        // label.
        if(createDate.before(todayStart)){
            if(createTime >= yesterdayStartMillis && createTime < todayStartMillis){
                format = "昨天";
            }else{
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date date = new Date(createTime);
                format = simpleDateFormat.format(date);
            }
        }else{
            // A creation time later than now gives a negative difference, which lands in the
            // seconds branch and is clamped to "0秒前".
            long de = nowTime  - createTime ;
            Log.e("timede","de" +de);
            if(de /1000 < 60){
                // Integer division already truncates, so a 59,999 ms difference gives 59 seconds.
                int time = (int) Math.ceil(de/1000);
                if (time < 0){
                    time = 0;
                }
                format = time+"秒前";
            }else if (de /60000 < 60){
                int time = (int) Math.ceil(de/60000);
                if (time < 0){
                    time = 0;
                }

                format = time+"分钟前";
            }else if (de /3600000 < 24){
                // For example, 7,500,000 ms gives 2, since 7,500,000/3,600,000 truncates to 2.
                int time = (int) Math.ceil(de/3600000);
                if (time < 0){
                    time = 0;
                }

                format = time+"小时前";
            }
        }
    return format;

    }
    /**
     * Child views of one row, cached in the row's tag so findViewById runs only when a row is
     * inflated.
     */
    class ViewHold {
        ImageView head;
        TextView name, text, time,albumName;
        ImageView photo, albumbgImg;
        StandardGSYVideoPlayer standardGSYVideoPlayer;
    }

    /**
     * Starts with an empty list and fetches on a new thread, so mFriendList stays empty until the
     * response is parsed. A null response only logs and leaves the list empty.
     */
    private void getFriendListAndSetClick() {
        mFriendList = new ArrayList<FriendData>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] b = HttpURLConnHelper.loadByteFromURL("https://api.example/v1/users/friendlist"
                        + "?user_token=" + user_token, mContext);
                if (b != null) {
                    // The bytes are decoded with the platform default charset.
                    String s = new String(b);
                    Log.e("friendData", s);
                    processData(s);
                } else {
                    Log.e("error", "friendData  is  null");
                }
            }
        }).start();
    }


    /**
     * Expects {"data":{"FriendData":[...]}}, where each entry needs string userid, nickname and
     * origin_nickname. A missing field throws and ends the loop, and the friends already added are
     * kept.
     */
    private void processData(String data) {
        mFriendList.clear();
        try {
            JSONObject respJSON = new JSONObject(data);
            JSONArray friendDataArray = respJSON.getJSONObject("data")
                    .getJSONArray("FriendData");
            for (int i = 0; i < friendDataArray.length(); i++) {
                JSONObject friend = friendDataArray.getJSONObject(i);
                FriendData fd = new FriendData();
                fd.setUserid(friend.getString("userid"));
                fd.setNickname(friend.getString("nickname"));
                fd.setOrigin_nickname(friend.getString("origin_nickname"));
                ArrayList<String> tags = new ArrayList<String>();
                // tag is optional: if it is absent or not an array, the exception is swallowed and
                // the friend gets an empty tag list.
                JSONArray tagArray = null;
                try {
                    tagArray = friend.getJSONArray("tag");
                } catch (Exception e) {
                }
                if (tagArray != null) {
                    for (int j = 0; j < tagArray.length(); j++) {
                        tags.add(tagArray.getString(j));
                    }
                }
                fd.setTags(tags);
                mFriendList.add(fd);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("JSONException:", e.getMessage());
        }
    }

}
