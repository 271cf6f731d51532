/*
 * Shows its layout, opens Theme with the extra "pager" set to 5 and finishes at once, so it acts
 * only as a redirect to that screen.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.garrotec.admin.kuibu.R;

public class Backactivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backactivity);
        //返回到主题界面
        Intent intent = new Intent(this, Theme.class);
        intent.putExtra("pager", 5);
        startActivity(intent);
        finish();
    }
}
