/*
 * Lets a new user pick a gender, then sets up their account before moving on to the theme screen.
 * Each button runs the network work on an RxJava io thread. Without a stored user token, that work
 * logs in anonymously by device id, reads the profile, gets an IM token, uploads the matching
 * avatar name and gender, and connects the IM client. With a token, it only uploads the avatar and
 * gender. Back on the main thread, the screen advances only if user_token is now set. The fields
 * user_token, im_token, nickname and imagename are shared: the background steps write them and
 * later steps, including the main-thread callback, read them.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.funcation.HttpPut;
import com.garrotec.admin.kuibu.qkbb.funcation.HttpURLConnHelper;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;
import com.garrotec.admin.kuibu.qkbb.view.CustomProgressDialog;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ChoseSex extends AppCompatActivity {
    ImageButton boybutton, girlbutton;
    private String deviceid;
    private Handler handler;
    private String im_token;
    private String nickname;
    private String imagename;
    private MyApplication myApplication;
    private CustomProgressDialog progressDialog;
    /**
     * This is read from MyApplication on each click, and Jsoning may overwrite it on the io
     * thread. The main-thread result callback then checks it.
     */
    private String user_token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chose_sex);
        findView();
        onEvent();

    }

    private void onEvent() {
        boybutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.show();
                // Reading the token before subscribing decides which branch the background call
                // takes.
                user_token = myApplication.getUser_token();
                Observable.create(new Observable.OnSubscribe<String>() {
                    @Override
                    public void call(Subscriber<? super String> subscriber) {
                        if (user_token == null) {
                            // The boy button sends gender "1" with the boy avatar; the girl button
                            // sends "2" with the girl avatar.
                            getDeviceid("avatar_boy.png", "1");
                        } else {
                            putPhotostring("avatar_boy.png");
                            sendSex("1");
                        }
                        // onNext fires even if the login failed. The callback then finds
                        // user_token still null, only closes the dialog, and the user can tap
                        // again.
                        subscriber.onNext("success");
                        subscriber.onCompleted();
                    }
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<String>() {
                            @Override
                            public void call(String s) {
                                progressDialog.cancel();
                                if (user_token != null) {

                                    // Stores the app version name under "isFirstLogin". getVersion
                                    // gives an empty string if the lookup fails.
                                    SDCardHelper.saveStringToSDCardCustomDir(getVersion(), "isFirstLogin");
                                    SDCardHelper.saveStringToSDCardCustomDir("男", "性别");
                                    Intent intent = new Intent(ChoseSex.this, Theme.class);
                                    startActivity(intent);
                                    MyApplication myApplication = (MyApplication) getApplication();
                                    myApplication.setFriendInfoList();
                                    finish();
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                progressDialog.cancel();
                                throwable.printStackTrace();
                            }
                        });

            }
        });

        girlbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.show();
                user_token = myApplication.getUser_token();
                Observable.create(new Observable.OnSubscribe<String>() {
                    @Override
                    public void call(Subscriber<? super String> subscriber) {
                        if (user_token == null) {
                            getDeviceid("avatar_girl.png", "2");
                        } else {
                            putPhotostring("avatar_girl.png");
                            sendSex("2");
                        }
                        subscriber.onNext("");
                        subscriber.onCompleted();
                    }
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<String>() {
                            @Override
                            public void call(String s) {
                                progressDialog.cancel();
                                if (user_token != null) {
                                    SDCardHelper.saveStringToSDCardCustomDir(getVersion(), "isFirstLogin");
                                    SDCardHelper.saveStringToSDCardCustomDir("女", "性别");
                                    Intent intent = new Intent(ChoseSex.this, Theme.class);
                                    startActivity(intent);
                                    MyApplication myApplication = (MyApplication) getApplication();
                                    myApplication.setFriendInfoList();
                                    finish();
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                progressDialog.cancel();
                                throwable.printStackTrace();
                            }
                        });
            }
        });
    }


    private void findView() {
        myApplication = (MyApplication) getApplication();
        boybutton = (ImageButton) findViewById(R.id.chose_sex_boy);
        girlbutton = (ImageButton) findViewById(R.id.chose_sex_girl);
        // The dialog is created once and reused by both buttons.
        progressDialog = CustomProgressDialog.createDialog(this);
    }


    /**
     * Sends the single form field photo with the avatar file name through HttpPut. PutData's
     * outcome is not checked before the name is recorded in MyApplication.
     */
    private void putPhotostring(String photo) {
        HttpPut httpPut = new HttpPut(getApplication());
        String[] strings1 = {"photo"};
        String[] strings2 = {photo};
        String urlstr = "https://api.stepapp.example/v1/users/photo" + "?user_token=";
        httpPut.PutData(strings1, strings2, urlstr, "");
        myApplication.setImagename(photo);
    }

    /**
     * The device id comes from TelephonyManager, then from the stored "deviceid" file, and finally
     * from 15 random digits, each (int)(Math.random()*10) in 0..9. getDeviceId throws
     * SecurityException without phone-state permission, which reaches the error callback.
     */
    public void getDeviceid(String sexphotp, String sex) {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        deviceid = telephonyManager.getDeviceId();
        byte[] b = null;
        StringBuffer text = new StringBuffer();
        if (deviceid == null) {
            deviceid = SDCardHelper.loadFileFromSdCard("deviceid", this);
        }
        if (deviceid == null) {
            for (int i = 0; i < 15; i++) {
                text.append(((int) (Math.random() * 10)));
            }
            deviceid = text.toString();
        }
        Log.e("唯一标识符", deviceid);
        String urlString = "https://api.stepapp.example/v1/users/login/anonymous" + "?deviceid=" + deviceid;
        // loadByteFromURL returning null skips Jsoning, so user_token keeps its prior value. If
        // that value is null, the method returns early at the next check.
        b = HttpURLConnHelper.loadByteFromURL(urlString, getApplicationContext());
        if (b != null) {
            String str2 = new String(b);
            Jsoning(str2);
        }
        if (user_token == null) {
            return;
        }
        byte[] s = null;

        String urlString1 = "https://api.stepapp.example/v1/users?user_token=" + user_token;
        s = HttpURLConnHelper.loadByteFromURL(urlString1, getApplicationContext());

        if (s != null) {
            String information = new String(s);
            InformationJson(information);
        }
        // This runs after InformationJson, so the IM request carries the profile's nickname and
        // photo. If the profile fetch failed, they keep earlier values, which are null on first
        // use.
        getImToken(deviceid, imagename, nickname);
        putPhotostring(sexphotp);
        sendSex(sex);
        myApplication.setImagename(sexphotp);
        SDCardHelper.saveStringToSDCardCustomDir(sexphotp, "imagename");
        // im_token comes from the login response unless getImToken has since overwritten it.
        if (im_token != null) {
            connect(im_token);
        }
    }

    /**
     * Only the nickname is URL-encoded, using the single-argument URLEncoder.encode and the
     * platform default charset. A null nickname becomes the fixed default nickname. If the JSON
     * lacks data.im_token, im_token keeps its previous value.
     */
    public void getImToken(String deviceid, String imagename, String nickname) {
        String urlString = null;
        try {
            urlString = "https://api.stepapp.example/v1/users/login/im"
                    + "?user_token=" + user_token
                    + "&deviceid=" + deviceid
                    + "&photo=" + imagename
                    + "&nickname=" + URLEncoder.encode(nickname == null ? "跬步新用户" : nickname);
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] b = null;
        if (urlString != null) {
            b = HttpURLConnHelper.loadByteFromURL(urlString, this);
        }
        if (b != null) {
            try {
                JSONObject jsonObject = new JSONObject(new String(b));
                JSONObject jsonObject2 = jsonObject.getJSONObject("data");
                im_token = jsonObject2.getString("im_token");
                myApplication.setIm_token(im_token);
                SDCardHelper.saveStringToSDCardCustomDir(im_token, "im_token");
            } catch (JSONException e) {

                e.printStackTrace();
            }
        }
    }


    private void connect(String token) {

        // Connects only in the main process, whose name equals the package name, so other
        // processes of the app do not connect.
        if (getApplicationInfo().packageName.equals(MyApplication.getCurProcessName(getApplicationContext()))) {

            // The callbacks only log, and the connection result does not affect the screen flow.
            RongIM.connect(token, new RongIMClient.ConnectCallback() {

                @Override
                public void onTokenIncorrect() {

                    Log.d("LoginActivity", "--onTokenIncorrect");
                }

                @Override
                public void onSuccess(String userid) {
                    Log.e("融云连接成功", "successful");
                    Log.d("LoginActivity", "--onSuccess" + userid);

                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    Log.d("LoginActivity", "--onError" + errorCode);
                }
            });
        }
    }


    /**
     * Expects data.LoginResult with user_token and im_token. If im_token is missing, user_token is
     * already set on the field, but it is neither stored in MyApplication nor saved.
     */
    private void Jsoning(String str2) {
        try {
            JSONObject jsonObject = new JSONObject(str2);
            JSONObject jsonObject1 = jsonObject.getJSONObject("data");
            JSONObject jsonObject2 = jsonObject1.getJSONObject("LoginResult");
            user_token = jsonObject2.getString("user_token");
            im_token = jsonObject2.getString("im_token");
            myApplication.setUser_token(user_token);
            myApplication.setIm_token(im_token);
            myApplication.getInfomation();

            SDCardHelper.saveStringToSDCardCustomDir(user_token, "user_token");
            SDCardHelper.saveStringToSDCardCustomDir(im_token, "im_token");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects data.User with nickname and photo. The saved "imagename" is later overwritten by
     * getDeviceid with the chosen avatar name.
     */
    private void InformationJson(String result) {
        if (result != null) {
            try {
                JSONObject jsonobject = new JSONObject(result);
                JSONObject jsonobject2 = jsonobject.getJSONObject("data");
                JSONObject jsonobject3 = jsonobject2.getJSONObject("User");
                nickname = jsonobject3.getString("nickname");
                imagename = jsonobject3.getString("photo");
                SDCardHelper.saveStringToSDCardCustomDir(imagename, "imagename");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //   设置初始性别
    public void sendSex(String sex) {
        RequestParams requestParams = new RequestParams("https://api.stepapp.example/v1/users/gender?" +
                "user_token=" + user_token);
        requestParams.addBodyParameter("gender", sex);
        x.http().request(HttpMethod.PUT, requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }



    public String getVersion() {
        String version = "";
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
        }
        return version;
    }

}
