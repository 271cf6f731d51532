/*
 * Lists contacts in letter sections with a checkbox on each, and collects the ids of checked
 * people in a JSONArray that callers read with getJsonArray. getView shows a letter header only on
 * the first row of each section, found by matching the row's section code against the first row
 * that has that code. Each bind derives the checkbox state from the JSONArray, so selections
 * survive row recycling. updateListView replaces the list and refreshes; setList only replaces it.
 */
package com.garrotec.admin.kuibu.qkbb.adapter;

import android.annotation.TargetApi;
import android.content.Context;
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

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class TeamAdapter extends BaseAdapter {
    /**
     * Selected user ids, stored as Long values; it starts empty, and setJsonArray can preload a
     * selection.
     */
    JSONArray jsonArray=new JSONArray();
    Context context;
    List<friendFormap> list;

    private TeamAdapter.ViewHold viewHold;
    public JSONArray getJsonArray() {
        return jsonArray;
    }
    public void setJsonArray(JSONArray jsonArray) {
        this.jsonArray = jsonArray;
    }

    public TeamAdapter(Context context) {
        this.context = context;
    }
    public void updateListView(List<friendFormap> list){
        this.list=list;
        notifyDataSetChanged();
    }
    public List<friendFormap> getList() {
        return list;
    }

    public void setList(List<friendFormap> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // list is null until updateListView or setList has been called.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView==null){
            convertView= LayoutInflater.from(context).inflate(R.layout.team_item,null);
            viewHold= new ViewHold();
            viewHold.imageView = (ImageView) convertView.findViewById(R.id.team_item_image);
            viewHold.nameview = (TextView) convertView.findViewById(R.id.team_item_text);
            viewHold.tvLetter = (TextView) convertView.findViewById(R.id.team_catalog);
            viewHold.checkBox =  (CheckBox) convertView.findViewById(R.id.team_item_checkbox);
            convertView.setTag(viewHold);
        }else{
            viewHold = (TeamAdapter.ViewHold) convertView.getTag();
        }
        // Example: sort letters A, A, B give section codes 65, 65, 66; the first-position lookups
        // return 0, 0 and 2, so only rows 0 and 2 show a header.
        int section = getSectionForPosition(position);
        if(position == getPositionForSection(section)){
            viewHold.tvLetter.setVisibility(View.VISIBLE);
            viewHold.tvLetter.setText(list.get(position).getSortLetters());
        }else{
            viewHold.tvLetter.setVisibility(View.GONE);
        }
        // A new OSShelp is created on every bind, only to resolve the photo URL.
        OSShelp osShelp = new OSShelp(context);
        //下载图片
        String url = osShelp.getBitmap(list.get(position).getPhoto());
        // Loads the avatar as a 100x100 cropped circle.
        ImageOptions imageOptions = new ImageOptions.Builder().setSize(100, 100).setRadius(90).setCircular(true).setCrop(true).build();
        x.image().bind(viewHold.imageView, url,imageOptions);

        viewHold.nameview.setText(list.get(position).getNickname());
        // The old listener is detached before setChecked; otherwise restoring a recycled row's
        // state would fire the previous row's listener and add or remove that row's id.
        viewHold.checkBox.setOnCheckedChangeListener(null);
        viewHold.checkBox.setChecked(isSelected(list.get(position).getUsetid()));
        viewHold.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // JSONArray.remove was added in API 19, and this annotation declares that level for
            // the lint check.
            @TargetApi(19)
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // new Long parses the id string, so an id that is not numeric throws
                    // NumberFormatException here.
                    jsonArray.put(new Long(list.get(position).getUsetid()));
                }else{
                    // Walks backwards so that remove(i) never shifts entries not yet visited,
                    // which removes every copy of the id.
                    for (int i=jsonArray.length()-1;i>=0;i--) {
                        try {
                            // ids are stored as Long, so compare their string form
                            if (String.valueOf(jsonArray.get(i)).equals(list.get(position).getUsetid())){
                                jsonArray.remove(i);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                }
            }
        });
        return convertView;
    }
    /**
     * Linear scan that compares string forms, so a stored Long 12 matches the id "12".
     */
    private boolean isSelected(String id) {
        for (int i = 0; i < jsonArray.length(); i++) {
            if (String.valueOf(jsonArray.opt(i)).equals(id)) {
                return true;
            }
        }
        return false;
    }
    class ViewHold{
        ImageView imageView;
        TextView nameview;
        TextView tvLetter;
        CheckBox checkBox;
    }
    //根据ListView的当前位置获取分类的首字母的Char ascii值
    public int getSectionForPosition(int position) {
        // Returns the int code of the first sort character as stored; for example, "B" gives 66.
        return list.get(position).getSortLetters().charAt(0);
    }

    //根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
    public int getPositionForSection(int section) {
        // Returns the first row whose upper-cased first sort character equals section, or -1 if
        // none does; with letters A, B, B, section 66 returns 1.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }
}
