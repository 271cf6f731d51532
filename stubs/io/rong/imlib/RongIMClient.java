// Stand-in for the RongCloud IM SDK's client: an in-process chat service that keeps its state in memory.
package io.rong.imlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Conversation.ConversationNotificationStatus;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

/**
 * Holds conversations, messages and discussions in memory. Every callback arrives on the main thread.
 */
public class RongIMClient {

    public enum ErrorCode {
        NOT_CONNECTED(1, "not connected"),
        INVALID_PARAMETER(2, "invalid parameter"),
        NOT_IN_DISCUSSION(3, "not in this discussion");

        private final int value;
        private final String message;

        ErrorCode(int value, String message) {
            this.value = value;
            this.message = message;
        }

        public int getValue() {
            return value;
        }

        public String getMessage() {
            return message;
        }
    }

    public abstract static class Callback {
        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ConnectCallback extends Callback {
        public abstract void onTokenIncorrect();

        /** userId: the user the token stands for. */
        public abstract void onSuccess(String userId);
    }

    public abstract static class OperationCallback extends Callback {
        public abstract void onSuccess();
    }

    public abstract static class ResultCallback<T> extends Callback {
        public abstract void onSuccess(T t);
    }

    public abstract static class CreateDiscussionCallback extends Callback {
        /** discussionId: the new discussion's id. */
        public abstract void onSuccess(String discussionId);
    }

    public interface OnReceiveMessageListener {
        /** left: how many more messages are waiting (always 0 here). */
        boolean onReceived(Message message, int left);
    }

    /** One conversation's state. */
    private static class Chat {
        final ConversationType type;
        final String targetId;
        final List<Message> messages = new ArrayList<>();
        int unread;
        long updated = System.currentTimeMillis();

        Chat(ConversationType type, String targetId) {
            this.type = type;
            this.targetId = targetId;
        }
    }

    private static final RongIMClient INSTANCE = new RongIMClient();
    private static OnReceiveMessageListener receiveListener;

    private final Handler main = new Handler(Looper.getMainLooper());
    /** Each user's conversations and notification settings, as a device keeps them for whoever signs in. */
    private final Map<String, Map<String, Chat>> chatsByUser = new HashMap<>();
    private final Map<String, Map<String, ConversationNotificationStatus>> statusesByUser = new HashMap<>();
    private Map<String, Chat> chats = new LinkedHashMap<>();
    private Map<String, ConversationNotificationStatus> notificationStatuses = new HashMap<>();
    private final Map<String, Discussion> discussions = new LinkedHashMap<>();
    private Context context;
    private String appKey;
    private String currentUserId;
    private Runnable unreadCountWatcher;

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    public static void init(Context context, String appKey) {
        INSTANCE.context = context.getApplicationContext();
        INSTANCE.appKey = appKey;
    }

