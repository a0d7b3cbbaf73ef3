// Stand-in for the EaseMob chat SDK: a text message. Each account keeps its own copy.
package com.easemob.chat;

import java.util.UUID;

public class EMMessage {
    private final String msgId;
    private String from;
    private final String to;
    private final String text;
    private long msgTime;
    private boolean unread;

    private EMMessage(String msgId, String from, String to, String text, long msgTime, boolean unread) {
        this.msgId = msgId;
        this.from = from;
        this.to = to;
        this.text = text;
        this.msgTime = msgTime;
        this.unread = unread;
    }

    /** A text message to send with EMChatManager.sendMessage; sender and time are set on sending. */
    public static EMMessage createTxtSendMessage(String text, String to) {
        return new EMMessage(UUID.randomUUID().toString(), null, to, text, System.currentTimeMillis(), false);
    }

    EMMessage copy(boolean unread) { return new EMMessage(msgId, from, to, text, msgTime, unread); }

    void sent(String from, long time) {
        this.from = from;
        this.msgTime = time;
    }

    public String getMsgId() { return msgId; }
    public String getFrom() { return from; }
    public String getTo() { return to; }
    public String getText() { return text; }
    public long getMsgTime() { return msgTime; }
    public boolean isUnread() { return unread; }
    public void setUnread(boolean u) { unread = u; }
}
