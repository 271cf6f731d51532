/*
 * Opens Theme at once with the "pager" extra set to 2 and finishes itself, so this activity only
 * forwards and does not stay on the back stack.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.garrotec.admin.kuibu.R;

public class TemAct extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tem);
        Intent intent=new Intent(getApplication(), Theme.class);
        intent.putExtra("pager",2);
        startActivity(intent);
        finish();
    }
}
