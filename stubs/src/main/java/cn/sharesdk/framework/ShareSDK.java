// Stand-in for the host framework's entry point: the app's activity and each platform's devinfo.
package cn.sharesdk.framework;

import android.app.Activity;

import java.util.HashMap;

public class ShareSDK {
    static final HashMap<String, HashMap<String, Object>> devInfo = new HashMap<String, HashMap<String, Object>>();
    private static Activity activity;

    public static void setActivity(Activity activity) {
        ShareSDK.activity = activity;
    }

    public static Activity getAuthActivity() {
        return activity;
    }

    public static void setPlatformDevInfo(String platform, HashMap<String, Object> info) {
        devInfo.put(platform, info);
    }
}
