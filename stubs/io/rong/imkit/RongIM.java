// Stand-in for the RongCloud IMKit entry point, over the in-process chat service (RongIMClient).
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

/**
 * User profiles, unread-count listeners and the chat screens' Intents.
 */
public class RongIM {

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public interface OnReceiveUnreadCountChangedListener {
        /** count: the unread messages now in the conversation types the listener was set for. */
        void onMessageIncreased(int count);
    }

    private static final RongIM INSTANCE = new RongIM();
    private static UserInfoProvider userInfoProvider;
    private static boolean cacheProvidedUserInfo;

    private final Map<String, UserInfo> userInfoCache = new HashMap<>();
    private final Map<OnReceiveUnreadCountChangedListener, Conversation.ConversationType[]> unreadListeners = new LinkedHashMap<>();

    public static void init(Context context, String appKey) {
        RongIMClient.init(context, appKey);
        RongIMClient.getInstance().setUnreadCountWatcher(new Runnable() {
            @Override
            public void run() {
                INSTANCE.notifyUnreadCounts();
            }
        });
    }

    public static RongIM getInstance() {
        return INSTANCE;
    }

    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        RongIMClient.connect(token, callback);
    }

    public RongIMClient getRongIMClient() {
        return RongIMClient.getInstance();
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        RongIMClient.setOnReceiveMessageListener(listener);
    }

    /** The listener hears the count now, then after every change (a listener set again replaces its types). */
    public void setOnReceiveUnreadCountChangedListener(final OnReceiveUnreadCountChangedListener listener,
                                                       final Conversation.ConversationType... types) {
        synchronized (unreadListeners) {
            unreadListeners.put(listener, types);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onMessageIncreased(getRongIMClient().getUnreadCount(types));
            }
        });
    }

    private void notifyUnreadCounts() {
        Map<OnReceiveUnreadCountChangedListener, Conversation.ConversationType[]> listeners;
        synchronized (unreadListeners) {
            listeners = new LinkedHashMap<>(unreadListeners);
        }
        for (Map.Entry<OnReceiveUnreadCountChangedListener, Conversation.ConversationType[]> entry : listeners.entrySet()) {
            entry.getKey().onMessageIncreased(getRongIMClient().getUnreadCount(entry.getValue()));
        }
    }

    /** isCacheUserInfo: keep what the provider answers, so it is asked once a user. */
    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        userInfoProvider = provider;
        cacheProvidedUserInfo = isCacheUserInfo;
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        if (userInfo == null) return;
        synchronized (userInfoCache) {
            userInfoCache.put(userInfo.getUserId(), userInfo);
        }
    }

    /** The connected user's own profile, shown with their messages. */
    public void setCurrentUserInfo(UserInfo userInfo) {
        refreshUserInfoCache(userInfo);
    }

    /** The cached profile, else the provider's answer; null when neither knows the user. */
    public UserInfo getUserInfo(String userId) {
        synchronized (userInfoCache) {
            UserInfo cached = userInfoCache.get(userId);
            if (cached != null) return cached;
        }
        UserInfo provided = userInfoProvider == null ? null : userInfoProvider.getUserInfo(userId);
        if (cacheProvidedUserInfo) refreshUserInfoCache(provided);
        return provided;
    }

    /** Opens the chat with one user: VIEW rong://<app package>/conversation/private?targetId=…&title=… */
    public void startPrivateChat(Context context, String targetUserId, String title) {
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation")
                .appendPath(Conversation.ConversationType.PRIVATE.getName())
                .appendQueryParameter("targetId", targetUserId)
                .appendQueryParameter("title", title)
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
