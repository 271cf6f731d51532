// Stand-in for the RongCloud IM SDK's message: who sent what in which conversation, and when.
package io.rong.imlib.model;

public class Message {
    private final Conversation.ConversationType conversationType;
    private final String targetId;
    private final String senderUserId;
    private final MessageContent content;
    private final long sentTime;

    /**
     * targetId names the conversation as the receiver sees it: in a private chat the other user,
     * in a discussion its id.
     */
    public Message(Conversation.ConversationType conversationType, String targetId, String senderUserId, MessageContent content) {
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.senderUserId = senderUserId;
        this.content = content;
        this.sentTime = System.currentTimeMillis();
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public MessageContent getContent() {
        return content;
    }

    public long getSentTime() {
        return sentTime;
    }
}
