/*
 * Shows the map running layout, adding no behaviour beyond setting the content view.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.garrotec.admin.kuibu.R;

/**
 * 地图跑步页面
 */
public class RunAtMap extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_run_at_map);

    }


}
