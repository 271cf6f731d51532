/*
 * Shows one post in a centered popup with its large image, like count, reply list and reply box,
 * and lets the user like, reply, delete their own replies, save the image and share to WeChat. The
 * constructor only stores the post and its collaborators. popWindow calls init, which builds the
 * message Handler, inflates and wires the views and starts getPraise, and then popWindow starts
 * getComment on a new thread. Background threads and xUtils callbacks report through the Handler
 * with what codes 0 (like state), 1 (like PUT result), 3 (reply list) and 6 (reload replies),
 * which touch views on the Handler's thread. When the post has a share limit, each save or share
 * first POSTs to the share-count endpoint and then picks the normal or "new" title, text, picture
 * and URL.
 */
package com.garrotec.admin.kuibu.qkbb.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.BBS;
import com.garrotec.admin.kuibu.qkbb.JavaBean.Reply;
import com.garrotec.admin.kuibu.qkbb.activity.PhotoActivity;
import com.garrotec.admin.kuibu.qkbb.adapter.ReplyListAdapter;
import com.garrotec.admin.kuibu.qkbb.funcation.BitmapHelper;
import com.garrotec.admin.kuibu.qkbb.funcation.HttpPut;
import com.garrotec.admin.kuibu.qkbb.funcation.HttpURLConnHelper;
import com.garrotec.admin.kuibu.qkbb.funcation.ImageDownloadSDCardCacheHelper;
import com.garrotec.admin.kuibu.qkbb.funcation.OSShelp;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;
import com.garrotec.admin.kuibu.qkbb.funcation.Util;
import com.garrotec.admin.kuibu.qkbb.funcation.Utils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 屏幕中心显示的弹窗
 */

public class ScreenPopWindow {

    /**
     * The isfriend flag maps shareWeChat to true, which sends to WXSceneSession, and shareFriend
     * to false, which sends to WXSceneTimeline.
     */
    ImageView shareWeChat;
    ImageView shareFriend;
    TextView textTitle;
    private ImageButton DownImage;
    /**
     * The reply list the adapter shows. init replaces it with an empty list, message 3 appends to
     * it and message 6 clears it. List item positions index into it for deleting and replying.
     */
    private List<Reply> replyList;
    /**
     * Created on the first non-empty reply result. Later results only refresh it.
     */
    private ReplyListAdapter adapter;
    /**
     * Filled by getPraise on its worker thread and read by message 0 on the Handler's thread.
     * Message 0 must only be sent after both it and like are written.
     */
    int praiseTotal;
    /**
     * Holds the text of the last like/unlike response, which message 1 parses for meta.code.
     */
    String putPraise;
    private ListView listView;
    private LinearLayout linearlayout;
    private EditText edittext;
    /**
     * The server's like state. Message 0 treats 1 as praised and 2 as not praised, and leaves the
     * icon alone for any other value.
     */
    private int like;
    TextView textZan;
    private Button sendButton;
    ImageView imagePraise;
    /**
     * Mirrors the praise icon. A click flips it at once, before the server answers, and message 0
     * resets it from the server's like value.
     */
    boolean isPraised = false;
    /**
     * These three ids come from the post in the constructor and are sent with every reply, like
     * and share request.
     */
    String roadid;
    String groupid;
    String postid;
    /**
     * An empty string means a top-level comment. The comment icon sets it to empty and
     * showEdittext sets it to the tapped reply's user id. sendButton adds it as a fifth
     * replyuserid parameter only when it is not empty.
     */
    private String replyuserid;
    /**
     * Used as the description of the web share. init sets it from the post's content or new
     * content, and the over-limit share paths may replace it with the new content.
     */
    private String content;
    /**
     * Used as the WeChat web share title. It starts as the post's share title and is replaced by
     * the new share title when that is set and is not the text "null".
     */
    private String shareTitle;
    private BBS bbs;
    /**
     * Created only in popWindow. popDismiss and getBitmap read it, so popWindow must have run
     * before either of them is called.
     */
    PopupWindow popupWindowScreen;
    /**
     * The anchor view for both the main popup and the small delete/cancel popup.
     */
    View parentView;
    Context context;
    private IWXAPI api;
    private Handler handler2;

    boolean isCommentChanged = true;

    //我的popupwindow的界面
    View myView;
    //我的popupwindow的控件
    ImageView imageCancel;
    ImageView imageBig;
    /**
     * Created in init. getComment, getPraise, putPraise and PostData all post to it, so init must
     * run before any of them.
     */
    Handler handler;
    ImageView imageComment;
    private TextView shareNum;
    /**
     * The image address that OSShelp.getBitmap returns for the chosen picture. It is used to show
     * the image and as the download source for DownBitmap.
     */
    private String bigUrl;
    /**
     * The watermark strip holding the logo, nickname and id. It is shown only when the post's
     * watermark flag is 1, and its drawing cache is painted into saved images.
     */
    private LinearLayout logoLayout;
    private CustomProgressDialog progressDialog;

    /**
     * Parameter names for the last reply POST. Entry i pairs with entry i of data.
     */
    private String[] type;
    private String[] data;
    private TextView idText;
    private TextView nicknameText;
    private ImageView logoImage;
    /**
     * The file name of the picture currently shown. It is passed to the cache helper and to
     * PhotoActivity, and it is compared with the post's new picture to decide whether to swap
     * images.
     */
    private String picture;



    /**
     * Read from SD card storage. Several paths re-read it before use. It is appended to request
     * URLs and shown in idText.
     */
    String user_token;
    /**
     * When this is null, empty or the text "null", sharing falls back to a screenshot image
     * instead of a web page.
     */
    private String webUrl;

    private Bitmap resultbitmap;
    private String TAG="ScreenPopWindow";

    /**
     * Only stores references and reads the token. bbs must be non-null because its ids are read at
     * once, and no view exists until init runs.
     */
    public ScreenPopWindow(View view, Context context,BBS bbs,CustomProgressDialog dialog,Handler handler,IWXAPI api,Activity activity,AMap aMap,ImageView imageView) {
        parentView = view;
        this.context = context;
        this.roadid=bbs.getRoadid();
        this.groupid=bbs.getGroupid();
        this.postid=bbs.getPostid();
        this.bbs=bbs;
        this.handler2=handler;
        this.api=api;
        this.progressDialog=dialog;
        this.user_token= SDCardHelper.loadFileFromSdCard("user_token",context);
        this.activity=activity;
        this.aMap=aMap;
        this.mapimage=imageView;
    }





