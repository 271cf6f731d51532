/*
 * Binds a list of friendFormap entries to the rows of a friend ranking list. Each row shows the
 * friend's avatar, name and steps, the time between start and finish, the like state and the rank.
 * getView fills a recycled row through a ViewHold cached in the view's tag, and gettime splits the
 * elapsed milliseconds into days, hours and minutes for the time label. Tapping the like button
 * sends an HttpPut request with roadid, groupid and the friend's user id, then flips the entry's
 * like flag and count locally and redraws the list. setList must be called before the adapter is
 * attached.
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

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class FriendRankingAdapter extends BaseAdapter
{
  /**
   * Ranking entries in display order, where index 0 is drawn as first place. Only the reference is
   * stored, so like taps change the same objects the caller holds.
   */
  private List<friendFormap> list;
  private Context context;
  private boolean isAddMedal;

  private String TAG = "FriendRankingAdapter";

  /**
   * Sent as the groupid field of every like request. It is read when the button is tapped, so a
   * later setGroupid also affects rows that are already drawn.
   */
  private String groupid;

  public String getGroupid() {
    return this.groupid;
  }

  public void setGroupid(String groupid) {
    this.groupid = groupid;
  }

  /**
   * Sent as the roadid field of every like request. Like groupid, it is read at tap time rather
   * than at bind time.
   */
  private String roadid;

  public String getRoadid() {
    return this.roadid;
  }

  public void setRoadid(String roadid) {
    this.roadid = roadid;
  }

  public FriendRankingAdapter(Context context) {
    this.context = context;
  }

  public List<friendFormap> getList() {
    return this.list;
  }
  public void setList(List<friendFormap> list) {
    this.list = list;
  }

  /**
   * list starts null, so this throws until setList has supplied a list.
   */
  public int getCount()
  {
    return this.list.size();
  }

  public Object getItem(int position) {
    return this.list.get(position);
  }

  /**
   * The position itself serves as the id, so ids move when entries are inserted or removed.
   */
  public long getItemId(int position) {
    return position;
  }

  /**
   * A row is inflated only when no recycled view is offered; otherwise the ViewHold stored in its
   * tag is reused. The avatar, time, like button, medal or rank, steps and name are set again on
   * each call, so values from the row's previous binding are replaced.
   */
  public View getView(final int position, View convertView, ViewGroup parent) {
    FriendRankingAdapter.ViewHold viewHold = null;
    if (convertView == null) {
      viewHold = new FriendRankingAdapter.ViewHold();
      convertView = LayoutInflater.from(this.context).inflate(R.layout.friend_ranking_item, null);
      viewHold.headImage = ((ImageView)convertView.findViewById(R.id.friend_ranking_head));
      viewHold.medalImage = ((ImageView)convertView.findViewById(R.id.friend_ranking_medal));
      viewHold.nameText = ((TextView)convertView.findViewById(R.id.friend_ranking_name));
      viewHold.stepsText = ((TextView)convertView.findViewById(R.id.friend_ranking_steps));
      viewHold.time = ((TextView)convertView.findViewById(R.id.friend_ranking_time));
      viewHold.rank = ((TextView)convertView.findViewById(R.id.rankinglist_item_rank_2));
      viewHold.praise = ((RadioButton)convertView.findViewById(R.id.friend_rankinglist_item_praise_num));
      convertView.setTag(viewHold);
    }
    else {
      viewHold = (FriendRankingAdapter.ViewHold)convertView.getTag();
    }

    // Avatars load asynchronously through xUtils, cropped to a circle at 100x100.
    ImageOptions imageOptions = new ImageOptions.Builder().setCircular(true).setSize(100, 100).build();

    String url = OSShelp.getHeadImage(this.list.get(position).getUseridphoto());
    x.image().bind(viewHold.headImage, url, imageOptions);

    // Elapsed time is finish minus start, both parsed as longs. If either one is missing or not a
    // number, the exception is swallowed and the row shows zero time. gettime treats the
    // difference as milliseconds.
    long subtime = 0L;
    try {
      subtime = Long.parseLong(this.list.get(position).getFinishtime())
              - Long.parseLong(this.list.get(position).getStarttime());
    }
    catch (Exception e)
    {
    }long[] t = gettime(subtime);
    // For example, 90,000,000 ms is 1500 minutes, so gettime returns [1,1,0] and the label reads
    // 1天1小时0分.
    String timestr = t[0] + "天" + t[1] + "小时" + t[2] + "分";
    viewHold.time.setText(timestr);
    // A like value of 1 means the current user has already liked this friend. Any other value
    // leaves the button unchecked.
    if (this.list.get(position).getLike() == 1) {
      viewHold.praise.setChecked(true);
    }
    else
    {
      viewHold.praise.setChecked(false);
    }

    if (this.list.get(position).getTotallike() == 0)
      viewHold.praise.setText("0");
    else {
      viewHold.praise.setText(""+this.list.get(position).getTotallike());
    }

    // The listener captures position, so it acts on whichever entry sits at that index when the
    // button is tapped. It is replaced each time the row is bound.
    viewHold.praise.setOnClickListener(new View.OnClickListener()
    {

      public void onClick(View v) {
          int num = FriendRankingAdapter.this.list.get(position).getTotallike();
          Log.e(FriendRankingAdapter.this.TAG, "onClick: totallike"+FriendRankingAdapter.this.list.get(position).getTotallike());
          Log.e(FriendRankingAdapter.this.TAG, "onClick: "+FriendRankingAdapter.this.list.get(position).getUseridnickname());
          Log.e(FriendRankingAdapter.this.TAG, "onClick: "+FriendRankingAdapter.this.list.get(position).getLike());
          // Already liked: send action 2 and undo the like locally. The flag and count change
          // right after the PutData call, without looking at any result, and notifyDataSetChanged
          // redraws the rows from these new values.
          if (FriendRankingAdapter.this.list.get(position).getLike() == 1) {
              HttpPut httpPut = new HttpPut(FriendRankingAdapter.this.context);
              String[] type = {"roadid", "groupid", "likeduserid", "action"};
              String[] data = {FriendRankingAdapter.this.roadid, FriendRankingAdapter.this.groupid, FriendRankingAdapter.this.list.get(position).getUsetid(), "2"};
              httpPut.PutData(type, data, "https://api.server.example/v1/users/road/group/ranking/like?user_token=", "取消点赞成功");
              // 2 is stored as the not-liked value; getView only tests for 1.
              FriendRankingAdapter.this.list.get(position).setLike(2);
              FriendRankingAdapter.this.list.get(position).setTotallike(num - 1);
              FriendRankingAdapter.this.notifyDataSetChanged();
          }
          else {
            HttpPut httpPut = new HttpPut(FriendRankingAdapter.this.context);
            String[] type = {"roadid", "groupid", "likeduserid", "action"};
            String[] data = {FriendRankingAdapter.this.roadid, FriendRankingAdapter.this.groupid, FriendRankingAdapter.this.list.get(position).getUsetid(), "1"};
            Log.e("zzzzzzzzzzz", "onClick: "+FriendRankingAdapter.this.list.get(position).getUsetid());
            httpPut.PutData(type, data, "https://api.server.example/v1/users/road/group/ranking/like?user_token=", "点赞成功");
            FriendRankingAdapter.this.list.get(position).setLike(1);
            FriendRankingAdapter.this.list.get(position).setTotallike(num + 1);
            FriendRankingAdapter.this.notifyDataSetChanged();
          }
      }
    });
    // The first three positions get the three medal images and hide the number. Later rows hide
    // the medal with INVISIBLE, which keeps its space, and show position + 1, so index 3 shows 4.
    // Both branches set both views because rows are recycled.
    if (position < 3) {
      switch (position) {
        case 0:
          viewHold.medalImage.setVisibility(View.VISIBLE);
          viewHold.medalImage.setImageResource(R.mipmap.icon_jinpai);
          viewHold.rank.setVisibility(View.GONE);
          break;
        case 1:
          viewHold.medalImage.setVisibility(View.VISIBLE);
          viewHold.rank.setVisibility(View.GONE);
          viewHold.medalImage.setImageResource(R.mipmap.icon_yinpai);
          break;
        case 2:
          viewHold.medalImage.setVisibility(View.VISIBLE);
          viewHold.rank.setVisibility(View.GONE);
          viewHold.medalImage.setImageResource(R.mipmap.icon_tongpai);
          break;
      }
    }
    else
    {
      viewHold.rank.setVisibility(View.VISIBLE);
      viewHold.rank.setText(position + 1+"");
      viewHold.medalImage.setVisibility(View.INVISIBLE);
    }

    viewHold.stepsText.setText(this.list.get(position).getSteps());
    try {
      // Nicknames are URL-decoded as UTF-8 before display, so encoded bytes become characters and
      // a + becomes a space.
      viewHold.nameText.setText(URLDecoder.decode(this.list.get(position).getUseridnickname(), "utf-8"));
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    return convertView;
  }

  /**
   * 返回一个毫秒数对应的天,时,分的数组
   * @param subtime 毫秒数
   * @return [0]天,[1]时,[2]分
   */
  private long[] gettime(long subtime) {
    long[] t = new long[3];
    subtime = subtime / 1000L;
    // The comparisons are inclusive, so exactly 60 s gives 1 minute, 60 min gives 1 hour and
    // 24 h gives 1 day. For example, 3,725,000 ms is 3725 s, which is 62 min, so the result
    // is [0,1,2]. Negative input gives all zeros.
    if (subtime >= 60L) {
      long m = subtime / 60L;
      // Leftover seconds are dropped here; only days, hours and minutes are returned.
      subtime %= 60L;
      if (m >= 60L) {
        long h = m / 60L;
        m %= 60L;
        if (h >= 24L) {
          long d = h / 24L;
          h %= 24L;
          t[0] = d; t[1] = h; t[2] = m;
        }
        else {
          t[0] = 0L; t[1] = h; t[2] = m;
        }
      }
      else
      {
        t[0] = 0L; t[1] = 0L; t[2] = m;
      }
    }
    else {
      t[0] = 0L; t[1] = 0L; t[2] = 0L;
    }
    return t;
  }

  /**
   * Caches a row's child views so findViewById runs only once per inflated row.
   */
  class ViewHold
  {
    ImageView headImage;
    ImageView medalImage;
    ImageView lineimage;
    TextView nameText;
    TextView stepsText;
    TextView time;

    TextView substep;
    TextView randText;
    TextView rank;
    RadioButton praise;
    OSShelp osShelp;
    ImageDownloadSDCardCacheHelper imageDownloadSDCardCacheHelper;
    ViewHold()
    {
    }
  }
}
