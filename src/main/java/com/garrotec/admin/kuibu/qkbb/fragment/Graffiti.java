/*
 * A fragment whose only job is to inflate R.layout.fragment_graffiti without attaching it, leaving
 * the fragment manager to place the view; ConversationList shows it in its frame layout.
 */
package com.garrotec.admin.kuibu.qkbb.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrotec.admin.kuibu.R;

public class Graffiti extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_graffiti, container, false);
    }
}
