/*
 * Shows one graffiti post full screen: it builds a GraffitiView from the post and makes it fill
 * its parent.
 */
package com.garrotec.admin.kuibu.qkbb.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrotec.admin.kuibu.qkbb.JavaBean.NearContent;
import com.garrotec.admin.kuibu.qkbb.view.GraffitiView;

public class GraffitiViewFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The post must be passed in the arguments, as a Serializable under the key "nearcontent".
        NearContent nearContent = (NearContent) getArguments().getSerializable("nearcontent");
        GraffitiView graffitiView = new GraffitiView(getActivity(),nearContent,getActivity());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        graffitiView.setLayoutParams(layoutParams);
        return graffitiView;
    }
}
