/*
 * Runs a three-page image walkthrough with a row of dots and a sliding indicator, then routes the
 * user onward from the last page. initView must run first because it sets the window features and
 * finds the views. initData adds the images and one dot per image, and initEvent moves the
 * indicator as pages scroll and swaps the button's text and action for each page. The last page's
 * button stores the app version name, then opens ChoseSex when no isFirstLogin value is stored and
 * Theme otherwise, finishing this activity either way.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.adapter.GuidePageAdapter;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;

import java.io.InputStream;
import java.util.ArrayList;

public class GuideActivity extends Activity {

	private ViewPager vp_guides;

	/**
	 * Pixel distance between adjacent dots, measured after the first layout; it is 0 until then,
	 * so early scroll callbacks keep the indicator at the left.
	 */
	private int disPoints;
	private LinearLayout ll_points;
	private View v_point;
	private Button btn_start;
	private GuidePageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
		initEvent();
	}



	private void initEvent() {
		btn_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// onPageSelected is not called for the initial page, so this listener serves the
				// first page until a page change replaces it.
				vp_guides.setCurrentItem(1);
			}
		});
		vp_guides.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				//布局左对齐
				float left = disPoints * (position + positionOffset);
				//获取params
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v_point.getLayoutParams();
				// The indicator follows the swipe: with dots 45 px apart, position 0 and offset
				// 0.5 give 22.5, rounded to 23. The cast requires the indicator's parent to be a
				// RelativeLayout.
				layoutParams.leftMargin = Math.round(left);

				v_point.setLayoutParams(layoutParams);
			}

			@Override
			public void onPageSelected(final int position) {
				//判断当前页面是不是最后一个
				if (position == (adapter.gudies.size()-1)){
					//显示立即体验
					btn_start.setVisibility(View.VISIBLE);
					btn_start.setText("立即体验");
					btn_start.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The version is saved before the routing check, so it is stored
							// whether the user goes on to ChoseSex or to Theme.
							SDCardHelper.saveStringToSDCardCustomDir(getVersion(),"myversion");//把当前版本号存入sd卡
							//如果登录过直接跳转到主菜单
							String isFirstLogin = null;
							try {
								isFirstLogin = SDCardHelper.loadFileFromSdCard("isFirstLogin", GuideActivity.this);
							} catch (Exception e) {
								e.printStackTrace();
							}
							String myversion = SDCardHelper.loadFileFromSdCard("myversion", getApplication());//获取新版本号
							// A null or empty isFirstLogin, including one left null by a failed
							// read, is treated as never having logged in.
							if (TextUtils.isEmpty(isFirstLogin)){
								Intent intent = new Intent(GuideActivity.this,ChoseSex.class);
								startActivity(intent);
								finish();
							} else {
								//跳转到主菜单
								Intent intent = new Intent(GuideActivity.this,Theme.class);
								startActivity(intent);
								finish();
							}
						}
					});
				} else {
					//显示下一步
					btn_start.setVisibility(View.VISIBLE);
					btn_start.setText("下一步");
					btn_start.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// position is captured from this selection, so each click moves
							// exactly one page past the page the listener was set on.
							vp_guides.setCurrentItem(position+1);
						}
					});
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		v_point.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				//显示后要移除
				v_point.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				disPoints = ll_points.getChildAt(1).getLeft() - ll_points.getChildAt(0).getLeft();
			}
		});
	}

	private void initData() {
		int[] pics = {R.mipmap.defoult_2, R.mipmap.defoult_3, R.mipmap.defoult_4};
		ArrayList<ImageView> list = new ArrayList<ImageView>();
		for (int i = 0; i < pics.length; i++) {
			ImageView imageView = new ImageView(getApplicationContext());

			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), pics[i]);
			imageView.setImageBitmap(bitmap);
			// The same bitmap serves as both the image and the background.
			imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));

			imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			list.add(imageView);
			//初始化白点
			View v_point = new View(getApplicationContext());
			v_point.setBackgroundResource(R.mipmap.white_point);
			//初始化宽高参数
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dip2px(this, 10),dip2px(this,10));
			if (i != 0){
				params.leftMargin = 15;
			}
			v_point.setLayoutParams(params);
			ll_points.addView(v_point);
		}
		adapter = new GuidePageAdapter(list);
		vp_guides.setAdapter(adapter);
	}

	private void initView() {
		//隐藏标题栏，状态栏透明

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_guide);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS );
		vp_guides = (ViewPager) findViewById(R.id.vp_guide_pages);
		ll_points = (LinearLayout) findViewById(R.id.ll_guide_points);
		v_point = findViewById(R.id.v_guide_point);
		btn_start = (Button) findViewById( R.id.btn_guide_start);
	}

	/**
	 * Decodes a raw resource at half width and half height with 2 bytes per pixel; for example,
	 * 1080x1920 becomes 540x960.
	 */
	public static Bitmap readBitMap(Context context, int resId){

			BitmapFactory.Options opt = new BitmapFactory.Options();

			opt.inPreferredConfig = Bitmap.Config.ARGB_4444;

			opt.inSampleSize = 2;

			InputStream is = context.getResources().openRawResource(resId);
			return BitmapFactory.decodeStream(is, null, opt);
		}

		public static int dip2px(Context context, float dpValue) {
			final float scale = context.getResources().getDisplayMetrics().density;
			// Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10 dp at
			// density 2.75 gives 27.5 + 0.5 = 28.
			return (int) (dpValue * scale + 0.5f);
		}
	/**
	 * 获取当前应用程序的版本号名称
	 */
	public String getVersion() {
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			// Any lookup failure returns an empty string, and that empty string is what the last
			// page then saves as the version.
			return info.versionName;
		} catch (Exception e) {
			return "";
		}
	}
}
