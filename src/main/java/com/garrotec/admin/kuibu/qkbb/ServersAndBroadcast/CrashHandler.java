/*
 * Catches any exception that no thread handles and writes a report of it. It then hands the crash
 * to the handler that was installed before it, or ends the process itself when there was none.
 * getInstance returns the one shared object, and init must have run with a Context before a crash,
 * since saveCrashInfo reads the package version through it. The report lists the time, app
 * version, device, thread and stack trace, and goes both to Logcat and to a file named by the
 * crash time.
 */
package com.garrotec.admin.kuibu.qkbb.ServersAndBroadcast;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 全局异常处理：把崩溃信息写进 SD卡/keeboo/crash/ 下的文件，再交给系统原来的处理器。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler instance;
    /**
     * Captured in init; when it is null, uncaughtException kills the process itself.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Skipping when this is already installed keeps a second init from storing this as
        // defaultHandler, which would make uncaughtException call itself without end; context is
        // still updated.
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The report is saved first because killProcess ends the process at once, and the
        // handed-on handler may end it too.
        saveCrashInfo(thread, ex);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            Process.killProcess(Process.myPid());
            System.exit(1);
        }
    }

    /*写入崩溃日志*/
    private void saveCrashInfo(Thread thread, Throwable ex) {
        Date now = new Date();
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        printWriter.println("time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(now));
        try {
            // A failure here only writes "version: unknown", so the rest of the report is still
            // built.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            printWriter.println("version: " + info.versionName + " (" + info.versionCode + ")");
        } catch (Exception e) {
            printWriter.println("version: unknown");
        }
        printWriter.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
        printWriter.println("thread: " + thread.getName());
        ex.printStackTrace(printWriter);
        printWriter.close();
        String trace = writer.toString();
        Log.e("CrashHandler", trace);
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/keeboo/crash");
        File file = new File(dir, "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA).format(now) + ".log");
        FileOutputStream out = null;
        try {
            // If the folder can't be made, the method returns and the report exists only in
            // Logcat.
            if (!dir.exists() && !dir.mkdirs()) {
                return;
            }
            out = new FileOutputStream(file);
            out.write(trace.getBytes("UTF-8"));
        } catch (Exception e) {
            Log.e("CrashHandler", "cannot write " + file, e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
