/*
 * Shows one forum post in a centred popup with its author, text, optional picture, like count and
 * reply list, and lets the user like or unlike it, reply to it or to a reply, delete their own
 * reply, or share a composed screenshot to WeChat. The constructor only captures the post ids and
 * token, and popWindow builds and shows everything. popWindow calls init first, because init
 * creates the views, the reply list and the handler that the later calls depend on. Network reads
 * run on worker threads and post results to the handler, which updates the views. The handler
 * codes are 0 (like info loaded), 1 (like toggle answered), 3 (replies parsed) and 6 (reply
 * posted, reload).
 */
package com.garrotec.admin.kuibu.qkbb.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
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
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CommentPopWindow {
    /**
     * Created only in popWindow, so popDismiss and getBitmap need popWindow to have run first.
     */
    PopupWindow popupWindowComment;
    ImageView imageCancel, imageHead, imageBig, imagePraise, imageComment;
    TextView textTitle, textDate, textContent, textZan;
    /**
     * Written by the getPraise worker thread before it sends message 0, and read by the handler
     * when it shows the count.
     */
    int praiseTotal;
    private ListView listView;
    Handler handler;
    private List<Reply> replyList;
    private Button sendButton;
    View myView;
    String user_token, roadid, groupid, postid;
    private ReplyListAdapter adapter;
    private LinearLayout linearlayout;
    private EditText edittext;
    /**
     * An empty string means a new top-level comment. Any other value is the userid of the reply
     * being answered and adds a fifth "replyuserid" field when sending. The comment icon sets it
     * to empty and showEdittext sets it to a userid.
     */
    private String replyuserid;
    /**
     * Parallel key and value arrays filled by the send button: type[i] is sent with data[i].
     */
    private String[] type;
    private String[] data;
    boolean isCommentChanged = true;
    private LinearLayout ll_image;
    private ImageView sharetofriend;
    private ImageView sharetoweixin;
    private Button cancleButton;
    private BBS bbs;
    /**
     * Server like state: 1 means the current user has liked the post and shows the "down" icon; 2
     * shows the "up" icon.
     */
    private int like;
    private IWXAPI api;
    /**
     * The local like state. It is flipped on each click, reverted by putPraise on error, and reset
     * from like whenever message 0 arrives.
     */
    boolean isPraised = false;
    private String TAG = "CommentPopWindow";
    View parentView;
    Context context;
    private CustomProgressDialog progressDialog;
    private ImageView mapimage;
    private Activity activity;
    private AMap aMap;

    /**
     * Stores the collaborators and reads the post's road, group and post ids plus the saved user
     * token. No views are built here; popWindow must be called to show anything.
     */
    public CommentPopWindow(View parentView, Context context, BBS bbs, CustomProgressDialog progressDialog, IWXAPI api, Activity activity, AMap aMap, ImageView mapimage) {
        this.parentView = parentView;
        this.context = context;
        roadid = bbs.getRoadid();
        groupid = bbs.getGroupid();
        postid = bbs.getPostid();
        this.bbs = bbs;
        this.progressDialog = progressDialog;
        user_token = SDCardHelper.loadFileFromSdCard("user_token", context);
        this.api = api;
        this.activity = activity;
        this.aMap = aMap;
        this.mapimage=mapimage;
    }

    /**
     * Relies on popWindow having created the popup.
     */
    public void popDismiss() {
        if (popupWindowComment.isShowing()) {
            popupWindowComment.dismiss();
        }
    }


    /**
     * Turns on the decor view's drawing cache and returns that cache, so the result is a snapshot
     * of the whole activity window. shareToWeixin uses it as the background of the shared image.
     */
    private Bitmap GetandSaveCurrentImage() {

        WindowManager manager = activity.getWindowManager();
        Display display = manager.getDefaultDisplay();
        int w = display.getWidth();
        int h = display.getHeight();
        Bitmap Bmp = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        View view = activity.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        return view.getDrawingCache();

    }

    /**
     * Builds the views via init, starts the like and reply fetches, then shows the popup at 90% of
     * screen width and 80% of height and wires the close, like and comment buttons.
     */
    public void popWindow() {
        init();
        getPraise();
        Log.e("xiaomi", postid + " " + roadid + " " + groupid);
        DisplayMetrics dm = new DisplayMetrics();
        dm = context.getResources().getDisplayMetrics();
        float width = dm.widthPixels;
        float height = dm.heightPixels;
        // For example, a 1080x1920 screen gives a 972x1536 popup.
        width = width - width / 10;
        height = height - height / 5;

        // Tapping the popup's background hides the reply composer.
        myView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                linearlayout.setVisibility(View.GONE);
            }
        });
        popupWindowComment = new PopupWindow(myView, (int) width, (int) height, true);
        popupWindowComment.setTouchable(true);
        popupWindowComment.setBackgroundDrawable(context.getResources().getDrawable(R.color.touming));
        // Returning false leaves every touch to normal dispatch.
        popupWindowComment.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        //重新得到留言的内容
        new Thread() {
            // getComment does a blocking network read, so it runs off the UI thread and returns
            // its results through the handler as message 3.
            public void run() {
                super.run();
                getComment();
            }


        }.start();
        popupWindowComment.showAtLocation(parentView, Gravity.CENTER, 0, 0);
        //添加按键事件监听
        imageCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindowComment.dismiss();
            }
        });
