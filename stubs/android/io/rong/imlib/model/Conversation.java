// Stand-in for RongCloud's Conversation (RongCloud IM SDK is not served by any registry).
package io.rong.imlib.model;

public class Conversation {
    public enum ConversationType {
        PRIVATE
    }
}
