/*
 * Drives a screen that either creates a new album or edits an existing one, depending on whether
 * an "album" extra was passed in. onCreate binds the views, registers for EventBus events and sets
 * up the WeChat API, then initData picks the mode. In edit mode the album's contents are fetched,
 * and changes to cover or visibility are sent to the server at once. In create mode the name,
 * cover, visibility and the chosen contents are held in fields until the finish button is pressed.
 * Both paths go through greatAlbum. It checks a login marker, uploads any picked cover on an IO
 * thread, and then either POSTs a new album (sendMessageToService, then the contents, then upTime)
 * or PUTs an update (modificationAlbum).
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.jph.takephoto.app.TakePhotoActivity;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TResult;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.Album;
import com.garrotec.admin.kuibu.qkbb.JavaBean.AlbumContent;
import com.garrotec.admin.kuibu.qkbb.JavaBean.MyContent;
import com.garrotec.admin.kuibu.qkbb.JavaBean.NearContent;
import com.garrotec.admin.kuibu.qkbb.eventbus.DeleteGraffForAlbum;
import com.garrotec.admin.kuibu.qkbb.eventbus.GreatAlbumResult;
import com.garrotec.admin.kuibu.qkbb.eventbus.HasNewAlbum;
import com.garrotec.admin.kuibu.qkbb.eventbus.Meta;
import com.garrotec.admin.kuibu.qkbb.funcation.OSShelp;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;
import com.garrotec.admin.kuibu.qkbb.view.AuthorizeCustomDialog;
import com.garrotec.admin.kuibu.qkbb.view.CustomProgressDialog;
import com.garrotec.admin.kuibu.qkbb.view.TitleBarView;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Extends TakePhotoActivity so that getTakePhoto() can start a gallery pick with cropping and
 * takeSuccess receives the result. Whether the album field is null decides create or edit
 * behaviour in nearly every handler below.
 */
public class MakeAlbum extends TakePhotoActivity {

    @BindView(R.id.make_album_titlebar)
    TitleBarView titlebarView;
    @BindView(R.id.make_albun_graffopentext)
    LinearLayout GraffopenLinear;
    @BindView(R.id.make_album_addgrafflinearlayout)
    LinearLayout addgrafflinearlayout;
    @BindView(R.id.make_album_edittext)
    EditText edittext;
    @BindView(R.id.make_album_finishbutton)
    Button finishbutton;
    @BindView(R.id.make_album_opentypetext)
    TextView openTypetext;
    @BindView(R.id.make_album_addordeletegraff)
    TextView addOrDelete;
    @BindView(R.id.make_album_delete_button)
    Button deleteButton;
    @BindView(R.id.make_album_addbgimg)
    ImageView addbgimg;
    @BindView(R.id.make_album_graffnum)
    TextView Graffnum;
    /**
     * Contents chosen on the AddGraffToAlbum screen. Only onActivityResult with request code 110
     * assigns it, so it stays null until the user returns from that screen with data; only the
     * create flow reads it.
     */
    private List<MyContent> myContentList;
    /**
     * Earliest realtime among the chosen contents, seeded from the first item. It stays 0 when the
     * list is null or empty, because the seeding exception is caught.
     */
    private long smaltime;
    /**
     * Latest realtime among the chosen contents. It starts at 0 and only grows, so it keeps the
     * largest value seen across calls.
     */
    private long bigtime;
    /**
     * Id returned by the create POST, kept so the content POST's callback can pass it to upTime.
     */
    private long albumid;
    CustomProgressDialog customProgressDialog;
    /**
     * Visibility code 1 to 4, matched to the four labels in initData and onActivityResult. It is
     * sent as "publictype" in both create and update bodies.
     */
    private int publicType = 1;
    /**
     * Local file path of the picked cover. Once set, greatAlbum uploads it before saving.
     */
    private String imagePage;//拍完照的图片地址。
    /**
     * Name returned by OSShelp.putPhoto after a successful upload. Bodies include "cover" only
     * when this is non-null.
     */
    private String imageName;//返回回来的图片名称。
    /**
     * Album passed in through the intent. When it is null the screen creates; otherwise it edits
     * this album.
     */
    private Album album;
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private Meta meta;
    /**
     * Contents of the edited album from the last successful getNearContent. It is null until that
     * request succeeds, and it is handed to AddOrDeleteGraff.
     */
    private List<NearContent> list;
    private IWXAPI api;

