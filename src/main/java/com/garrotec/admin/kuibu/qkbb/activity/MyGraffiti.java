/*
 * Shows a two-tab screen that swaps one frame container between a list fragment and a map
 * fragment. onCreate looks up the three views and puts a new MyGraffForList in the container as
 * the starting tab. It then wires the list and map labels to restyle both labels and replace the
 * container's fragment, and wires the back row to close the activity. Which tab is active is never
 * stored in a field; it shows only in the labels' colors and backgrounds.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.fragment.MyGraffForList;
import com.garrotec.admin.kuibu.qkbb.fragment.MyGraffForMap;

public class MyGraffiti extends AppCompatActivity {

    private LinearLayout linearLayout;
    private TextView listText;
    private TextView mapText;

    /**
     * Only forwards to the superclass; no listeners or fragments are released here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_graffiti);
        // findView must run before the listeners below are attached, or listText, mapText and
        // linearLayout would still be null.
        findView();
        //默认初始界面
        final FragmentManager fragmentManager = getSupportFragmentManager();
        // replace removes whatever fragment is in the container, so the screen always opens on a
        // fresh list fragment.
        fragmentManager.beginTransaction().replace(R.id.my_graff_framelayout, new MyGraffForList()).commit();

        // Every transaction below goes through the same final fragmentManager that this anonymous
        // listener captures.
        mapText.setOnClickListener(new View.OnClickListener() {//地图视图
            @Override
            public void onClick(View v) {
                ColorStateList csl = getBaseContext().getResources().getColorStateList(R.color.white);
                mapText.setTextColor(csl);
                listText.setTextColor(getResources().getColor(R.color.litle_blue));
                mapText.setBackgroundResource(R.drawable.right_btn_bg_1);
                listText.setBackgroundResource(R.drawable.left_btn_bg_0);
                // A new MyGraffForMap is built on each tap, so tapping the map tab while it is
                // already active still recreates the fragment and drops its state.
                fragmentManager.beginTransaction().replace(R.id.my_graff_framelayout, new MyGraffForMap()).commit();
            }
        });
        listText.setOnClickListener(new View.OnClickListener() {//列表视图
            @Override
            public void onClick(View v) {
                ColorStateList csl = getBaseContext().getResources().getColorStateList(R.color.white);
                listText.setTextColor(csl);
                mapText.setTextColor(getResources().getColor(R.color.litle_blue));
                // These two backgrounds are the reverse of the pair set in the map handler, so the
                // list label is drawn as the selected one.
                mapText.setBackgroundResource(R.drawable.right_btn_bg_0);
                listText.setBackgroundResource(R.drawable.left_btn_bg_1);
                fragmentManager.beginTransaction().replace(R.id.my_graff_framelayout, new MyGraffForList()).commit();
            }
        });
        linearLayout.setOnClickListener(new View.OnClickListener() {//返回
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void findView() {
       linearLayout= (LinearLayout) findViewById(R.id.my_graffitt_back);
       listText= (TextView) findViewById(R.id.my_graffitt_listtext);
       mapText= (TextView) findViewById(R.id.my_graffitt_maptext);
    }
}
