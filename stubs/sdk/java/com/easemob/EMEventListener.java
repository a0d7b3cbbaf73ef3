// Stand-in for the EaseMob chat SDK: told of each message that reaches the signed-in account.
package com.easemob;

import com.easemob.chat.EMMessage;

public interface EMEventListener {
    void onNewMessage(EMMessage message);
}
