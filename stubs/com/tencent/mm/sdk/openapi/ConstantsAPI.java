// Stand-in for the WeChat SDK's request and response type codes.
package com.tencent.mm.sdk.openapi;

public final class ConstantsAPI {
    public static final int COMMAND_SENDAUTH = 1;
    public static final int COMMAND_SENDMESSAGE_TO_WX = 2;

    private ConstantsAPI() {
    }
}
