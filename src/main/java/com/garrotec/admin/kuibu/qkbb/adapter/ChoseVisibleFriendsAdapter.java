package com.garrotec.admin.kuibu.qkbb.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.VisibleFriend;
import com.garrotec.admin.kuibu.qkbb.funcation.OSShelp;

import java.util.ArrayList;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 选择可见的好友: friends sorted by sortLetters with a letter over each group. A row is shown
 * checked when its isVisible is the value its screen reads as chosen: 0 for ChoseVisibleFriends
 * (the default), 1 for SelectActivity. The screen toggles the flag on a row click.
 */
public class ChoseVisibleFriendsAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<VisibleFriend> data = new ArrayList<VisibleFriend>();
    private int chosenFlag = 0;

    public ChoseVisibleFriendsAdapter(Context context) {
        this.context = context;
    }

    /** The isVisible value that the screen reads as chosen. */
    public void setChosenFlag(int chosenFlag) {
        this.chosenFlag = chosenFlag;
    }

    public void setData(ArrayList<VisibleFriend> data) {
        this.data = data;
    }

    public ArrayList<VisibleFriend> getData() {
        return data;
    }

    //筛选后的列表
    public void updateListView(ArrayList<VisibleFriend> list) {
        this.data = list;
        notifyDataSetChanged();
    }

    /**
     * The first row whose sort letter starts with the given character, or -1.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = data.get(i).getSortLetters();
            if (sortStr != null && sortStr.length() > 0 && sortStr.charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHold viewHold;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_friend_check, parent, false);
            viewHold = new ViewHold();
            viewHold.letterView = (TextView) convertView.findViewById(R.id.friend_check_letter);
            viewHold.imageView = (ImageView) convertView.findViewById(R.id.friend_check_image);
            viewHold.nameView = (TextView) convertView.findViewById(R.id.friend_check_name);
            viewHold.checkBox = (CheckBox) convertView.findViewById(R.id.friend_check_box);
            // the row takes the click, the box only shows the state
            viewHold.checkBox.setClickable(false);
            convertView.setTag(viewHold);
        } else {
            viewHold = (ViewHold) convertView.getTag();
        }
        VisibleFriend friend = data.get(position);
        String letter = friend.getSortLetters();
        if (position == 0 || letter == null || !letter.equals(data.get(position - 1).getSortLetters())) {
            viewHold.letterView.setVisibility(View.VISIBLE);
            viewHold.letterView.setText(letter);
        } else {
            viewHold.letterView.setVisibility(View.GONE);
        }
        ImageOptions options = new ImageOptions.Builder().setCircular(true).build();
        // screens fill either the userid* or the plain fields
        String photo = TextUtils.isEmpty(friend.getUseridphoto()) ? friend.getPhoto() : friend.getUseridphoto();
        String name = TextUtils.isEmpty(friend.getUseridnickname()) ? friend.getNickname() : friend.getUseridnickname();
        x.image().bind(viewHold.imageView, OSShelp.getHeadImage(photo), options);
        viewHold.nameView.setText(name);
        viewHold.checkBox.setChecked(friend.getIsVisible() == chosenFlag);
        return convertView;
    }

    class ViewHold {
        TextView letterView;
        ImageView imageView;
        TextView nameView;
        CheckBox checkBox;
    }
}
