// Stand-in for the Baidu location SDK: position-reminder listener (declared by callers, never registered).
package com.baidu.location;

public abstract class BDNotifyListener {
    public void onNotify(BDLocation location, float distance) {
    }
}
