/*
 * Shows each NearContent.LikesBean as a row of round avatar and nickname in the item_user_row
 * layout. Rows are recycled through a view holder kept in the row's tag. The list is held by
 * reference from the constructor and a null list counts as empty. A caller who changes the list
 * must notify the adapter for the rows to follow.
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
import com.garrotec.admin.kuibu.qkbb.JavaBean.NearContent;
import com.garrotec.admin.kuibu.qkbb.funcation.OSShelp;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 点赞的人: avatar and nickname of each liker.
 */
public class LikeListAdapter extends BaseAdapter {
    private List<NearContent.LikesBean> list;
    private Context context;

    public LikeListAdapter(List<NearContent.LikesBean> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list gives no rows, instead of failing when the ListView asks for the count.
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_user_row, parent, false);
            viewHold = new ViewHold();
            viewHold.imageView = (ImageView) convertView.findViewById(R.id.user_row_image);
            viewHold.nameView = (TextView) convertView.findViewById(R.id.user_row_name);
            convertView.setTag(viewHold);
        } else {
            viewHold = (ViewHold) convertView.getTag();
        }
        NearContent.LikesBean likesBean = list.get(position);
        ImageOptions options = new ImageOptions.Builder().setCircular(true).build();
        // The avatar name passes through OSShelp.getHeadImage before xUtils loads it into the
        // view, cropped to a circle by the options built just above. Both are redone on every
        // bind, so a recycled row gets this liker's photo.
        x.image().bind(viewHold.imageView, OSShelp.getHeadImage(likesBean.getPhoto()), options);
        viewHold.nameView.setText(likesBean.getNickname());
        return convertView;
    }

    class ViewHold {
        ImageView imageView;
        TextView nameView;
    }
}
