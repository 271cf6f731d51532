/*
 * A fragment that shows one NearContent item read from its arguments, either as a video player
 * with a thumbnail image or as a plain image. onCreateView binds the views with ButterKnife and
 * then calls getData, and onDestroyView unbinds them. Once the image has loaded, the listener set
 * through setOnImageLoadFinishListener receives the item's position from the arguments and the
 * height the image needs at full screen width.
 */
package com.garrotec.admin.kuibu.qkbb.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.NearContent;
import com.garrotec.admin.kuibu.qkbb.funcation.OSShelp;
import com.garrotec.admin.kuibu.qkbb.view.MyImageView;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

public class FirstPageViewPagerFragment extends Fragment {
    private OnImageLoadFinishListener onImageLoadFinishListener;
    @BindView(R.id.fragment_myimageview)
    MyImageView myimageview;
    Unbinder unbinder;
    @BindView(R.id.fragment_video)
    StandardGSYVideoPlayer video;

    public void setOnImageLoadFinishListener(OnImageLoadFinishListener onImageLoadFinishListener) {
        this.onImageLoadFinishListener = onImageLoadFinishListener;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_first_page_view_pager, container, false);
        unbinder = ButterKnife.bind(this, view);
        getData();
        return view;

    }

    private void getData() {
        // getArguments must have been set, or getInt throws on the null bundle; a missing
        // "postion" key yields 0, and a missing "nearcontent" yields null, which makes the method
        // do nothing.
        final Bundle bundle = getArguments();
        final int postion = bundle.getInt("postion");
        LogUtil.e("" + postion);
        NearContent nc = (NearContent) bundle.getSerializable("nearcontent");
        if (nc != null) {
            String url = null;
            // A video wins over a photo: with a video the thumbnail is loaded, otherwise the
            // photo; with neither, the method returns and both views keep their layout visibility.
            if (!TextUtils.isEmpty(nc.getVideo())) {
                url = OSShelp.get600Image(nc.getThumbnail());
                String videourl = OSShelp.getVideoUrl(nc.getVideo());
                myimageview.setVisibility(View.GONE);
                video.setVisibility(View.VISIBLE);
                // The bound image view is replaced by a fresh MyImageView that serves as the
                // player's thumbnail, so the image load below fills that thumbnail rather than the
                // hidden view from the layout.
                myimageview = new MyImageView(getActivity());
                video.setThumbImageView(myimageview);
                myimageview.setView(video);
                video.setUp(videourl, true, "");
            } else if (!TextUtils.isEmpty(nc.getPhoto())) {
                url = OSShelp.get600Image(nc.getPhoto());
                myimageview.setVisibility(View.VISIBLE);
                video.setVisibility(View.GONE);
            } else
                return;
            //图片画廊的宽高自适应实现
            x.image().bind(myimageview, url, new Callback.CommonCallback<Drawable>() {
                @Override
                public void onSuccess(Drawable result) {
                    // The load can finish after the fragment has left its activity, so getActivity
                    // is checked; without a listener no height is computed.
                    if (onImageLoadFinishListener != null && getActivity() != null) {
                        int height = result.getIntrinsicHeight();
                        int width = result.getIntrinsicWidth();
                        WindowManager wm = getActivity().getWindowManager();
                        int ws = wm.getDefaultDisplay().getWidth();
                        // The height keeps the image's aspect ratio at full screen width: a 600 by
                        // 400 image on a 1080-pixel-wide screen gives 1080 / 1.5 = 720.
                        int hs = (int) (ws / ((float) width / height));
                        onImageLoadFinishListener.onLoadFinish(postion, hs);
                    }
                }

                // Errors and cancellations report nothing, so the listener hears only about
                // successful loads.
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
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields; the binding throws if unbind runs twice for the same view.
        unbinder.unbind();
    }

    /**
     * 当视频或者图片加载完毕的回调接口
     */
    public interface OnImageLoadFinishListener {
        public void onLoadFinish(int postion, int height);
    }
}
