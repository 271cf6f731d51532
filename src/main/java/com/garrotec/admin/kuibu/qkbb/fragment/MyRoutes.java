package com.garrotec.admin.kuibu.qkbb.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrotec.admin.kuibu.R;

/**
 * 我的线路: the routes I made, MyMakeRoad's right-hand tab. Two tabs of its own: the routes I
 * published (AlreadyRelease) and the recorded ones kept unpublished (NoRelease).
 */
public class MyRoutes extends Fragment {
    private TextView alreadyText;
    private TextView noText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_routes, container, false);
        alreadyText = (TextView) view.findViewById(R.id.fragment_my_routes_already);
        noText = (TextView) view.findViewById(R.id.fragment_my_routes_no);
        alreadyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(true);
            }
        });
        noText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(false);
            }
        });
        showTab(true);
        return view;
    }

    /**
     * The selected tab gets the "_1" background and white text. AlreadyRelease gets no "userid",
     * so it lists the routes of the signed-in user.
     */
    private void showTab(boolean already) {
        alreadyText.setBackgroundResource(already ? R.drawable.left_btn_bg_1 : R.drawable.left_btn_bg_0);
        alreadyText.setTextColor(getResources().getColor(already ? R.color.white : R.color.litle_blue));
        noText.setBackgroundResource(already ? R.drawable.right_btn_bg_0 : R.drawable.right_btn_bg_1);
        noText.setTextColor(getResources().getColor(already ? R.color.litle_blue : R.color.white));
        Fragment fragment;
        if (already) {
            fragment = new AlreadyRelease();
            fragment.setArguments(new Bundle());
        } else {
            fragment = new NoRelease();
        }
        getChildFragmentManager().beginTransaction().replace(R.id.fragment_my_routes_framelayout, fragment).commit();
    }
}
