/*
 * Full-screen pager over a list of posts, opened at a given index. Each post becomes a page: a
 * video player with a thumbnail cover when it has a thumbnail, otherwise a plain image. Images
 * load asynchronously; as each arrives, its height scaled to screen width is stored in integerList
 * by page index. The pager's height then follows the stored height of the page being scrolled,
 * starting from page 0. onDestroy releases the video players.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.NearContent;
import com.garrotec.admin.kuibu.qkbb.adapter.LittleAlbumPagerAdapter;
import com.garrotec.admin.kuibu.qkbb.funcation.OSShelp;
import com.garrotec.admin.kuibu.qkbb.view.MyImageView;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.x;

/**
 * 查看所有的图片
 */
public class LookAllImage extends AppCompatActivity{
    @BindView(R.id.activity_look_all_image_viewpager)
    ViewPager viewpager;
    @BindView(R.id.activity_look_all_image_imagenum)
    TextView imagenum;
    private List<View> list;
    private List<NearContent> nearContentList;
    private int postion;
    /**
     * Page heights in pixels by index; 0 means that page's image has not loaded yet.
     */
    private List<Integer> integerList;
    @BindView(R.id.activity_look_all_image_finish)
    TextView finish;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be called before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //添加状态栏全屏的代码
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_look_all_image);
        ButterKnife.bind(this);
        getData();
    }

    private void getData() {
        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Intent intent = getIntent();
        nearContentList = (List<NearContent>) intent.getSerializableExtra("nearcontents");
        integerList = new ArrayList<>();
        // Falls back to the field's current value, 0, when the extra is absent.
        postion = intent.getIntExtra("postion", postion);
        if (nearContentList!=null){
            // The counter is 1-based: postion 2 with 5 posts shows "3/5".
            imagenum.setText((postion+1)+"/"+nearContentList.size());
            List<String>  imageurllist = new ArrayList<>();
            list = new ArrayList<>();
            // An empty list or a null first entry returns here, leaving the pager without an
            // adapter and only the counter set.
            if (nearContentList.size()>0) {
                NearContent firstnearcontent = nearContentList.get(0);
                if (firstnearcontent!=null) {
                    if (!TextUtils.isEmpty(firstnearcontent.getThumbnail())){
                        OSShelp.get600Image(firstnearcontent.getThumbnail());
                    }else if (TextUtils.isEmpty(firstnearcontent.getPhoto())){
                        OSShelp.get600Image(firstnearcontent.getPhoto());
                    }
                }else{
                    return;
                }
            }else{
                return;
            }
            List<View> viewList = new ArrayList<>();
            for (int i=0;i<nearContentList.size();i++){
                final NearContent nearContent = nearContentList.get(i);
                String urlimage = null;
                View viewItem = null;
                MyImageView myImageView = new MyImageView(this);
                // A thumbnail marks the post as a video: the thumbnail loads into the image used
                // as the player's cover, and the video name is turned into a playable URL.
                if (!TextUtils.isEmpty(nearContent.getThumbnail())){
                    urlimage = OSShelp.getImageUrlByImageName(nearContent.getThumbnail());
                    StandardGSYVideoPlayer gsyVideoPlayer = new StandardGSYVideoPlayer(this);
                    gsyVideoPlayer.setThumbImageView(myImageView);;
                    myImageView.setView(gsyVideoPlayer);
                    gsyVideoPlayer.setUp(OSShelp.getVideoUrl(nearContent.getVideo()), true, "");
                    viewItem = gsyVideoPlayer;
                }else if (!TextUtils.isEmpty(nearContent.getPhoto())){
                    urlimage = OSShelp.getImageUrlByImageName(nearContent.getPhoto());
                    viewItem = myImageView;
                }
                // The loop index is copied to a final local so the callback, which runs later,
                // records the height under its own page.
                final int finalI = i;
                x.image().bind(myImageView, urlimage, new Callback.CommonCallback<Drawable>() {
                    @Override
                    public void onSuccess(Drawable result) {
                        int height = result.getIntrinsicHeight();
                        int width = result.getIntrinsicWidth();
                        WindowManager windowManager = getWindowManager();
                        int displayWith = windowManager.getDefaultDisplay().getWidth();
                        // Keeps the aspect ratio at screen width: a 600 by 400 image on a
                        // 1080-pixel-wide screen gives 1080 / 1.5 = 720.
                        int displayHeight = (int) (displayWith / ((float)width/(float)height));
                        // Images may finish out of order, so the list is padded with zeros up to
                        // this index; set on an index past the end would throw.
                        while (integerList.size() <= finalI) {
                            integerList.add(0);
                        }
                        integerList.set(finalI, displayHeight);
                        // Only the first page sizes the pager on load; other pages apply their
                        // height when scrolled to.
                        if (finalI==0){
                            ViewGroup.LayoutParams layoutParams = viewpager.getLayoutParams();
                            layoutParams.height = displayHeight;
                            viewpager.setLayoutParams(layoutParams);
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
                viewList.add(viewItem);
            }
            LittleAlbumPagerAdapter adapter = new LittleAlbumPagerAdapter(viewList);
            viewpager.setAdapter(adapter);
            viewpager.setCurrentItem(postion);
            viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // onPageScrolled reports the left-most visible page during a drag, so the
                    // counter and height switch as pages move.
                    imagenum.setText((position+1)+"/"+nearContentList.size());
                    // Catches the IndexOutOfBoundsException raised while a later page's image has
                    // not loaded and the list is still shorter; stored zeros are skipped by the >
                    // 0 test.
                    try {
                        ViewGroup.LayoutParams layoutParams = viewpager.getLayoutParams();
                        if (integerList.get(position)>0) {
                            layoutParams.height = integerList.get(position);
                            viewpager.setLayoutParams(layoutParams);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPageSelected(int position) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the players created for video pages before the activity is torn down.
        StandardGSYVideoPlayer.releaseAllVideos();
        super.onDestroy();
    }
}