    /**
     * Makes the same choice as the title bar's back button. In edit mode, a non-empty name that
     * differs from the stored one is saved through modificationAlbum(true); an unchanged or empty
     * name just finishes. In create mode only the superclass handling runs.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (album != null) {
            if (!TextUtils.isEmpty(edittext.getText().toString())) {
                if (!edittext.getText().toString().equals(album.getAlbumname())) {
                    modificationAlbum(true);
                } else {
                    finish();
                }
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration made in onCreate, so DeleteGraffForAlbum events stop reaching
        // GraffNumChange once the activity is gone.
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_album);
        // Must run before any bound view is touched; setTitlebarView and initData both use the
        // injected fields.
        ButterKnife.bind(this);
        // EventBus throws if the same subscriber is registered twice, hence the isRegistered
        // guard.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Created here because greatAlbum shows this dialog and the network callbacks cancel it.
        customProgressDialog = CustomProgressDialog.createDialog(this);
        api = WXAPIFactory.createWXAPI(this, APP_ID, true);
        api.registerApp(APP_ID);
        // Runs before initData, because initData overwrites the centre title with the create or
        // edit text.
        setTitlebarView();
        initData();
    }

    /**
     * In create mode it shows the finish button and hides delete, since nothing is saved until
     * finish. In edit mode it fills the label, name and cover from the album, starts the content
     * fetch and shows delete instead of finish, since edits are saved as they happen. A publictype
     * outside 1 to 4 is still copied into publicType but leaves the label as laid out.
     */
    private void initData() {
        album = (Album) getIntent().getSerializableExtra("album");
        if (album == null) {
            titlebarView.setCenterTexiView("创建专辑");
            addOrDelete.setText("添加涂鸦");
            Graffnum.setText("");
            finishbutton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.GONE);
        } else {
            publicType = album.getPublictype();
            switch (album.getPublictype()) {
                case 1:
                    openTypetext.setText("公开");
                    break;
                case 2:
                    openTypetext.setText("匿名");
                    break;
                case 3:
                    openTypetext.setText("好友");
                    break;
                case 4:
                    openTypetext.setText("私密");
                    break;
            }
            titlebarView.setCenterTexiView("编辑专辑");
            addOrDelete.setText("添加或删除涂鸦");
            getNearContent();
            edittext.setText(album.getAlbumname());
            // The image is decoded to the view's layout size, centre-cropped, with corner radius
            // 15. takeSuccess and onActivityResult build the same options.
            ViewGroup.LayoutParams layoutParams = addbgimg.getLayoutParams();
            ImageOptions imageOptions = new ImageOptions.Builder()
                    .setSize(layoutParams.width, layoutParams.height)
                    .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                    .setCrop(true)
                    .setRadius(15)
                    .build();
            // Only a non-empty cover name is turned into a URL through OSShelp.get600Image;
            // otherwise the view keeps its default image.
            if (!TextUtils.isEmpty(album.getCover())) {
                String url = OSShelp.get600Image(album.getCover());
                x.image().bind(addbgimg, url, imageOptions);
            }

            deleteButton.setVisibility(View.VISIBLE);
            finishbutton.setVisibility(View.GONE);
        }
    }

    //获取专辑里的涂鸦
    private void getNearContent() {
        // GETs the album's contents with the user token and album id in the query string. It
        // returns before any request when no token is stored. On a meta code of 200 it shows the
        // count followed by "张" and keeps the list for AddOrDeleteGraff; any other code is shown
        // as a toast, and transport errors are ignored. GraffNumChange calls it again after
        // deletions elsewhere.
        MyApplication myapplicaton = ((MyApplication) this.getApplication());
        String user_token = myapplicaton.getUser_token();
        if (user_token == null) {
            Toast.makeText(myapplicaton, "user_token=null", Toast.LENGTH_SHORT).show();
            return;
        }
        String url = "https://api.example/v1/album/content?user_token=" + user_token + "&albumid=" + album.getAlbumid();
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                // Gson maps the whole response onto AlbumContent, whose meta carries the status
                // code and message and whose data is the content list.
                AlbumContent meta = gson.fromJson(result, AlbumContent.class);
                if (meta.getMeta().getCode() == 200) {
                    Graffnum.setText(meta.getData().size() + "张");
                    list = meta.getData();
                } else {
                    Toast.makeText(MakeAlbum.this, meta.getMeta().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void setTitlebarView() {
        titlebarView.setLeftButton(R.mipmap.fanhui_04);
        titlebarView.setCenterTexiView("编辑专辑");
        // In create mode the back arrow finishes at once, dropping everything entered. In edit
        // mode it saves a changed, non-empty name through modificationAlbum(true), which finishes
        // only after the server answers 200.
        titlebarView.setLeftButtonOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (album == null) {
                    finish();
                } else {
                    if (!TextUtils.isEmpty(edittext.getText().toString())) {
                        if (!edittext.getText().toString().equals(album.getAlbumname())) {
                            modificationAlbum(true);
                        } else {
                            finish();
                        }
                    } else {
                        finish();
                    }
                }
            }
        });
    }


    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        result.getImage().getOriginalPath();
        imagePage = result.getImage().getOriginalPath();
        // A null path only triggers a toast. The bind and, in edit mode, greatAlbum still run, and
        // with imagePage null greatAlbum skips the upload.
        if (imagePage == null) {
            Toast.makeText(this, "路径不可用，请选择相册里的图片，或者其他文件夹里的图片", Toast.LENGTH_SHORT).show();
        }
        ViewGroup.LayoutParams layoutParams = addbgimg.getLayoutParams();
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setSize(layoutParams.width, layoutParams.height)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setCrop(true)
                .setRadius(15)
                .build();
        x.image().bind(addbgimg, imagePage, imageOptions);
        if (album != null) {
            greatAlbum(false);
        }
    }

    @OnClick({R.id.make_album_addbgimg, R.id.make_album_addgrafflinearlayout, R.id.make_albun_graffopentext, R.id.make_album_finishbutton})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.make_albun_graffopentext://专辑公开类型。
                Intent typeintent = new Intent(this, OpenType.class);
                startActivityForResult(typeintent, 10);
                break;
            case R.id.make_album_addgrafflinearlayout: //点击进入添加涂鸦的页面。
                // In edit mode the current list and album go to AddOrDeleteGraff, which changes
                // contents on the server itself; list is null if the fetch has not succeeded yet.
                // In create mode AddGraffToAlbum returns the chosen contents under request code
                // 110.
                if (album != null) {
                    Intent intent = new Intent(this, AddOrDeleteGraff.class);
                    intent.putExtra("nearcontentlist", (Serializable) list);
                    intent.putExtra("album", album);
                    startActivity(intent);
                } else {
                    Intent addGraIntent = new Intent(MakeAlbum.this, AddGraffToAlbum.class);
                    startActivityForResult(addGraIntent, 110);
                }
                break;
            case R.id.make_album_finishbutton://完成按钮。把专辑信息传递给服务器。
                // Both branches are the same call; greatAlbum decides between create and update by
                // the album field itself.
                if (album == null) {
                    greatAlbum(true);
                }
                else {
                    greatAlbum(true);
                }
                break;
            case R.id.make_album_addbgimg:
                // A new UUID file name under the "keeboo" folder of the SD card base path gives
                // each pick its own crop output file.
                File file = new File(SDCardHelper.getSDCardBasePath() + File.separator + "keeboo" + File.separator + UUID.randomUUID().toString() + ".jpg");
                //要保存到的文件路径
                Uri uri = Uri.fromFile(file);
                // Aspect 1 by 1 with TakePhoto's own crop screen, so the cover is square.
                CropOptions cropOptions = new CropOptions.Builder().setAspectX(1).setAspectY(1).setWithOwnCrop(true).create();
                getTakePhoto().onPickFromGalleryWithCrop(uri, cropOptions);
                break;
        }
    }

    //把专辑信息传递给服务器
    private void sendMessageToService() {
        MyApplication myApplication = (MyApplication) getApplication();
        String user_token = myApplication.getUser_token();
        if (user_token == null) {
            Toast.makeText(myApplication, "userton==null", Toast.LENGTH_SHORT).show();
        }
        String url = "https://api.example/v1/album?user_token=" + user_token;
        RequestParams requestParams = new RequestParams(url);
        if (TextUtils.isEmpty(edittext.getText().toString())) {
            customProgressDialog.cancel();
            Toast.makeText(myApplication, "专辑名称不能为空", Toast.LENGTH_SHORT).show();
        } else {
            JSONObject jsonObject = new JSONObject();
            // With myContentList null or empty, get(0) throws and the catch leaves smaltime
            // unchanged, so the begin time stays 0.
            try {
                smaltime = myContentList.get(0).getRealtime();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Scans for the minimum and maximum realtime. For realtimes 300, 100 and 200, smaltime
            // is seeded with 300 and drops to 100, while bigtime rises from 0 to 300.
            if (myContentList != null && myContentList.size() > 0) {
                for (int i = 0; i < myContentList.size(); i++) {
                    if (bigtime < myContentList.get(i).getRealtime()) {
                        bigtime = myContentList.get(i).getRealtime();
                    }
                    if (smaltime > myContentList.get(i).getRealtime()) {
                        smaltime = myContentList.get(i).getRealtime();
                    }
                }
            }
            try {
                jsonObject.put("albumname", edittext.getText().toString());
                jsonObject.put("albumtype", "2");
                if (imageName != null) {
                    jsonObject.put("cover", imageName);
                }
                jsonObject.put("publictype", publicType);
                // Formats in the device's default time zone. With no contents both values are 0,
                // so begin and end both format the epoch instant.
                SimpleDateFormat ss = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date1 = new Date(smaltime);
                Date date2 = new Date(bigtime);
                jsonObject.put("begintime", ss.format(date1));
                jsonObject.put("endtime", ss.format(date2));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LogUtil.e(jsonObject.toString());
            // Sends the JSON object as the raw request body instead of form fields.
            requestParams.setAsJsonContent(true);
            requestParams.setBodyContent(jsonObject.toString());
            x.http().post(requestParams, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    customProgressDialog.cancel();
                    LogUtil.e(result);
                    Gson gson = new Gson();
                    GreatAlbumResult albumResult = gson.fromJson(result, GreatAlbumResult.class);
                    // Only code 200 counts as created; any other code shows the server's message
                    // and leaves the screen open.
                    if (albumResult.getMeta().getCode() == 200) {
                        HasNewAlbum hasNewAlbum = new HasNewAlbum();
                        // This local Album shadows the field, which is why the next check names
                        // MakeAlbum.this.album explicitly.
                        Album album = new Album();
                        albumid = albumResult.getData().getAlbumid();
                        album.setAlbumid(albumResult.getData().getAlbumid());
                        hasNewAlbum.setAlbum(album);
                        EventBus.getDefault().post(hasNewAlbum);
                        if (MakeAlbum.this.album == null) {
                            if (myContentList != null) {
                                if (myContentList.size() > 0) {
                                    // The content endpoint used with GET in getNearContent takes a
                                    // POST here to attach content ids to the new album.
                                    String url = "https://api.example/v1/album/content?user_token=" + user_token;
                                    try {
                                        smaltime = myContentList.get(0).getRealtime();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    JSONObject upJson = new JSONObject();
                                    try {
                                        upJson.put("albumid", albumResult.getData().getAlbumid());
                                        JSONArray jsonArray = new JSONArray();
                                        for (int i = 0; i < myContentList.size(); i++) {
                                            try {
                                                // Content ids are strings parsed to long. An id that
                                                // fails to parse is left out of the array, but its
                                                // realtime still counts toward the range.
                                                jsonArray.put(Long.parseLong(myContentList.get(i).getContentid()));
                                            } catch (NumberFormatException e) {
                                                e.printStackTrace();
                                            }
                                            // Repeats the scan made before the album POST. Over
                                            // the same list it ends with the same smaltime and
                                            // bigtime.
                                            if (bigtime < myContentList.get(i).getRealtime()) {
                                                bigtime = myContentList.get(i).getRealtime();
                                            }
                                            if (smaltime > myContentList.get(i).getRealtime()) {
                                                smaltime = myContentList.get(i).getRealtime();
                                            }
                                        }
                                        upJson.put("contentlist", jsonArray);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    LogUtil.e(upJson.toString());
                                    RequestParams params = new RequestParams(url);
                                    params.setAsJsonContent(true);
                                    params.setBodyContent(upJson.toString());
                                    x.http().post(params, new Callback.CommonCallback<String>() {
                                        @Override
                                        public void onSuccess(String result) {
                                            LogUtil.e(result);
                                            // The activity finishes before the body is checked;
                                            // the rest of this callback still runs. A meta without
                                            // a "code" field defaults to 200 and counts as
                                            // success.
                                            finish();
                                            try {
                                                JSONObject metaJson = new JSONObject(result).optJSONObject("meta");
                                                if (metaJson != null && metaJson.optInt("code", 200) != 200) {
                                                    Toast.makeText(MakeAlbum.this, metaJson.optString("message"), Toast.LENGTH_SHORT).show();
                                                    return;
                                                }
                                                // upTime receives the range as millisecond numbers,
                                                // unlike the formatted strings in the create body,
                                                // together with the id saved from the create
                                                // response.
                                                upTime(smaltime, bigtime, albumid);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable ex, boolean isOnCallback) {
                                            Toast.makeText(MakeAlbum.this, "数据上传失败", Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void onCancelled(CancelledException cex) {
                                        }

                                        @Override
                                        public void onFinished() {
                                        }
                                    });
                                } else {
                                    // No contents were chosen, so creating the album is the whole
                                    // job.
                                    finish();
                                }

                            } else {
                                finish();
                            }
                        } else {
                            finish();
                        }

                    } else {
                        Toast.makeText(MakeAlbum.this, albumResult.getMeta().getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    customProgressDialog.cancel();
                    Toast.makeText(MakeAlbum.this, "数据上传失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancelled(CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            });
        }
    }

    /**
     * Shared entry point for saving. It shows the progress dialog and compares the marker text
     * read by SDCardHelper with a fixed logged-in value; a missing file counts as empty. When
     * logged in, any picked cover is uploaded first, and the flow then goes to
     * sendMessageToService in create mode or modificationAlbum(isfinish) in edit mode. Otherwise a
     * dialog offers to bind WeChat.
     */
    private void greatAlbum(final boolean isfinish) {
        String islogo = SDCardHelper.loadFileFromSdCard("微信登录", MakeAlbum.this);
        if (islogo == null) {
            islogo = "";
        }
        customProgressDialog.show();
        if (islogo.equals("已登录")) {
            if (imagePage != null) {
                // putPhoto runs on an IO thread and reports through the subscriber. observeOn
                // moves the result to the main thread, where the toast and the views are touched.
                Observable.create(new Observable.OnSubscribe<String>() {
                    @Override
                    public void call(Subscriber<? super String> subscriber) {
                        OSShelp osShelp = new OSShelp(MakeAlbum.this.getApplication());
                        osShelp.putPhoto(imagePage, subscriber);
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<String>() {
                            @Override
                            public void call(String s) {
                                // "n" marks a failed upload. Any other value is taken as the
                                // stored object name and becomes the cover sent with the album.
                                if (!s.equals("n")) {
                                    imageName = s;
                                    if (album == null) {
                                        sendMessageToService();
                                    } else {
                                        modificationAlbum(isfinish);
                                    }
                                } else {
                                    customProgressDialog.cancel();
                                    Toast.makeText(MakeAlbum.this, "数据上传失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            } else {
                if (album == null) {
                    sendMessageToService();
                } else {
                    modificationAlbum(isfinish);
                }
            }
        } else {
            AuthorizeCustomDialog.Builder builder = new AuthorizeCustomDialog.Builder(MakeAlbum.this);
            builder.setMessage("请绑定微信，以便跬步为您提供更加便捷的服务。");
            // The positive slot carries the cancel label, so dismissing here also cancels the
            // progress dialog shown above.
            builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    customProgressDialog.cancel();
                }
            });
            // Sends a SendAuth request with the "snsapi_userinfo" scope through the API registered
            // in onCreate. It then opens MynfoMation with pager 5 and finishes this screen, so the
            // unsaved album is dropped.
            builder.setNegativeButton("立即绑定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "wechat_sdk_demo_test";
                    Log.e("req",req.checkArgs() + "");
                    api.sendReq(req);
                    Intent intent = new Intent(MakeAlbum.this, MynfoMation.class);
                    intent.putExtra("pager",5);
                    startActivity(intent);
                    finish();
                }
            });
            builder.create().show();
        }
    }

    /**
     * PUTs the album id, the name, the cover only when a new one was uploaded, and the visibility.
     * An empty name cancels the dialog and returns before any request. On code 200 it broadcasts
     * HasNewAlbum with an empty Album, toasts, and finishes only when isFinish is true. Cover and
     * visibility changes pass false so the user stays on the screen; the back handlers and the
     * finish button pass true.
     */
    private void modificationAlbum(final boolean isFinish) {
        MyApplication myApplication = (MyApplication) this.getApplication();
        String user_token = myApplication.getUser_token();
        String url = "https://api.example/v1/album?user_token=" + user_token;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("albumid", album.getAlbumid());
            if (TextUtils.isEmpty(edittext.getText().toString())) {
                customProgressDialog.cancel();
                Toast.makeText(myApplication, "名称不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            jsonObject.put("albumname", edittext.getText().toString());
            if (imageName != null) {
                jsonObject.put("cover", imageName);
            }
            jsonObject.put("publictype", publicType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams(url);
        params.setAsJsonContent(true);
        params.setBodyContent(jsonObject.toString());
        x.http().request(HttpMethod.PUT, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                customProgressDialog.cancel();
                try {
                    // getJSONObject and getInt throw when "meta" or "code" is missing. The catch
                    // only logs, so such a response gives no toast and no finish.
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject jsonObject2 = jsonObject.getJSONObject("meta");
                    int code = jsonObject2.getInt("code");
                    String message = jsonObject2.getString("message");
                    if (code == 200) {
                        HasNewAlbum hasNewAlbum = new HasNewAlbum();
                        Album album = new Album();
                        hasNewAlbum.setAlbum(album);
                        EventBus.getDefault().post(hasNewAlbum);
                        Toast.makeText(MakeAlbum.this, "修改专辑成功", Toast.LENGTH_SHORT).show();
                        if (isFinish) {
                            finish();
                        }
                    } else {
                        Toast.makeText(MakeAlbum.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                customProgressDialog.cancel();
                Toast.makeText(MakeAlbum.this, "数据上传失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });

    }

    /**
     * Request code 11 turns a content URI into a file path and, in edit mode, saves the cover as
     * takeSuccess does. Code 10 applies a new visibility. Code 110 stores the chosen contents. A
     * null data intent is ignored for every code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 11) {
            if (data != null) {
                Uri uri = data.getData();
                imagePage = getRealPathFromURI(uri);
                if (imagePage == null) {
                    Toast.makeText(this, "路径不可用，请选择相册里的图片，或者其他文件夹里的图片", Toast.LENGTH_SHORT).show();
                }
                ViewGroup.LayoutParams layoutParams = addbgimg.getLayoutParams();
                ImageOptions imageOptions = new ImageOptions.Builder()
                        .setSize(layoutParams.width, layoutParams.height)
                        .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                        .setCrop(true)
                        .setRadius(15)
                        .build();
                x.image().bind(addbgimg, imagePage, imageOptions);
                if (album != null) {
                    greatAlbum(false);
                }
            }
        } else if (requestCode == 10) {
            if (data != null) {
                // The default of 1 applies when the result carries no "type" extra.
                publicType = data.getIntExtra("type", 1);
                // Each of the four cases updates the label and, in edit mode, saves at once
                // without leaving the screen. Any other value is still stored in publicType but
                // changes no label and sends nothing.
                switch (publicType) {
                    case 1:
                        openTypetext.setText("公开");
                        if (album != null) {
                            modificationAlbum(false);
                        }
                        break;
                    case 2:
                        openTypetext.setText("匿名");
                        if (album != null) {
                            modificationAlbum(false);
                        }
                        break;
                    case 3:
                        openTypetext.setText("好友");
                        if (album != null) {
                            modificationAlbum(false);
                        }
                        break;
                    case 4:
                        openTypetext.setText("私密");
                        if (album != null) {
                            modificationAlbum(false);
                        }
                        break;
                }
            }
        } else if (requestCode == 110) { //接收选中的动态
            if (data != null) {
                // An unchecked cast of the serialized list. The album POST later reads its
                // realtime and contentid values.
                myContentList = (List<MyContent>) data.getSerializableExtra("contentlist");
            }
        }
    }

    /**
     * Queries the MediaStore DATA column for the URI and returns the first row's file path, or
     * null when the query yields no rows.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String res = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            res = cursor.getString(column_index);
        }
        cursor.close();
        return res;
    }

    @OnClick(R.id.make_album_delete_button)
    public void onClick() {
        MyApplication myApplication = (MyApplication) this.getApplication();
        String user_token = myApplication.getUser_token();
        String url = "https://api.example/v1/album?user_token=" + user_token;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("albumid", album.getAlbumid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams(url);
        params.setAsJsonContent(true);
        params.setBodyContent(jsonObject.toString());
        x.http().request(HttpMethod.DELETE, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject1 = new JSONObject(result);
                    JSONObject jsonObject2 = jsonObject1.getJSONObject("meta");
                    int code = jsonObject2.getInt("code");
                    String message = jsonObject2.getString("message");
                    if (code == 200) {
                        MyApplication myApplication = (MyApplication) MakeAlbum.this.getApplication();
                        List<Activity> activities = myApplication.getActivityList();
                        if (activities != null) {
                            for (int i = 0; i < activities.size(); i++) {
                                if (activities.get(i) != null) {
                                    if (!activities.get(i).isFinishing()) {
                                        activities.get(i).finish();
                                    }
                                }
                            }
                            activities.clear();
                        }
                        EventBus.getDefault().post(new HasNewAlbum());
                        Toast.makeText(MakeAlbum.this, "删除成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(MakeAlbum.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Runs on the main thread whenever a DeleteGraffForAlbum event is posted, and refetches so
     * that the count and the list handed to AddOrDeleteGraff match the server.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void GraffNumChange(DeleteGraffForAlbum deleteGraffForAlbum) {
        getNearContent();
    }

    /**
     * Sends the begin and end times as millisecond numbers in a PUT, and only when both are above
     * 0. For example, with no parsable realtimes smaltime stays 0 and no request is made. The
     * response is ignored.
     */
    private void upTime(long startTime, long endTime, long albumid) throws JSONException { //更改专辑的开始时间和结束时间。
        if (startTime > 0) {
            if (endTime > 0) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("albumid", albumid);
                jsonObject.put("begintime", startTime);
                jsonObject.put("endtime", endTime);
                MyApplication myApplication = (MyApplication) this.getApplication();
                String user_token = myApplication.getUser_token();
                String url = "https://api.example/v1/album?user_token=" + user_token;
                RequestParams params = new RequestParams(url);
                params.setAsJsonContent(true);
                params.setBodyContent(jsonObject.toString());
                x.http().request(HttpMethod.PUT, params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                    }

                    @Override
                    public void onFinished() {
                    }
                });
            }
        }
    }
}
