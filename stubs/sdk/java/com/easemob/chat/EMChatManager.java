// Stand-in for the EaseMob chat SDK's chat manager, with the chat server kept in memory: accounts
// with passwords, and each account's conversations of text messages. A message is stored on both
// sides (unread for the receiver); when the receiver is the signed-in account, the event listeners
// hear of it on the main thread. Calls answer at once, on the caller's thread.
package com.easemob.chat;

import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMError;
import com.easemob.EMEventListener;
import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private static final EMChatManager INSTANCE = new EMChatManager();

    private final Map<String, String> accounts = new HashMap<String, String>();
    private final Map<String, Hashtable<String, EMConversation>> conversations = new HashMap<String, Hashtable<String, EMConversation>>();
    private final List<EMEventListener> eventListeners = new CopyOnWriteArrayList<EMEventListener>();
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();
    private String currentUser;
    private long lastTime;

    public static EMChatManager getInstance() { return INSTANCE; }

    public synchronized void createAccountOnServer(String user, String pwd) throws EaseMobException {
        if (user == null || user.isEmpty() || pwd == null || pwd.isEmpty())
            throw new EaseMobException(EMError.INVALID_PASSWORD_USERNAME, "empty user name or password");
        if (accounts.containsKey(user)) throw new EaseMobException(EMError.USER_ALREADY_EXISTS, "user exists: " + user);
        accounts.put(user, pwd);
    }

    /** Signs in; an account the server doesn't know is made with this password. */
    public void login(String user, String pwd, EMCallBack callback) {
        synchronized (this) {
            boolean ok = user != null && !user.isEmpty() && pwd != null && !pwd.isEmpty()
                    && (!accounts.containsKey(user) || accounts.get(user).equals(pwd));
            if (!ok) {
                callback.onError(EMError.INVALID_PASSWORD_USERNAME, "wrong user name or password");
                return;
            }
            accounts.put(user, pwd);
            currentUser = user;
        }
        onMain(new Runnable() {
            @Override public void run() { for (EMConnectionListener l : connectionListeners) l.onConnected(); }
        });
        callback.onSuccess();
    }

    public synchronized void logout() { currentUser = null; }

    public void logout(EMCallBack callback) {
        logout();
        callback.onSuccess();
    }

    public synchronized String getCurrentUser() { return currentUser; }

    /** The signed-in account's conversations, by the other account's name (empty when signed out). */
    public synchronized Hashtable<String, EMConversation> getAllConversations() {
        return currentUser == null ? new Hashtable<String, EMConversation>() : table(currentUser);
    }

    /** The conversation with that account, made if there is none. */
    public synchronized EMConversation getConversation(String username) {
        return currentUser == null ? new EMConversation(username) : conversation(currentUser, username);
    }

    /** Drops the conversation from the list, and its messages with it. */
    public synchronized boolean deleteConversation(String username, boolean isGroup, boolean deleteMessages) {
        return currentUser != null && table(currentUser).remove(username) != null;
    }

    public synchronized int getUnreadMsgsCount() {
        int n = 0;
        for (EMConversation c : getAllConversations().values()) n += c.getUnreadMsgCount();
        return n;
    }

    /** Sends a text message from the signed-in account. */
    public void sendMessage(EMMessage message, EMCallBack callback) {
        String me = getCurrentUser();
        if (me == null) {
            callback.onError(EMError.NOT_LOGGED_IN, "not logged in");
        } else {
            post(me, message);
            callback.onSuccess();
        }
    }

    public void addEventListener(EMEventListener l) { eventListeners.add(l); }
    public void removeEventListener(EMEventListener l) { eventListeners.remove(l); }
    public void addConnectionListener(EMConnectionListener l) { connectionListeners.add(l); }
    public void removeConnectionListener(EMConnectionListener l) { connectionListeners.remove(l); }

    // ---- for tests: what other devices and the server do ----

    /** Account {@code from}, signed in on another device, sends {@code text} to {@code to}; returns to's copy. */
    public EMMessage deliverFromOtherDevice(String from, String to, String text) {
        return post(from, EMMessage.createTxtSendMessage(text, to));
    }

    /** The server ends the signed-in account's connection; USER_REMOVED also deletes the account. */
    public void simulateDisconnect(final int error) {
        synchronized (this) {
            if (error == EMError.USER_REMOVED) accounts.remove(currentUser);
            currentUser = null;
        }
        onMain(new Runnable() {
            @Override public void run() { for (EMConnectionListener l : connectionListeners) l.onDisconnected(error); }
        });
    }

    /** Forgets all accounts, messages, listeners and the sign-in. */
    public synchronized void reset() {
        accounts.clear();
        conversations.clear();
        eventListeners.clear();
        connectionListeners.clear();
        currentUser = null;
    }

    private EMMessage post(String from, EMMessage m) {
        final EMMessage received;
        boolean toMe;
        synchronized (this) {
            lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
            m.sent(from, lastTime);
            conversation(from, m.getTo()).add(m);
            received = m.copy(true);
            if (!m.getTo().equals(from)) conversation(m.getTo(), from).add(received);
            toMe = m.getTo().equals(currentUser) && !from.equals(currentUser);
        }
        if (toMe) onMain(new Runnable() {
            @Override public void run() { for (EMEventListener l : eventListeners) l.onNewMessage(received); }
        });
        return received;
    }

    private Hashtable<String, EMConversation> table(String owner) {
        if (!conversations.containsKey(owner)) conversations.put(owner, new Hashtable<String, EMConversation>());
        return conversations.get(owner);
    }

    private EMConversation conversation(String owner, String peer) {
        if (!table(owner).containsKey(peer)) table(owner).put(peer, new EMConversation(peer));
        return table(owner).get(peer);
    }

    private static void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else new Handler(Looper.getMainLooper()).post(r);
    }
}
