/*
 * Draws one grid cell per entry and reuses cells through a holder kept in the view's tag. The
 * context and list must be set before the grid asks for views.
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
import com.garrotec.admin.kuibu.qkbb.JavaBean.DissFriend;
import com.garrotec.admin.kuibu.qkbb.funcation.OSShelp;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 聊天设置的成员表格: each member's avatar and nickname. The entries with userid "111" and "222"
 * are the add-member and remove-member cells, drawn as a "+" and a "−".
 */
public class ChatInfoAdapter extends BaseAdapter {
    private Context context;
    private List<DissFriend> list;

    public void setContext(Context context) {
        this.context = context;
    }

    public void setList(List<DissFriend> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // A list that is not yet set counts as empty, so the grid shows nothing instead of
        // failing.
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
            viewHold.signView = (TextView) convertView.findViewById(R.id.user_cell_sign);
            viewHold.nameView = (TextView) convertView.findViewById(R.id.user_cell_name);
            convertView.setTag(viewHold);
        } else {
            viewHold = (ViewHold) convertView.getTag();
        }
        DissFriend dissFriend = list.get(position);
        // Example: a list of two members followed by "111" and "222" draws two avatars, then a "+"
        // cell and a "−" cell.
        if ("111".equals(dissFriend.getUserid()) || "222".equals(dissFriend.getUserid())) {
            // INVISIBLE rather than GONE keeps the image's space in the cell.
            viewHold.imageView.setVisibility(View.INVISIBLE);
            viewHold.signView.setVisibility(View.VISIBLE);
            viewHold.signView.setText("111".equals(dissFriend.getUserid()) ? "+" : "−");
            // Cleared because a recycled cell may still hold a member's name.
            viewHold.nameView.setText("");
        } else {
            // Both visibilities are set again because the recycled cell may have been a sign cell.
            viewHold.imageView.setVisibility(View.VISIBLE);
            viewHold.signView.setVisibility(View.GONE);
            // Avatars are cut to a circle, and the photo name goes through OSShelp.getHeadImage
            // before loading.
            ImageOptions options = new ImageOptions.Builder().setCircular(true).build();
            x.image().bind(viewHold.imageView, OSShelp.getHeadImage(dissFriend.getUseridphoto()), options);
            viewHold.nameView.setText(dissFriend.getUseridnickname());
        }
        return convertView;
    }

    class ViewHold {
        ImageView imageView;
        TextView signView;
        TextView nameView;
    }
}
