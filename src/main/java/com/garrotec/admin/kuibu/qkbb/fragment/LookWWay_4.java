/*
 * Replays a step count as an animated seek bar. A background thread advances the shared counter
 * temstep every 50 ms while isplay is true, maps it to a 0–100 percentage of allsteps for the bar,
 * and broadcasts each step locally. The start/pause button, the stop button, seek-bar drags and a
 * local stop broadcast all steer playback by writing isplay, flage and temstep, while isdestroy
 * keeps the thread's loop running between onStart and onStop. setAllsteps must be called before
 * the view is created, since every percentage divides by that total. On reaching 100 percent the
 * thread posts to a Handler, which resets playback on the UI thread.
 */
package com.garrotec.admin.kuibu.qkbb.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;

public class LookWWay_4 extends Fragment {
    private String TAG = "LookWWay_4";
    private SeekBar seekBar;
    /**
     * Current replay position in steps, shared by the UI thread and the playback thread. Writes
     * happen under this fragment's monitor, and volatile lets the unsynchronized reads see the
     * latest value.
     */
    private volatile int temstep;
    /**
     * True when the button is in its start state, so the next press starts or resumes play; false
     * while playing.
     */
    private boolean flage;
    /**
     * Whether the playback loop advances; when it is false the thread keeps running its loop
     * without changing temstep.
     */
    private volatile boolean isplay;
    private Thread thread;
    /**
     * Loop condition for the playback thread: set true in onCreateView and onStart and false in
     * onStop and onDestroy, which ends the thread's run method.
     */
    private volatile boolean isdestroy;
    private BroadcastReceiver stopbroadcastReceiver;
    private Handler handler;
    ImageButton startButton;
    ImageButton stopButton;
    private int firststeps;
    private int percent;
    private int myprogress;
    private int allsteps;

    public int getFirststeps() {
        return firststeps;
    }

