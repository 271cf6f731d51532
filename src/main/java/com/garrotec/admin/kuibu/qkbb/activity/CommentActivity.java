/*
 * Lets the user write a reply to a forum post carried in the "bbs" intent extra and POSTs it to
 * the reply endpoint with the stored user token. Send checks that the text is not blank, builds
 * parallel key and value arrays, and passes them to PostData. On success the response reaches
 * mHandler as message 6, which returns RESULT_OK to the caller and closes the screen; on error
 * only a toast is shown and the screen stays open. Cancel closes without setting a result, so the
 * caller gets RESULT_CANCELED.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.BBS;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CommentActivity extends Activity {

    private TextView mTv_cancel;
    private Button mSendbtn;
    private BBS mBbs;
    /**
     * type and data are parallel arrays: PostData pairs type[i] with data[i], so both must have
     * the same length.
     */
    private String[] type;
    private String[] data;
    private String mUser_token;
    private EditText mEt_content;
    /**
     * Set to "" in initData; when it is non-empty, the request also carries a replyuserid field.
     */
    private String replyuserid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
        initEven();
    }

    private void initEven() {
        mTv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mSendbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only input counts as empty, and the trimmed text is what gets sent.
                if (!TextUtils.isEmpty(mEt_content.getText().toString().trim())) {
                    String url = "https://app.backend.example/v1/users/road/group/bbs/reply?user_token=";
                    // With no reply target, the request sends only the post coordinates and the
                    // content.
                    if (replyuserid.equals("")) {
                        type = new String[]{"roadid", "groupid", "postid", "content"};
                        data = new String[]{
                                mBbs.getRoadid(),
                                mBbs.getGroupid(),
                                mBbs.getPostid(),
                                mEt_content.getText().toString().trim()
                        };
                    } else {
                        type = new String[]{"roadid", "groupid", "postid", "content", "replyuserid"};
                        data = new String[]{
                                mBbs.getRoadid(),
                                mBbs.getGroupid(),
                                mBbs.getPostid(),
                                mEt_content.getText().toString().trim(),
                                replyuserid
                        };
                    }
                    Log.e("CommentActivity", "onClick: roadid"+mBbs.getRoadid() );
                    Log.e("CommentActivity", "onClick: groupid"+mBbs.getGroupid());
                    Log.e("CommentActivity", "onClick: postid"+mBbs.getPostid());
                    Log.e("CommentActivity", "onClick: replyuserid"+replyuserid);
                    PostData(type, data, url);
                } else {
                    Toast.makeText(CommentActivity.this, "内容不能为空！", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * This handler is created as a field, so it runs on the main thread; this lets the success
     * path set the result and finish the activity there.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 6:
                    // The caller sees RESULT_OK only after the server accepts the reply.
                    setResult(RESULT_OK);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    private void initData() {
        replyuserid="";
        mBbs = (BBS) getIntent().getSerializableExtra("bbs");
    }

    private void initView() {
        setContentView(R.layout.activity_comment);
        mEt_content = (EditText) findViewById(R.id.comment_edittext);
        mTv_cancel = (TextView) findViewById(R.id.comment_cancel);
        mSendbtn = (Button) findViewById(R.id.comment_send);
    }

    public void PostData(String[] type, String[] data, String uri) {
        // The token is read from a file on each send and appended after the URL's "user_token="
        // query parameter.
        mUser_token = SDCardHelper.loadFileFromSdCard("user_token", this);
        RequestParams params = new RequestParams(uri + mUser_token);
        for (int i = 0; i < type.length; i++) {
            // Each key and value pair becomes a POST body field, for example roadid, groupid,
            // postid and content.
            params.addBodyParameter(type[i], data[i]);
        }
        // Cookies are turned off, so the token in the URL is the only credential this request
        // carries.
        params.setUseCookie(false);
        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("fshsaj", result);
                Toast.makeText(CommentActivity.this, "请求已发送", Toast.LENGTH_SHORT).show();
                Message message = new Message();
                message.what = 6;
                // The close is routed through mHandler's message 6, not done here directly.
                mHandler.sendMessage(message);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On failure the typed text stays in the box, so the user can retry.
                Toast.makeText(CommentActivity.this, "发送失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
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
