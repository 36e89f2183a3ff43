// Stand-in for the host framework's logger, on android.util.Log.
package cn.sharesdk.framework.utils;

import android.util.Log;

public class SSDKLog {
    private static final SSDKLog LOG = new SSDKLog();

    public static SSDKLog b() {
        return LOG;
    }

    public void a(String message) {
        Log.d("SSDK", message);
    }

    public void b(Throwable t) {
        Log.w("SSDK", t);
    }
}
