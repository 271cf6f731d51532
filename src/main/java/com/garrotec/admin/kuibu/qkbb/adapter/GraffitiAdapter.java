/*
 * Binds BBS posts to rows that show the author's avatar, nickname and content plus a 12-hour time
 * label. The avatar URL comes from the adapter's single OSShelp. It is loaded through one shared
 * ImageDownloadSDCardCacheHelper, and both are created in the constructor. The time label is cut
 * out of createtime by fixed character positions, so that string must always follow one layout.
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
import com.garrotec.admin.kuibu.qkbb.JavaBean.BBS;
import com.garrotec.admin.kuibu.qkbb.funcation.ImageDownloadSDCardCacheHelper;
import com.garrotec.admin.kuibu.qkbb.funcation.OSShelp;

import java.util.List;

public class GraffitiAdapter extends BaseAdapter
{
  private List<BBS> mBBSListst;
  private Context mContext;
  private ImageDownloadSDCardCacheHelper mImageDownloadSDCardCacheHelper;
  private OSShelp osShelp;

  public List<BBS> getBBSListst()
  {
    return this.mBBSListst;
  }

  public void setBBSListst(List<BBS> mBBSListst) {
    this.mBBSListst = mBBSListst;
  }

  /**
   * Creates the helpers once per adapter so getView does not build new ones for every row.
   */
  public GraffitiAdapter(List<BBS> mBBSListst, Context context)
  {
    this.mBBSListst = mBBSListst;
    this.mContext = context;
    this.osShelp = new OSShelp(context);
    this.mImageDownloadSDCardCacheHelper = new ImageDownloadSDCardCacheHelper();
  }

  /**
   * mBBSListst must be non-null here, because its size is read directly.
   */
  public int getCount()
  {
    return this.mBBSListst.size();
  }

  public Object getItem(int position) {
    return this.mBBSListst.get(position);
  }

  public long getItemId(int position) {
    return position;
  }

  /**
   * Reuses a recycled row's holder when one is offered. Avatar, name, content and time are then
   * set for the current post.
   */
  public View getView(int position, View convertView, ViewGroup parent) {
    GraffitiAdapter.ViewHold viewHold = null;
    if (convertView == null) {
      viewHold = new GraffitiAdapter.ViewHold();
      convertView = LayoutInflater.from(this.mContext).inflate(R.layout.graffitlist_info_item, null);
      viewHold.iv_head = (ImageView)convertView.findViewById(R.id.iv_graffiti_head);
      viewHold.tv_content = (TextView)convertView.findViewById(R.id.tv_graffiti_content);
      viewHold.tv_name = (TextView)convertView.findViewById(R.id.tv_graffiti_name);
      viewHold.tv_time = (TextView)convertView.findViewById(R.id.tv_graffiti_time);
      convertView.setTag(viewHold);
    } else {
      viewHold = (GraffitiAdapter.ViewHold)convertView.getTag();
    }
    String uri = this.osShelp.getBitmap(this.mBBSListst.get(position).getAuthorphoto());
    this.mImageDownloadSDCardCacheHelper.myDownloadImageSDCardCache(this.mContext, uri, viewHold.iv_head, this.mBBSListst.get(position).getAuthorphoto());
    viewHold.tv_name.setText(this.mBBSListst.get(position).getAuthornickname());
    viewHold.tv_content.setText(this.mBBSListst.get(position).getContent());


    // createtime must be at least 16 characters long, with the hour at indexes 10 to 12 and the
    // minute at 14 and 15. In a yyyy-MM-dd HH:mm layout, index 10 is the space, which trim removes
    // before parsing. A shorter string throws StringIndexOutOfBoundsException, and a non-numeric
    // hour throws NumberFormatException.
    String time = this.mBBSListst.get(position).getCreatetime();
    String hour = time.substring(10, 13);
    Log.e("hour", hour);
    int hours = Integer.parseInt(hour.trim());
    Log.e("hours", hours + "");
    String timeTxt = "";
    // Hours 12 to 23 become 下午, with 12 subtracted from hours 13 to 23, so 14:07 shows 下午2:07 and
    // 12:30 shows 下午12:30. Hours 0 to 11 keep their value under 上午. Any other hour leaves the text empty.
    if ((hours >= 12) && (hours < 24)) {
      timeTxt = timeTxt + "下午";
      timeTxt = timeTxt + (hours > 12 ? hours - 12 : hours);
      timeTxt = timeTxt + ":" + time.substring(14, 16);
    }
    else if ((hours >= 0) && (hours < 12)) {
      timeTxt = timeTxt + "上午";
      timeTxt = timeTxt + hours;
      timeTxt = timeTxt + ":" + time.substring(14, 16);
    }
    Log.e("timeTxt", timeTxt);
    viewHold.tv_time.setText(timeTxt);
    return convertView;
  }

  /**
   * Caches the avatar, name, time and content views of a row.
   */
  class ViewHold{
    ImageView iv_head;
    TextView tv_name;
    TextView tv_time;
    TextView tv_content;

    ViewHold()
    {
    }
  }
}
