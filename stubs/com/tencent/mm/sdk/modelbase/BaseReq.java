// Stand-in for the WeChat SDK's base of the requests an app sends to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    /** One of the ConstantsAPI.COMMAND_ values. */
    public abstract int getType();

    public abstract boolean checkArgs();
}
