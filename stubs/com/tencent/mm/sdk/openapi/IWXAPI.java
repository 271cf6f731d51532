// Stand-in for the WeChat SDK's API handle.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);

    /** Hands the response in an Intent that WeChat started (the app's wxapi.WXEntryActivity) to the handler. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
