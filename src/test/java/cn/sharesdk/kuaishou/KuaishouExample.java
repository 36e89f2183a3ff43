/*
 * Runs one scripted Kuaishou session under Robolectric and prints each result instead of asserting
 * it. A local OpenPlatformServer answers the plug-in's HTTP calls, and its address goes in the
 * kuaishou.openapi property. The device is made to look as if the com.smile.gifmaker package is
 * installed. Each call that opens the other app is followed by appAnswers, which replays that
 * app's reply through KwaiAnswerActivity, and then by printCallback, which takes one line from the
 * queue the listener fills. showUser and followFriend get no app answer, so if either opened the
 * app again, printCallback would print its timeout line.
 */
package cn.sharesdk.kuaishou;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;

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

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The start: does the host app's part, plays the Kuaishou app's answers, and prints each callback.
 * Run with: mvn test -Dtest=KuaishouExample [-Duser=NAME] [-DappId=ID] [-DappSecret=SECRET]
 */
@RunWith(RobolectricTestRunner.class)
public class KuaishouExample {
    /**
     * The listener fills this queue and printCallback drains it one entry at a time. A blocking
     * queue lets printCallback wait for a callback that arrives after the triggering call has
     * returned.
     */
    private final LinkedBlockingQueue<String> callbacks = new LinkedBlockingQueue<String>();
    private Activity activity;

    @Test
    public void run() throws Exception {
        // Each default can be replaced with a -D option. The server and ShareSDK get the same id
        // and secret, so both sides work from one pair.
        String appId = System.getProperty("appId", "ks-example-app");
        String appSecret = System.getProperty("appSecret", "ks-example-secret");
        String user = System.getProperty("user", "Li Wei");
        OpenPlatformServer server = new OpenPlatformServer(appId, appSecret);
        // Sends the stub network helper to the local server instead of the URL's own host. It must
        // be set before the plug-in makes any request.
        System.setProperty("kuaishou.openapi", server.url());

        // MobSDK and ShareSDK are both registered with this activity, and appAnswers later reads
        // the intents it started through its Robolectric shadow.
        activity = Robolectric.buildActivity(Activity.class).create().get();
        MobSDK.init(activity);
        ShareSDK.setActivity(activity);
        HashMap<String, Object> devInfo = new HashMap<String, Object>();
        devInfo.put("AppId", appId);
        devInfo.put("AppSecret", appSecret);
        ShareSDK.setPlatformDevInfo(Kuaishou.NAME, devInfo);
        // Without this fake install the plug-in's client check fails and login reports "no client
        // error", as KuaishouTest shows.
        PackageInfo app = new PackageInfo();
        app.packageName = "com.smile.gifmaker";
        shadowOf(activity.getPackageManager()).installPackage(app);

        Platform kuaishou = new Kuaishou();
        // Each callback becomes one queued line. For errors, only the throwable's message is kept.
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
        // The answer carries a code the local server issued for this user, standing for the user's
        // approval in the app.
        appAnswers(new Intent().putExtra("code", server.codeFor(user, "F", "Chengdu")));
        printCallback();
        // open_id is read from the store the plug-in filled during login. isAuthValid checks that
        // a token is stored and has not run past its expiry.
        System.out.println("open_id=" + kuaishou.getDb().get("open_id") + " token valid=" + kuaishou.isAuthValid());

        System.out.println("showUser(null)");
        kuaishou.showUser(null);
        printCallback();
        System.out.println("name=" + kuaishou.getDb().get("name"));

        // Nothing answers this call. KuaishouTest expects the plug-in to report it as a cancel.
        System.out.println("followFriend (follow is action " + Platform.ACTION_FOLLOWING_USER + ")");
        kuaishou.followFriend("someone");
        printCallback();

        // A real 64 by 48 PNG is written to the cache dir, so the share points at an existing
        // image file whose size can be printed.
        File image = new File(activity.getCacheDir(), "example.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Platform.ShareParams params = new Platform.ShareParams();
        params.setShareType(Platform.SHARE_IMAGE);
        params.setImagePath(image.getPath());
        params.setTitle("Spring");
        params.setText("First blossoms");
        params.setActivity(activity);
        System.out.println("share image " + image + " (" + image.length() + " bytes), answered as published");
        kuaishou.share(params);
        // The tests treat errorCode 1 from the app as a published share; -1 gives a cancel
        // instead.
        appAnswers(new Intent().putExtra("errorCode", 1));
        printCallback();
        server.stop();
    }

    // the Kuaishou app: shows the request it was started with, then answers it (a share with its sessionId)
    private void appAnswers(Intent answer) {
        // Takes the next intent the activity started from Robolectric's record. If the plug-in
        // started nothing, request is null and the print below throws.
        Intent request = shadowOf(activity).getNextStartedActivity();
        System.out.println("  Kuaishou app got " + request + " " + request.getExtras());
        if (request.hasExtra("sessionId")) {
            answer.putExtra("sessionId", request.getStringExtra("sessionId"));
        }
        // Creating KwaiAnswerActivity with the answer as its intent is how the reply reaches the
        // plug-in, whose listener callback follows from there.
        Robolectric.buildActivity(KwaiAnswerActivity.class, answer).create();
    }

    private void printCallback() throws InterruptedException {
        // A timeout prints a line instead of failing, so the script goes on to its next step.
        String callback = callbacks.poll(10, TimeUnit.SECONDS);
        System.out.println("  " + (callback == null ? "no callback in 10 s" : callback));
    }
}
