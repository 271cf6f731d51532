/*
 * Downloads an update APK to one fixed file under the keeboo folder on external storage, then
 * opens the system installer for it. onStartCommand checks that file first: if it exists the
 * installer opens at once, otherwise an xUtils GET saves the download to the same path and
 * onSuccess calls Install. While bytes arrive, onLoading feeds updateNotification, which keeps the
 * service in the foreground with a progress bar. The path is built in three places, and all three
 * must match or the existence checks miss the file.
 */
package com.garrotec.admin.kuibu.qkbb.ServersAndBroadcast;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.activity.Theme;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

//下载更新文件的后台服务
public class DownNewApkService extends Service {
    private String TAG = "DownNewApkService";
    /**
     * Name used for saving, checking and installing alike; a file left under any other name is
     * ignored.
     */
    private String apkName = "kuibu_3.6.3.apk";
    private Notification.Builder builder;
    private Notification notification;
    private PendingIntent pendingIntent;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        File apkfile = new File(SDCardHelper.getSDCardBasePath() + File.separator + "keeboo" + File.separator + apkName);
        if (apkfile.exists()) {
            Install(apkfile);
        } else {
            installApk();
        }
        // START_STICKY asks the system to recreate the service after it is killed, and that start
        // repeats the existence check.
        return Service.START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void updateNotification(long tatle, long current) {
        // Example: total 2000 and current 500 give 0.25 times 100, so percent is 25; the double
        // cast stops the division truncating to 0 as long division would.
        final int percent = (int) (((double) current / tatle) * 100);
        Log.e(TAG, "updateNotification: " + percent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Builder and intent are made only on the first call; later calls find both set and
            // update the same builder in place.
            if (builder == null && pendingIntent == null) {
                Intent nfIntent = new Intent(DownNewApkService.this, Theme.class);
                pendingIntent = PendingIntent.getActivity(DownNewApkService.this, 0, nfIntent, 0);
                builder = new Notification.Builder(DownNewApkService.this);
            }
            builder.setContentIntent(pendingIntent);
            builder.setSmallIcon(R.drawable.kuibulogo);
            builder.setOngoing(true);//常驻通知,不可被清除
            builder.setTicker("下载中...");
            builder.setContentTitle("下载中...");
            builder.setProgress(100, percent, false);
            notification = builder.build();

        } else {
            if (notification == null && pendingIntent == null) {
                notification = new Notification();
                Intent nfIntent = new Intent(DownNewApkService.this, Theme.class);
                pendingIntent = PendingIntent.getActivity(DownNewApkService.this, 0, nfIntent, 0);
            }
            notification.contentIntent = pendingIntent;
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            notification.tickerText = "下载中...";
            notification.contentView.setProgressBar(420, 100, percent, false);
        }
        // Reusing id 421 on every call makes each update replace the same foreground notification
        // rather than add a new one.
        startForeground(421, notification);

    }

    //下载新版本的apk
    private void installApk() {
        Log.e(TAG, "installApk: 开始下载apk");
        RequestParams param = new RequestParams("https://www.updates.example/download/app_android.apk");
        param.setSaveFilePath(SDCardHelper.getSDCardBasePath() + File.separator + "keeboo" + File.separator + apkName);
        param.setAutoResume(true);//允许断点下载
        // With renaming off the saved file keeps exactly apkName, which the later existence checks
        // rely on.
        param.setAutoRename(false);//不自动重命名
        Log.e(TAG, "installApk:savefilepath " + param.getSaveFilePath());
        x.http().get(param, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {
                Log.e(TAG, "onWaiting: ");
            }

            @Override
            public void onStarted() {
                Log.e(TAG, "onStarted: ");
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                Log.e(TAG, "onLoading: total" + total);
                Log.e(TAG, "onLoading: current" + current);
                updateNotification(total, current);
            }

            @Override
            public void onSuccess(File result) {
                Log.e(TAG, "onSuccess: ");
                File apkfile = new File(SDCardHelper.getSDCardBasePath() + File.separator + "keeboo" + File.separator + apkName);
                Install(apkfile);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed download is only logged; nothing else is done here.
                Log.e(TAG, "onError: " + ex.getMessage());

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Log.e(TAG, "onCancelled: " + cex.getMessage());
            }

            @Override
            public void onFinished() {
                Log.e(TAG, "onFinished: ");
            }
        });
    }

    private void Install(File apkfile) {
        // Does nothing when the file is missing, so the app keeps running.
        if (apkfile.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            //启动新版本的安装页
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The package-archive MIME type routes this view intent to the system installer.
            intent.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
            // The installer is launched before the process is ended, since nothing after the kill
            // runs.
            startActivity(intent);
            //关闭当前应用的所有进程
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
