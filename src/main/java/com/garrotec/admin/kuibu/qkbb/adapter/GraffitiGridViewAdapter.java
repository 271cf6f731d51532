/*
 * Fills a grid of nearby posts, showing each one as text only, voice, photo or video. getView
 * tests the photo, video, voice and words fields in turn and sets the visibility of one text view
 * and three image views. Later tests override earlier ones. Thumbnails load through xUtils. The
 * list is passed in the constructor and must be non-null, because its size is logged there.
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
import com.garrotec.admin.kuibu.qkbb.JavaBean.NearContent;
import com.garrotec.admin.kuibu.qkbb.funcation.OSShelp;

import java.util.ArrayList;

import org.xutils.common.util.LogUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class GraffitiGridViewAdapter extends BaseAdapter {

    private ArrayList<NearContent> nearContentList;
    private Context mContext;
    /**
     * Holds the last bound row's holder. It is shared as a field and replaced on every getView
     * call.
     */
    ViewHold viewHold  = null;

    public GraffitiGridViewAdapter(ArrayList<NearContent>nearContentArrayList ,Context context){
        nearContentList = nearContentArrayList;
        LogUtil.e(""+nearContentList.size());
        mContext = context;
    }


    @Override
    public int getCount() {
        LogUtil.e(""+nearContentList.size());
        return nearContentList.size();
    }

    @Override
    public Object getItem(int position) {
        return nearContentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The four checks below are not exclusive; each one that matches rewrites all four
     * visibilities, so the last match decides what is shown. When photo, video, voice and words
     * are all empty, no check matches and the row keeps the visibilities from its previous
     * binding.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView==null){
            viewHold = new ViewHold();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.gv_tuya_item,null);
            viewHold.tv_text = (TextView) convertView.findViewById(R.id.tv_tuya_text);
            viewHold.iv_photo = (ImageView) convertView.findViewById(R.id.iv_tuya_photo);
            viewHold.iv_video = (ImageView) convertView.findViewById(R.id.iv_video);
            viewHold.iv_voice = (ImageView) convertView.findViewById(R.id.iv_voice);
            convertView.setTag(viewHold);
        }else {
            viewHold = (ViewHold) convertView.getTag();
        }
        LogUtil.e(""+nearContentList.size());
        // Text case: applies only when photo, video and voice are all empty and words is not.
        if (TextUtils.isEmpty(nearContentList.get(position).getPhoto())&&TextUtils.isEmpty(nearContentList.get(position).getVideo())
                &&TextUtils.isEmpty(nearContentList.get(position).getVoice())&& !TextUtils.isEmpty(nearContentList.get(position).getWords())) {
            viewHold.iv_video.setVisibility(View.INVISIBLE);
            viewHold.iv_voice.setVisibility(View.INVISIBLE);
            viewHold.tv_text.setVisibility(View.VISIBLE);
            viewHold.iv_photo.setVisibility(View.INVISIBLE);
            viewHold.tv_text.setText(nearContentList.get(position).getWords());
        }
        // Voice case: no photo or video but a voice value. The voice icon shows whatever words
        // holds.
        if (TextUtils.isEmpty(nearContentList.get(position).getPhoto())&&TextUtils.isEmpty(nearContentList.get(position).getVideo())
                &&!TextUtils.isEmpty(nearContentList.get(position).getVoice()) ) {
            viewHold.iv_video.setVisibility(View.INVISIBLE);
            viewHold.iv_voice.setVisibility(View.VISIBLE);
            viewHold.tv_text.setVisibility(View.INVISIBLE);
            viewHold.iv_photo.setVisibility(View.INVISIBLE);
        }
        // Photo case: a non-empty photo overrides the text and voice cases. Its thumbnail URL
        // comes from getThumImage and is bound without size options.
        if (!TextUtils.isEmpty(nearContentList.get(position).getPhoto())){
            String imageUrl = OSShelp.getThumImage(nearContentList.get(position).getPhoto());
            x.image().bind(viewHold.iv_photo,imageUrl);
            viewHold.iv_video.setVisibility(View.INVISIBLE);
            viewHold.iv_voice.setVisibility(View.INVISIBLE);
            viewHold.tv_text.setVisibility(View.INVISIBLE);
            viewHold.iv_photo.setVisibility(View.VISIBLE);
        }
        // The video case runs last, so a post with both a photo and a video ends up with the video
        // icon and a 500x500 image. That image URL comes from the thumbnail field, not from the
        // video field.
        if (!TextUtils.isEmpty(nearContentList.get(position).getVideo())){
            ImageOptions imageOptions = new ImageOptions.Builder().setSize(500,500).build();
            String imageUrl =OSShelp.getImageUrlByImageName(nearContentList.get(position).getThumbnail());
            x.image().bind(viewHold.iv_photo,imageUrl,imageOptions);
            viewHold.iv_video.setVisibility(View.VISIBLE);
            viewHold.iv_voice.setVisibility(View.INVISIBLE);
            viewHold.tv_text.setVisibility(View.INVISIBLE);
            viewHold.iv_photo.setVisibility(View.VISIBLE);
        }
        return convertView;
    }


    /**
     * Caches the text view and the photo, video and voice image views of a grid cell.
     */
    class ViewHold{
        TextView tv_text ;
        ImageView iv_photo;
        ImageView iv_video;
        ImageView iv_voice;
    }
}
