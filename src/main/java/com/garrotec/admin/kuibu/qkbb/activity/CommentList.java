/*
 * Shows the replies to one content item or album as a paged pull-to-refresh list, and lets the
 * user post a comment, reply to someone else's comment, or delete their own. onCreate reads the
 * intent extras, wires the listeners and loads page 1. getReplyContent then fills replyList, which
 * the adapter shares, and every successful post or delete reloads page 1. Posting needs a stored
 * WeChat login flag; without it the user is asked to bind WeChat through the WeChat SDK. On
 * leaving, by system back or the title-bar button, the first three loaded replies and the loaded
 * count go out on EventBus as a ReplyUpdate.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.NearContent;
import com.garrotec.admin.kuibu.qkbb.JavaBean.Reply;
import com.garrotec.admin.kuibu.qkbb.adapter.AlbumReplyAdapter;
import com.garrotec.admin.kuibu.qkbb.eventbus.ReplyUpdate;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;
import com.garrotec.admin.kuibu.qkbb.funcation.Utils;
import com.garrotec.admin.kuibu.qkbb.view.AuthorizeCustomDialog;
import com.garrotec.admin.kuibu.qkbb.view.TitleBarView;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CommentList extends Activity {

    private PullToRefreshListView pullToRefreshListView;
    private List<Reply> replyList; //回复列表类

    private AlbumReplyAdapter commentListAdapter; //回复列表适配器
    /**
     * Id of the content or album whose replies are shown, read from the "commetnId" extra; sent as
     * "contentid" or "albumid" depending on type.
     */
    private String commetnId;
    private TitleBarView titleBarView;
    private Button button;
    private EditText editText;
    /**
     * Current page: reset to 1 on pull-down and whenever page 1 is reloaded, raised on pull-up,
     * and lowered again by a failed fetch.
     */
    private int page = 1;
    /**
     * Non-null means the next post is a reply to this user; set and cleared by item clicks and
     * cleared after each post response.
     */
    private String replyuserid; //回复人的id
    /**
     * Rebuilt on each exit from at most the first three entries of replyList.
     */
    private List<NearContent.RepliesBean> backList; //用来保存返回moment的值
    /**
     * Null selects the map-content endpoints with a "contentid" parameter; any non-null value
     * selects the album endpoints with "albumid" and "albumtype".
     */
    private String type; //用来判断是哪个页面进来的
    private MyApplication myApplication;
    /**
     * Filled lazily in getReplyContent, from the application first and the stored "user_token"
     * file second; also compared with a reply's userid to recognise the user's own comments.
     */
    private String user_token; //用户个人信息的token
    /**
     * Sent as "contentuserid" when posting a comment.
     */
    private String userid; //发表帖子人的id


    //微信登录授权的相关信息 部分
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * Created and registered in onCreate; used only to send the authorization request from the
     * bind dialog.
     */
    private IWXAPI api; //微信的api

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_list);

        api = WXAPIFactory.createWXAPI(this, APP_ID, true);
        api.registerApp(APP_ID);

        // Order matters: initData and onEvent use the views found here, and getReplyContent needs
        // commetnId and type from initData.
        findView();
        initData();
        onEvent();
        // The first fetch also initialises myApplication, user_token and replyList, which the
        // click handlers rely on later.
        getReplyContent(commetnId, page);
    }

    /**
     * Converts up to the first three loaded replies into RepliesBean objects and posts them with
     * the reply count and content id, so the previous screen can refresh its preview. The count is
     * replyList.size(), which covers only the pages loaded so far: with two pages of 10 loaded,
     * num is 20 and backList holds indices 0 to 2.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (replyList != null) {
            backList = new ArrayList<>();
            for (int i = 0; i < replyList.size(); i++) {
                if (i < 3) {
                    Reply reply = replyList.get(i);
                    NearContent.RepliesBean repliesBean = new NearContent.RepliesBean();
                    repliesBean.setUserid(reply.getUserid());
                    repliesBean.setNickname(reply.getUseridnickname());
                    repliesBean.setContent(reply.getContent());
                    repliesBean.setCreatetime(reply.getCreatetime());
                    repliesBean.setReplyid(reply.getReplyid());
                    repliesBean.setReplyuserid(reply.getReplyuserid());
                    repliesBean.setReplyuseridnickname(reply.getReplyuseridnickname());
                    repliesBean.setReplyusernickname(reply.getReplyuseridnickname());
                    repliesBean.setReplyuserphoto(reply.getUseridphoto());
                    backList.add(repliesBean);
                }
            }
        }
        NearContent nearContent = new NearContent();
        nearContent.setReplies(backList);
        ReplyUpdate replyUpdate = new ReplyUpdate();
        replyUpdate.setNum(replyList.size());
        replyUpdate.setContentid(commetnId);
        replyUpdate.setNearContent(nearContent);
        EventBus.getDefault().post(replyUpdate);
        finish();
    }

    /**
     * Reads "type", "commetnId" and "userid" from the launching intent. If either id is missing it
     * shows a toast and calls finish(), but finish() only schedules the close, so the title bar
     * setup below and the first fetch in onCreate still run.
     */
    private void initData() {
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        commetnId = intent.getStringExtra("commetnId");
        userid = intent.getStringExtra("userid");
        if (commetnId == null || userid == null) {
            Toast.makeText(getApplication(), "id异常", Toast.LENGTH_SHORT).show();
            finish();
        }
        titleBarView.setCenterTexiView("所有评论");
        titleBarView.setLeftButtonOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (replyList != null) {
                    backList = new ArrayList<>();
                    for (int i = 0; i < replyList.size(); i++) {
                        if (i < 3) {
                            Reply reply = replyList.get(i);
                            NearContent.RepliesBean repliesBean = new NearContent.RepliesBean();
                            repliesBean.setUserid(reply.getUserid());
                            repliesBean.setNickname(reply.getUseridnickname());
                            repliesBean.setContent(reply.getContent());
                            repliesBean.setCreatetime(reply.getCreatetime());
                            repliesBean.setReplyid(reply.getReplyid());
                            repliesBean.setReplyuserid(reply.getReplyuserid());
                            repliesBean.setReplyuseridnickname(reply.getReplyuseridnickname());
                            repliesBean.setReplyuserphoto(reply.getUseridphoto());
                            backList.add(repliesBean);
                        }
                    }
                }

                NearContent nearContent = new NearContent();
                nearContent.setReplies(backList);
                ReplyUpdate replyUpdate = new ReplyUpdate();
                replyUpdate.setNum(replyList.size());
                replyUpdate.setContentid(commetnId);
                replyUpdate.setNearContent(nearContent);
                EventBus.getDefault().post(replyUpdate);
                finish();
            }
        });
        titleBarView.setLeftButton(R.mipmap.fanhui_04);
    }

    private void onEvent() {
        // A click has three outcomes. While a reply target is set, any click cancels it. Otherwise
        // a comment by someone else becomes the reply target. A comment whose userid equals
        // user_token opens the delete popup.
        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, int position, long id) {
                // The item is taken from the adapter the list view itself holds, so the position
                // is resolved there rather than by indexing replyList.
                final Reply reply = (Reply) parent.getAdapter().getItem(position);
                if (replyuserid != null) {  // 已在回复某条评论时再次点击则取消回复
                    replyuserid = null;
                    editText.setHint("发表评论");
                } else if (!reply.getUserid().equals(user_token)) { //评论区的条目不能是自己的
                    replyuserid = reply.getUserid();
                    editText.setHint("回复" + reply.getUseridnickname());
                    //打开键盘
                    InputMethodManager imm = (InputMethodManager) editText.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
                } else {
                    //自己点的添加删除功能
                    View view1 = LayoutInflater.from(CommentList.this).inflate(R.layout.popup, null);
                    // The popup is 165 by 40 dp, converted to pixels. The last argument makes it
                    // focusable, so it takes input until dismissed.
                    final PopupWindow popupWindow = new PopupWindow(view1,
                            Utils.dip2px(CommentList.this, 165), Utils.dip2px(CommentList.this, 40), true);
                    TextView deletetext = (TextView) view1.findViewById(R.id.popu_delete);
                    TextView cancletext = (TextView) view1.findViewById(R.id.popu_cancle);
                    deletetext.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Any exception from deleteComment is caught so that the popup is
                                // still dismissed.
                                deleteComment(reply);
                            } catch (Exception e) {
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
                    // The clicked row only supplies the window; Gravity.CENTER places the popup in
                    // the middle of that window.
                    popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

                }

            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The raw text is checked here and the trimmed text further down, so input such as
                // "   " passes this check and then gets the "内容不能为空！" toast.
                if (TextUtils.isEmpty(editText.getText().toString())) {
                    Toast.makeText(myApplication, "输入数据为空", Toast.LENGTH_SHORT).show();
                } else {
                    //添加评论
                    String islogo = SDCardHelper.loadFileFromSdCard("微信登录", CommentList.this);
                    //判断微信是否绑定
                    if (null != islogo && islogo.equals("已登录")) {
                        if (!TextUtils.isEmpty(editText.getText().toString().trim())) {
                            String url; //确定url是动态还是路书
                            if (type == null) {
                                url = "https://api.example/v1/map/content/reply";
                            } else {
                                url = "https://api.example/v1/album/reply?user_token=";
                            }
                            RequestParams params = new RequestParams(url);
                            params.addBodyParameter("user_token", user_token);
                            params.addBodyParameter("contentuserid", userid);
                            params.addBodyParameter("content", editText.getText().toString());
                            if (type != null) {  //如果是主题和路书的评论
                                params.addBodyParameter("albumid", commetnId);
                                params.addBodyParameter("albumtype", "3");
                            } else {
                                params.addBodyParameter("contentid", commetnId);
                            }

                            // Stays null for a top-level comment and holds the target's userid for
                            // a reply.
                            params.addBodyParameter("replyuserid", replyuserid);

                            // The POST result is handled on the callback; the list is refreshed
                            // only when meta.code is 200.
                            x.http().post(params, new Callback.CommonCallback<String>() {
                                @Override
                                public void onSuccess(String result) {
                                    try {
                                        JSONObject replyjson = new JSONObject(result);
                                        if (replyjson.getJSONObject("meta").getInt("code") == 200) {
                                            // Reloading page 1 clears replyList and resets page,
                                            // so the new comment shows up in a freshly loaded
                                            // first page.
                                            getReplyContent(commetnId, 1);
                                        } else {
                                            Log.e("评论返回", "失败");
                                            Toast.makeText(CommentList.this, "评论失败!", Toast.LENGTH_SHORT).show();
                                        }

                                        // The reply target, keyboard and input text are reset
                                        // whether or not the code was 200. A response that isn't
                                        // valid JSON jumps to the catch and skips all of these
                                        // resets.
                                        if (replyuserid != null) {
                                            replyuserid = null;
                                            editText.setHint("发表评论");
                                        }
                                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                                        boolean isOpen = imm.isActive(); //该语句是判断是否打开了键盘返回为true,false。

                                        if (isOpen) {
                                            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                                        }
                                        editText.setText("");

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Log.e("编码转换", "失败");
                                    }
                                }

                                @Override
                                public void onError(Throwable ex, boolean isOnCallback) {
                                    // On a network error the text and reply target stay in place,
                                    // so the user can send again.
                                    Toast.makeText(CommentList.this, "评论失败!", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onCancelled(Callback.CancelledException cex) {
                                }

                                @Override
                                public void onFinished() {
                                }
                            });
                        } else {
                            Toast.makeText(CommentList.this, "内容不能为空！", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // The dialog's positive button is labelled "取消" and only closes the
                        // dialog; the negative button "立即绑定" starts WeChat authorization.
                        final AuthorizeCustomDialog.Builder builder = new AuthorizeCustomDialog.Builder(CommentList.this);
                        builder.setMessage("请绑定微信，以便跬步为您提供更加便捷的服务。");
                        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton("立即绑定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                SendAuth.Req req = new SendAuth.Req();
                                req.scope = "snsapi_userinfo";
                                req.state = "wechat_sdk_demo_test";
                                Log.e("req", "" + req.checkArgs());
                                // The auth request is sent, then Theme is opened with pager 5 and
                                // this activity finishes; no ReplyUpdate is posted on this path.
                                api.sendReq(req);
                                Intent intent = new Intent(CommentList.this, Theme.class);
                                intent.putExtra("pager", 5);
                                startActivity(intent);
                                finish();
                            }
                        });
                        builder.create().show();
                    }
                }
            }
        });
        // OnRefreshListener2 separates pull-down, which reloads from page 1, from pull-up, which
        // loads the next page.
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                getReplyContent(commetnId, page);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is raised before the request. If the request fails, onError lowers it
                // again: page 3 becomes 4, and after a failure it is back to 3.
                page = page + 1;
                getReplyContent(commetnId, page);
            }
        });
    }

    /**
     * Sends an HTTP DELETE whose query names the content or album and the reply id. On meta.code
     * 200 it reloads page 1; any other code and any network error are only logged or ignored, and
     * the list stays as it is.
     */
    public void deleteComment(Reply reply) {

        String url;
        if (type == null) {
            url = "https://api.example/v1/map/content/reply" + "?user_token=" + user_token + "&contentid=" + commetnId + "&replyid=" + reply.getReplyid();
        } else {
            url = "https://api.example/v1/album/reply" + "?user_token=?user_token=" + user_token + "&albumid=" + commetnId + "&replyid=" + reply.getReplyid();
        }
        Log.e("deleteComment", "replyid=" + reply.getReplyid());
        RequestParams param = new RequestParams(url);
        x.http().request(HttpMethod.DELETE, param, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getJSONObject("meta").getInt("code") == 200) {
                        Log.e("delete返回", "成功");
                        getReplyContent(commetnId, 1);
                    } else {
                        Log.e("delete返回", "失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("编码转换", "失败");
                }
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

    private void findView() {
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.activity_comment_list_listview);
        titleBarView = (TitleBarView) findViewById(R.id.activity_comment_list_titlebar);
        editText = (EditText) findViewById(R.id.activity_comment_list_edittext);
        button = (Button) findViewById(R.id.activity_comment_list_button);
    }

    //获得评论内容
    private void getReplyContent(String ContentId, int page) {
        if (myApplication == null) {
            myApplication = (MyApplication) getApplication();
        }
        if (user_token == null) {
            user_token = myApplication.getUser_token();
        }
        if (user_token == null) {
            user_token = SDCardHelper.loadFileFromSdCard("user_token", getApplication());
        }
        if (replyList == null) {
            replyList = new ArrayList<>();
        }
        // Page 1 clears the list and notifies the adapter at once, so the rows disappear before
        // the response arrives. Later pages keep the existing rows and append to them.
        if (page == 1) {
            this.page = 1;
            replyList.clear();
            if (commentListAdapter != null) {
                commentListAdapter.notifyDataSetChanged();
            }
        }
        String url;
        if (type == null) {
            url = "https://api.example/v1/map/content/reply" + "?user_token=" + user_token + "&contentid=" + ContentId + "&page=" + page;
        } else {
            url = "https://api.example/v1/album/reply" + "?user_token=?user_token=" + user_token + "&albumid=" + ContentId + "&page=" + page;
        }
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The refresh indicator is stopped before parsing, so it stops even when the
                // response cannot be parsed.
                pullToRefreshListView.onRefreshComplete();
                LogUtil.e(result);
                try {
                    JSONObject replyjson = new JSONObject(result);
                    if (replyjson.getJSONObject("meta").getInt("code") == 200) {
                        JSONArray jsonArray = replyjson.getJSONObject("data").getJSONArray("reply");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                            Reply reply = new Reply();
                            // "contentid" is optional: a missing key is caught here and the reply
                            // is still built. Any other missing key throws to the outer catch,
                            // which stops the loop at that item.
                            try {
                                reply.setContentid(jsonObject2.getString("contentid"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            reply.setAlbumid(jsonObject2.getString("albumid"));
                            reply.setContent(jsonObject2.getString("content"));
                            reply.setReplyid(jsonObject2.getString("replyid"));
                            reply.setReplyuserid(jsonObject2.getString("replyuserid"));
                            reply.setUserid(jsonObject2.getString("userid"));
                            reply.setUseridnickname(jsonObject2.getString("useridnickname"));
                            reply.setUseridphoto(jsonObject2.getString("useridphoto"));
                            // "createtime" is read as a long and stored as its decimal string.
                            reply.setCreatetime(jsonObject2.getLong("createtime") + "");
                            try {
                                reply.setReplyuseridnickname(jsonObject2.getString("replyuseridnickname"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            replyList.add(reply);
                        }
                        // The adapter is created once, around the same replyList instance, so
                        // later clears and appends need only notifyDataSetChanged.
                        if (commentListAdapter == null) {
                            commentListAdapter = new AlbumReplyAdapter(replyList, CommentList.this);
                            pullToRefreshListView.setAdapter(commentListAdapter);
                        } else {
                            commentListAdapter.notifyDataSetChanged();
                        }

                    } else {
                        Log.e("likesError", "返回code错误");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("likesError", e.getMessage());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                pullToRefreshListView.onRefreshComplete();
                // Rolls back the page raised by pull-up, so the next pull-up asks for the same
                // page again; page never drops below 1.
                if (CommentList.this.page > 1) {
                    CommentList.this.page--;
                }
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
