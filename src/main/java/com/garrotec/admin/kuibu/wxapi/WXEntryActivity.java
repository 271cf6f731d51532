/*
 * Receives WeChat's callback intents, passes them to the WeChat API object, and acts only on a
 * successful sign-in response. That response's code is posted together with the stored user_token.
 * A reply whose meta code is 200 writes the sign-in mark, and any other reply shows the server's
 * message. The activity stays open until the request ends and then finishes, as it does at once
 * for every other intent or response.
 */
package com.garrotec.admin.kuibu.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;
import com.garrotec.admin.kuibu.qkbb.url.Url;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 微信回调: WeChat hands its answer to a sign-in request here. The code of an accepted sign-in goes
 * to the server (users/login/thirdparty), which binds WeChat to this user; then "微信登录" reads
 * "已登录", the mark every like, comment and share checks.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, APP_ID, false);
        // handleIntent returns false for an intent it cannot read as a WeChat message, and then
        // nothing is left to do.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the latest WeChat callback when the activity is reused.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests started from WeChat are not handled; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Cancelled, denied or failed sign-ins, and responses of other kinds, end here without a
        // server call.
        if (!(baseResp instanceof SendAuth.Resp) || baseResp.errCode != BaseResp.ERR_OK) {
            finish();
            return;
        }
        String user_token = SDCardHelper.loadFileFromSdCard("user_token", this);
        // The token saved on the SD card identifies the user in the URL, and the one-time code
        // from WeChat goes in the body.
        RequestParams params = new RequestParams(Url.POSTLOGIN + user_token);
        params.addBodyParameter("code", ((SendAuth.Resp) baseResp).code);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject meta = new JSONObject(result).getJSONObject("meta");
                    if (meta.getInt("code") == 200) {
                        SDCardHelper.saveStringToSDCardCustomDir("已登录", "微信登录");
                        // The application context is used because the activity finishes in
                        // onFinished.
                        Toast.makeText(getApplicationContext(), "绑定微信成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), meta.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A reply without a readable meta object or code is only logged, and no mark
                    // is written.
                    Log.e("WXEntryActivity", "login: " + e.getMessage());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(getApplicationContext(), "绑定微信失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel alike, so this is the one place where the
                // activity closes once a request was sent.
                finish();
            }
        });
    }
}
