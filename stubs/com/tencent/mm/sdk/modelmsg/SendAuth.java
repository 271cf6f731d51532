// Stand-in for the WeChat SDK's sign-in (OAuth) request and response.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.ConstantsAPI;

public final class SendAuth {

    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;
        public String state;

        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_SENDAUTH;
        }

        /** A scope is required; the state is optional and comes back unchanged. */
        @Override
        public boolean checkArgs() {
            return scope != null && scope.length() > 0 && scope.length() <= 1024
                    && (state == null || state.length() <= 1024);
        }
    }

    public static class Resp extends BaseResp {
        /** The one-time code the app's server exchanges for the user's access token. */
        public String code;
        /** The state of the request this answers. */
        public String state;

        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_SENDAUTH;
        }
    }
}
