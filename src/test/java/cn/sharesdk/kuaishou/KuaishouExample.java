package cn.sharesdk.kuaishou;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.kwai.opensdk.sdk.KwaiAnswerActivity;
import com.kwai.server.OpenPlatformServer;
import com.mob.MobSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The start: does the host app's part, plays the Kuaishou app's answers, and prints each callback.
 * Run with: mvn test -Dtest=KuaishouExample [-Duser=NAME] [-DappId=ID] [-DappSecret=SECRET]
 */
@RunWith(RobolectricTestRunner.class)
public class KuaishouExample {
    private final LinkedBlockingQueue<String> callbacks = new LinkedBlockingQueue<String>();
    private Activity activity;

    @Test
    public void run() throws Exception {
        String appId = System.getProperty("appId", "ks-example-app");
        String appSecret = System.getProperty("appSecret", "ks-example-secret");
        String user = System.getProperty("user", "Li Wei");
        OpenPlatformServer server = new OpenPlatformServer(appId, appSecret);
        System.setProperty("kuaishou.openapi", server.url());

        activity = Robolectric.buildActivity(Activity.class).create().get();
        MobSDK.init(activity);
        ShareSDK.setActivity(activity);
        HashMap<String, Object> devInfo = new HashMap<String, Object>();
        devInfo.put("AppId", appId);
        devInfo.put("AppSecret", appSecret);
        ShareSDK.setPlatformDevInfo(Kuaishou.NAME, devInfo);
        PackageInfo app = new PackageInfo();
        app.packageName = "com.smile.gifmaker";
        shadowOf(activity.getPackageManager()).installPackage(app);

        Platform kuaishou = new Kuaishou();
        kuaishou.setPlatformActionListener(new PlatformActionListener() {
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                callbacks.add("onComplete action=" + action + " " + res);
            }

            public void onError(Platform platform, int action, Throwable t) {
                callbacks.add("onError action=" + action + " " + t.getMessage());
            }

            public void onCancel(Platform platform, int action) {
                callbacks.add("onCancel action=" + action);
            }
        });

        System.out.println("authorize() as " + user);
        kuaishou.authorize();
        appAnswers(new Intent().putExtra("code", server.codeFor(user, "F", "Chengdu")));
        printCallback();
        System.out.println("open_id=" + kuaishou.getDb().get("open_id") + " token valid=" + kuaishou.isAuthValid());

        System.out.println("showUser(null)");
        kuaishou.showUser(null);
        printCallback();
        System.out.println("name=" + kuaishou.getDb().get("name"));

        System.out.println("followFriend (follow is action " + Platform.ACTION_FOLLOWING_USER + ")");
        kuaishou.followFriend("someone");
        printCallback();
        server.stop();
    }

    // the Kuaishou app: shows the request it was started with, then answers it
    private void appAnswers(Intent answer) {
        Intent request = shadowOf(activity).getNextStartedActivity();
        System.out.println("  Kuaishou app got " + request + " " + request.getExtras());
        Robolectric.buildActivity(KwaiAnswerActivity.class, answer).create();
    }

    private void printCallback() throws InterruptedException {
        String callback = callbacks.poll(10, TimeUnit.SECONDS);
        System.out.println("  " + (callback == null ? "no callback in 10 s" : callback));
    }
}
