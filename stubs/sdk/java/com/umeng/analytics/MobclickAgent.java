// Stand-in for Umeng analytics: records nothing.
package com.umeng.analytics;

public class MobclickAgent {
    public static void openActivityDurationTrack(boolean track) {
    }
}
