package com.sollelix.h.sollelix;

/**
 * One chat message: its type, "MSG_TYPE_SENT" or "MSG_TYPE_RECEIVED", and its text.
 */
public class ChatMessageSomething {

    private String msgType;
    private String msgContent;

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
}
