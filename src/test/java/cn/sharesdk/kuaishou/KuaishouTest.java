package cn.sharesdk.kuaishou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.mob.MobSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class KuaishouTest {
    private final Calls calls = new Calls();
    private Activity activity;
    private Kuaishou kuaishou;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).create().get();
        MobSDK.init(activity);
        ShareSDK.setActivity(activity);
        devInfo("ks-app", "ks-secret", "false");
        PackageInfo app = new PackageInfo();
        app.packageName = "com.smile.gifmaker";
        shadowOf(activity.getPackageManager()).installPackage(app);
        kuaishou = new Kuaishou();
        kuaishou.setPlatformActionListener(calls);
    }

    private static void devInfo(String appId, String appSecret, String bypassApproval) {
        HashMap<String, Object> info = new HashMap<String, Object>();
        info.put("AppId", appId);
        info.put("AppSecret", appSecret);
        info.put("BypassApproval", bypassApproval);
        ShareSDK.setPlatformDevInfo(Kuaishou.NAME, info);
    }

    @Test
    public void unsupportedActionsAreCancelled() throws Exception {
        kuaishou.getDb().putToken("kept-token");
        kuaishou.getDb().putExpiresIn(3600);
        kuaishou.followFriend("someone");
        assertEquals("cancel " + Platform.ACTION_FOLLOWING_USER, calls.next());
        kuaishou.getTimeLine("someone", 10, 1);
        assertEquals("cancel " + Platform.ACTION_TIMELINE, calls.next());
        kuaishou.listFriend(10, 1, "someone");
        assertEquals("cancel " + Platform.ACTION_GETTING_FRIEND_LIST, calls.next());
        kuaishou.customerProtocol("https://example.com/api", "GET", 4711, null, null);
        assertEquals("cancel 4711", calls.next());
    }

    // what the plug-in reports, in order
    static class Calls implements PlatformActionListener {
        private final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<String>();
        HashMap<String, Object> result;

        public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
            result = res;
            events.add("complete " + action);
        }

        public void onError(Platform platform, int action, Throwable t) {
            events.add("error " + action + " " + t.getMessage());
        }

        public void onCancel(Platform platform, int action) {
            events.add("cancel " + action);
        }

        String next() throws InterruptedException {
            String event = events.poll(10, TimeUnit.SECONDS);
            assertNotNull("no callback in time", event);
            return event;
        }
    }
}
