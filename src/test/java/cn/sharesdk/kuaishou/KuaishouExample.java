package cn.sharesdk.kuaishou;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.mob.MobSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/** The start: does the host app's part and prints each callback. Run with: mvn test -Dtest=KuaishouExample */
@RunWith(RobolectricTestRunner.class)
public class KuaishouExample {
    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        MobSDK.init(activity);
        ShareSDK.setActivity(activity);
        HashMap<String, Object> devInfo = new HashMap<String, Object>();
        devInfo.put("AppId", System.getProperty("appId", "ks-example-app"));
        devInfo.put("AppSecret", System.getProperty("appSecret", "ks-example-secret"));
        ShareSDK.setPlatformDevInfo(Kuaishou.NAME, devInfo);
        PackageInfo app = new PackageInfo();
        app.packageName = "com.smile.gifmaker";
        shadowOf(activity.getPackageManager()).installPackage(app);

        Platform kuaishou = new Kuaishou();
        kuaishou.setPlatformActionListener(new PlatformActionListener() {
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                System.out.println("onComplete action=" + action + " " + res);
            }

            public void onError(Platform platform, int action, Throwable t) {
                System.out.println("onError action=" + action + " " + t.getMessage());
            }

            public void onCancel(Platform platform, int action) {
                System.out.println("onCancel action=" + action);
            }
        });
        // a token kept from an earlier login
        kuaishou.getDb().putToken("kept-token");
        kuaishou.getDb().putExpiresIn(3600);
        System.out.println("followFriend (follow is action " + Platform.ACTION_FOLLOWING_USER + ")");
        kuaishou.followFriend("someone");
    }
}
