// Stand-in for the WeChat app on the other end of the SDK: it answers sign-in at once and accepts shares.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.UUID;

class WXApiImplementation implements IWXAPI {
    private static final String EXTRA_TYPE = "wxapi_resp_type";
    private static final String EXTRA_ERR_CODE = "wxapi_resp_err_code";
    private static final String EXTRA_TRANSACTION = "wxapi_resp_transaction";
    private static final String EXTRA_CODE = "wxapi_resp_code";
    private static final String EXTRA_STATE = "wxapi_resp_state";

    private final Context context;
    private boolean registered;

    WXApiImplementation(Context context) {
        this.context = context;
    }

    @Override
    public boolean registerApp(String appId) {
        if (appId == null || appId.length() == 0) return false;
        registered = true;
        return true;
    }

    /**
     * A valid sign-in request starts the app's <package>.wxapi.WXEntryActivity with a response
     * carrying a new code and the request's state; a valid share request is kept in
     * SendMessageToWX.lastRequest.
     */
    @Override
    public boolean sendReq(BaseReq req) {
        if (!registered || req == null || !req.checkArgs()) return false;
        if (req instanceof SendMessageToWX.Req) {
            SendMessageToWX.lastRequest = (SendMessageToWX.Req) req;
            return true;
        }
        if (!(req instanceof SendAuth.Req)) return false;
        SendAuth.Req auth = (SendAuth.Req) req;
        String packageName = context.getPackageName();
        Intent intent = new Intent();
        intent.setClassName(packageName, packageName + ".wxapi.WXEntryActivity");
        intent.putExtra(EXTRA_TYPE, auth.getType());
        intent.putExtra(EXTRA_ERR_CODE, BaseResp.ERR_OK);
        intent.putExtra(EXTRA_TRANSACTION, auth.transaction);
        // This is a random hex string, not a code from WeChat's server, so it cannot be exchanged
        // for a token the way a real one can.
        intent.putExtra(EXTRA_CODE, UUID.randomUUID().toString().replace("-", ""));
        intent.putExtra(EXTRA_STATE, auth.state);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            return false;
        }
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || handler == null) return false;
        int type = intent.getIntExtra(EXTRA_TYPE, 0);
        // Only sign-in responses are handled here; the real SDK also hands share responses
        // (SendMessageToWX.Resp) to onResp, which never happens in this stub.
        if (type != ConstantsAPI.COMMAND_SENDAUTH) return false;
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ERR_OK);
        resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
        resp.code = intent.getStringExtra(EXTRA_CODE);
        resp.state = intent.getStringExtra(EXTRA_STATE);
        handler.onResp(resp);
        return true;
    }
}
