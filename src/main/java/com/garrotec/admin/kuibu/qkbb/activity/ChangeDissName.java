/*
 * Lets the user rename a chat discussion. The discussion id and current name arrive as intent
 * extras, and the name is prefilled in a text box. The title bar's right button sends the trimmed
 * new name to RongIM's setDiscussionName. On success the new name goes back to the caller with
 * RESULT_OK under the same "discussionName" key and the screen closes. On failure the screen stays
 * open for another try.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.view.TitleBarView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import org.xutils.common.util.LogUtil;

public class ChangeDissName extends AppCompatActivity {
    private EditText editText;
    private TitleBarView titleBarView;
    private String discussionName;
    private String disscussionid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_diss_name);
        // findView must run before initData, because initData writes into editText and would
        // otherwise meet a null field.
        findView();
        initData();
        onEvent();
    }

    /**
     * A missing name extra gives null, which leaves the text box empty rather than failing.
     */
    private void initData() {
        Intent intent = getIntent();
        disscussionid = intent.getStringExtra("disscussionid");
        discussionName = intent.getStringExtra("discussionName");
        editText.setText(discussionName);
        LogUtil.e(disscussionid);
    }

    private void onEvent() {
        titleBarView.setRightButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming means input of only spaces counts as empty, so it is rejected with a
                // toast before any RongIM call is made.
                final String dissName =editText.getText().toString().trim();
                if (TextUtils.isEmpty(dissName)){
                    Toast.makeText(ChangeDissName.this,"输入内容不能为空！",Toast.LENGTH_SHORT).show();
                }else {
                    LogUtil.e("点击");
                    LogUtil.e(disscussionid);
                    LogUtil.e(dissName);
                    // The rename is asynchronous; dissName is final so that the callback can put
                    // exactly the submitted text into the result.
                    RongIM.getInstance().getRongIMClient().setDiscussionName(disscussionid, dissName, new RongIMClient.OperationCallback() {
                        @Override
                        public void onSuccess() {
                            Toast.makeText(getApplication(),"修改成功",Toast.LENGTH_SHORT).show();
                            Intent intent =new Intent();
                            intent.putExtra("discussionName",dissName);
                            setResult(RESULT_OK,intent);
                            finish();
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode e) {
                            LogUtil.e(e.getMessage());
                            Toast.makeText(getApplication(),"修改失败",Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    private void findView() {
        editText= (EditText) findViewById(R.id.changedissname_edittext);
        titleBarView= (TitleBarView) findViewById(R.id.changedissname_titlebar);
        titleBarView.setLeftButtonOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleBarView.setLeftButton(R.mipmap.fanhui_04);
        titleBarView.setCenterTexiView("修改讨论组名称");
        titleBarView.setRightButton("保存");
    }
}
