// Stand-in for the Aliyun HotFix SDK: the settings are kept; no patch is fetched or loaded.
package com.taobao.hotfix;

import android.content.Context;

public class HotFixManager {
    private static final HotFixManager INSTANCE = new HotFixManager();

    private Context context;
    private String appVersion;
    private String appId;
    private String aesKey;
    private boolean supportHotpatch;
    private boolean enableDebug;
    private PatchLoadStatusListener listener;

    public static HotFixManager getInstance() {
        return INSTANCE;
    }

    public HotFixManager setContext(Context context) {
        this.context = context;
        return this;
    }

    public HotFixManager setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public HotFixManager setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public HotFixManager setAesKey(String aesKey) {
        this.aesKey = aesKey;
        return this;
    }

    public HotFixManager setSupportHotpatch(boolean supportHotpatch) {
        this.supportHotpatch = supportHotpatch;
        return this;
    }

    public HotFixManager setEnableDebug(boolean enableDebug) {
        this.enableDebug = enableDebug;
        return this;
    }

    public HotFixManager setPatchLoadStatusStub(PatchLoadStatusListener listener) {
        this.listener = listener;
        return this;
    }

    /** With no patch server there is nothing to query: the listener is never called. */
    public void initialize() {
    }

    /** No patch is ever loaded, so there is nothing to remove. */
    public void cleanPatches(boolean killProcess) {
    }
}
