/*
 * Shows a confirmation dialog warning that the update runs on mobile data instead of wifi.
 * Confirming starts DownNewApkService with "isdown" set to true. Either button dismisses the
 * dialog and closes this activity, so the screen exists only to hold the dialog.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.ServersAndBroadcast.DownNewApkService;

public class ShowDiglog extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_diglog);
        dialog();
    }

    protected void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("您现在连接的不是wifi网络，在非wifi环境中更新将会消耗您的流量，确定更新？");
        builder.setTitle("提示...");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent=new Intent(ShowDiglog.this, DownNewApkService.class);
                intent.putExtra("isdown",true);
                startService(intent);
                dialog.dismiss();
                finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                finish();
            }
        });
        // Created and shown from onCreate, so the dialog appears as soon as the activity starts.
        Dialog dialog = builder.create();
        dialog.show();
    }
}
