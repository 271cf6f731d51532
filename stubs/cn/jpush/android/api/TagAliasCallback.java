// Stand-in for the JPush push SDK's tag/alias result callback.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int status, String alias, Set<String> tags);
}
