/*
 * Shows an update prompt built from an inflated layout. The background and cancel image are chosen
 * by sex, and the text comes from versionremark. On Wi-Fi, confirming starts DownNewApkService at
 * once. Off Wi-Fi, the first confirm shows the dialog again with a warning and a second confirm
 * starts the service; isLoad tracks which tap it is. The cancel image is registered with the same
 * listener but has no case of its own in the switch.
 */
package com.garrotec.admin.kuibu.qkbb.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.ServersAndBroadcast.DownNewApkService;
import com.garrotec.admin.kuibu.qkbb.funcation.NetworkHelper;

public class MustUpdateApplicationDialog  implements View.OnClickListener {
    private Context context;
    private String versionremark;
    Dialog dialog;
    private ImageView updateSure;
    private ImageView updateCancel;
    private ImageView updateBg;
    private TextView updateTextView;
    private boolean isLoad = false;
    private String sex;

    /**
     * versionremark and sex must not be null, because showDialogs calls methods on both.
     */
    public MustUpdateApplicationDialog(Context context, String versionremark, String sex) {
        this.context=context;
        this.versionremark=versionremark;
        this.sex=sex;
    }
    public void showDialogs(){
        dialog=new Dialog(context,R.style.dialog);
        View view= LayoutInflater.from(context).inflate(R.layout.popwindow_update_application,null);
        updateSure = (ImageView) view.findViewById(R.id.update_sure);
        updateCancel = (ImageView) view.findViewById(R.id.update_cancel);
        updateBg=(ImageView)view.findViewById(R.id.update_bg);
        updateTextView = (TextView) view.findViewById(R.id.update_text);

        if (sex.equals("女")) {
            updateCancel.setImageResource(R.mipmap.update_app_cancel_girl);
            updateBg.setImageResource(R.mipmap.update_app_girl);
        } else {
            updateCancel.setImageResource(R.mipmap.update_app_cancel);
            updateBg.setImageResource(R.mipmap.update_app_boy);
        }
        updateSure.setOnClickListener(this);
        updateCancel.setOnClickListener(this);
        // Turns literal backslash-n and backslash-r sequences in the remark into real line breaks,
        // so "a\\nb" shows on two lines.
        updateTextView.setText(versionremark.replace("\\n", "\n").replace("\\r", "\r"));
        dialog.setContentView(view);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.update_sure:
                // The dialog is dismissed first; the off-Wi-Fi path shows the same dialog again.
                dialog.dismiss();
                // Any other connection type, including none, goes to the confirm-twice path.
                if (NetworkHelper.getConnectionType(context)==ConnectivityManager.TYPE_WIFI){
                    Log.e("开始打开服务", "onClick:开始打开服务");
                    Intent intent = new Intent(context, DownNewApkService.class);
                    context.startService(intent);
                }else
                {
                    // isLoad is false on the first tap off Wi-Fi, so the flag is set, the warning
                    // text replaces the remark, and the dialog is shown again.
                    if (!isLoad){
                        isLoad = true;
                        updateTextView.setText("未打开WIFI，\n是否更新...");
                        dialog.show();
                    }else {
                        Intent intent = new Intent(context, DownNewApkService.class);
                        Log.e("开始打开服务", "onClick:开始打开服务");
                        context.startService(intent);
                        // Resetting the flag means a later first tap warns again. For example: tap
                        // one warns, tap two starts the service and clears isLoad.
                        isLoad = false;
                        dialog.dismiss();
                    }
                }
                break;

            default:
                break;
        }
    }

}
