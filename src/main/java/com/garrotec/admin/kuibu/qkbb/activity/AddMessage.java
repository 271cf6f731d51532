/*
 * Activity that only shows the activity_addmessage layout and has no logic of its own.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.app.Activity;
import android.os.Bundle;

import com.garrotec.admin.kuibu.R;

public class AddMessage extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addmessage);
    }
}
