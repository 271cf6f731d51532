/*
 * Shows today's step count together with the distance and energy values derived from it. It first
 * reads a stored count from the step preferences, keyed by the current date, then registers a
 * local receiver that redraws the three text views whenever a steps broadcast arrives. After
 * registering, it sends a system-wide request broadcast so the sender of step updates can push the
 * current value. The receiver lives from onCreateView to onDestroyView.
 */
package com.garrotec.admin.kuibu.qkbb.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.ServersAndBroadcast.MapStepChange;

import java.util.Calendar;

public class LookWay_1 extends Fragment {
    private TextView stepTextview;
    private TextView qiankaTextview;
    private TextView gongliTextview;
    private int steps;
    private float lenth;
    private float qianka;
    /**
     * Static, so one listener is shared by all instances and outlives any single fragment.
     */
    private static MapStepChange stepChanges;
    private SharedPreferences sharedPreferences;
    private String date;
    private BroadcastReceiver broadcastReceiver;

    public LookWay_1() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_look_way_1, null);

        sharedPreferences = getActivity().getSharedPreferences("step", Context.MODE_PRIVATE);
        stepTextview = (TextView) view.findViewById(R.id.look_way_1_step);
        qiankaTextview = (TextView) view.findViewById(R.id.look_way_1_qianka);
        gongliTextview = (TextView) view.findViewById(R.id.look_way_1_gongli);

        getData();
        // Defaults to 0 when nothing is stored under today's key.
        steps = sharedPreferences.getInt(date, 0);
        setText((long) steps);

        //广播用以接收数据
        AddBroadCast();

        // Sent after the receiver is registered, so a reply on the local channel is not missed.
        // This request goes through the activity's system broadcast, not LocalBroadcastManager.
        Intent intent = new Intent();
        intent.setAction("qkbb.ServersAndBroadcast.RequestStep");
        getActivity().sendBroadcast(intent);

        return view;
    }

    private void AddBroadCast() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.qkwb.kuibu.broadcast");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.e("broadcastReceiver", "" + intent.getIntExtra("steps", 0));
                setText((long) intent.getIntExtra("steps", 0));
            }
        };
        broadcastManager.registerReceiver(broadcastReceiver, intentFilter);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check and the reset stop a second call from unregistering twice.
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }

    public static void SetChangerListen(MapStepChange stepChange) {
        stepChanges = stepChange;
    }

    private void setText(Long steps) {
        // Assumes 0.75 m per step and rounds to two decimals; the energy figure is 0.07 per
        // kilometre, also rounded. For example, 4000 steps give 3.0 km and 0.21.
        lenth = (float) (steps * 0.75 / 1000);
        lenth = Math.round(lenth * 100) / 100f;
        Log.e("lenth", "" + lenth);
        qianka = (float) (lenth * 0.07);
        qianka = Math.round(qianka * 100) / 100f;
        stepTextview.setText("" + steps);
        gongliTextview.setText("" + lenth);
        qiankaTextview.setText("" + qianka);
    }

    private void getData() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DATE);
        // The key is the year, the zero-based Calendar month and the day joined without
        // separators, so the preference lookup only matches counts stored under exactly this
        // format.
        date = String.valueOf(year) + String.valueOf(month) + String.valueOf(day);
    }

}
