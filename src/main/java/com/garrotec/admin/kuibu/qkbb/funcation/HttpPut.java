/*
 * Every public method funnels into send. send appends the stored user token to the URL, packs the
 * keys and values into a JSON object sent as the body, and runs the request asynchronously. On the
 * reply it reads meta.code: any code but 200 shows the server's message, if there is one, and
 * stops. Only 200 goes on to the optional success toast and handler message.
 */
package com.garrotec.admin.kuibu.qkbb.funcation;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Sends keys and values as a JSON body with POST, PUT or DELETE, in the background. Each url ends
 * in "?user_token=", to which the stored token is added.
 */
public class HttpPut {
    private Context context;

    public HttpPut(Context context) {
        this.context = context;
    }

    public void PostData(String[] keys, String[] values, String url) {
        send(HttpMethod.POST, keys, values, url, null, null);
    }

    /**
     * Shows successToast, unless it is empty, once the server accepts the change.
     */
    public void PutData(String[] keys, String[] values, String url, String successToast) {
        send(HttpMethod.PUT, keys, values, url, successToast, null);
    }

    public void DeleteData(String[] keys, String[] values, String url) {
        send(HttpMethod.DELETE, keys, values, url, null, null);
    }

    /**
     * Sends message 6 to handler once the server accepts the deletion.
     */
    public void DeleteData(String[] keys, String[] values, String url, Handler handler) {
        send(HttpMethod.DELETE, keys, values, url, null, handler);
    }

    private void send(HttpMethod method, String[] keys, String[] values, String url,
                      final String successToast, final Handler handler) {
        String userToken = SDCardHelper.loadFileFromSdCard("user_token", context);
        // trim drops stray whitespace before the token is appended; with no stored token the URL
        // is sent as given.
        RequestParams params = new RequestParams(url.trim() + (userToken == null ? "" : userToken));
        JSONObject body = new JSONObject();
        try {
            // keys and values pair by index, so values needs at least as many entries as keys;
            // empty arrays send {}.
            for (int i = 0; i < keys.length; i++) {
                body.put(keys[i], values[i]);
            }
        } catch (JSONException e) {
            // A failed put stops the loop, but the request still goes out with the keys added so
            // far.
            e.printStackTrace();
        }
        params.setAsJsonContent(true);
        params.setBodyContent(body.toString());
        x.http().request(method, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                String message = null;
                try {
                    JSONObject meta = new JSONObject(result).getJSONObject("meta");
                    // Example: {"meta":{"code":403,"message":"denied"}} toasts denied and returns;
                    // a code of 200 leaves message null and continues.
                    if (meta.getInt("code") != 200) {
                        message = meta.optString("message");
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON, or lacks meta or its code, sets an empty message,
                    // so it returns without any toast.
                    message = "";
                }
                if (message != null) {
                    if (!TextUtils.isEmpty(message)) {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                if (!TextUtils.isEmpty(successToast)) {
                    Toast.makeText(context, successToast, Toast.LENGTH_SHORT).show();
                }
                if (handler != null) {
                    Message msg = new Message();
                    // Handlers tell this reply apart by what == 6.
                    msg.what = 6;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network errors are only logged: there is no toast and no handler message.
                ex.printStackTrace();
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
