// Stand-in for RongCloud's Message (RongCloud IM SDK is not served by any registry).
package io.rong.imlib.model;

public class Message {
    private final int messageId;
    private final MessageContent content;

    public Message(int messageId, MessageContent content) {
        this.messageId = messageId;
        this.content = content;
    }

    public int getMessageId() {
        return messageId;
    }

    public MessageContent getContent() {
        return content;
    }
}
