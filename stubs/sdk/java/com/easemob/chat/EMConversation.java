// Stand-in for the EaseMob chat SDK: the messages between the signed-in account and one other.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
    public enum EMConversationType { Chat, GroupChat, ChatRoom }

    private final String userName;
    private final List<EMMessage> messages = new ArrayList<EMMessage>();

    EMConversation(String userName) {
        this.userName = userName;
    }

    synchronized void add(EMMessage m) { messages.add(m); }

    /** The other account's name. */
    public String getUserName() { return userName; }
    /**
     * Always false here, with getType always Chat; in the EaseMob SDK a group conversation gives
     * true.
     */
    public boolean isGroup() { return false; }
    public EMConversationType getType() { return EMConversationType.Chat; }

    /** The messages, oldest first (a copy). */
    public synchronized List<EMMessage> getAllMessages() { return new ArrayList<EMMessage>(messages); }
    public synchronized EMMessage getLastMessage() { return messages.isEmpty() ? null : messages.get(messages.size() - 1); }

    public synchronized int getUnreadMsgCount() {
        int n = 0;
        for (EMMessage m : messages) if (m.isUnread()) n++;
        return n;
    }

    public synchronized void resetUnreadMsgCount() {
        for (EMMessage m : messages) m.setUnread(false);
    }
}
