// Stand-in for the EaseMob chat SDK: connection events of the signed-in account.
package com.easemob;

public interface EMConnectionListener {
    void onConnected();
    /** error is EMError.USER_REMOVED, EMError.CONNECTION_CONFLICT or another EMError code. */
    void onDisconnected(int error);
}
