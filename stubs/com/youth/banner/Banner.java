// Stand-in for the Banner widget (1.x API): pages of images with their titles, turned over on a timer.
package com.youth.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {

    public interface OnBannerClickListener {
        /** position counts the pages from 1. */
        void OnBannerClick(View view, int position);
    }

    private final ViewPager pager;
    private final TextView titleView;
    private final TextView indicatorView;
    private final List<String> images = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private boolean autoPlay;
    private int delayTime = 2000;
    private int bannerStyle;
    private int indicatorGravity;
    private OnBannerClickListener listener;

    private final Runnable turnPage = new Runnable() {
        @Override
        public void run() {
            // This wraps from the last page back to the first with an ordinary scroll, unlike the
            // library, which pads the pager with extra pages so the loop looks seamless.
            if (images.size() > 1) pager.setCurrentItem((pager.getCurrentItem() + 1) % images.size());
            schedule();
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setAdapter(new ImagePagerAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(0x88000000);
        titleView = new TextView(context);
        titleView.setTextColor(0xFFFFFFFF);
        titleView.setSingleLine(true);
        indicatorView = new TextView(context);
        indicatorView.setTextColor(0xFFFFFFFF);
        bar.addView(titleView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bar.addView(indicatorView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void isAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        schedule();
    }

    public void setBannerStyle(int bannerStyle) {
        // This is stored but never read in this stub, which always shows the title and a page
        // counter; the library uses the style to choose its indicator and title layout.
        this.bannerStyle = bannerStyle;
    }

    public void setIndicatorGravity(int indicatorGravity) {
        // This is also never read here; the library places its indicator by it.
        this.indicatorGravity = indicatorGravity;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
        schedule();
    }

    public void setImages(ArrayList<String> imageUrls) {
        images.clear();
        images.addAll(imageUrls);
        pager.getAdapter().notifyDataSetChanged();
        pager.setCurrentItem(0, false);
        showPage(0);
        schedule();
    }

    public void setBannerTitleList(ArrayList<String> titleList) {
        titles.clear();
        titles.addAll(titleList);
        showPage(pager.getCurrentItem());
    }

    public void setOnBannerClickListener(OnBannerClickListener listener) {
        this.listener = listener;
    }

    private void showPage(int position) {
        titleView.setText(position < titles.size() ? titles.get(position) : "");
        indicatorView.setText(images.isEmpty() ? "" : (position + 1) + "/" + images.size());
    }

    private void schedule() {
        removeCallbacks(turnPage);
        if (autoPlay && images.size() > 1 && delayTime > 0) postDelayed(turnPage, delayTime);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(turnPage);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setBackgroundColor(0xFFB0BEC5);
            Glide.with(getContext().getApplicationContext()).load(images.get(position)).into(imageView);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) listener.OnBannerClick(view, position + 1);
                }
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
