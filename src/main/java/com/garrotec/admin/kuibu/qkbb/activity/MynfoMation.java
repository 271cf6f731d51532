/*
 * Hosts More_fragment in a frame container beneath a back button. ButterKnife binds the annotated
 * button from the inflated layout, and the button's click handler just finishes the activity.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.fragment.More_fragment;

public class MynfoMation extends AppCompatActivity {

    @BindView(R.id.myinfomation_backbutton)
    ImageButton backbutton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mynfo_mation);
        // Must follow setContentView, so the bound button and its click method attach to views
        // that already exist.
        ButterKnife.bind(this);
        FragmentManager fragmentManager=getSupportFragmentManager();
        FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.myinfomation_framelayout,new More_fragment());
        fragmentTransaction.commit();
    }

    @OnClick(R.id.myinfomation_backbutton)
    public void onClick() {
        finish();
    }
}
