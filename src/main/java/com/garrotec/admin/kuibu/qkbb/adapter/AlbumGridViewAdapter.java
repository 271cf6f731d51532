/*
 * Grid adapter over an ArrayList of Album, using one cell layout for every item. Each cell shows
 * the province code as its place text, the begin and end dates as one string, a thumbnail cover or
 * a placeholder, and a like count. setAlbumArrayList replaces the list and redraws the grid.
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

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.Album;
import com.garrotec.admin.kuibu.qkbb.funcation.OSShelp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.xutils.x;

/**
 * gridview的适配器
 */

public class AlbumGridViewAdapter extends BaseAdapter {
    private ArrayList<Album> albumArrayList;
    private Context mContext;

    public ArrayList<Album> getAlbumArrayList() {
        return albumArrayList;
    }

    public void setAlbumArrayList(ArrayList<Album> albumArrayList) {
        this.albumArrayList = albumArrayList;
        notifyDataSetChanged();
    }

    public AlbumGridViewAdapter(ArrayList<Album> albumArrayList, Context mContext) {
        this.albumArrayList = albumArrayList;
        this.mContext = mContext;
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new cell gets its four views looked up once and stored in its tag. A reused cell takes
        // them back from the tag.
        ViewHold viewHold = null;
        if (convertView == null) {
            viewHold = new ViewHold();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.gv_album_item, null);
            viewHold.tv_place = (TextView) convertView.findViewById(R.id.tv_album_place);
            viewHold.iv_photo = (ImageView) convertView.findViewById(R.id.iv_album_photo);
            viewHold.tv_time = (TextView) convertView.findViewById(R.id.tv_album_time);
            viewHold.tv_like = (TextView) convertView.findViewById(R.id.tv_album_like);
            convertView.setTag(viewHold);
        } else {
            viewHold = (ViewHold) convertView.getTag();
        }

        //赋值
        viewHold.tv_place.setText(albumArrayList.get(position).getProvicecode());

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");

        // Both timestamps must be nonzero. They are formatted as yyyy年MM月dd日 and joined with "-".
        // Otherwise the text is cleared so a recycled cell does not show old dates.
        if (albumArrayList.get(position).getBegintime() != 0 && albumArrayList.get(position).getEndtime() != 0) {

            String begintime = sdf.format(new Date(albumArrayList.get(position).getBegintime()));
            String endtime = sdf.format(new Date(albumArrayList.get(position).getEndtime()));

            viewHold.tv_time.setText(begintime + "-" + endtime);
        } else {
            viewHold.tv_time.setText("");
        }
        if (!TextUtils.isEmpty(albumArrayList.get(position).getCover())) {
            // Unlike AlbumAdapter, the cover is loaded through the thumbnail URL from
            // OSShelp.getThumImage.
            String url = OSShelp.getThumImage(albumArrayList.get(position).getCover());
            x.image().bind(viewHold.iv_photo, url);
        } else {
            viewHold.iv_photo.setImageResource(R.mipmap.special_pictures);
        }
        // For example, a total of 3 gives 3个用户喜欢了此专辑.
        viewHold.tv_like.setText(albumArrayList.get(position).getTotallike() + "个用户喜欢了此专辑");

        return convertView;
    }

    class ViewHold {
        TextView tv_place;
        ImageView iv_photo;
        TextView tv_time;
        TextView tv_like;
    }
}
