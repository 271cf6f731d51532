/*
 * Shows the fragment_my_tu layout inside the SDK fragment and does no further setup, since both
 * load hooks are empty.
 */
package com.garrotec.admin.kuibu.qkbb.camera;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrotec.admin.kuibu.R;

import org.lasque.tusdk.impl.activity.TuFragment;

public class MyTuFragment extends TuFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_my_tu, container, false);
    }

    @Override
    protected void loadView(ViewGroup viewGroup) {

    }

    @Override
    protected void viewDidLoad(ViewGroup viewGroup) {

    }
}
