/*
 * Switches fragments in one container to follow the RadioButtons of a RadioGroup, with the list
 * index and the button child index meaning the same tab. The constructor adds and checks the
 * starting tab. ManagerTab wires click listeners that stop the current fragment, add the target if
 * needed and call showTab, which shows one fragment, hides the rest and updates currentTab.
 * changeFragment performs the same switch from code, and setFragment and replaceFragment swap slot
 * 1 out and back. ManagerTab leaves button 2 without a listener and posts a PagePostion event when
 * the current tab is clicked again.
 */
package com.garrotec.admin.kuibu.qkbb.funcation;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.garrotec.admin.kuibu.qkbb.eventbus.PagePostion;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.util.LogUtil;

public class FragmentTabManager {
	private List<Fragment> fragments; // 一个tab页面对应一个Fragment
	private RadioGroup rgs; // 用于切换tab
	private FragmentManager fragmentManager; // Fragment管理器
	private int fragment_containerId; // fragment容器资源ID
	private Context context;
	/**
	 * getCurrentFragment reads this index to pick the fragment that receives onStop on the next
	 * switch.
	 */
	private int currentTab; // 当前Tab页面索引

	/**
	 * Set by setFragment and cleared by replaceFragment, so non-null means the slot-1 swap can be
	 * undone.
	 */
	private Fragment firstFragment;     //被替换下来的原Fragment
	private Fragment secondFragment;    //替换而来的第二个Fragment

	public int getCurrentTab() {
		return currentTab;
	}

	public void setCurrentTab(int currentTab) {
		this.currentTab = currentTab;
	}

	/**
	 * Needs at least two fragments: index 1 is replaced in the list and in the container in one
	 * commit, and the old fragment is kept for replaceFragment.
	 */
	public void setFragment(Fragment fragment)
	{
	 secondFragment=fragment;
		firstFragment=fragments.get(1);
		fragments.remove(1);
		fragments.add(1,fragment);
		FragmentTransaction fragmentTransaction=obtainFragmentTransaction();
		fragmentTransaction.add(fragment_containerId,secondFragment);
		fragmentTransaction.remove(firstFragment);
		fragmentTransaction.hide(firstFragment);
		fragmentTransaction.show(secondFragment);
		fragmentTransaction.commit();

	}

	public void replaceFragment()
	{
		// No-op unless setFragment ran since the last restore.
		if(firstFragment!=null)
		{
			fragments.remove(1);
			fragments.add(1,firstFragment);
			FragmentTransaction fragmentTransaction=obtainFragmentTransaction();
			fragmentTransaction.add(fragment_containerId,fragments.get(1));
			fragmentTransaction.remove(secondFragment);
			fragmentTransaction.show(firstFragment);
			fragmentTransaction.commit();
			firstFragment=null;
		}
	}
	public FragmentManager getFragmentManager() {
		return  fragmentManager;
	}

	/**
	 * pager is 1-based: pager 2 gives currentTab 1, adds fragments.get(1) and checks child 1.
	 */
	public FragmentTabManager(List<Fragment> fragments, RadioGroup rgs, FragmentManager fragmentManager, int fragment_containerId, Context context, int pager) {
		super();
		this.fragments = fragments;
		this.rgs = rgs;
		this.fragmentManager = fragmentManager;
		this.fragment_containerId = fragment_containerId;
		this.context = context;
		this.currentTab = pager-1;
		this.fragmentManager.beginTransaction().add(this.fragment_containerId, this.fragments.get(pager-1)).commit();
		((RadioButton)this.rgs.getChildAt(pager-1)).setChecked(true);
	}

	public List<Fragment> getFragments() {
		return fragments;
	}

	public void ManagerTab() {

		for (int i = 0; i < rgs.getChildCount(); i++) {
			final RadioButton radioButton = (RadioButton) rgs.getChildAt(i);
			radioButton.setEnabled(true);
			radioButton.setTag(i);

			final int pos=i;
			// 第三个按钮不设置切换监听
			if(i!=2)
			{
				radioButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {

						RadioButton rb = (RadioButton) arg0;
						Integer position = (Integer) rb.getTag();// 获得tag里边的数据来判断点击了哪个fragment

						Fragment fragment = fragments.get(position);
						FragmentTransaction ft = obtainFragmentTransaction();

                        getCurrentFragment().onStop(); // 暂停当前tab
						// 重复点击当前tab时发送页面位置事件
						if(fragment.equals(getCurrentFragment()))
						{
							EventBus.getDefault().post(new PagePostion(position,false));
						}
						if (fragment.isAdded()) {
							LogUtil.e("isadd");
							fragment.onStart(); // 启动目标tab的onStart()
						} else {
							LogUtil.e("addFragment");
							ft.add(fragment_containerId, fragment);
						}
						showTab(pos); // 显示目标tab


						ft.commit();

					}
				});
			}
		}
	}

	/**
	 * A switch from code that also works for index 2, which has no click listener, and it checks
	 * the button so the group matches.
	 */
	public void changeFragment(int pos)
	{
		RadioButton radioButton=(RadioButton)rgs.getChildAt(pos);
		radioButton.setEnabled(true);
		radioButton.setTag(pos);
		Integer position=(Integer) radioButton.getTag();
		Fragment fragment=fragments.get(position);
		FragmentTransaction ft=obtainFragmentTransaction();
		getCurrentFragment().onStop();
			if(fragment.isAdded())
			{
				LogUtil.e("isadd");
				fragment.onStart();
			}
			else
			{
				LogUtil.e("addFragment");
				ft.add(fragment_containerId,fragment);
			}
		showTab(pos);
		radioButton.setChecked(true);
		ft.commit();
	}


	/**
	 * Wires every button, index 2 included, with the same switching but without the PagePostion
	 * event.
	 */
	public void ManagerTab(boolean is2) {

		for (int i = 0; i < rgs.getChildCount(); i++) {
			final RadioButton radioButton = (RadioButton) rgs.getChildAt(i);
			radioButton.setEnabled(true);
			radioButton.setTag(i);

			final int pos=i;

			radioButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {

					RadioButton rb = (RadioButton) arg0;
					Integer position = (Integer) rb.getTag();// 获得tag里边的数据来判断点击了哪个fragment

					Fragment fragment = fragments.get(position);
					FragmentTransaction ft = obtainFragmentTransaction();

					getCurrentFragment().onStop(); // 暂停当前tab
					if (fragment.isAdded()) {
						LogUtil.e("isadd");
						fragment.onStart(); // 启动目标tab的onStart()
					} else {
						LogUtil.e("addFragment");
						ft.add(fragment_containerId, fragment);
					}
					showTab(pos); // 显示目标tab


					ft.commit();

				}
			});

		}


	}

	/**
	 * 获取当前的Fragment
	 */
	public Fragment getCurrentFragment() {
		// Fails with an index error if currentTab does not index the list.
		return fragments.get(currentTab);
	}


	/**
	 * 这个就是点击底下的切换按钮调用的方法了
	 */
	public void showTab(int idx) {
		// One committed transaction per fragment: idx is shown and all others are hidden.
		for (int i = 0; i < fragments.size(); i++) {
			Fragment fragment = fragments.get(i);
			FragmentTransaction ft = obtainFragmentTransaction();

			if (idx == i) {
				ft.show(fragment);

			} else {
				ft.hide(fragment);
			}
			ft.commit(); // 提交
		}
		currentTab = idx; // 更新目标tab为当前tab
	}




	private FragmentTransaction obtainFragmentTransaction() {
		return fragmentManager.beginTransaction();
	}
}
