/*
 * Shows a settings screen for one group, with a switch whose on/off state is saved per group and a
 * row that opens ChoseVisibleFriends. onCreate runs initView, initData and initEvent in that
 * order. The views must be found before initData sets the title and the switch. The saved state is
 * applied to the switch before its change listener is attached, so restoring it does not write the
 * file again. The group id and friend list arrive as intent extras and are passed on unchanged
 * when the friend row is tapped.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.friendFormap;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;
import com.garrotec.admin.kuibu.qkbb.view.TitleBarView;

import java.io.Serializable;
import java.util.List;

import org.xutils.common.util.LogUtil;

public class Setting extends Activity {
    private TitleBarView mTitleBarView;
    private LinearLayout mLl_chosefriend;
    private TitleBarView titleBarView;
    /**
     * Read from the launching intent as a serialized list and passed on as is to
     * ChoseVisibleFriends.
     */
    private List<friendFormap> friendinfo;
    /**
     * Names the per-group state file and is also forwarded as an extra; it is null if the launcher
     * sent no "groupid".
     */
    private String groupid;
    private boolean isCheck;
    private Switch aSwitch;
    private int eventTime;
    private TextView textView;
    private LinearLayout linearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
        initEvent();
    }

    private void initEvent() {
        mTitleBarView.setLeftButtonOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Setting.this.finish();
            }
        });
        aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LogUtil.e(aSwitch.isChecked() + "");
                // A change listener runs after the switch has toggled, so isChecked is already the
                // new state. It is stored as the text "true" or "false" in a file named groupid +
                // "ischeck".
                SDCardHelper.saveStringToSDCardCustomDir(aSwitch.isChecked() + "", groupid + "ischeck");

            }
        });
        mLl_chosefriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Setting.this, ChoseVisibleFriends.class);
                intent.putExtra("friendinfo", (Serializable) friendinfo);
                intent.putExtra("groupid", groupid);
                startActivity(intent);
            }
        });
    }

    private void initData() {
        mTitleBarView.setLeftButton(R.mipmap.fanhui_04);
        mTitleBarView.setCenterTexiView("设置");
        mTitleBarView.settextColor(Color.GRAY);
        mTitleBarView.setTextSize(16);
        Intent intent = getIntent();
        friendinfo = (List<friendFormap>) intent.getSerializableExtra("friendinfo");
        groupid = intent.getStringExtra("groupid");
        // Reads the text saved by the switch listener; when nothing is stored for this group, the
        // switch defaults to on.
        String sisCheck = SDCardHelper.loadFileFromSdCard(groupid + "ischeck", getApplication());
        if (sisCheck != null) {
            LogUtil.e(sisCheck);
            // parseBoolean returns true only for "true" in any letter case, so any other stored
            // text turns the switch off.
            isCheck = Boolean.parseBoolean(sisCheck);
        } else {
            isCheck = true;
        }
        aSwitch.setChecked(isCheck);
    }

    private void initView() {
        // Must come before the findViewById calls below, which return null until the layout is
        // inflated.
        setContentView(R.layout.activity_setting);
        mTitleBarView = (TitleBarView) findViewById(R.id.settng_titlebar);
        mLl_chosefriend = (LinearLayout) findViewById(R.id.ll_chosefriend);
        aSwitch = (Switch) findViewById(R.id.settng_switch);
    }
}
