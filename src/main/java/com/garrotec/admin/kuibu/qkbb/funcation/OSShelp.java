package com.garrotec.admin.kuibu.qkbb.funcation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.UUID;

import rx.Subscriber;

/**
 * The media file store: uploads pictures, videos and voice files as objects and builds the URLs
 * that fetch them, or a resized, cropped or described copy of a picture (OSS image processing).
 * The server keeps only the object names.
 */
public class OSShelp {
    /** Where the objects live: PUT or GET <STORE_URL><object name>. */
    private static final String STORE_URL = "http://files.stepgame.example/";
    private static final String PROCESS = "?x-oss-process=image/";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private Context context;

    public OSShelp(Context context) {
        this.context = context;
    }

    /**
     * The URL of an image or voice object.
     */
    public String getBitmap(String objectName) {
        return getImageUrlByImageName(objectName);
    }

    /**
     * Uploads the local file and emits its new object name once, then completes; emits "n"
     * instead when the upload fails. Called on the main thread it uploads in the background and
     * emits on the main thread; called elsewhere it uploads and emits on the calling thread.
     */
    public void putPhoto(final String localPath, final Subscriber<? super String> subscriber) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            emit(subscriber, upload(localPath));
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String name = upload(localPath);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        emit(subscriber, name);
                    }
                });
            }
        }).start();
    }

    private static void emit(Subscriber<? super String> subscriber, String name) {
        if (!subscriber.isUnsubscribed()) {
            subscriber.onNext(name);
            subscriber.onCompleted();
        }
    }

    /**
     * PUTs the file under a new unique name with the file's extension; the name, or "n".
     */
    private static String upload(String localPath) {
        if (localPath == null) {
            return "n";
        }
        File file = new File(localPath.startsWith("file://") ? localPath.substring("file://".length()) : localPath);
        HttpURLConnection conn = null;
        try {
            byte[] data = SDCardHelper.loadFileFromSDCard(file.getAbsolutePath());
            if (data == null) {
                return "n";
            }
            String fileName = file.getName();
            int dot = fileName.lastIndexOf('.');
            String name = UUID.randomUUID().toString().replace("-", "")
                    + (dot < 0 ? "" : fileName.substring(dot).toLowerCase());
            conn = (HttpURLConnection) new URL(STORE_URL + name).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(60000);
            conn.setRequestMethod("PUT");
            conn.setDoOutput(true);
            String type = URLConnection.guessContentTypeFromName(fileName);
            conn.setRequestProperty("Content-Type", type == null ? "application/octet-stream" : type);
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream out = conn.getOutputStream();
            out.write(data);
            out.close();
            return conn.getResponseCode() / 100 == 2 ? name : "n";
        } catch (Exception e) {
            e.printStackTrace();
            return "n";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static String getImageUrlByImageName(String objectName) {
        return STORE_URL + objectName;
    }

    /**
     * A head image: the picture fitted into 200 by 200.
     */
    public static String getHeadImage(String objectName) {
        return STORE_URL + objectName + PROCESS + "resize,w_200,h_200";
    }

    /**
     * The picture scaled to 600 px wide.
     */
    public static String get600Image(String objectName) {
        return STORE_URL + objectName + PROCESS + "resize,w_600";
    }

    /**
     * A grid thumbnail: the picture scaled to 300 px wide.
     */
    public static String getThumImage(String objectName) {
        return STORE_URL + objectName + PROCESS + "resize,w_300";
    }

    public static String getVideoUrl(String objectName) {
        return STORE_URL + objectName;
    }

    /**
     * A 600 by 300 map picture centred on the point.
     */
    public static String getMapUrl(double latitude, double longitude) {
        return STORE_URL + "staticmap?location=" + longitude + "," + latitude + "&zoom=15&size=600*300";
    }

    /**
     * A URL answering {"ImageWidth":{"value":w},"ImageHeight":{"value":h}} for the picture.
     */
    public static String getImageInfo(String objectName) {
        return STORE_URL + objectName + PROCESS + "info";
    }

    /**
     * The width by height region of the picture whose top left corner is at x, y.
     */
    public static String getCropImage(String objectName, int width, int height, int x, int y) {
        return STORE_URL + objectName + PROCESS + "crop,x_" + x + ",y_" + y + ",w_" + width + ",h_" + height;
    }
}
