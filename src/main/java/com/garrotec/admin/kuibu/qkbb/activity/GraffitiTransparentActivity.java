/*
 * Shows nearby content items as swipeable fragments in a pager sized to two thirds of the screen,
 * over a background that closes the activity when tapped. initData builds one fragment per
 * NearContent from the intent, storing the item in that fragment's arguments. It then opens on the
 * item whose id matches the contentid extra. The activity stays registered with EventBus from
 * onCreate to onDestroy, so a DeleteGraffitiMessage removes the matching fragment from the pager.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.DeleteGraffitiMessage;
import com.garrotec.admin.kuibu.qkbb.JavaBean.NearContent;
import com.garrotec.admin.kuibu.qkbb.adapter.GraffitiViewPagerAdapter;
import com.garrotec.admin.kuibu.qkbb.fragment.GraffitiViewFragment;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.util.LogUtil;

public class GraffitiTransparentActivity extends FragmentActivity {
    private LinearLayout mLl_bg;
    private ViewPager mVp_content;
    private View mView;
    private GraffitiViewPagerAdapter mAdapter;
    private ArrayList<GraffitiViewFragment> mFragments;
    private ArrayList<NearContent> mNearContentList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mView = View.inflate(this, R.layout.activity_graffiti_transparent, null);
        setContentView(mView);
        // Paired with the unregister in onDestroy so the bus stops delivering to this activity
        // once it is destroyed.
        EventBus.getDefault().register(this);
        initView();
        initData();
        initEvent();
    }

    private void initEvent() {
        mLl_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initData() {
        Intent intent = getIntent();
        String contentid = intent.getStringExtra("contentid");
        // The extra is required: the log call and the size loop below both dereference it.
        mNearContentList = (ArrayList<NearContent>) intent.getSerializableExtra("nearContentList");
        mFragments = new ArrayList<>();
        Log.e("GraffitiTransparent", mNearContentList.toString());
        //初始化Fragment 和adpter
        for (int i = 0; i < mNearContentList.size(); i++) {
            GraffitiViewFragment fragment = new GraffitiViewFragment();
            Bundle budle = new Bundle();
            // The fragment reads its item from this key, and showDeleteMessage reads the same key
            // to match ids.
            budle.putSerializable("nearcontent", mNearContentList.get(i));
            fragment.setArguments(budle);
            mFragments.add(fragment);
        }
        mAdapter = new GraffitiViewPagerAdapter(getSupportFragmentManager(),mFragments);
        mVp_content.setAdapter(mAdapter);
        if (!TextUtils.isEmpty(contentid)) {
            // There is no break, so if several items share the id, the last one becomes the
            // current page; a null or empty contentid leaves page 0 showing.
            for (int i = 0; i < mNearContentList.size(); i++) {
                if (contentid.equals(mNearContentList.get(i).getContentid())) {
                    mVp_content.setCurrentItem(i);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showDeleteMessage(DeleteGraffitiMessage messageEvent){
        String contentid1 = messageEvent.getContentid();
        Log.e("DeleteGraffitiMessage","TransprentActivity");
        for (int i = 0; i <mFragments.size() ; i++) {
            GraffitiViewFragment fragment = mFragments.get(i);
            NearContent nearcontent = (NearContent) fragment.getArguments().getSerializable("nearcontent");
            Log.e("DeleteGraffitiMessage",contentid1+"::"+nearcontent.getContentid());
            if (contentid1.equals(nearcontent.getContentid())){//删除成功
                LogUtil.e(mFragments.size()+"DeleteGraffitiMessage");
                mFragments.remove(i);
                LogUtil.e(mFragments.size()+"DeleteGraffitiMessage");
                mAdapter.setFragments(mFragments);
                Log.e("DeleteGraffitiMessage","删除成功");
                return;
            } else {
                Log.e("DeleteGraffitiMessage","删除失败");
            }
        }
    }
    private void initView() {
        mVp_content = (ViewPager) findViewById(R.id.vp_graffititransparent_content);
        // Keeps one page on each side of the current one alive.
        mVp_content.setOffscreenPageLimit(1);
        mLl_bg = (LinearLayout) findViewById(R.id.ll_graffititransparent_bg);
        //根据屏幕高度动态设置ViewPager的高度--屏幕2/3
        DisplayMetrics dm = new DisplayMetrics();
        float screenHeight = this.getResources().getDisplayMetrics().heightPixels;
        // The height is two thirds of the screen: for example, 1920 px gives 1920 - 640 = 1280 px.
        float height = screenHeight - screenHeight / 3;
        ViewGroup.LayoutParams layoutParams = mVp_content.getLayoutParams();
        layoutParams.height = (int) height;
        mVp_content.setLayoutParams(layoutParams);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
