// Stand-in for the Aliyun HotFix SDK's patch status callback.
package com.taobao.hotfix;

public interface PatchLoadStatusListener {
    void onload(int mode, int code, String info, int handlePatchVersion);
}
