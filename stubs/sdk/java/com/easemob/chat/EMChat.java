// Stand-in for the EaseMob chat SDK's global settings object.
package com.easemob.chat;

import android.content.Context;

public class EMChat {
    private static final EMChat INSTANCE = new EMChat();

    public static EMChat getInstance() { return INSTANCE; }

    /**
     * These do nothing in this stub; the EaseMob SDK's init sets up the SDK before other calls.
     */
    public void init(Context context) { }
    public void setAutoLogin(boolean auto) { }
    public void setDebugMode(boolean debug) { }

    public boolean isLoggedIn() { return EMChatManager.getInstance().getCurrentUser() != null; }
}
