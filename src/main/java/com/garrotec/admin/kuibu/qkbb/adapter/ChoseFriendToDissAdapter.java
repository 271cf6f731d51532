/*
 * Draws one row per friend with a letter header, avatar, name and check box, reusing rows through
 * a holder in the view's tag. Ticking a box writes straight to that friend object, so the caller
 * reads the choices from its own list. updateListView() swaps in a filtered list and redraws,
 * while setList() only stores one.
 */
package com.garrotec.admin.kuibu.qkbb.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.friendFormap;
import com.garrotec.admin.kuibu.qkbb.funcation.OSShelp;

import java.util.ArrayList;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 选择讨论组成员: friends sorted by sortLetters, with the letter over the first friend of each
 * letter. The check box of a row is the friend's own check flag.
 */
public class ChoseFriendToDissAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference, so check flags set here are visible to whoever owns the list.
     */
    private ArrayList<friendFormap> list;

    public void setContext(Context context) {
        this.context = context;
    }

    public void setList(ArrayList<friendFormap> list) {
        this.list = list;
    }

    //筛选后的列表
    public void updateListView(ArrayList<friendFormap> list) {
        this.list = list;
        // Redraws at once with the filtered list. Check flags travel with the friend objects, so a
        // choice survives filtering as long as the same objects are passed.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_friend_check, parent, false);
            viewHold = new ViewHold();
            viewHold.letterView = (TextView) convertView.findViewById(R.id.friend_check_letter);
            viewHold.imageView = (ImageView) convertView.findViewById(R.id.friend_check_image);
            viewHold.nameView = (TextView) convertView.findViewById(R.id.friend_check_name);
            viewHold.checkBox = (CheckBox) convertView.findViewById(R.id.friend_check_box);
            convertView.setTag(viewHold);
        } else {
            viewHold = (ViewHold) convertView.getTag();
        }
        final friendFormap formap = list.get(position);
        String letter = formap.getSortLetters();
        // The header shows on the first row and wherever the letter differs from the row above.
        // For letters A, A, B, headers show on rows 0 and 2. A friend with no letter always gets a
        // header, which stays blank.
        if (position == 0 || letter == null || !letter.equals(list.get(position - 1).getSortLetters())) {
            viewHold.letterView.setVisibility(View.VISIBLE);
            viewHold.letterView.setText(letter);
        } else {
            viewHold.letterView.setVisibility(View.GONE);
        }
        ImageOptions options = new ImageOptions.Builder().setCircular(true).build();
        // screens fill either the userid* or the plain fields
        String photo = TextUtils.isEmpty(formap.getUseridphoto()) ? formap.getPhoto() : formap.getUseridphoto();
        String name = TextUtils.isEmpty(formap.getUseridnickname()) ? formap.getNickname() : formap.getUseridnickname();
        x.image().bind(viewHold.imageView, OSShelp.getHeadImage(photo), options);
        viewHold.nameView.setText(name);
        // The listener is cleared first, so showing a recycled row's state does not change the
        // friend it showed before.
        viewHold.checkBox.setOnCheckedChangeListener(null);
        viewHold.checkBox.setChecked(formap.isCheck());
        viewHold.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each bind sets a new listener tied to this row's friend, so a tap always updates
                // the friend currently shown.
                formap.setCheck(isChecked);
            }
        });
        return convertView;
    }

    class ViewHold {
        TextView letterView;
        ImageView imageView;
        TextView nameView;
        CheckBox checkBox;
    }
}
