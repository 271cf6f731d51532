/*
 * Adapter over a list of Album items with two row types. An album whose id is 2222 uses the
 * add_album_item layout. Every other album uses gv_album_item, which is filled with the album
 * name, a rounded cover image, an optional date range and a like count. setAlbumArrayList replaces
 * the data and triggers a redraw.
 */
package com.garrotec.admin.kuibu.qkbb.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.Album;
import com.garrotec.admin.kuibu.qkbb.funcation.OSShelp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 相册列表的适配器
 */

public class AlbumAdapter extends BaseAdapter {
    private ArrayList<Album> albumArrayList;
    private Context mContext;

    public void setAlbumArrayList(List<Album> albumArrayList) {
        // The cast requires the caller to pass an ArrayList; any other List implementation throws
        // ClassCastException here.
        this.albumArrayList = (ArrayList<Album>) albumArrayList;
        notifyDataSetChanged();
    }

    public AlbumAdapter(ArrayList<Album> albumArrayList, Context mContext) {
        this.albumArrayList = albumArrayList;
        this.mContext = mContext;
    }

    /**
     * Two view types make the list reuse a convertView only among rows of the same type. Each
     * branch of getView can therefore rely on the layout it inflated earlier.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    //如果是2222这样的id，就显示特殊的item
    @Override
    public int getItemViewType(int position) {
        if (albumArrayList.get(position).getAlbumid() == 2222) {
            // This value must stay below getViewTypeCount(), because the framework uses the type
            // to pick its recycle bin.
            return  1;
        }

        return  0;
    }

    @Override
    public int getCount() {
        return albumArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return albumArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A single field reused across all getView calls and reassigned each time a row is built or
     * reused.
     */
    ViewHold viewHold = null;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        //区别于创建相册的样式
        if (getItemViewType(position) == 1) {
            // The special row's views are looked up once but never filled, so its content comes
            // entirely from add_album_item. A reused special row is returned unchanged.
            if (convertView == null) {
                viewHold = new ViewHold();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.add_album_item, null);
                viewHold.tv_place = (TextView) convertView.findViewById(R.id.tv_album_place);
                viewHold.iv_photo = (ImageView) convertView.findViewById(R.id.iv_album_photo);
                viewHold.tv_time = (TextView) convertView.findViewById(R.id.tv_album_time);
                viewHold.tv_like = (TextView) convertView.findViewById(R.id.tv_album_like);
                convertView.setTag(viewHold);
            }
        } else {
            if (convertView == null) {
                viewHold = new ViewHold();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.gv_album_item, null);
                viewHold.tv_place = (TextView) convertView.findViewById(R.id.tv_album_place);
                viewHold.iv_photo = (ImageView) convertView.findViewById(R.id.iv_album_photo);
                viewHold.tv_time = (TextView) convertView.findViewById(R.id.tv_album_time);
                viewHold.tv_like = (TextView) convertView.findViewById(R.id.tv_album_like);
                viewHold.toTime = (TextView) convertView.findViewById(R.id.album_item_lasttime);
                viewHold.zhi = (TextView) convertView.findViewById(R.id.zhi);

                convertView.setTag(viewHold);
            } else {
                viewHold = (ViewHold) convertView.getTag();
            }

            if (viewHold == null) {
                Toast.makeText(mContext, "viewhold is null", Toast.LENGTH_SHORT).show();
            } else {

                //赋值
                try {
                    viewHold.tv_place.setText(albumArrayList.get(position).getAlbumname());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The decode size is taken from the ImageView's layout params, so it follows the
                // sizes set in gv_album_item. Radius 15 rounds the corners and crop fills the
                // view.
                ViewGroup.LayoutParams layoutParams = viewHold.iv_photo.getLayoutParams();
                LogUtil.e("" + layoutParams.width + "-----" + layoutParams.height);

                ImageOptions options = new ImageOptions.Builder()
                        .setSize(layoutParams.width, layoutParams.height)
                        .setRadius(15)
                        .setCrop(true)// 设置ImageView的scaleType.CenterCrop
                        .build();
                if (!TextUtils.isEmpty(albumArrayList.get(position).getCover())) {
                    String url = OSShelp.getImageUrlByImageName(albumArrayList.get(position).getCover());
                    x.image().bind(viewHold.iv_photo, url, options);
                } else {
                    // The placeholder also replaces any cover left over from a recycled row.
                    viewHold.iv_photo.setImageResource(R.mipmap.special_pictures);
                }


                LogUtil.e(albumArrayList.get(position).getBegintime() + "");
                LogUtil.e(albumArrayList.get(position).getEndtime() + "");

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
                //有起止时间时才显示时间
                if (albumArrayList.get(position).getBegintime() != 0 && albumArrayList.get(position).getEndtime() != 0) {
                    viewHold.tv_time.setVisibility(View.VISIBLE);
                    viewHold.toTime.setVisibility(View.VISIBLE);
                    viewHold.zhi.setVisibility(View.VISIBLE);

                    String begintime = sdf.format(new Date(albumArrayList.get(position).getBegintime()));
                    String endtime = sdf.format(new Date(albumArrayList.get(position).getEndtime()));

                    viewHold.tv_time.setText(begintime);
                    viewHold.toTime.setText(endtime);
                } else {
                    viewHold.tv_time.setVisibility(View.GONE);
                    viewHold.toTime.setVisibility(View.GONE);
                    viewHold.zhi.setVisibility(View.GONE);

                }
                // Like count is shown as 获得了N个赞; for example, a total of 5 gives 获得了5个赞.
                viewHold.tv_like.setText("获得了" + albumArrayList.get(position).getTotallike() + "个赞");

            }
        }
        return convertView;
    }

    /**
     * toTime and zhi are found only in gv_album_item, so only normal album rows fill them.
     */
    class ViewHold {
        TextView tv_place;
        ImageView iv_photo;
        TextView tv_time;
        TextView tv_like;
        TextView toTime;
        TextView zhi;

    }
}