//点赞的取消和赞
        imagePraise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Updates the icon at once, before the server answers. Action 2 cancels an
                // existing like and 1 adds one, so the value sent is chosen from the state before
                // the flip below. putPraise's error path flips the state and icon back.
                if (isPraised) {
                    imagePraise.setImageResource(R.mipmap.popwindow_comment_zan_up);
                    action = 2;
                    Log.e("xiaomi", String.valueOf(isPraised));
                    putPraise();//取消点赞
                } else {
                    imagePraise.setImageResource(R.mipmap.popwindow_comment_zan_down);
                    action = 1;
                    Log.e("xiaomi", String.valueOf(isPraised));
                    putPraise();//进行点赞
                }
                isPraised = !isPraised;
            }
        });
        // Uses whatever like holds now. The getPraise thread was only just started, so message 0
        // sets the icon again when its result arrives.
        if (like == 1) {
            imagePraise.setImageResource(R.mipmap.popwindow_comment_zan_down);

        } else if (like == 2) {
            imagePraise.setImageResource(R.mipmap.popwindow_comment_zan_up);
        }
//对留言的动作进行监听
        imageComment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the reply target makes the send button post a top-level comment rather
                // than a reply.
                replyuserid = "";
                linearlayout.setVisibility(View.VISIBLE);
                edittext.setText("");
                edittext.setHint("请输入评论内容");
                edittext.requestFocus();
                InputMethodManager imm = (InputMethodManager) edittext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(edittext, InputMethodManager.SHOW_FORCED);

            }
        });
    }

    /**
     * Blocking GET of the post's replies, which must run off the UI thread. It parses data.reply
     * into Reply objects and sends them as message 3. Nothing is sent when the read returns null.
     * If a required field is missing, the outer catch ends parsing, and the replies parsed before
     * that point are still sent.
     */
    public void getComment() {
        String getCommentStr = "https://app.service.example/v1/users/road/group/bbs/reply?user_token=" + user_token
                + "&roadid=" + roadid
                + "&groupid=" + groupid
                + "&postid=" + postid;
        Log.e(TAG, "getComment: " + roadid + " " + groupid + " " + postid);
        byte[] bytes = HttpURLConnHelper.loadByteFromURL(getCommentStr, context);
        if (bytes != null) {
            String comments = new String(bytes);
            Log.e(TAG, "getComment: " + comments);
            List<Reply> loaded = new ArrayList<Reply>();
            try {
                JSONObject object = new JSONObject(comments);
                JSONObject object2 = object.getJSONObject("data");
                JSONArray array = object2.getJSONArray("reply");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object3 = array.getJSONObject(i);
                    Reply reply = new Reply();
                    reply.setContent(object3.getString("content"));
                    reply.setCreatetime(object3.getString("createtime"));
                    reply.setReplyid(object3.getString("replyid"));
                    reply.setReplyuserid(object3.getString("replyuserid"));
                    reply.setUserid(object3.getString("userid"));
                    reply.setUseridnickname(object3.getString("useridnickname"));
                    reply.setUseridphoto(object3.getString("useridphoto"));
                    // replyuseridnickname is optional, so its own catch keeps the reply instead of
                    // aborting the whole parse.
                    try {
                        reply.setReplyuseridnickname(object3.getString("replyuseridnickname"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    loaded.add(reply);
                }
                Log.e(TAG, "getComment: replylist.size" + loaded.size());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Sent after a parse failure too, so the handler still runs and can hide an empty list
            // and cancel the progress dialog.
            Message message = new Message();
            message.what = 3;
            message.obj = loaded;
            handler.sendMessage(message);
        }

    }

    /**
     * Deletes the reply at the given list position with the same ids used to load it plus that
     * reply's replyid. The handler is passed to HttpPut so it can report back through it. The
     * local type and data arrays shadow the fields, which stay untouched.
     */
    public void deleteComment(int postions) {
        HttpPut put = new HttpPut(context);
        Reply reply = null;
        try {
            reply = replyList.get(postions);
        } catch (Exception e) {
            e.printStackTrace();

        }

        String type[] = new String[]{"roadid", "groupid", "postid", "replyid"};
        String data[] = new String[]{this.roadid, this.groupid, this.postid, reply.getReplyid()};
        put.DeleteData(type, data, "https://app.service.example/v1/users/road/group/bbs/reply?user_token=", this.handler);

    }

    public void postComment() {

    }

    //得到点赞的数目
    public void getPraise() {
        new Thread() {
            public void run() {
                super.run();
                String getPraiseStr = "https://app.service.example/v1/users/road/group/bbs/like?user_token=" + user_token
                        + "&roadid=" + roadid
                        + "&groupid=" + groupid
                        + "&postid=" + postid;
                byte[] bytes = HttpURLConnHelper.loadByteFromURL(getPraiseStr, context);
                if (bytes != null) {
                    String praise = new String(bytes);
                    Log.e(TAG, "run: " + praise);
                    JSONObject objectPraise = null;
                    try {
                        objectPraise = new JSONObject(praise);
                        JSONObject objectMeta = null;
                        objectMeta = objectPraise.getJSONObject("meta");
                        int code = objectMeta.getInt("code");
                        if (code == 200) {
                            JSONObject objectData = null;
                            objectData = objectPraise.getJSONObject("data");
                            praiseTotal = objectData.getInt("total");
                            like = objectData.getInt("like");
                            // The fields are written before the message is sent, so the handler
                            // reads the new values.
                            Message message = handler.obtainMessage();
                            message.what = 0;
                            handler.sendMessage(message);
                        } else {
                            Log.e("parise", "获取点赞信息的失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }.start();
    }


    /**
     * Sends the like toggle as a PUT with a form body of token, ids and action, and the token also
     * in the URL. On success the response JSON is passed to the handler as message 1; on error the
     * optimistic toggle is undone.
     */
    public void putPraise() {
        String putKey[] = new String[]{"user_token", "roadid", "groupid", "postid", "action"};
        String putPar[] = new String[]{user_token, roadid, groupid, postid, String.valueOf(action)};
        // putPar was built from the token value held before this reload, so the body uses that
        // earlier value and only the URL uses the reloaded one.
        user_token = SDCardHelper.loadFileFromSdCard("user_token", context);
        RequestParams params = new RequestParams("https://app.service.example/v1/users/road/group/bbs/like?user_token=" + user_token);
        for (int i = 0; i < putKey.length; i++) {
            params.addBodyParameter(putKey[i], putPar[i]);
        }
        x.http().request(HttpMethod.PUT, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject object = null;
                try {
                    object = new JSONObject(result);
                    Message message = handler.obtainMessage();//将消息往回传递
                    message.obj = object.toString();
                    message.what = 1;
                    handler.sendMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Reverts the click's change. For example, isPraised false, then a click sets it
                // true with the down icon, and an error sets it back to false with the up icon.
                isPraised = !isPraised;
                imagePraise.setImageResource(isPraised ? R.mipmap.popwindow_comment_zan_down : R.mipmap.popwindow_comment_zan_up);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 1 to like, 2 to unlike; set by the like click just before putPraise reads it.
     */
    int action;
    /**
     * Raw JSON of the last like response, parsed in handler case 1.
     */
    String putPraise;

    //初始化控件以及进行基本信息显示，和键盘发表按钮监听
    public void init() {
        myView = LayoutInflater.from(context).inflate(R.layout.popwindow_comment, null);
        imageCancel = (ImageView) myView.findViewById(R.id.popwindow_comment_cancel);
        imageHead = (ImageView) myView.findViewById(R.id.popwindow_comment_headimage);
        imageBig = (ImageView) myView.findViewById(R.id.popwindow_comment_bigimage);
        imagePraise = (ImageView) myView.findViewById(R.id.popwindow_comment_praise);
        imageComment = (ImageView) myView.findViewById(R.id.popwindow_comment_click);
        textTitle = (TextView) myView.findViewById(R.id.popwindow_comment_title);
        textDate = (TextView) myView.findViewById(R.id.popwindow_comment_date);
        listView = (ListView) myView.findViewById(R.id.popwindow_comment_list);
        // The adapter is given this same list object later, so the handler's addAll and clear
        // reach the list view through notifyDataSetChanged.
        replyList = new ArrayList<Reply>();

        textContent = (TextView) myView.findViewById(R.id.popwindow_comment_content);
        textZan = (TextView) myView.findViewById(R.id.popwindow_comment_zan);
        edittext = (EditText) myView.findViewById(R.id.popwindow_comment_edittext);
        linearlayout = (LinearLayout) myView.findViewById(R.id.popwindow_comment_linearlayout);
        sendButton = (Button) myView.findViewById(R.id.popwindow_comment_sendbutton);

// 分享到朋友们
        sharetofriend = (ImageView) myView.findViewById(R.id.popwindow_comment_sharetofriend);
        sharetoweixin = (ImageView) myView.findViewById(R.id.popwindow_comment_sharetoweixin);
        // true sends to a single chat (session scene); false posts to the timeline.
        sharetofriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToWeixin(true);

            }
        });
        //分享到微信时使用
        sharetoweixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToWeixin(false);
            }
        });
        ll_image = (LinearLayout) myView.findViewById(R.id.pop_ll_image);

        imageBig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the full-size picture by passing its stored name and a flag to
                // PhotoActivity.
                Intent intent = new Intent(context, PhotoActivity.class);
                intent.putExtra("imagename", bbs.getPicture());
                intent.putExtra("flage", true);
                context.startActivity(intent);
            }
        });
//点击评论：回复他人的评论或删除自己的评论
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {


                // Loads the token if it is missing, so the ownership test below has a value to
                // compare.
                if (user_token == null) {
                    user_token = SDCardHelper.loadFileFromSdCard("user_token", context);
                }
                // A reply whose userid equals the token is treated as the current user's own,
                // which offers delete; any other reply opens the composer to answer it.
                if (!replyList.get(position).getUserid().equals(user_token)) {//作者的id不等于当前用户的id，就显示回复
                    showEdittext(position);
                } else {
                    //加载弹出的悬浮窗
                    View popView = LayoutInflater.from(context).inflate(R.layout.popup, null);
                    // A small 165x40 dp delete/cancel popup, converted to pixels by Utils.dip2px.
                    final PopupWindow popupWindow = new PopupWindow(popView, Utils.dip2px(context, 165), Utils.dip2px(context, 40), true);
                    //获取删除和取消按钮
                    TextView deletetext = (TextView) popView.findViewById(R.id.popu_delete);
                    TextView cancletext = (TextView) popView.findViewById(R.id.popu_cancle);
                    deletetext.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // position is final so this later click deletes the reply that was
                            // tapped.
                            deleteComment(position);
                            popupWindow.dismiss();
                        }
                    });
                    cancletext.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            popupWindow.dismiss();
                        }
                    });
                    popupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
                }
            }

        });


        // The author photo name is turned into a URL by OSShelp and loaded through the SD-card
        // image cache into the head view.
        OSShelp osshelp = new OSShelp(context);
        String url = osshelp.getBitmap(bbs.getAuthorphoto());
        ImageDownloadSDCardCacheHelper imagehelp = new ImageDownloadSDCardCacheHelper();
        imagehelp.myDownloadImageSDCardCache(context, url, imageHead, bbs.getAuthorphoto(), 1, "sagasd");
        // The literal string "null" marks a post without a picture, and then the whole image row
        // is hidden.
        if (!bbs.getPicture().equals("null")) {
            ll_image.setVisibility(View.VISIBLE);
            String bigurl = osshelp.getBitmap(bbs.getPicture());
            Log.e(TAG, "init: " + bigurl);
            new ImageDownloadSDCardCacheHelper().myDownloadImageSDCardCache(context, bigurl, imageBig, bbs.getPicture(), 1, "sdsdfa");

        } else {
            ll_image.setVisibility(View.GONE);
        }

        textTitle.setText(bbs.getAuthornickname());
        textDate.setText(bbs.getCreatetime());
        // Content of the literal string "null" is shown as empty text.
        if (bbs.getContent().equals("null")) {
            textContent.setText("");
        } else {
            textContent.setText(bbs.getContent());
        }

        /*监听软键盘发送按钮*/
        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Whitespace-only input shows a toast and sends nothing. Otherwise the composer is
                // hidden and the untrimmed text is posted: four fields for a new comment, or five
                // with replyuserid when answering a reply.
                if (!TextUtils.isEmpty(edittext.getText().toString().trim())) {
                    linearlayout.setVisibility(View.GONE);
                    String uri = "https://app.service.example/v1/users/road/group/bbs/reply?user_token=";
                    if (replyuserid.equals("")) {
                        type = new String[]{"roadid", "groupid", "postid", "content"};
                        data = new String[]{roadid, groupid, postid, edittext.getText().toString()};
                    } else {
                        type = new String[]{"roadid", "groupid", "postid", "content", "replyuserid"};
                        data = new String[]{roadid, groupid, postid, edittext.getText().toString(), replyuserid};
                    }
                    PostData(type, data, uri);//发送评论内容
                } else {
                    Toast.makeText(context, "内容不能为空！", Toast.LENGTH_SHORT).show();
                }

            }
        });
        /*handler的初始化主要是对请求回来的结果进行处理*/
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        textZan.setText("" + praiseTotal);
                        // Syncs the local state with the server: like 1 means liked, and any other
                        // value means not liked. The icon only changes for 1 or 2.
                        isPraised = like == 1;
                        if (like == 1) {
                            imagePraise.setImageResource(R.mipmap.popwindow_comment_zan_down);
                        } else if (like == 2) {
                            imagePraise.setImageResource(R.mipmap.popwindow_comment_zan_up);
                        }
                        break;
                    case 1:
                        putPraise = msg.obj.toString();
                        Log.e("xiaomi", "parisedezhi点赞和取消点赞请求失败" + putPraise);
                        JSONObject object = null;
                        try {
                            object = new JSONObject(putPraise);
                            JSONObject meta = object.getJSONObject("meta");
                            int code = meta.getInt("code");
                            // On success the like info is fetched again, so the count and icon
                            // come from the server rather than from the optimistic click.
                            if (code == 200) {
                                getPraise();
                            } else {
                                Log.e("parise", "点赞和取消点赞请求失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 3:
                        Log.e(TAG, "handleMessage: 3");
                        // Appends the parsed replies. The list is empty at this point because init
                        // creates it empty and case 6 clears it before each reload. An empty
                        // result hides the list. The adapter is created on the first non-empty
                        // load, and later loads only notify it. The progress dialog is cancelled
                        // when the list is empty or when the adapter is first made.
                        replyList.addAll((List<Reply>) msg.obj);
                        if (replyList.size() <= 0) {
                            listView.setVisibility(View.GONE);
                            progressDialog.cancel();
                        } else {
                            listView.setVisibility(View.VISIBLE);
                            if (adapter == null) {
                                adapter = new ReplyListAdapter(context);
                                adapter.setList(replyList);
                                listView.setAdapter(adapter);
                                progressDialog.cancel();
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                        }
                        break;
                    case 6:
                        Log.e(TAG, "handleMessage: 6");
                        // Reached after a successful post. It clears the list and reloads all
                        // replies on a worker thread, which feeds case 3 again with the full set.
                        replyList.clear();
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
    }


    /**
     * Scales by independent x and y factors, so the aspect ratio can change. For example, 540x960
     * to 1080x1920 gives factors 2.0 and 2.0, and 1080x1920 to 1080x385 gives 1.0 and about 0.2.
     */
    public Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
        // 获得图片的宽高
        int width = bm.getWidth();
        int height = bm.getHeight();
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
    }

    /**
     * Returns null for a null background. Otherwise the output is bgWidth wide and bgHeight plus
     * bgWidth/2.8 tall. For a 1080x1920 background the strip is (int)(1080/2.8)=385, giving
     * 1080x2305. The background is drawn at the top, the foreground is stretched into the bottom
     * strip, and the third bitmap is drawn unscaled at offset (70,50). RGB_565 drops any alpha.
     */
    public Bitmap combineBitmap(Bitmap background, Bitmap foreground, Bitmap newbitmap) throws OutOfMemoryError {

        if (background == null) {
            return null;
        }
        int bgWidth = background.getWidth();
        int bgHeight = background.getHeight();


        int fgWidth = foreground.getWidth();
        int fgHeight = foreground.getHeight();
        //创建一个新的位图，高度为背景图加上底部前景图的高度
        int newheight = (int) (bgWidth / 2.8);
        // Scaling to its own size leaves the background at the same dimensions.
        Bitmap newbkbitmap = zoomImg(background, bgWidth, bgHeight);
        Bitmap newfgbitmap = zoomImg(foreground, bgWidth, newheight);
        Bitmap newmap = Bitmap.createBitmap(bgWidth, bgHeight + newheight,
                Bitmap.Config.RGB_565);

        Canvas cv = new Canvas(newmap);
        //draw bg into //在 0，0坐标开始画入bg
        cv.drawBitmap(newbkbitmap, 0, 0, null);
        //draw fg into //在 0，newbmheight坐标开始画入fg ，fg位于bg的底部
        cv.drawBitmap(newfgbitmap, 0, bgHeight, null);
        cv.drawBitmap(newbitmap, 70, 50, null);
        //save all clip 保存
        cv.save(Canvas.ALL_SAVE_FLAG);
        //store
        cv.restore();//存储
        return newmap;
    }

    //isfriend 发送给朋友
    private void shareToWeixin(final boolean isfriend) {
        // The map screenshot arrives asynchronously. In the callback it is shown in mapimage so
        // the window capture contains it as an ordinary image, then hidden again. The popup
        // capture is laid over the window capture, with the code image added as a footer.
        aMap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
            @Override
            public void onMapScreenShot(Bitmap bitmap) {
                mapimage.setVisibility(View.VISIBLE);
                mapimage.setImageBitmap(bitmap);
                Bitmap thisBmp = getBitmap();
                Bitmap playcackbmp = GetandSaveCurrentImage();
                Bitmap codeBitmap = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.code);
                Bitmap Bmp = combineBitmap(playcackbmp, codeBitmap, thisBmp);
                mapimage.setVisibility(View.GONE);

                Log.e(TAG, "shareToWeixin: " + Bmp.getByteCount());
                Bitmap sharbitmap = Bmp;

                WXImageObject wxImageObject = new WXImageObject(sharbitmap);
                WXMediaMessage mediaMessage = new WXMediaMessage();
                mediaMessage.mediaObject = wxImageObject;
                // The thumbnail is a 70x70 scaled copy of the composed image.
                mediaMessage.thumbData = Util.bmpToByteArray(Bitmap.createScaledBitmap(sharbitmap, 70, 70, true), true);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // Gives each request a unique id such as "img" followed by the current
                // milliseconds.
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
            public void onMapScreenShot(Bitmap bitmap, int i) {

            }


        });
    }

    /**
     * Returns the popup content's drawing cache, which replaces the blank bitmap created just
     * before it.
     */
    private Bitmap getBitmap() {

        int w = popupWindowComment.getWidth();
        int h = popupWindowComment.getHeight();
        Log.e(TAG, "onClick: " + w);
        Log.e(TAG, "onClick: " + h);
        Bitmap Bmp = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        myView.buildDrawingCache();
        Bmp = myView.getDrawingCache();
        return Bmp;
    }


    private String buildTransaction(final String type) {
        // A null type gives just the millisecond timestamp; otherwise the type is used as a
        // prefix.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Opens the composer aimed at the tapped reply's author. If that userid is the literal "null",
     * the composer is still shown and replyuserid still holds "null", but the text, hint and
     * keyboard are not reset.
     */
    private void showEdittext(int position) {
        linearlayout.setVisibility(View.VISIBLE);
        replyuserid = replyList.get(position).getUserid();
        if (!replyuserid.equals("null")) {
            edittext.setText("");
            edittext.requestFocus();
            edittext.setHint("回复" + replyList.get(position).getUseridnickname());
            InputMethodManager imm = (InputMethodManager) edittext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(edittext, InputMethodManager.SHOW_FORCED);
        }
    }

    //请求服务器发表评论
    public void PostData(String[] type, String[] data, String uri) {
        RequestParams params = null;
        user_token = SDCardHelper.loadFileFromSdCard("user_token", context);
        params = new RequestParams(uri + user_token.toString());
        for (int i = 0; i < type.length; i++) {
            params.addBodyParameter(type[i], data[i]);
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("fshsaj", result);
                Toast.makeText(context, "请求已发送", Toast.LENGTH_SHORT).show();
                Message message = new Message();
                message.what = 6;
                handler.sendMessage(message);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(context, "评论发送失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

}
