/*
 * Splash screen shown at launch. onCreate installs the crash handler, sends the stored user token
 * to JPush as a tag, and then compares the app's versionName with the "myversion" value saved on
 * the SD card. If they differ it opens GuideActivity. If they match it shows the "logoname"
 * bitmap, and a worker thread waits 3 s and then sends message 1 to the main-thread handler, which
 * opens Theme. If there is no bitmap it opens Theme at once. onResume and onPause pass the
 * lifecycle on to JPush and the StatService analytics library.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.baidu.mobstat.StatService;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.ServersAndBroadcast.CrashHandler;
import com.garrotec.admin.kuibu.qkbb.funcation.BitmapHelper;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 启动界面的android代码
 */
public class logo extends Activity {

    private byte[] picByte;
    private String version = null;
    private Handler handle;
    private Handler handler;
    private ImageView imageView;

    @Override
    protected void onResume() {
        JPushInterface.onResume(this);
        super.onResume();
        StatService.onResume(this.getApplication());
    }

    @Override
    protected void onPause() {
        JPushInterface.onPause(this);
        super.onPause();
        StatService.onPause(this.getApplication());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            String str = intent.getDataString();
        }

        CrashHandler.getInstance().init(getApplication());
        // Android requires this call before setContentView; calling it afterwards throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            setContentView(R.layout.activity_logo);

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);


            // The token read from the SD card becomes the only tag in the set sent to JPush. The
            // callback only logs the status code, so a failed tag call does not change the flow.
            String user_token = SDCardHelper.loadFileFromSdCard("user_token", logo.this);
            LinkedHashSet<String> set = new LinkedHashSet<>();
            set.add(user_token);
            JPushInterface.setTags(this.getApplication(), set, new TagAliasCallback() {
                @Override
                public void gotResult(int status, String s, Set<String> set) {
                    Log.e("JPush setTags:", status + "");
                }
            });

            try {
                String a = SDCardHelper.loadFileFromSdCard("isFirstLogin", this);
                version = SDCardHelper.loadFileFromSdCard("myversion", this);


            } catch (Exception e) {
                e.printStackTrace();
            }
            // The route depends on this check. A stored version that is missing (null) or
            // different from getVersion() sends the user to the guide. For example, installed
            // "1.2" against stored "1.1" opens GuideActivity and finishes the splash.
            String savedVersion = SDCardHelper.loadFileFromSdCard("myversion", this);
            if (!(getVersion().equals(savedVersion))) {
                Intent intent1 = new Intent(logo.this, GuideActivity.class);
                startActivity(intent1);
                finish();
            } else {
                imageView = (ImageView) findViewById(R.id.logo_imageview);
                // Target size passed to BitmapHelper when it loads the image named "logoname".
                int width = 400;
                int height = 800;
                final Bitmap bp = BitmapHelper.getDownDimensionBitmap("logoname", width,height);
                if(bp!=null) {
                    try {
                        Log.e("logo", "onCreate: 不为空");
                        imageView.setImageBitmap(bp);

                        // The wait runs on a separate thread so the main thread stays free to draw
                        // the logo. After 3000 ms it sends what=1 to handler.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                //睡眠3秒
                                try {
                                    Thread.sleep(3000);
                                    Message msg2 = new Message();
                                    msg2.what = 1;
                                    handler.sendMessage(msg2);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else{
                    // With no logo bitmap there is nothing to show, so the delay is skipped and
                    // Theme opens right away.
                    Log.e("logo", "onCreate: 为空");
                    Intent intent1 = new Intent(logo.this, Theme.class);
                    startActivity(intent1);
                    finish();
                }

                // Created on the main thread, so handleMessage runs there and may start the next
                // activity, unless the user has already left the splash.
                handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        //当三秒结束，发送消息 "1"
                        if (msg.what == 1 && !isFinishing()) {
                            Intent intent = new Intent(logo.this, Theme.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                };
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取版本名
     */

    public String getVersion() {
        String version = "";
        try {
            PackageManager pm = getPackageManager();

            PackageInfo packInfo = pm.getPackageInfo(getPackageName(), 0);

            version = packInfo.versionName;

        } catch (Exception e) {
        }
        return version;
    }
}
