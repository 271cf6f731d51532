// Stand-in for the RongCloud IM SDK's conversation: a snapshot of one chat as the in-process chat service holds it.
package io.rong.imlib.model;

public class Conversation {

    public enum ConversationType {
        PRIVATE("private"), GROUP("group"), DISCUSSION("discussion"), SYSTEM("system");

        private final String name;

        ConversationType(String name) {
            this.name = name;
        }

        /** The name used in rong:// URIs. */
        public String getName() {
            return name;
        }

        /** The type with this URI name, or null. */
        public static ConversationType fromName(String name) {
            for (ConversationType type : values()) {
                if (type.name.equalsIgnoreCase(name)) return type;
            }
            return null;
        }
    }

    public enum ConversationNotificationStatus {
        DO_NOT_DISTURB, NOTIFY
    }

    private final ConversationType conversationType;
    private final String targetId;
    private final String conversationTitle;
    private final int unreadMessageCount;
    private final Message latestMessage;
    private final ConversationNotificationStatus notificationStatus;

    public Conversation(ConversationType conversationType, String targetId, String conversationTitle,
                        int unreadMessageCount, Message latestMessage, ConversationNotificationStatus notificationStatus) {
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.conversationTitle = conversationTitle;
        this.unreadMessageCount = unreadMessageCount;
        this.latestMessage = latestMessage;
        this.notificationStatus = notificationStatus;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    /** The other user's id, the discussion's id; null for a row that gathers a whole type. */
    public String getTargetId() {
        return targetId;
    }

    /** The discussion's name; null for a private chat, whose title is the other user's name. */
    public String getConversationTitle() {
        return conversationTitle;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    /** Null when the conversation has no message. */
    public Message getLatestMessage() {
        return latestMessage;
    }

    public ConversationNotificationStatus getNotificationStatus() {
        return notificationStatus;
    }
}
