/*
 * Feeds a recycling pager whose pages each show either a video with a cover image or a photo, both
 * loaded from URLs built by OSShelp.get600Image. When a page's image finishes loading, its display
 * height is computed from the image's aspect ratio and the given width, reported to the
 * load-finish listener and stored in heightList by position. Tapping the photo opens LookAllImage
 * with the whole list and the tapped position. heightList is sized once from the constructor's
 * list, so it matches only that list's length.
 */
package com.garrotec.admin.kuibu.qkbb.adapter;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.NearContent;
import com.garrotec.admin.kuibu.qkbb.activity.LookAllImage;
import com.garrotec.admin.kuibu.qkbb.fragment.FirstPageViewPagerFragment;
import com.garrotec.admin.kuibu.qkbb.funcation.OSShelp;
import com.garrotec.admin.kuibu.qkbb.view.MyImageView;
import com.garrotec.admin.kuibu.qkbb.view.RecyclePagerAdapter;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

public class ViewPagerFragmentAdapter extends RecyclePagerAdapter {
    private List<NearContent> list;
    /**
     * One entry per item, 0 until that item's image loads; entries are set from the load callbacks
     * only while a listener is set.
     */
    private List<Integer> heightList;
    /**
     * Width each image is scaled to when its display height is worked out.
     */
    private float windowWith;
    private FirstPageViewPagerFragment.OnImageLoadFinishListener loadfinishlistener;

    public ViewPagerFragmentAdapter(List<NearContent> list, float windowWith) {
        this.list = list;
        this.windowWith = windowWith;
        heightList = new ArrayList<>();
        for (int i=0;i<list.size();i++){
            heightList.add(0);
        }
    }

    /**
     * Computed display height of position 0, set when its image loads.
     */
    private float defaultheight;
    public void setLoadfinishlistener(FirstPageViewPagerFragment.OnImageLoadFinishListener loadfinishlistener) {
        this.loadfinishlistener = loadfinishlistener;
    }

    @Override
    public PagerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_first_page_view_pager,null);
        return new myHolder(view);
    }

    @Override
    public void onBindViewHolder(PagerViewHolder viewHolder, final int position) {
        final NearContent nearContent= list.get(position);
        final myHolder viewholder =(myHolder)viewHolder;
        // The click listener captures this bind's position, which is sent to LookAllImage with the
        // whole list.
        viewholder.imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(viewholder.itemView.getContext(), LookAllImage.class);
                // The cast requires the list passed to the constructor to be Serializable, such as
                // an ArrayList; otherwise it throws ClassCastException.
                intent.putExtra("nearcontents", (Serializable) list);
                intent.putExtra("postion",position);
                viewholder.imageview.getContext().startActivity(intent);
            }
        });

        String url;
        // A non-empty video field takes priority: the thumbnail becomes the cover and the photo
        // field is not used.
        if (!TextUtils.isEmpty(nearContent.getVideo())){
            url = OSShelp.get600Image(nearContent.getThumbnail());
            String videoUrl = OSShelp.getVideoUrl(nearContent.getVideo());

            viewholder.imageview.setVisibility(View.GONE);
            viewholder.videoplay.setVisibility(View.VISIBLE);

            //增加封面
            MyImageView myimageview = new MyImageView(viewHolder.itemView.getContext());
            viewholder.videoplay.setThumbImageView(myimageview);
            myimageview.setView(viewholder.videoplay);
            viewholder.videoplay.setUp(videoUrl,true, "");
            x.image().bind(myimageview, url, new Callback.CommonCallback<Drawable>() {
                @Override
                public void onSuccess(Drawable result) {
                    if (loadfinishlistener!=null) {
                        int height = result.getIntrinsicHeight();
                        int width = result.getIntrinsicWidth();
                        // The height keeps the aspect ratio: an image 1200 wide and 800 high with
                        // a width of 1080 gives 1080 / 1.5 = 720.
                        int windowHeight = (int) (windowWith/((float)width/(float)height));
                        loadfinishlistener.onLoadFinish(position, windowHeight);
                        heightList.set(position,windowHeight);
                        LogUtil.e(position + "---" + height);
                        if (position==0){
                            defaultheight=windowHeight;
                        }

                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }else {
            // An item with neither a video nor a photo returns before the load below, leaving the
            // page's views as they were.
            if (TextUtils.isEmpty(nearContent.getPhoto())){
                return;
            }
            url = OSShelp.get600Image(nearContent.getPhoto());

            viewholder.imageview.setVisibility(View.VISIBLE);
            viewholder.videoplay.setVisibility(View.GONE);
        }
        // For a video this second load puts the same thumbnail into the hidden image view, so the
        // listener can receive this position's height twice.
        x.image().bind(viewholder.imageview, url, new Callback.CommonCallback<Drawable>() {
            @Override
            public void onSuccess(Drawable result) {
                if (loadfinishlistener!=null) {
                    int height = result.getIntrinsicHeight();
                    int width = result.getIntrinsicWidth();
                    int windowHeight = (int) (windowWith/((float)width/(float)height));
                    loadfinishlistener.onLoadFinish(position, windowHeight);
                    heightList.set(position,windowHeight);
                    LogUtil.e(position + "---" + height);
                    if (position==0){
                        defaultheight=windowHeight;
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
    /**
     * Holds the page's photo view and video player; onBindViewHolder makes one of them visible and
     * hides the other.
     */
    public class myHolder extends PagerViewHolder {
        private ImageView imageview;
        private StandardGSYVideoPlayer videoplay;

        public myHolder(View itemView) {
            super(itemView);
            imageview=(ImageView)itemView.findViewById(R.id.fragment_myimageview);
            videoplay=(StandardGSYVideoPlayer) itemView.findViewById(R.id.fragment_video);
        }



    }

    @Override
    public int getItemCount() {

        // The count follows the list, while heightList keeps the length it was given at
        // construction.
        return list.size();
    }
}