    /**
     * Sets the replay position under the same lock that the other writers of temstep use.
     */
    public void settemstep(int temstep) {
        Log.e(TAG, "setFirststeps: " + firststeps);
        synchronized (this) {
            this.temstep = temstep;
        }
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public int getAllsteps() {
        return allsteps;
    }

    public void setAllsteps(int allsteps) {
        this.allsteps = allsteps;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_look_wway_4, null);
        seekBar = (SeekBar) view.findViewById(R.id.look_way_4_seekbar);
        startButton = (ImageButton) view.findViewById(R.id.start_or_pause);
        stopButton = (ImageButton) view.findViewById(R.id.stop);
        isdestroy = true;
        allsteps = getAllsteps();
        flage = true;
        isplay = true;
        // Created in onCreateView on the UI thread, so handleMessage runs there. The playback
        // thread posts to it at 100 percent so the button image can be changed safely from the
        // right thread; the handler then pauses and rewinds to step 0.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                isplay = false;
                Log.e(TAG, "handleMessage: 停止");
                flage = true;
                startButton.setImageResource(R.mipmap.start_play);
                synchronized (LookWWay_4.this) {
                    temstep = 0;
                }
            }
        };

        // Registered once per created view; addProgressBrast removes any receiver left from an
        // earlier view first.
        addProgressBrast();

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 如果是开始,
                if (flage) {
                    // A new playback thread is created only when none is running. Otherwise
                    // presses just toggle isplay.
                    if (thread == null || !thread.isAlive()) {
                        // Only one playback thread may run, because two threads would both
                        // increment temstep; a paused thread is reused rather than replaced.
                        startPlay();
                    }
                    isplay = true;
                    flage = false;
                    startButton.setImageResource(R.mipmap.pause_play);
                } else {
                    // Pause clears only isplay, so temstep keeps its position and the next press
                    // resumes from there.
                    flage = true;
                    isplay = false;
                    startButton.setImageResource(R.mipmap.start_play);
                }
            }
        });
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop tells listeners step 0 first, then resets the counter and returns the
                // button to its start state; the thread stays alive but idle.
                sendProgress(0);
                synchronized (LookWWay_4.this) {
                    temstep = 0;
                }
                flage = true;
                isplay = false;
                startButton.setImageResource(R.mipmap.start_play);
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // 进度条改变
                if (fromUser)
                {
                    // Only user drags are handled, so the thread's own setProgress calls do not
                    // feed back here. The percentage is mapped back to a step: with allsteps 400,
                    // progress 25 gives 25/100*400 = 100 steps, truncated to an int.
                    int steps = (int) ((float) progress / 100 * allsteps);
                    Log.e("回访ｓｔｅｐｓ", "" + steps);
                    synchronized (LookWWay_4.this) {
                        temstep = steps;
                    }
                    sendProgress(steps);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // 开始拖动
                Log.e(TAG, "onStartTrackingTouch");

                // Pauses advancement while dragging so the thread does not overwrite the position
                // being chosen.
                isplay = false;

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // 停止拖动
                Log.e(TAG, "onStopTrackingTouch");

                // Releasing the bar always resumes play, starting a new thread if the previous one
                // has ended, and switches the button to its pause image.
                isplay = true;
                flage = false;
                if (thread == null || !thread.isAlive()) {
                    startPlay();
                }
                startButton.setImageResource(R.mipmap.pause_play);
            }
        });

        return view;
    }

    /**
     * Callers check that no live thread exists before calling this.
     */
    public void startPlay() {
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (isdestroy) {
                    if (isplay) {
                        Log.e(TAG, "run: " + temstep);
                        synchronized (LookWWay_4.this) {
                            temstep++;
                        }

                        // Percentage of the total, truncated: temstep 200 of allsteps 400 gives
                        // 50.
                        int pro = (int) ((float) temstep / allsteps * 100);
                        seekBar.setProgress(pro);
                        // At 100 percent the Handler stops and rewinds on the UI thread; this loop
                        // itself keeps running.
                        if (pro >= 100) {
                            Message message = new Message();
                            message.what = 0;
                            handler.sendMessage(message);
                            Log.e(TAG, "run: 停止");
                        }
                        Log.e(TAG, "run: ");
                        sendProgress(temstep);
                        try {
                            // The 50 ms sleep sets the replay speed at about 20 steps per second.
                            thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * Registers the local receiver for the stop-playback action, first unregistering any earlier
     * one so only one stays registered.
     */
    private void addProgressBrast() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        if (stopbroadcastReceiver != null) {
            broadcastManager.unregisterReceiver(stopbroadcastReceiver);
        }
        IntentFilter stopintentfilter = new IntentFilter();
        stopintentfilter.addAction("com.qkwb.kuibu.stopplayback");
        stopbroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // A stop broadcast pauses the same way the button does, and hands the current step
                // as a string, with the name temstep, to SDCardHelper.
                startButton.setImageResource(R.mipmap.start_play);
                isplay = false;
                flage = true;
                SDCardHelper.saveStringToSDCardCustomDir("" + temstep, "temstep");
            }
        };
        broadcastManager.registerReceiver(stopbroadcastReceiver, stopintentfilter);
    }

    /**
     * Puts the given step in the steps extra of a local intent with the sendprogress action,
     * delivered through LocalBroadcastManager.
     */
    public void sendProgress(int steps) {
        Intent intent = new Intent();
        intent.setAction("com.qkwb.kuibu.sendprogress");
        intent.putExtra("steps", steps);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the playback loop, stores the last step the same way the stop broadcast does, and
        // drops the receiver registered in addProgressBrast.
        isdestroy = false;
        SDCardHelper.saveStringToSDCardCustomDir("" + temstep, "temstep");
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(stopbroadcastReceiver);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Turns the loop flag back on. A thread that exited during onStop is not restarted here,
        // only by a later start press or seek-bar release.
        isdestroy = true;
    }

    @Override
    public void onStop() {
        // Clearing the flag before super.onStop lets the playback thread leave its loop once the
        // fragment stops.
        isdestroy = false;
        super.onStop();
    }
}
