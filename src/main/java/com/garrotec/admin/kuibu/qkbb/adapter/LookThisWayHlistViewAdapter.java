/*
 * Binds friendFormap entries to cells of round avatar and nickname, recycling cells through a view
 * holder kept in each cell's tag. No constructor takes state: setContext must be called before the
 * first getView, since inflation uses that context. setList supplies the data, and a null list
 * shows as empty.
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

/**
 * 这条路线上的好友: round avatar and nickname of each, for a HorizontalListView.
 */
public class LookThisWayHlistViewAdapter extends BaseAdapter {
    private Context context;
    private List<friendFormap> list;

    public void setContext(Context context) {
        this.context = context;
    }

    public void setList(List<friendFormap> list) {
        // Only the reference is stored, so the caller must call notifyDataSetChanged for the view
        // to show a new list.
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHold viewHold;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_user_cell, parent, false);
            viewHold = new ViewHold();
            viewHold.imageView = (ImageView) convertView.findViewById(R.id.user_cell_image);
            viewHold.nameView = (TextView) convertView.findViewById(R.id.user_cell_name);
            convertView.setTag(viewHold);
        } else {
            viewHold = (ViewHold) convertView.getTag();
        }
        friendFormap formap = list.get(position);
        // The avatar is rebound on every call so a recycled cell shows this friend's photo. The
        // photo name passes through OSShelp.getHeadImage first, and the image is cropped to a
        // circle.
        ImageOptions options = new ImageOptions.Builder().setCircular(true).build();
        x.image().bind(viewHold.imageView, OSShelp.getHeadImage(formap.getPhoto()), options);
        viewHold.nameView.setText(formap.getNickname());
        return convertView;
    }

    class ViewHold {
        ImageView imageView;
        TextView nameView;
    }
}
