// Stand-in for the SinVoice library's logger: writes to android.util.Log.
package com.libra.sinvoice;

import android.util.Log;

public class LogHelper {
    public static int d(String tag, String msg) {
        return Log.d(tag, msg);
    }
}
