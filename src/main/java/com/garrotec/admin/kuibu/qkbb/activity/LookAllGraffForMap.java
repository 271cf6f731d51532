/*
 * Sets up a title bar whose back arrow finishes the activity and places a new MyGraffForMap
 * fragment in the frame layout below it.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.fragment.MyGraffForMap;
import com.garrotec.admin.kuibu.qkbb.view.TitleBarView;

/**
 * 涂鸦地图: the user's graffiti on the map (MyGraffForMap) under a title bar.
 */
public class LookAllGraffForMap extends AppCompatActivity {

    @BindView(R.id.activity_look_all_graff_for_map_titlebar)
    TitleBarView titlebar;
    @BindView(R.id.activity_look_all_graff_for_map_framelayout)
    FrameLayout activityLookAllGraffForMapFramelayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_look_all_graff_for_map);
        ButterKnife.bind(this);
        titlebar.setCenterTexiView("涂鸦地图");
        titlebar.settextColor(Color.GRAY);
        titlebar.setLeftButton(R.mipmap.fanhui_04);
        titlebar.setLeftButtonOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // replace runs on every onCreate, including after recreation, when the fragment manager
        // has restored the earlier fragment; replace removes that fragment from the container, so
        // only one stays. commit is asynchronous, so the fragment appears only after onCreate
        // returns.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.activity_look_all_graff_for_map_framelayout, new MyGraffForMap()).commit();
    }
}
