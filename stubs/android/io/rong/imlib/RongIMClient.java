// Stand-in for RongCloud's RongIMClient (RongCloud IM SDK is not served by any registry). No server:
// the token stands for the user id, and sent messages are kept in memory per conversation target.
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RongIMClient {
    private static final Set<Class<? extends MessageContent>> types = new HashSet<>();
    private static final Map<String, List<Message>> kept = new HashMap<>();
    private static String currentUserId;
    private static int lastMessageId;

    public enum ErrorCode {
        UNKNOWN
    }

    public static abstract class ConnectCallback {
        public abstract void onTokenIncorrect();

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class SendMessageCallback {
        public abstract void onSuccess(Integer messageId);

        public abstract void onError(Integer messageId, ErrorCode errorCode);
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        types.add(type);
    }

    public static void connect(final String token, final ConnectCallback callback) {
        currentUserId = token;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(token);
            }
        });
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    public Message sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
            String pushContent, String pushData, final SendMessageCallback callback) {
        final Message message;
        synchronized (kept) {
            message = new Message(++lastMessageId, decode(content.getClass(), content.encode(), content));
            if (!kept.containsKey(targetId))
                kept.put(targetId, new ArrayList<Message>());
            kept.get(targetId).add(message);
        }
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(message.getMessageId());
                }
            });
        }
        return message;
    }

    /** Stand-in only: the messages kept for a conversation target, oldest first. */
    public static List<Message> getKeptMessages(String targetId) {
        synchronized (kept) {
            List<Message> list = kept.get(targetId);
            return list == null ? new ArrayList<Message>() : new ArrayList<>(list);
        }
    }

    // A registered type is rebuilt from its encoded bytes, as the receiving side would; others are kept as sent.
    private static MessageContent decode(Class<? extends MessageContent> type, byte[] data, MessageContent sent) {
        if (!types.contains(type))
            return sent;
        try {
            return type.getConstructor(byte[].class).newInstance((Object) data);
        } catch (Exception e) {
            return sent;
        }
    }
}
