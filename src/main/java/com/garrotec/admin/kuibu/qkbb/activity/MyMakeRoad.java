/*
 * Hosts a two-tab screen that switches one frame container between FootFragment and MyRoutes.
 * onCreate runs findView, onEvent and initFragment in that order. The views must exist before
 * listeners are attached, and initFragment stores the fragment manager that the tab handlers later
 * reuse. Each tab tap restyles both labels and replaces the container with a newly built fragment,
 * and the back image closes the activity.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.fragment.FootFragment;
import com.garrotec.admin.kuibu.qkbb.fragment.MyRoutes;

/**
 * 我的足迹路线
 */
public class MyMakeRoad extends FragmentActivity {
    private ImageView backImge;
    private TextView alreadyText;
    private TextView noText;
    private FrameLayout frameLayout;
     /**
      * Holds only the opening transaction from initFragment; tab switches start their own
      * transactions from fragmentManager.
      */
     private FragmentTransaction fragmentTransaction;
    /**
     * Assigned in initFragment; the click handlers read it only after onCreate returns, so it is
     * non-null by the time a tab is tapped.
     */
    private FragmentManager fragmentManager;
    private LinearLayout relativeLayout;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_make_road);
        findView();
        // Listeners may be attached before fragmentManager is set, because they only read it when
        // a click happens.
        onEvent();
        initFragment();
    }

    private void initFragment() {
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        // FootFragment is the opening tab, the same fragment the alreadyText handler shows.
        fragmentTransaction.replace(R.id.activity_my_make_road_frameLayout,new FootFragment());
        fragmentTransaction.commit();
    }

    private void onEvent() {
        backImge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        alreadyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alreadyText.setBackgroundResource(R.drawable.left_btn_bg_1);
                alreadyText.setTextColor(getResources().getColor(R.color.white));
                noText.setTextColor(getResources().getColor(R.color.litle_blue));
                noText.setBackgroundResource(R.drawable.right_btn_bg_0);
                // A new FootFragment replaces the current one on every tap, even when it is
                // already showing, so its state is not kept.
                fragmentManager.beginTransaction().replace(R.id.activity_my_make_road_frameLayout,new FootFragment()).commit();
            }
        });
        noText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noText.setTextColor(getResources().getColor(R.color.white));
                noText.setBackgroundResource(R.drawable.right_btn_bg_1);
                 alreadyText.setTextColor(getResources().getColor(R.color.litle_blue));
                alreadyText.setBackgroundResource(R.drawable.left_btn_bg_0);
               // This tab's label styling mirrors the alreadyText handler with the selected and
               // unselected drawables swapped.
               fragmentManager.beginTransaction().replace(R.id.activity_my_make_road_frameLayout,new MyRoutes()).commit();
            }
        });
    }

    private void findView() {
        backImge = (ImageView) findViewById(R.id.activity_my_make_road_back);
        alreadyText = (TextView) findViewById(R.id.activity_my_make_road_already);
        noText = (TextView) findViewById(R.id.activity_my_make_road_no);
        frameLayout = (FrameLayout) findViewById(R.id.activity_my_make_road_frameLayout);
        relativeLayout = (LinearLayout) findViewById(R.id.activity_my_make_road_relativelayout);

    }
}
