/*
 * Only inflates the activity_my_info_code layout; this screen does no view lookup, sets no
 * listeners and loads no data.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.garrotec.admin.kuibu.R;

public class MyInfoCode extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info_code);
    }
}
