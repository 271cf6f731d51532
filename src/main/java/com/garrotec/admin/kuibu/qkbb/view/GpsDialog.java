/*
 * A dialog showing a title, a message, an icon and a settings button. The caller supplies their
 * values through setters before the first show. The setters only store values; onCreate then
 * inflates the layout, binds the views and copies the stored values in. Because of that, setter
 * calls made after the dialog has been created never reach the screen. Taps on the settings button
 * go to an optional callback, and the dialog does not dismiss itself.
 */
package com.garrotec.admin.kuibu.qkbb.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrotec.admin.kuibu.R;

/**
 *  提示打开GPS的dialog
 */

public class GpsDialog extends Dialog {

    private TextView mTv_title;
    private TextView mTv_content;
    private TextView mTv_setting;
    private ImageView mIv_icon;
    private String mTitle;
    private String mContent;
    private String mSettingtext;
    private int mIcon;

    public GpsDialog(Context context) {
        super(context);
    }

    protected GpsDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public GpsDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gps_dialog_layout);
        setCanceledOnTouchOutside(false);
        // initView must come first, because both initData and initEvent use the bound views.
        initView();
        initData();
        initEvent();


    }

    private void initEvent() {
        mTv_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSettingClickListener != null) {
                    mSettingClickListener.onSettingClick();
                }
            }
        });
    }

    private void initView() {
        mTv_setting = (TextView) findViewById(R.id.tv_gps_dialog_setting);
        mTv_title = (TextView) findViewById(R.id.tv_gps_dialog_title);
        mTv_content = (TextView) findViewById(R.id.tv_gps_dialog_content);
        mIv_icon = (ImageView) findViewById(R.id.iv_gps_dialog_icon);
    }

    private void initData() {
        // TextUtils.isEmpty treats null and "" the same way, so any value left unset keeps the
        // text defined in the layout.
        if (!TextUtils.isEmpty(mTitle)) {
            mTv_title.setText(mTitle);
        }
        if (!TextUtils.isEmpty(mContent)) {
            mTv_content.setText(mContent);
        }
        if (!TextUtils.isEmpty(mSettingtext)) {
            mTv_setting.setText(mSettingtext);
        }
        // 0 is never a valid resource id, so it serves to mean that no icon was set.
        if (mIcon != 0) {
            mIv_icon.setImageResource(mIcon);
        }
    }

    public void setContentText(String text) {
        mContent = text;
    }

    public void setSettingText(String settingtext) {
        mSettingtext = settingtext;
    }

    /**
     * A String argument picks this overload over Dialog.setTitle(CharSequence), so the value goes
     * to the layout's title view, not the window title.
     */
    public void setTitle(String title) {
        mTitle = title;
    }

    public void setIcon(int icon) {
        mIcon = icon;
    }

    /**
     * Read at tap time, so the listener can be set before or after the dialog is shown.
     */
    private onSettingClickListener mSettingClickListener;

    public void setSettingClickListener(onSettingClickListener settingClickListener) {
        mSettingClickListener = settingClickListener;
    }

    public interface onSettingClickListener {
        void onSettingClick();
    }
}
