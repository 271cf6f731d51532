// Stand-in for the WeChat SDK's base of the responses WeChat hands back to the app.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public static final int ERR_OK = 0;

    public int errCode;
    public String errStr;
    public String transaction;

    /** One of the ConstantsAPI.COMMAND_ values. */
    public abstract int getType();
}
