package com.garrotec.admin.kuibu.qkbb.camera;

import android.view.View;

/**
 * 单击、双击事件: a second click within DOUBLE_CLICK_TIME of the first is a double click; a click
 * with no second one is reported as a single click once that time has passed.
 */
public class DoubleClickConfig {
    private static final long DOUBLE_CLICK_TIME = 300;

    public interface OnDoubleClickListener {
        void OnSingleClick(View v);

        void OnDoubleClick(View v);
    }

    public static void registerDoubleClickListener(final View view, final OnDoubleClickListener listener) {
        if (listener == null) {
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            private Runnable pendingSingleClick;

            @Override
            public void onClick(final View v) {
                if (pendingSingleClick != null) {
                    v.removeCallbacks(pendingSingleClick);
                    pendingSingleClick = null;
                    listener.OnDoubleClick(v);
                    return;
                }
                pendingSingleClick = new Runnable() {
                    @Override
                    public void run() {
                        pendingSingleClick = null;
                        listener.OnSingleClick(v);
                    }
                };
                v.postDelayed(pendingSingleClick, DOUBLE_CLICK_TIME);
            }
        });
    }
}
