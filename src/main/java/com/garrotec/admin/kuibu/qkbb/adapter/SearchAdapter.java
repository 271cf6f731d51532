/*
 * Binds Game search results to rows showing a picture, an author, a step count, a participant
 * count and a join-status icon. The road name is spelled out as one TextView per character, and
 * characters that also occur in the URL-decoded search text are drawn red. setContext and setList
 * must be called before the list is shown. Rows are recycled through a ViewHold tag. The
 * per-character views are rebuilt on every bind, so each row always matches its current item. The
 * picture URL comes from OSShelp.get600Image and is loaded by xUtils.
 */
package com.garrotec.admin.kuibu.qkbb.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.Game;
import com.garrotec.admin.kuibu.qkbb.funcation.ImageDownloadSDCardCacheHelper;
import com.garrotec.admin.kuibu.qkbb.funcation.OSShelp;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.x;

public class SearchAdapter extends BaseAdapter {
    private List<Game> list;
    private Context  context;
    /**
     * Created on the first bind that finds it null, then reused by every later bind.
     */
    private OSShelp osShelp;
    private ImageDownloadSDCardCacheHelper imageDownloadSDCardCacheHelper;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public List<Game> getList() {
        return list;
    }

    public void setList(List<Game> list) {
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
     * Holds the holder of the most recently bound row. It is reassigned on every getView call.
     */
    ViewHold viewHold;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.search_road_adapter,null);
            viewHold = new ViewHold();
            viewHold.imageView = (ImageView)convertView.findViewById(R.id.search_road_image);
            viewHold.joined = (ImageView)convertView.findViewById(R.id.search_road_join_ico);
            viewHold.linearLayout = (LinearLayout)convertView.findViewById(R.id.search_road_linearlayout);
            viewHold.peopleText = (TextView)convertView.findViewById(R.id.search_road_adapter_num);
            viewHold.author = (TextView)convertView.findViewById(R.id.search_road_adapter_author);
            viewHold.stepText = (TextView)convertView.findViewById(R.id.search_road_adapter_step);
            convertView.setTag(viewHold);
        }else {
            viewHold = (ViewHold)convertView.getTag();
        }
        // An empty or null nickname clears the author text, so a recycled row does not keep the
        // previous author.
        String  author= list.get(position).getNickname();
        if(!TextUtils.isEmpty(author)){
            viewHold.author.setText(author);
        }else {
            viewHold.author.setText("");
        }

        if(osShelp == null){
            osShelp = new OSShelp(context);
        }
        if(imageDownloadSDCardCacheHelper == null){
            imageDownloadSDCardCacheHelper = new ImageDownloadSDCardCacheHelper();
        }
        String imageUrl = OSShelp.get600Image(list.get(position).getPictureurl());
        x.image().bind(viewHold.imageView, imageUrl);
        // Step and participant counts are written raw after their labels. For example, 3000 steps
        // becomes "步数：3000".
        viewHold.stepText.setText("步数："+list.get(position).getRoadsteplength());
        viewHold.peopleText.setText("人数："+list.get(position).getNumber_of_participants());
        // The road name must be non-null, since it is split into characters directly.
        char [] names = list.get(position).getRoadname().toCharArray();
        char  [] ncharArray = null;
        try {
            // URLDecoder turns %XX sequences into UTF-8 characters and '+' into a space. For
            // example, "%E8%B7%AF" decodes to "路".
            ncharArray = URLDecoder.decode(list.get(position).getSearchStr(),"utf-8").toCharArray();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The container is emptied first, so a recycled row does not append this name's characters
        // to those of the previous one.
        viewHold.linearLayout.removeAllViews();
        try {
            LogUtil.e(URLDecoder.decode(list.get(position).getSearchStr(),"utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        LogUtil.e( list.get(position).getRoadname());
        // one TextView per character of the road name, red where it occurs in the search text
        for (int i=0;i<names.length;i++){
            LogUtil.e((new Character(names[i]).toString()));
            boolean isaSame = false;
            // The inner loop does not stop at the first match. Repeated characters in the search
            // text only set the flag again. The strings built from single chars compare the same
            // way the chars themselves would.
            for (int k=0;k<ncharArray.length;k++){
                if((new Character(names[i]).toString()).equals(new Character(ncharArray[k]).toString()) ){
                    LogUtil.e((new Character(names[i]).toString()));
                    isaSame =true;
                }
            }
            TextView textView = new TextView(context);
            // setTextSize with a bare float uses scaled pixels, so the characters follow the
            // user's font size setting.
            textView.setTextSize(18);
            textView.setText(""+names[i]);
            LogUtil.e(""+isaSame);
            // For example, the name "山路" with the search text "路" shows "山" in black and "路" in
            // red.
            if(isaSame){
                LogUtil.e(textView.getText().toString());
                textView.setTextColor(Color.RED);
            }else {
                textView.setTextColor(Color.BLACK);
            }
            viewHold.linearLayout.addView(textView);
        }
        // A null join state hides the icon. "30" shows lab_jolin_finish, and any other value shows
        // lab_jolin_in.
        if(list.get(position).getIsJoinde() != null){
            viewHold.joined.setVisibility(View.VISIBLE);
            if(list.get(position).getIsJoinde().equals("30")){
                Log.e("已完成", "getView: 已完成" );
                viewHold.joined.setImageResource(R.mipmap.lab_jolin_finish);
            }else {
                Log.e("未完成", "getView: 未完成" );
                viewHold.joined.setImageResource(R.mipmap.lab_jolin_in);
            }
        }else {
            viewHold.joined.setVisibility(View.GONE);
        }
        return convertView;
    }
    /**
     * Caches one inflated row's views, so findViewById runs only when the row is created.
     */
    class ViewHold{
        ImageView imageView;
        ImageView joined;
        LinearLayout linearLayout;
        TextView peopleText;
        TextView stepText;
        OSShelp osShelp;
        TextView author;
        ImageDownloadSDCardCacheHelper imageDownloadSDCardCacheHelper;
    }
}
