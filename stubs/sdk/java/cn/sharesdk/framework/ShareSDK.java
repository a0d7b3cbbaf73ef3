// Stand-in for ShareSDK's entry point: there is nothing to set up, since OnekeyShare uses
// Android's own share sheet.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    public static void initSDK(Context context) {
    }
}
