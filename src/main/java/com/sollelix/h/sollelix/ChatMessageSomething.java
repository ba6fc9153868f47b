package com.sollelix.h.sollelix;

import java.util.Collections;
import java.util.List;

/**
 * One chat message: its type, "MSG_TYPE_SENT" or "MSG_TYPE_RECEIVED", and its text.
 */
public class ChatMessageSomething {

    private String msgType;
    private String msgContent;
    /** Set for a received message that arrived while the chat was open, until it is notified. */
    boolean unseen;

    public ChatMessageSomething(String msgType, String msgContent) {
        this.msgType = msgType;
        this.msgContent = msgContent;
    }

    public String getMsgType() {
        return msgType;
    }

    public String getMsgContent() {
        return msgContent;
    }

    /**
     * Adds the message where its push key sorts among the keys of the messages already listed,
     * so a chat keeps the order of sending across its two nodes.
     */
    static void insert(List<String> keys, List<ChatMessageSomething> messages, String key, ChatMessageSomething message) {
        int at = -1 - Collections.binarySearch(keys, key);
        keys.add(at, key);
        messages.add(at, message);
    }
}
