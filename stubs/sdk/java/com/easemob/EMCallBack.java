// Stand-in for the EaseMob chat SDK: the result of an asynchronous call.
package com.easemob;

public interface EMCallBack {
    void onSuccess();
    void onError(int code, String message);
    void onProgress(int progress, String status);
}
