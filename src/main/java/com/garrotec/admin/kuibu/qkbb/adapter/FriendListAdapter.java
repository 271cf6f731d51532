/*
 * Shows each Friends entry as one row of round avatar and nickname. It inflates item_user_row only
 * when the ListView offers no recycled view, and keeps the row's views in its tag so later binds
 * skip findViewById. The list is kept by reference from the constructor, so changes the caller
 * makes to it show once the adapter is notified.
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
import com.garrotec.admin.kuibu.qkbb.funcation.Friends;
import com.garrotec.admin.kuibu.qkbb.funcation.OSShelp;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 搜索到的用户: avatar and nickname of each.
 */
public class FriendListAdapter extends BaseAdapter {
    private List<Friends> list;
    private Context context;

    public FriendListAdapter(List<Friends> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        // Needs a non-null list from the constructor, since there is no null check and no setter
        // to replace it.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHold viewHold;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_user_row, parent, false);
            viewHold = new ViewHold();
            viewHold.imageView = (ImageView) convertView.findViewById(R.id.user_row_image);
            viewHold.nameView = (TextView) convertView.findViewById(R.id.user_row_name);
            convertView.setTag(viewHold);
        } else {
            viewHold = (ViewHold) convertView.getTag();
        }
        Friends friends = list.get(position);
        // A new options object is built for each row. setCircular crops the avatar to a circle,
        // and the photo name passes through OSShelp.getHeadImage before xUtils loads it.
        ImageOptions options = new ImageOptions.Builder().setCircular(true).build();
        x.image().bind(viewHold.imageView, OSShelp.getHeadImage(friends.getPhoto()), options);
        viewHold.nameView.setText(friends.getNickname());
        return convertView;
    }

    class ViewHold {
        ImageView imageView;
        TextView nameView;
    }
}
