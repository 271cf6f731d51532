/*
 * Sends the typed text, along with the route, group and coordinates from the intent, as a POST.
 * The screen closes only when the server's meta code is 200. The sending flag is set before the
 * request and cleared in onFinished, so taps on the post button while a request is out do nothing.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;
import com.garrotec.admin.kuibu.qkbb.url.Url;
import com.garrotec.admin.kuibu.qkbb.view.TitleBarView;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 发表涂鸦游记: writes a post on the group's board of a route, at the place GraffitiList gives;
 * RESULT_OK tells it to load the board again.
 */
public class PostMessage extends Activity {
    private TitleBarView titleBarView;
    private EditText editText;
    private String roadid;
    private String groupid;
    /**
     * The coordinates are kept as the text the caller gives and sent unchanged.
     */
    private String longitude;
    private String latitude;
    /**
     * True from post() until the request's onFinished; it stops a second post while one is in
     * flight.
     */
    private boolean sending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_message);
        titleBarView = (TitleBarView) findViewById(R.id.post_message_titlebar);
        editText = (EditText) findViewById(R.id.post_message_edittext);
        roadid = getIntent().getStringExtra("roadid");
        groupid = getIntent().getStringExtra("groupid");
        longitude = getIntent().getStringExtra("longitude");
        latitude = getIntent().getStringExtra("latitude");
        titleBarView.setCenterTexiView("发表游记");
        titleBarView.settextColor(Color.GRAY);
        titleBarView.setLeftButton(R.mipmap.fanhui_04);
        titleBarView.setLeftButtonOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBarView.setRightButton("发表");
        titleBarView.setRightButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed first, so text made only of spaces counts as empty.
                String content = editText.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(PostMessage.this, "输入不能为空", Toast.LENGTH_SHORT).show();
                } else if (!sending) {
                    post(content);
                }
            }
        });
    }

    private void post(String content) {
        sending = true;
        // The token is read at send time and put in the address; the other values go in the body.
        String user_token = SDCardHelper.loadFileFromSdCard("user_token", this);
        RequestParams params = new RequestParams(Url.POSTBBS + user_token);
        params.addBodyParameter("roadid", roadid);
        params.addBodyParameter("groupid", groupid);
        params.addBodyParameter("content", content);
        params.addBodyParameter("longitude", longitude);
        params.addBodyParameter("latitude", latitude);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject meta = new JSONObject(result).getJSONObject("meta");
                    // Any other code keeps the screen open and shows the server's message, so the
                    // same text can be sent again.
                    if (meta.getInt("code") == 200) {
                        Toast.makeText(PostMessage.this, "发表成功", Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        Toast.makeText(PostMessage.this, meta.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a network or server failure the text stays in the box for another try.
                Toast.makeText(PostMessage.this, "发表失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel, so the post button always works again.
                sending = false;
            }
        });
    }
}
