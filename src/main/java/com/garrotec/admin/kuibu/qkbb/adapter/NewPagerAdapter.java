/*
 * Builds ViewPager pages from NearContent items, pairing each one with the drawable at the same
 * index in a parallel list that serves as its preview image. Items with a video become a
 * StandardGSYVideoPlayer whose thumbnail is that drawable. Other items become a cropped ImageView
 * that, on tap, opens LookAllImage with the whole content list and the tapped index. Each page is
 * added to the container and returned as its own key, which isViewFromObject compares and
 * destroyItemObject removes.
 */
package com.garrotec.admin.kuibu.qkbb.adapter;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garrotec.admin.kuibu.qkbb.JavaBean.NearContent;
import com.garrotec.admin.kuibu.qkbb.activity.LookAllImage;
import com.garrotec.admin.kuibu.qkbb.funcation.OSShelp;
import com.garrotec.admin.kuibu.qkbb.view.MyImageView;
import com.garrotec.admin.kuibu.qkbb.view.ObjectAtPositionPagerAdapter;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.io.Serializable;
import java.util.List;

public class NewPagerAdapter extends ObjectAtPositionPagerAdapter {


    /**
     * Index-aligned with nearContentList; when non-null it needs an entry for every position, and
     * a null entry just leaves that page without an image.
     */
    private List<Drawable> drawableList;

    private List<NearContent> nearContentList;

    public NewPagerAdapter(List<NearContent> nearContentList, List<Drawable> drawableList) {
        this.nearContentList = nearContentList;
        this.drawableList = drawableList;

    }

    @Override
    public Object instantiateItemObject(final ViewGroup container,final int position) {
        View view = null;
        if(nearContentList != null) {
            NearContent nearContent = nearContentList.get(position);

            if (nearContent != null ) {
                ImageView imageView=new ImageView(container.getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                if (drawableList!= null && drawableList.get(position) != null){
                    imageView.setImageDrawable(drawableList.get(position));;
                }
                // A non-empty video name decides that the page is a player instead of an image.
                if (!TextUtils.isEmpty(nearContent.getVideo())) {
                    StandardGSYVideoPlayer standardGSYVideoPlayer = new StandardGSYVideoPlayer(container.getContext());
                    view = standardGSYVideoPlayer;
                    MyImageView myImageView =new MyImageView(container.getContext());

                    if (drawableList != null && drawableList.get(position) != null){
                        myImageView.setImageDrawable(drawableList.get(position));;
                    }
                    standardGSYVideoPlayer.setThumbImageView(myImageView);

                    standardGSYVideoPlayer.setUp(OSShelp.getVideoUrl(nearContent.getVideo()), true, "");



                    container.addView(view);
                }else {

                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(container.getContext(), LookAllImage.class);
                            // The list is cast to Serializable for the extra, so the list passed
                            // in must be a serializable implementation; the index goes under the
                            // key "postion".
                            intent.putExtra("nearcontents", (Serializable) nearContentList);
                            intent.putExtra("postion", position);
                            container.getContext().startActivity(intent);
                        }
                    });
                    container.addView(imageView);
                    view = imageView;
                }
            }
        }

        return view;
    }

    @Override
    public void destroyItemObject(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // Requires a non-null content list.
        return nearContentList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are their own keys, so a view matches only the object instantiateItemObject
        // returned for it.
        return view.equals(object);
    }
}