    /**
     * The app's server issues the user's id as the chat token, so a non-empty token connects as
     * that user; an empty one is refused.
     */
    public static void connect(final String token, final ConnectCallback callback) {
        if (token == null || token.trim().length() == 0) {
            INSTANCE.post(new Runnable() {
                @Override
                public void run() {
                    callback.onTokenIncorrect();
                }
            });
            return;
        }
        synchronized (INSTANCE) {
            INSTANCE.currentUserId = token.trim();
            if (!INSTANCE.chatsByUser.containsKey(INSTANCE.currentUserId)) {
                INSTANCE.chatsByUser.put(INSTANCE.currentUserId, new LinkedHashMap<String, Chat>());
                INSTANCE.statusesByUser.put(INSTANCE.currentUserId, new HashMap<String, ConversationNotificationStatus>());
            }
            INSTANCE.chats = INSTANCE.chatsByUser.get(INSTANCE.currentUserId);
            INSTANCE.notificationStatuses = INSTANCE.statusesByUser.get(INSTANCE.currentUserId);
        }
        INSTANCE.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(token.trim());
            }
        });
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    /** Run on the main thread whenever an unread count may have changed (set by RongIM). */
    public void setUnreadCountWatcher(Runnable watcher) {
        unreadCountWatcher = watcher;
    }

    /** The connected user's id, or null before connect. */
    public synchronized String getCurrentUserId() {
        return currentUserId;
    }

    /** The unread messages in the conversations of these types (of every type when none is given). */
    public synchronized int getUnreadCount(ConversationType... types) {
        int count = 0;
        for (Chat chat : chats.values()) {
            if (types.length == 0 || contains(types, chat.type)) count += chat.unread;
        }
        return count;
    }

    /** The conversations, the latest first. */
    public void getConversationList(final ResultCallback<List<Conversation>> callback) {
        final List<Conversation> list = new ArrayList<>();
        synchronized (this) {
            List<Chat> ordered = new ArrayList<>(chats.values());
            Collections.sort(ordered, new Comparator<Chat>() {
                @Override
                public int compare(Chat a, Chat b) {
                    return Long.compare(b.updated, a.updated);
                }
            });
            for (Chat chat : ordered) list.add(snapshot(chat));
        }
        succeed(callback, list);
    }

    /** The messages of one conversation, oldest first. */
    public synchronized List<Message> getMessages(ConversationType type, String targetId) {
        Chat chat = chats.get(key(type, targetId));
        return chat == null ? new ArrayList<Message>() : new ArrayList<>(chat.messages);
    }

    /**
     * A message reaching this client from the service: it joins its conversation, counts as
     * unread unless this user sent it, and goes to the receive listener.
     */
    public void deliver(final Message message) {
        synchronized (this) {
            Chat chat = chat(message.getConversationType(), message.getTargetId());
            chat.messages.add(message);
            chat.updated = message.getSentTime();
            if (!message.getSenderUserId().equals(currentUserId)) chat.unread++;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (receiveListener != null) receiveListener.onReceived(message, 0);
                if (unreadCountWatcher != null) unreadCountWatcher.run();
            }
        });
    }

    /** Sends a message as the connected user: it joins its conversation, read. */
    public void sendMessage(ConversationType type, String targetId, MessageContent content, ResultCallback<Message> callback) {
        Message message;
        synchronized (this) {
            if (currentUserId == null) {
                fail(callback, ErrorCode.NOT_CONNECTED);
                return;
            }
            message = new Message(type, targetId, currentUserId, content);
            Chat chat = chat(type, targetId);
            chat.messages.add(message);
            chat.updated = message.getSentTime();
        }
        succeed(callback, message);
    }

    public void clearMessages(ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        synchronized (this) {
            Chat chat = chats.get(key(type, targetId));
            if (chat != null) {
                chat.messages.clear();
                chat.unread = 0;
            }
        }
        succeed(callback, true);
        post(new Runnable() {
            @Override
            public void run() {
                if (unreadCountWatcher != null) unreadCountWatcher.run();
            }
        });
    }

    /** The conversation's messages count as read (the chat screen shows them). */
    public void clearMessagesUnreadStatus(ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        synchronized (this) {
            Chat chat = chats.get(key(type, targetId));
            if (chat != null) chat.unread = 0;
        }
        succeed(callback, true);
        post(new Runnable() {
            @Override
            public void run() {
                if (unreadCountWatcher != null) unreadCountWatcher.run();
            }
        });
    }

    public void setConversationNotificationStatus(ConversationType type, String targetId,
                                                  ConversationNotificationStatus status,
                                                  ResultCallback<ConversationNotificationStatus> callback) {
        if (type == null || targetId == null || status == null) {
            fail(callback, ErrorCode.INVALID_PARAMETER);
            return;
        }
        synchronized (this) {
            notificationStatuses.put(key(type, targetId), status);
        }
        succeed(callback, status);
    }

    /** Creates a discussion of the connected user (its creator) and the given users. */
    public void createDiscussion(String name, List<String> userIds, final CreateDiscussionCallback callback) {
        final String id;
        synchronized (this) {
            if (currentUserId == null) {
                fail(callback, ErrorCode.NOT_CONNECTED);
                return;
            }
            id = UUID.randomUUID().toString();
            List<String> members = new ArrayList<>();
            members.add(currentUserId);
            addAbsent(members, userIds);
            discussions.put(id, new Discussion(id, name, currentUserId, members));
            chat(ConversationType.DISCUSSION, id);
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(id);
            }
        });
    }

    public void addMemberToDiscussion(String discussionId, List<String> userIds, OperationCallback callback) {
        synchronized (this) {
            Discussion discussion = memberDiscussion(discussionId, callback);
            if (discussion == null) return;
            addAbsent(discussion.getMemberIdList(), userIds);
        }
        succeed(callback);
    }

    public void removeMemberFromDiscussion(String discussionId, String userId, OperationCallback callback) {
        synchronized (this) {
            Discussion discussion = memberDiscussion(discussionId, callback);
            if (discussion == null) return;
            discussion.getMemberIdList().remove(userId);
        }
        succeed(callback);
    }

    /** The connected user leaves the discussion; its conversation goes from the list. */
    public void quitDiscussion(String discussionId, OperationCallback callback) {
        synchronized (this) {
            Discussion discussion = memberDiscussion(discussionId, callback);
            if (discussion == null) return;
            discussion.getMemberIdList().remove(currentUserId);
            if (discussion.getMemberIdList().isEmpty()) discussions.remove(discussionId);
            chats.remove(key(ConversationType.DISCUSSION, discussionId));
        }
        succeed(callback);
    }

    public void setDiscussionName(String discussionId, String name, OperationCallback callback) {
        synchronized (this) {
            Discussion discussion = memberDiscussion(discussionId, callback);
            if (discussion == null) return;
            discussion.setName(name);
        }
        succeed(callback);
    }

    /** A copy of the discussion, as it stands now. */
    public void getDiscussion(String discussionId, ResultCallback<Discussion> callback) {
        Discussion copy;
        synchronized (this) {
            Discussion discussion = memberDiscussion(discussionId, callback);
            if (discussion == null) return;
            copy = new Discussion(discussion.getId(), discussion.getName(), discussion.getCreatorId(),
                    new ArrayList<>(discussion.getMemberIdList()));
        }
        succeed(callback, copy);
    }

    /** The discussion when it exists and the connected user is in it; otherwise reports the error. */
    private Discussion memberDiscussion(String discussionId, Callback callback) {
        if (currentUserId == null) {
            fail(callback, ErrorCode.NOT_CONNECTED);
            return null;
        }
        Discussion discussion = discussions.get(discussionId);
        if (discussion == null || !discussion.getMemberIdList().contains(currentUserId)) {
            fail(callback, ErrorCode.NOT_IN_DISCUSSION);
            return null;
        }
        return discussion;
    }

    private Chat chat(ConversationType type, String targetId) {
        String key = key(type, targetId);
        Chat chat = chats.get(key);
        if (chat == null) {
            chat = new Chat(type, targetId);
            chats.put(key, chat);
        }
        return chat;
    }

    private Conversation snapshot(Chat chat) {
        Discussion discussion = chat.type == ConversationType.DISCUSSION ? discussions.get(chat.targetId) : null;
        ConversationNotificationStatus status = notificationStatuses.get(key(chat.type, chat.targetId));
        return new Conversation(chat.type, chat.targetId, discussion == null ? null : discussion.getName(), chat.unread,
                chat.messages.isEmpty() ? null : chat.messages.get(chat.messages.size() - 1),
                status == null ? ConversationNotificationStatus.NOTIFY : status);
    }

    private static String key(ConversationType type, String targetId) {
        return type.getName() + ":" + targetId;
    }

    private static boolean contains(ConversationType[] types, ConversationType type) {
        for (ConversationType each : types) {
            if (each == type) return true;
        }
        return false;
    }

    private static void addAbsent(List<String> members, List<String> userIds) {
        for (String userId : userIds) {
            if (userId != null && !members.contains(userId)) members.add(userId);
        }
    }

    private void post(Runnable runnable) {
        main.post(runnable);
    }

    private void fail(final Callback callback, final ErrorCode errorCode) {
        if (callback == null) return;
        post(new Runnable() {
            @Override
            public void run() {
                callback.onError(errorCode);
            }
        });
    }

    private void succeed(final OperationCallback callback) {
        if (callback == null) return;
        post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    private <T> void succeed(final ResultCallback<T> callback, final T result) {
        if (callback == null) return;
        post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
            }
        });
    }
}
