/*
 * Binds GroupFriend entries to rows that show a picture and a radio button whose checked state
 * comes from isCheked. On each bind, a new OSShelp turns the entry's image name into a URL. That
 * URL and the image name are passed to a new ImageDownloadSDCardCacheHelper, which fills the row's
 * image view. setList must be called before the adapter is used, since getCount reads the list
 * directly.
 */
package com.garrotec.admin.kuibu.qkbb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.GroupFriend;
import com.garrotec.admin.kuibu.qkbb.funcation.ImageDownloadSDCardCacheHelper;
import com.garrotec.admin.kuibu.qkbb.funcation.OSShelp;

import java.util.List;

public class GameFriendsAdapter extends BaseAdapter {

    Context context;
    List<GroupFriend> list;
    /**
     * Holds the most recently bound row's holder. It is kept as a field and replaced on every
     * getView call.
     */
    viewhold viewholds;
    public GameFriendsAdapter(Context context){
        this.context = context;
    }
    public List<GroupFriend> getList() {
        return list;
    }
    public void setList(List<GroupFriend> list) {
        this.list = list;
    }
    @Override
    public int getCount() {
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
    /**
     * A fresh row gets a new holder stored in its tag, and a recycled row has its holder read
     * back. After that, the image and the check state are set for the current position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
       if (convertView==null){
           View view = LayoutInflater.from(context).inflate(R.layout.gamefriends_item, null);
           viewholds = new viewhold();
           viewholds.imageView = (ImageView) view.findViewById(R.id.gamefriends_items_imageview);
           viewholds.radioButton = (RadioButton) view.findViewById(R.id.gamefriends_items_radiobutton);
           viewholds.textView = (TextView) view.findViewById(R.id.gamefriends_items_textview);
           view.setTag(viewholds);
           convertView = view;
       }else {
           viewholds = (viewhold)convertView.getTag();
       }
        OSShelp osShelp = new OSShelp(context);
        String url = osShelp.getBitmap(list.get(position).getImagename());
        ImageDownloadSDCardCacheHelper imageDownloadSDCardCacheHelper = new ImageDownloadSDCardCacheHelper();
        imageDownloadSDCardCacheHelper.myDownloadImageSDCardCache(context,url, viewholds.imageView,list.get(position).getImagename());
        // The radio button only mirrors the entry's flag; no click handling is attached here, so
        // on each rebind it shows whatever the entry holds.
        viewholds.radioButton.setChecked(list.get(position).isCheked());
        return convertView;
    }
    class viewhold{
        ImageView imageView;
        TextView textView;
        RadioButton radioButton;
    }
}