    //关闭popupwindow
    public void popDismiss() {
        // popupWindowScreen is null until popWindow has run.
        if (popupWindowScreen.isShowing())
            popupWindowScreen.dismiss();
    }

    //弹出popupwindow
    public void popWindow(){
        //初始化我自己的popupwindow
        init();
        //计算弹窗的宽和高
        DisplayMetrics dm=new DisplayMetrics();
        dm=this.context.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        // Takes 90% of the screen width and 80% of the height. For example, 1080x1920 gives
        // 1080-108=972 by 1920-384=1536.
        screenWidth = (int) (screenWidth - (screenWidth / 10.0f));
        screenHeight = (int) (screenHeight - (screenHeight / 5.0f));
        // A tap on the popup's background hides the reply input bar.
        myView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linearlayout.setVisibility(View.GONE);
            }
        });
        //创建出这个popupwindow
        popupWindowScreen = new PopupWindow(myView, screenWidth, screenHeight, true);
        popupWindowScreen.setTouchable(true);
        popupWindowScreen.setBackgroundDrawable(this.context.getResources().getDrawable(R.color.touming));
        // Returning false lets every touch go on to the popup's normal handling.
        popupWindowScreen.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // getComment does a blocking download, so it runs on its own thread. Its result reaches
        // the list only through message 3.
        new Thread(){
            @Override
            public void run() {
                super.run();

                getComment();
            }
        }.start();
        popupWindowScreen.showAtLocation(parentView, Gravity.CENTER, 0, 0);
        imageCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindowScreen.dismiss();
            }

        });
        // If the post is already praised, action 2 is sent to cancel the like. Otherwise action 1
        // is sent to add one. The icon changes before the request, and a successful reply (message
        // 1) calls getPraise so the icon and count follow the server.
        imagePraise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPraised) {
                    imagePraise.setImageResource(R.mipmap.popwindow_comment_zan_up);
                    action=2;
                    Log.e("xiaomi", String.valueOf(isPraised));
                    putPraise();


                } else {
                    imagePraise.setImageResource(R.mipmap.popwindow_comment_zan_down);
                    action=1;
                    Log.e("xiaomi", String.valueOf(isPraised));
                    putPraise();
                }
                isPraised = !isPraised;

            }
        });
        // Resets replyuserid to empty so that send posts a top-level comment instead of a reply.
        imageComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //把edittext中原有的文字清除
                replyuserid="";
                edittext.setText("");
                edittext.setHint("请输入评论内容");
                InputMethodManager imm = (InputMethodManager) edittext.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                linearlayout.setVisibility(View.VISIBLE);
                // Toggling and then force-showing the keyboard opens it even if it was hidden by
                // another window.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                //强制打开软键盘
                imm.showSoftInput(edittext, InputMethodManager.SHOW_FORCED);
                edittext.setFocusableInTouchMode(true);
                edittext.requestFocus();
            }
        });
    }

    //获取评论列表
    public void getComment() {
        String uri="https://api.trailpost.example/v1/users/road/group/bbs/reply?user_token=";
        // For example, token t with ids r, g and p produces
        // "...reply?user_token=t&roadid=r&groupid=g&postid=p".
        String getCommentStr = uri + user_token + "&roadid=" + roadid + "&groupid=" + groupid+ "&postid=" + postid;
        Log.e(TAG, "getComment: "+getCommentStr );
        byte[] bytes = HttpURLConnHelper.loadByteFromURL(getCommentStr, context);
        if (bytes != null) {
            String comments = new String(bytes);
            Log.e(TAG, "getComment: "+comments);
            JSONObject jsonObject;
            List<Reply> newList = new ArrayList<Reply>();
            try {
                jsonObject = new JSONObject(comments);
                JSONObject data = jsonObject.getJSONObject("data");
                JSONArray jsonArray = data.getJSONArray("reply");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    Reply reply = new Reply();
                    reply.setContent(object.getString("content"));
                    reply.setCreatetime(object.getString("createtime"));
                    reply.setReplyid(object.getString("replyid"));
                    reply.setReplyuserid(object.getString("replyuserid"));
                    reply.setUserid(object.getString("userid"));
                    reply.setUseridnickname(object.getString("useridnickname"));
                    reply.setUseridphoto(object.getString("useridphoto"));
                    // replyuseridnickname appears only on replies to another user, so this inner
                    // catch keeps a top-level reply that has no such key.
                    try {
                        reply.setReplyuseridnickname(object.getString("replyuseridnickname"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    newList.add(reply);
                }
                Log.e(TAG, "getComment: replylist.size"+ newList.size());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Message message = new Message();
            message.what = 3;
            message.obj = newList;
            // Message 3 appends rather than replaces, so a second call without clearing replyList
            // would show each reply twice. Message 6 clears the list before calling this.
            handler.sendMessage(message);
        }
    }

    /**
     * postions indexes replyList in the order the adapter shows. The four names and values go to
     * HttpPut.DeleteData together with this window's Handler.
     */
    public void deleteComment(int postions){
        HttpPut httpPut=new HttpPut(context);
        Reply reply=null;
        try{
            reply=replyList.get(postions);
        }catch (Exception e){
            e.printStackTrace();
        }

        String[] type={"roadid","groupid","postid","replyid"};
        String[] data={roadid,groupid,postid,reply.getReplyid()};
        String uri="https://api.trailpost.example/v1/users/road/group/bbs/reply?user_token=";
        httpPut.DeleteData(type, data, uri,handler);

    }


    /**
     * Set by the praise click just before putPraise. 1 adds a like and 2 removes it.
     */
    int action;
    //获取是否点赞
    public void getPraise() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                String s="https://api.trailpost.example/v1/users/road/group/bbs/like?user_token=";
                final String getPraiseStr = s + user_token + "&roadid=" + roadid + "&groupid=" + groupid + "&postid=" + postid;
                byte[] bytes = HttpURLConnHelper.loadByteFromURL(getPraiseStr, context);
                if (bytes != null) {
                    String praise = new String(bytes);
                    Log.e(TAG, "run: "+praise );
                    try {
                        JSONObject objectPraise = new JSONObject(praise);

                        JSONObject objectMeta = objectPraise.getJSONObject("meta");
                        int code = objectMeta.getInt("code");
                        if (code == 200) {
                            JSONObject objectData = objectPraise.getJSONObject("data");
                            praiseTotal = objectData.getInt("total");
                            like = objectData.getInt("like");
                            Log.e(TAG, "run: "+praiseTotal );
                            Message message = new Message();
                            message.what = 0;
                            handler.sendMessage(message);
                        } else
                            Log.e("parise", "获取点赞信息的失败");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * The token is re-read from storage and sent both in the URL and as a body field, together
     * with the ids and action. A successful response is re-serialized into message 1, which checks
     * meta.code. The error, cancel and finish callbacks do nothing.
     */
    public void putPraise(){
        user_token=SDCardHelper.loadFileFromSdCard("user_token", context);
        String s="https://api.trailpost.example/v1/users/road/group/bbs/like?user_token=";
        String[] putKey ={"user_token","roadid","groupid","postid","action"};
        String[] putPar ={user_token,roadid,groupid,postid, String.valueOf(action)};
        String url = s + user_token;
        RequestParams params = new RequestParams(url);
        for (int i = 0; i < putKey.length; i++) {
            params.addBodyParameter(putKey[i],putPar[i]);
        }
        // Cookies are turned off for this request, so the token in the URL and body identifies the
        // user.
        params.setUseCookie(false);
        x.http().request(HttpMethod.PUT, params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    Message message = handler.obtainMessage();
                    message.obj = jsonObject.toString();
                    message.what = 1;
                    handler.sendMessage(message);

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

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void init() {
        // A Handler made without a Looper binds to the calling thread's Looper, so init must run
        // on the UI thread for these view updates to be allowed.
        handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case 0:
                        Log.e(TAG, "handleMessage: 点赞" );
                        // Shows the total from getPraise. Praised shows the down icon and not
                        // praised shows the up icon, matching the click handler's mapping.
                        textZan.setText(praiseTotal + "");
                        if (like == 1) {
                            imagePraise.setImageResource(R.mipmap.popwindow_comment_zan_down);
                            isPraised = true;
                        }
                        if (like == 2) {
                            imagePraise.setImageResource(R.mipmap.popwindow_comment_zan_up);
                            isPraised = false;
                        }
                        break;
                    //点赞和取消点赞请求的返回
                    case 1:
                        // msg.obj is the JSON text from putPraise's onSuccess.
                        putPraise = msg.obj.toString();
                        Log.e("xiaomi", "parisedezhi点赞和取消点赞请求失败" + putPraise);
                        try {
                            JSONObject jsonObject = new JSONObject(putPraise);
                            JSONObject objectMeta = jsonObject.getJSONObject("meta");
                            int code = objectMeta.getInt("code");
                            if (code == 200) {
                                getPraise();
                            } else
                                Log.e("parise", "点赞和取消点赞请求失败");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 3:
                        Log.e(TAG, "handleMessage: 3" );
                        // Appends the replies from getComment. Only the first non-empty result
                        // creates the adapter and cancels the progress dialog. Later results
                        // remeasure the list and refresh it.
                        replyList.addAll((List<Reply>) msg.obj);
                        if (replyList.size()>0){
                            listView.setVisibility(View.VISIBLE);
                            if (adapter == null) {
                                adapter = new ReplyListAdapter(context);
                                adapter.setList(replyList);
                                listView.setAdapter(adapter);
                                // The list height is fixed after the adapter is set, because
                                // setListViewHeightBasedOnChildren reads the adapter back from the
                                // ListView.
                                setListViewHeightBasedOnChildren(listView);
                                progressDialog.cancel();
                            }else {
                                setListViewHeightBasedOnChildren(listView);
                                adapter.notifyDataSetChanged();
                            }
                        }else {
                            // An empty result hides the list. Because results are appended, this
                            // happens only while replyList has never held any items since the last
                            // clear.
                            listView.setVisibility(View.GONE);
                        }
                        break;
                    case 6:
                        Log.e(TAG, "handleMessage: 6" );
                        // The list is cleared before the reload because message 3 appends.
                        replyList.clear();
                        //重新获取评论
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                getComment();
                            }
                        }).start();

                        break;
                }
            }
        };
        //获取popupwindow中的页面
        myView = LayoutInflater.from(context).inflate(R.layout.popwindow_screen, null);
        //popupwindow中的组件布局
        //返回图标
        imageCancel = (ImageView) myView.findViewById(R.id.popwindow_screen_cancel);
        //展示的大图
        imageBig = (ImageView) myView.findViewById(R.id.popwindow_screen_image);
        //点赞
        imagePraise = (ImageView) myView.findViewById(R.id.popwindow_screen_praise);
        //评论
        imageComment = (ImageView) myView.findViewById(R.id.popwindow_screen_click);
        //微信分享
        shareWeChat = (ImageView) myView.findViewById(R.id.popwindow_screen_wechat);
        //微信朋友
        shareFriend = (ImageView) myView.findViewById(R.id.popwindow_screen_friend);
        //标题
        textTitle = (TextView) myView.findViewById(R.id.popwindow_screen_title);
        //评论列表
        listView = (ListView) myView.findViewById(R.id.popwindow_screen_list);
        //下载文件
        DownImage=(ImageButton) myView.findViewById(R.id.popwindow_screen_downimg);

        // A fresh empty list each time init runs, so replies from an earlier popup are not carried
        // over.
        replyList=new ArrayList<Reply>();
        //点赞数
        textZan = (TextView) myView.findViewById(R.id.popwindow_screen_zan);
        //分享文字
        TextView textContent= (TextView) myView.findViewById(R.id.popwindow_screen_text);
        shareNum = (TextView) myView.findViewById(R.id.popwindow_screen_sharenum);
        //评论输入框
        sendButton = (Button) myView.findViewById(R.id.popwindow_screen_sendbutton);
        linearlayout = (LinearLayout) myView.findViewById(R.id.popwindow_screen_linearlayout);
        edittext = (EditText) myView.findViewById(R.id.popwindow_screen_edittext);
        textTitle.setText(bbs.getAuthornickname());
        logoImage = (ImageView) myView.findViewById(R.id.popwindow_screen_logoimg);
        nicknameText= (TextView)myView.findViewById(R.id.popwindow_screen_nickname);
        idText= (TextView)myView.findViewById(R.id.popwindow_screen_id);
        logoLayout= (LinearLayout) myView.findViewById(R.id.popwindow_screen_logo_linearlayout);
        // Chooses the displayed image, text and the share URL, title and content. A share limit of
        // 0 means no limit and uses the base fields. Otherwise, while sharelimit is greater than
        // sharednumber the base fields are used, and once the limit is reached the "new" fields
        // are used where they are set.
        OSShelp osShelp=new OSShelp(context);
            //设置分享次数
            picture=null;
                if (bbs.getSharelimit()!=0){
                    // For example, sharednumber 4 shows "4已分享".
                    shareNum.setText(bbs.getSharednumber() +"已分享");
                    if (bbs.getSharelimit()>bbs.getSharednumber()){
                        LogUtil.e("未达到上限");
                        bigUrl = osShelp.getBitmap(bbs.getPicture());
                        picture=bbs.getPicture();
                        textContent.setText(bbs.getContent());
                        webUrl=bbs.getShareurl();
                        shareTitle =bbs.getSharetitle();
                        content=bbs.getContent();
                    }else {
                        LogUtil.e("已达到上限");
                        webUrl=bbs.getNewshareurl();
                        shareTitle =bbs.getSharetitle();
                        if (bbs.getNewsharetitle()!=null && !bbs.getNewsharetitle().equals("")&&!bbs.getNewsharetitle().equals("null")){
                            shareTitle =bbs.getNewsharetitle();
                        }
                        if (bbs.getNewcontent()!=null && !bbs.getNewcontent().equals("")&&!bbs.getNewcontent().equals("null")){
                            content=bbs.getNewcontent();
                        }
                        LogUtil.e(bbs.getNewpicture());
                        // If there is no usable new picture, the base picture is kept. Otherwise
                        // the new picture becomes both the displayed image and the saved name.
                        if (bbs.getNewpicture()==null||bbs.getNewpicture().equals("")||bbs.getNewpicture().equals("null")){
                            bigUrl = osShelp.getBitmap(bbs.getPicture());
                            picture=bbs.getPicture();
                        }else {
                            LogUtil.e("设置新图片和weburl");
                            bigUrl=osShelp.getBitmap(bbs.getNewpicture());
                            picture=bbs.getNewpicture();
                            LogUtil.e(bbs.getNewpicture());
                        }
                        // A null or empty new content keeps the base text, the text "null" blanks
                        // the view, and any other value is shown.
                        if (bbs.getNewcontent()==null||bbs.getNewcontent().equals("")){
                            textContent.setText(bbs.getContent());
                        }else {
                            if (bbs.getNewcontent().equals("null")){
                                textContent.setText("");
                            }else {
                                textContent.setText(bbs.getNewcontent() );
                            }
                            LogUtil.e(bbs.getNewcontent());
                        }
                    }
                }else {
                    shareTitle =bbs.getSharetitle();
                    shareNum.setVisibility(View.GONE);
                    webUrl=bbs.getShareurl();
                    textContent.setText(bbs.getContent());
                    bigUrl = osShelp.getBitmap(bbs.getPicture());
                    picture=bbs.getPicture();
                    content=bbs.getContent();
                }
        LogUtil.e(bigUrl);
        ImageDownloadSDCardCacheHelper imageDownloadSDCardCacheHelper=new ImageDownloadSDCardCacheHelper();
        // Loads bigUrl into imageBig, with picture as the cache file name.
        imageDownloadSDCardCacheHelper.myDownloadImageSDCardCache(context,bigUrl,imageBig,picture);
        String nickname=SDCardHelper.loadFileFromSdCard("nickname",context);
        // An alpha of 102 out of 255 draws the logo at about 40% opacity.
        logoImage.setImageAlpha(102);
        if (nickname!=null){
            nicknameText.setText(nickname);
        }
        user_token= SDCardHelper.loadFileFromSdCard("user_token",context);
        if (user_token!=null){
            idText.setText("/"+user_token);
        }
        // The download button is shown only when the post's savephoto flag is 1.
        if (bbs.getSavephoto()==1){
            DownImage.setVisibility(View.VISIBLE);
        }else {
            DownImage.setVisibility(View.GONE);
        }
        // With a share limit, the server first records the share and returns sharenum (this user's
        // place) and totalshared. Without a limit, the image is downloaded and saved straight
        // away.
        DownImage.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                if (bbs.getSharelimit()!=0){
                    if (user_token==null){
                        user_token=SDCardHelper.loadFileFromSdCard("user_token",context);
                    }
                    // The token goes in the query string, and the ids go in the POST body.
                    RequestParams params=new RequestParams("https://api.trailpost.example/v1/users/road/group/poishare?user_token="+user_token);
                    params.addBodyParameter("roadid",roadid);
                    params.addBodyParameter("groupid",groupid);
                    params.addBodyParameter("postid",bbs.getPostid());
                    LogUtil.e(roadid+":"+groupid+":"+bbs.getPostid());
                    x.http().post(params, new CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            LogUtil.e(result);
                            try {
                                JSONObject jsonObject=new JSONObject(result);
                                JSONObject jsonObject1=jsonObject.getJSONObject("data");
                                final int sharenum=jsonObject1.getInt("sharenum");
                                final int totalshared=jsonObject1.getInt("totalshared");
                                // At or over the limit, limitnode 1 refuses the save with a toast.
                                // Any other limitnode still saves, but with the full logo and the
                                // new title, content and picture.
                                if (totalshared>=bbs.getSharelimit()){
                                    if (bbs.getLimitnode()==1){
                                        Toast.makeText(context,"对不起！分享人数已达上限",Toast.LENGTH_SHORT).show();
                                    }else {
                                        LogUtil.e("人数已达上限，但不隐藏");
                                        logoImage.setImageResource(R.mipmap.logo);
                                        // For example, sharenum 7 shows "/<token>/7th" in the
                                        // watermark id line.
                                        idText.setText("/"+user_token+"/"+sharenum+"th");
                                        if (bbs.getNewsharetitle()!=null && !bbs.getNewsharetitle().equals("")&&!bbs.getNewsharetitle().equals("null")){
                                            shareTitle =bbs.getNewsharetitle();
                                        }
                                        if (bbs.getNewcontent()!=null && !bbs.getNewcontent().equals("")&&!bbs.getNewcontent().equals("null")){
                                            content=bbs.getNewcontent();
                                        }
                                        if (bbs.getNewpicture()!=null && !bbs.getNewpicture().equals("")&&!bbs.getNewpicture().equals("null")){
                                            // The picture is swapped only when the new picture
                                            // differs from the current one, so a repeat click does
                                            // not reload the same image. Unlike the share paths,
                                            // the save then continues with the new bigUrl.
                                            if (!bbs.getNewpicture().equals(picture)){
                                                picture=bbs.getNewpicture();
                                                ImageDownloadSDCardCacheHelper imageDownloadSDCardCacheHelper = new ImageDownloadSDCardCacheHelper();
                                                OSShelp osShelp = new OSShelp(context);
                                                bigUrl = osShelp.getBitmap(picture);
                                                imageDownloadSDCardCacheHelper.myDownloadImageSDCardCache(context,bigUrl, imageBig,picture);
                                                Toast.makeText(context,"对不起，分享已达上限，请重新分享！",Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                        if (bbs.getWatermark()==1){
                                            logoLayout.setVisibility(View.VISIBLE);
                                        }else {
                                            logoLayout.setVisibility(View.GONE);
                                        }
                                        logoLayout.buildDrawingCache();
                                        // Both branches set the watermark visibility before
                                        // DownBitmap, which reads logoLayout's drawing cache when
                                        // the watermark flag is 1.
                                        DownBitmap(bigUrl);

                                    }
                                }else {
                                    idText.setText("/"+user_token+"/"+sharenum+"th");
                                    if (bbs.getWatermark()==1){
                                        logoLayout.setVisibility(View.VISIBLE);
                                    }else {
                                        logoLayout.setVisibility(View.GONE);
                                    }
                                    logoLayout.buildDrawingCache();
                                    DownBitmap(bigUrl);
                                }
                            } catch (JSONException e) {
                                // Any JSON failure, including a missing data object, shows a
                                // server connection failure toast and skips the save.
                                Toast.makeText(context,"服务器连接失败",Toast.LENGTH_SHORT).show();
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
                }else {
                    if (bbs.getWatermark()==1){
                        logoLayout.setVisibility(View.VISIBLE);
                    }else {
                        logoLayout.setVisibility(View.GONE);
                    }
                    imageBig.buildDrawingCache();
                    BitmapFactory.decodeFile(SDCardHelper.getSDCardBasePath()+File.separator+"keeboo"+ File.separator+bbs.getPicture());
                    logoLayout.buildDrawingCache();
                    DownBitmap(bigUrl);
                    content=bbs.getContent();
                }
            }
        });
        // Shares to a WeChat chat session. It uses the same share-count POST as the download
        // button, then sends a web page when webUrl is usable and otherwise a composite
        // screenshot.
        shareWeChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bbs.getSharelimit()!=0){
                    RequestParams params=new RequestParams("https://api.trailpost.example/v1/users/road/group/poishare?user_token="+user_token);
                    params.addBodyParameter("roadid",roadid);
                    params.addBodyParameter("groupid",groupid);
                    params.addBodyParameter("postid",bbs.getPostid());
                    x.http().post(params, new CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            LogUtil.e(result);
                            try {
                                JSONObject jsonObject=new JSONObject(result);
                                JSONObject jsonObject1=jsonObject.getJSONObject("data");
                                final int sharenum=jsonObject1.getInt("sharenum");
                                final int totalshared=jsonObject1.getInt("totalshared");
                                // At or over the limit, limitnode 1 stops with a toast. Otherwise
                                // the new title and content are applied. If a different new
                                // picture exists, it is loaded and the user is asked to share
                                // again, and nothing is sent this time.
                                if (totalshared>=bbs.getSharelimit()){
                                    if (bbs.getLimitnode()==1){
                                        Toast.makeText(context,"对不起，该兴趣点分享已达上限",Toast.LENGTH_SHORT).show();
                                    }else {
                                        logoImage.setImageResource(R.mipmap.logo);
                                        idText.setText("/"+user_token+"/"+sharenum+"th");
                                        if (bbs.getWatermark()==1){
                                            logoLayout.setVisibility(View.VISIBLE);
                                        }else {
                                            logoLayout.setVisibility(View.GONE);
                                        }
                                        if (bbs.getNewsharetitle()!=null && !bbs.getNewsharetitle().equals("")&&!bbs.getNewsharetitle().equals("null")){
                                            shareTitle =bbs.getNewsharetitle();
                                        }
                                        if (bbs.getNewcontent()!=null && !bbs.getNewcontent().equals("")&&!bbs.getNewcontent().equals("null")){
                                            content=bbs.getNewcontent();
                                        }
                                        if (bbs.getNewpicture()!=null && !bbs.getNewpicture().equals("")&&!bbs.getNewpicture().equals("null")&&!bbs.getNewpicture().equals(picture)){
                                            picture=bbs.getNewpicture();
                                            ImageDownloadSDCardCacheHelper imageDownloadSDCardCacheHelper = new ImageDownloadSDCardCacheHelper();
                                            OSShelp osShelp = new OSShelp(context);
                                            bigUrl = osShelp.getBitmap(picture);
                                            imageDownloadSDCardCacheHelper.myDownloadImageSDCardCache(context,bigUrl, imageBig,picture);
                                            Toast.makeText(context,"对不起，分享已达上限，请重新分享！",Toast.LENGTH_SHORT).show();
                                        }else {
                                            LogUtil.e(webUrl);
                                            if (webUrl == null || webUrl.equals("") || webUrl.equals("null")) {
                                                shareToWeixin(true);
                                            } else {
                                                LogUtil.e(webUrl);
                                                shareToWeb(true, webUrl, sharenum);
                                            }
                                        }


                                    }
                                }else {
                                    LogUtil.e("未达到上限");
                                    // Under the limit, the k_logo image is used in the watermark
                                    // instead of logo.
                                    logoImage.setImageResource(R.mipmap.k_logo);
                                    idText.setText("/"+user_token+"/"+sharenum+"th");
                                    if (bbs.getWatermark()==1){
                                        logoLayout.setVisibility(View.VISIBLE);
                                    }else {
                                        logoLayout.setVisibility(View.GONE);
                                    }
                                    LogUtil.e(webUrl);
                                    if (webUrl == null || webUrl.equals("") || webUrl.equals("null")) {
                                        LogUtil.e("分享截屏");
                                        shareToWeixin(true);
                                    } else {
                                        LogUtil.e("分享web");
                                        shareToWeb(true, webUrl, sharenum);
                                    }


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
                }else {
                    // With no share limit there is no share number, so 0 is passed. shareToWeb
                    // adds it to the URL only when the limit is not 0.
                    if (webUrl == null || webUrl.equals("") || webUrl.equals("null")) {
                        shareToWeixin(true);
                    } else {
                        shareToWeb(true, webUrl, 0);
                    }
                }

            }
        });
        // Shares to the WeChat timeline (isfriend false). The flow matches shareWeChat, except
        // that under the limit it leaves the logo, id text and watermark unchanged.
        shareFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bbs.getSharelimit()!=0){
                    RequestParams params=new RequestParams("https://api.trailpost.example/v1/users/road/group/poishare?user_token="+user_token);
                    params.addBodyParameter("roadid",roadid);
                    params.addBodyParameter("groupid",groupid);
                    params.addBodyParameter("postid",bbs.getPostid());
                    x.http().post(params, new CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            LogUtil.e(result);
                            try {
                                JSONObject jsonObject=new JSONObject(result);
                                JSONObject jsonObject1=jsonObject.getJSONObject("data");
                                final int sharenum=jsonObject1.getInt("sharenum");
                                final int totalshared=jsonObject1.getInt("totalshared");
                                LogUtil.e(bbs.getSharelimit()+"");
                                if (totalshared>=bbs.getSharelimit()){
                                    LogUtil.e(bbs.getLimitnode()+"");
                                    if (bbs.getLimitnode()==1){
                                        Toast.makeText(context,"对不起，该兴趣点分享已达上限",Toast.LENGTH_SHORT).show();
                                    }else {
                                        logoImage.setImageResource(R.mipmap.logo);
                                        idText.setText("/"+user_token+"/"+sharenum+"th");
                                        if (bbs.getWatermark()==1){
                                            logoLayout.setVisibility(View.VISIBLE);
                                        }else {
                                            logoLayout.setVisibility(View.GONE);
                                        }
                                        if (bbs.getNewcontent()!=null && !bbs.getNewcontent().equals("")&&!bbs.getNewcontent().equals("null")){
                                            content=bbs.getNewcontent();
                                        }
                                        if (bbs.getNewsharetitle()!=null && !bbs.getNewsharetitle().equals("")&&!bbs.getNewsharetitle().equals("null")){
                                            shareTitle =bbs.getNewsharetitle();
                                        }
                                        // As in the session share, a changed new picture replaces
                                        // the image and ends this click without sending.
                                        if (bbs.getNewpicture()!=null && !bbs.getNewpicture().equals("")&&!bbs.getNewpicture().equals("null")&&!bbs.getNewpicture().equals(picture)){
                                            picture=bbs.getNewpicture();
                                            OSShelp oos=new OSShelp(context);
                                            bigUrl=oos.getBitmap(picture);
                                            ImageDownloadSDCardCacheHelper imageDownloadSDCardCacheHelper=new ImageDownloadSDCardCacheHelper();
                                            imageDownloadSDCardCacheHelper.myDownloadImageSDCardCache(context,bigUrl,imageBig,picture);
                                            Toast.makeText(context,"对不起，分享已达上限，请重新分享！",Toast.LENGTH_SHORT).show();
                                        }  else {
                                            if (webUrl == null || webUrl.equals("") || webUrl.equals("null")) {
                                                shareToWeixin(false);
                                            } else {
                                                shareToWeb(false, webUrl, sharenum);
                                            }
                                        }

                                    }
                                }else {
                                    if (webUrl == null || webUrl.equals("") || webUrl.equals("null")) {
                                        shareToWeixin(false);
                                    } else {
                                        shareToWeb(false, webUrl, sharenum);
                                    }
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
                }else {
                    if (webUrl == null || webUrl.equals("") || webUrl.equals("null")) {
                        shareToWeixin(false);
                    } else {
                        shareToWeb(false, webUrl, 0);
                    }
                }



            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming rejects input made only of whitespace, but the untrimmed text is what
                // gets posted.
                if (TextUtils.isEmpty(edittext.getText().toString().trim())){
                    Toast.makeText(context, "内容不能为空！", Toast.LENGTH_SHORT).show();
                }else {
                    linearlayout.setVisibility(View.GONE);
                    String Url="https://api.trailpost.example/v1/users/road/group/bbs/reply?user_token=";
                    // A top-level comment sends four fields. A reply adds replyuserid as a fifth
                    // field, and the two arrays stay the same length so PostData can pair them by
                    // index.
                    if (replyuserid.equals("")){

                        type=new String[]{"roadid","groupid","postid","content"};
                        data=new String[]{roadid,groupid,postid,edittext.getText().toString()};
                    }else {
                        type=new String[]{"roadid","groupid","postid","content","replyuserid"};
                        data=new String[]{roadid,groupid,postid,edittext.getText().toString(),replyuserid};
                    }
                    Log.e(TAG, "onClick: roadid"+roadid );
                    Log.e(TAG, "onClick: groupid"+groupid );
                    Log.e(TAG, "onClick: postid"+postid );
                    Log.e(TAG, "onClick: replyuserid"+replyuserid );
                    PostData(type,data,Url);
                }

            }
        });
        // Called last, after textZan and imagePraise are found, because the message 0 it leads to
        // writes to those views.
        getPraise();
        imageBig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The full-size view receives the current picture name, so a swapped new picture
                // opens in place of the base one.
                Intent intent=new Intent(context, PhotoActivity.class);
                intent.putExtra("imagename",picture);
                intent.putExtra("flage",true);
                context.startActivity(intent);
            }
        });
        // Tapping your own reply (its userid equals the token) opens a delete/cancel popup.
        // Tapping anyone else's reply opens the input box to answer it.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                if (user_token==null){
                    user_token=SDCardHelper.loadFileFromSdCard("user_token",context);
                }
                if (replyList.get(position).getUserid().equals(user_token)){
                    //R.layout.popup 是自己定义的popupwindow的布局
                    View view1 = LayoutInflater.from(context).inflate(R.layout.popup, null);
                    // The small popup is 165 by 40 dp, converted to pixels, and is focusable so an
                    // outside touch can dismiss it.
                    final PopupWindow popupWindow = new PopupWindow(view1, Utils.dip2px(context,165), Utils.dip2px(context,40), true);
                    //popwindow 的视图
                    TextView deletetext = (TextView) view1.findViewById(R.id.popu_delete);
                    TextView cancletext = (TextView)view1.findViewById(R.id.popu_cancle);

                    deletetext.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try{
                                //删除某条评论   position表示的是要删除的那一条评论的位置
                                deleteComment(position);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            popupWindow.dismiss();
                        }
                    });
                    cancletext.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupWindow.dismiss();
                        }
                    });

                    //对这个popupwindow进行显示
                    popupWindow.showAtLocation(parentView,Gravity.CENTER,0,0 );
                }else {
                    showEdittext(position);
                }
            }
        });
    }

    /**
     * Starts an asynchronous download and returns right away with the resultbitmap field as it
     * stands at that moment. Decoding, watermarking, saving and the toast all happen later in
     * onSuccess.
     */
    private Bitmap DownBitmap(String url){
        RequestParams params = new RequestParams(url);
        x.http().get(params, new CommonCallback<byte[]>() {
            @Override
            public void onSuccess(byte[] result) {
                Bitmap bitmap1=null;
                bitmap1 = BitmapFactory.decodeByteArray(result, 0, result.length);
                LogUtil.e("" + bitmap1.getByteCount());
                LogUtil.e(""+bbs.getWatermark());
                // With the watermark on, the visible logo strip's drawing cache is drawn into the
                // image at the strip's width and cache height.
                if (bbs.getWatermark() == 1) {
                    logoLayout.buildDrawingCache();
                    Bitmap bitmap2 = logoLayout.getDrawingCache();
                    LogUtil.e("" + bitmap2.getByteCount());
                    bitmap1 = BitmapHelper.addWatermarkBitmap(bitmap1, bitmap2, context, logoLayout.getWidth(), bitmap2.getHeight());
                }
                // The strip is hidden after capture so that it only shows up in the saved image.
                logoLayout.setVisibility(View.GONE);
                // The file is always named after the post's base picture, even when a new picture
                // was downloaded. A null return means the save failed.
                String isSave = BitmapHelper.saveMyBitmap(bitmap1,bbs.getPicture());
                LogUtil.e("" + isSave);
                if (isSave != null) {
                    LogUtil.e("图片已保存至" + BitmapHelper.IMAGE_PATH + File.separator + bbs.getPicture());
                    Toast.makeText(context, "图片已保存至" + BitmapHelper.IMAGE_PATH + File.separator + bbs.getPicture(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "图片保存失败", Toast.LENGTH_SHORT).show();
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
        return resultbitmap;
    }

    /**
     * Builds a WeChat web page message. When the watermark flag is 1, the token, the URL-encoded
     * nickname and, with a share limit, the share number are appended. For example, url u, token
     * t, nickname "A B" and num 7 give "u?user_token=t&nickname=A+B&sharenum=7".
     */
    private void shareToWeb(boolean isfriend, String url, int num) {
        WXWebpageObject webpage = new WXWebpageObject();
        if(bbs.getWatermark()==1){
            String nickname=SDCardHelper.loadFileFromSdCard("nickname",context);
            try {
                // A missing nickname is sent as an empty value rather than the text "null".
                url=url+"?user_token="+user_token+"&nickname="+ URLEncoder.encode(nickname==null?"":nickname,"utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (bbs.getSharelimit()!=0){
                url=url+"&sharenum="+num;
            }
        }
        LogUtil.e(""+bbs.getWatermark());
        LogUtil.e(""+bbs.getSharelimit());
        LogUtil.e(url);
        webpage.webpageUrl = url;
        final WXMediaMessage wxMediaMessage = new WXMediaMessage(webpage);
        wxMediaMessage.title = shareTitle;
        wxMediaMessage.description = content;
        // The thumbnail is always the app's logo resource, not the post image.
        Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.mipmap.kuibulogo);
        wxMediaMessage.thumbData = Util.bmpToByteArray(thumb,true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = wxMediaMessage;
        // true sends to a chat session and false sends to the timeline, the same mapping
        // shareToWeixin uses.
        if (isfriend) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }

        api.sendReq(req);
    }

    private AMap aMap;
    private ImageView mapimage;
    private Activity activity;
    // 截屏分享
    private void shareToWeixin(final boolean isfriend) {
        aMap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
            @Override
            public void onMapScreenShot(Bitmap arg0) {
                //截图获取的bitmap数据
                mapimage.setVisibility(View.VISIBLE);
                mapimage.setImageBitmap(arg0);
                // The popup content is captured before the window, and it is drawn on top of the
                // window capture at (70,50) by combineBitmap.
                Bitmap thisBmp=getBitmap();
                Bitmap playcackbmp=   GetandSaveCurrentImage();
                Bitmap codeBitmap= BitmapFactory.decodeResource((activity.getResources()), R.mipmap.code);
                // The window capture is the background and the code image becomes a strip below
                // it.
                Bitmap Bmp=combineBitmap(playcackbmp,codeBitmap,thisBmp);
                mapimage.setVisibility(View.GONE);

                Log.e(TAG, "shareToWeixin: "+Bmp.getByteCount() );
                Bitmap sharbitmap=Bmp;
                WXImageObject wxImageObject = new WXImageObject(sharbitmap);
                WXMediaMessage mediaMessage = new WXMediaMessage();
                mediaMessage.mediaObject = wxImageObject;
                // The thumbnail is the shared image scaled to 70x70 pixels.
                Bitmap thumbBmp = Bitmap.createScaledBitmap(sharbitmap, 70, 70, true);
                mediaMessage.thumbData = Util.bmpToByteArray(thumbBmp, true);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("img");
                req.message = mediaMessage;
                if (isfriend) {
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                } else {
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                }
                api.sendReq(req);
            }

            @Override
            public void onMapScreenShot(Bitmap arg0, int arg1) {
            }
        });

    }

    /**
     * Returns the decor view's drawing cache, which is the whole activity window as drawn. The
     * display size is only logged, and the bitmap created first is replaced by the cache.
     */
    private Bitmap GetandSaveCurrentImage() {
        Bitmap bitmap;
        View decorview=   activity.getWindow().getDecorView();
        WindowManager windowManager= activity.getWindowManager();
        Display display=windowManager.getDefaultDisplay();
        int w=decorview.getWidth();
        int h=decorview.getHeight();
        int x,y;
        Point point=new Point();
        display.getSize(point);
        x=point.x;
        y=point.y;
        Log.e(TAG, "GetandSaveCurrentImage: "+x);
        Log.e(TAG, "GetandSaveCurrentImage: "+y);
        bitmap=Bitmap.createBitmap(w,h, Bitmap.Config.RGB_565);
        // The cache is enabled before it is read, so getDrawingCache can build it when it does not
        // exist yet.
        decorview.setDrawingCacheEnabled(true);

        bitmap=decorview.getDrawingCache();

        return bitmap;
    }

    /**
     * Makes a request id by appending the current milliseconds to the type, for example "img"
     * followed by the millis. A null type gives only the millis.
     */
    private String buildTransaction(final String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
    /**
     * Captures the popup's content view as a bitmap. The watermark visibility is set first so the
     * strip is included only when the post's flag is 1. The popup's width and height are only
     * logged, and the first bitmap is replaced by the view's drawing cache.
     */
    private Bitmap getBitmap( ){
        //测得布局的宽和高
        int w = popupWindowScreen.getWidth();
        int h = popupWindowScreen.getHeight();
        Log.e(TAG, "onClick: "+w);
        Log.e(TAG, "onClick: "+h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        if (bbs.getWatermark()==1){
            logoLayout.setVisibility(View.VISIBLE);
        }else {
            logoLayout.setVisibility(View.GONE);
        }
        myView.buildDrawingCache();
        bitmap=myView.getDrawingCache();


        return bitmap;
    }


    /**
     * Stacks the foreground under the background and draws newbitmap over the top-left area. A
     * null background gives null.
     */
    public static Bitmap combineBitmap(Bitmap background, Bitmap foreground, Bitmap newbitmap) throws OutOfMemoryError {
        //将foreground与background叠加，再画入newbitmap
        if (background == null) {
            return null;
        }
        int bgWidth = background.getWidth();
        int bgHeight = background.getHeight();
        foreground.getWidth();
        foreground.getHeight();

        // The lower strip's height is the background width divided by 2.8. For example, a
        // 1080x1920 background gives a strip of (int)385.7 = 385 and an output of 1080x2305.
        int newheight = (int) (bgWidth / 2.8);
        //创建一个bitmap
        Bitmap newmap;

        Bitmap newbkbitmap;
        newbkbitmap = zoomImg(background, bgWidth, bgHeight);
        Bitmap newfgbitmap = zoomImg(foreground, bgWidth, newheight);
        // RGB_565 has no alpha channel, so any transparent areas in the layers turn opaque.
        newmap = Bitmap.createBitmap(bgWidth, bgHeight + newheight, Bitmap.Config.RGB_565);
        //将newmap当中的bitmap，叠加到canvas中
        Canvas canvas = new Canvas(newmap);
        //往位图中开始画入background
        canvas.drawBitmap(newbkbitmap, 0, 0, null);
        //在background下方叠加foreground
        canvas.drawBitmap(newfgbitmap, 0, bgHeight, null);
        // The popup capture is drawn at its own size, 70 px right and 50 px down, without scaling.
        canvas.drawBitmap(newbitmap, 70, 50, null);
        //保存画布
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();

        return newmap;
    }

    /**
     * Scales bm to exactly newWidth by newHeight, stretching it when the aspect ratios differ. For
     * example, 540x960 to 1080x1920 gives factors of 2.0 and 2.0.
     */
    public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
        // 获得图片的宽高
        int width = bm.getWidth();
        int height = bm.getHeight();
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        // Bitmap.createBitmap with this matrix produces the scaled copy, and true turns on
        // filtering for smoother results.
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix,
                true);
    }


    //显示输入框
    private void showEdittext(int position){
        // Stores the tapped reply's user id so that send posts a reply to that user. The text
        // "null" skips clearing the text, setting the hint and opening the keyboard, and leaves
        // the box open as it was.
        linearlayout.setVisibility(View.VISIBLE);
        replyuserid=replyList.get(position).getUserid();
        if(!replyuserid.equals("null")){
            edittext.setText("");
            edittext.requestFocus();
            edittext.setHint("回复"+replyList.get(position).getUseridnickname());
            InputMethodManager imm = (InputMethodManager)edittext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            //强制打开软键盘
            imm.showSoftInput(edittext, InputMethodManager.SHOW_FORCED);
        }
    }


    /**
     * Sends the name/value pairs as a POST body, with the freshly read token appended to uri. The
     * loop runs over type.length, so data must have at least that many entries. On success it
     * shows a sent toast and sends message 6, which clears and reloads the reply list. Errors do
     * nothing.
     */
    public void PostData( String[] type, String[] data, String uri){
        user_token=SDCardHelper.loadFileFromSdCard("user_token", context);
        String url=uri+user_token;
        RequestParams params = new RequestParams(url);
        for (int i = 0; i < type.length; i++) {
            params.addBodyParameter(type[i],data[i]);
        }
        params.setUseCookie(false);
        x.http().request(HttpMethod.POST, params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("fshsaj",result);
                Toast.makeText(context,"请求已发送",Toast.LENGTH_SHORT).show();
                Message message = new Message();
                message.what = 6;
                handler.sendMessage(message);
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
     * Fixes the list height to the total height of its rows, plus 100 px, plus the dividers. For
     * example, 3 rows of 120 px and a 2 px divider give 360 + 100 + 4 = 464. It returns early when
     * no adapter is set.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ReplyListAdapter adapter= (ReplyListAdapter) listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        int len=adapter.getCount();
        for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = adapter.getView(i, null, listView);
            // Measuring with 0,0 uses an unspecified spec of size 0, so each row reports its
            // natural height.
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // The divider count is one fewer than the row count. With one row there are no dividers,
        // and with zero rows the height becomes 100 minus one divider height.
        params.height = totalHeight+100//最后加100行间距100个单位
                + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(params);
    }
}
