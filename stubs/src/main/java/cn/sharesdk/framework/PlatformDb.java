// Stand-in for the host framework's per-platform store, kept in SharedPreferences.
package cn.sharesdk.framework;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.mob.MobSDK;

public class PlatformDb {
    private final String name;

    public PlatformDb(String platformName) {
        name = "sharesdk_" + platformName;
    }

    private SharedPreferences prefs() {
        return MobSDK.getContext().getSharedPreferences(name, 0);
    }

    public void put(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }

    public String get(String key) {
        return prefs().getString(key, null);
    }

    public void putToken(String token) {
        put("token", token);
    }

    public String getToken() {
        return get("token");
    }

    public void putExpiresIn(long seconds) {
        prefs().edit().putLong("expiresIn", seconds).putLong("expiresTime", System.currentTimeMillis()).commit();
    }

    public boolean isValid() {
        long expiresIn = prefs().getLong("expiresIn", 0);
        return !TextUtils.isEmpty(getToken())
                && System.currentTimeMillis() < prefs().getLong("expiresTime", 0) + expiresIn * 1000;
    }
}
