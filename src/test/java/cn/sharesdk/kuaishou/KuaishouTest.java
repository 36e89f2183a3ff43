/*
 * Checks the Kuaishou plug-in under Robolectric: login, user info, the three share types and their
 * argument checks, the direct share used when BypassApproval is "true", and actions answered with
 * a cancel. setUp starts a fresh OpenPlatformServer and points kuaishou.openapi at it, registers
 * dev info, fakes an installed com.smile.gifmaker package and attaches the Calls listener.
 * tearDown stops the server. Tests that open the app call answer to replay the app's reply. Then
 * calls.next waits for one callback and returns it as text, such as "complete 3" or "error 1 "
 * followed by the message.
 */
package cn.sharesdk.kuaishou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.kwai.opensdk.sdk.KwaiAnswerActivity;
import com.kwai.server.OpenPlatformServer;
import com.mob.MobSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class KuaishouTest {
    /**
     * JUnit builds a new test instance per test, so each test has its own queue and no callback
     * from one test reaches another.
     */
    private final Calls calls = new Calls();
    private Activity activity;
    private Kuaishou kuaishou;
    private OpenPlatformServer server;

    @Before
    public void setUp() throws Exception {
        // The id and secret match the dev info registered below. A server built with other values
        // is used only to get an address where nothing listens.
        server = new OpenPlatformServer("ks-app", "ks-secret");
        // Must be set before the plug-in's first request, because the stub network helper reads
        // the property on every call.
        System.setProperty("kuaishou.openapi", server.url());
        activity = Robolectric.buildActivity(Activity.class).create().get();
        MobSDK.init(activity);
        ShareSDK.setActivity(activity);
        // With "false", a share goes through the request-and-answer path with the app. The
        // whitelisted tests switch it to "true" to reach the direct share.
        devInfo("ks-app", "ks-secret", "false");
        PackageInfo app = new PackageInfo();
        app.packageName = "com.smile.gifmaker";
        shadowOf(activity.getPackageManager()).installPackage(app);
        kuaishou = new Kuaishou();
        kuaishou.setPlatformActionListener(calls);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // plays the Kuaishou app: takes the request it was started with and answers it (a share with its sessionId)
    private Intent answer(Intent answer) {
        // The request is returned so tests can assert what the plug-in sent. If nothing was
        // started it is null, and hasExtra throws.
        Intent request = shadowOf(activity).getNextStartedActivity();
        if (request.hasExtra("sessionId")) {
            answer.putExtra("sessionId", request.getStringExtra("sessionId"));
        }
        Robolectric.buildActivity(KwaiAnswerActivity.class, answer).create();
        return request;
    }

    /**
     * Replaces the platform's whole dev info map. A null id or secret is stored as a null entry,
     * which the stub's getDevinfo hands back as null.
     */
    private static void devInfo(String appId, String appSecret, String bypassApproval) {
        HashMap<String, Object> info = new HashMap<String, Object>();
        info.put("AppId", appId);
        info.put("AppSecret", appSecret);
        info.put("BypassApproval", bypassApproval);
        ShareSDK.setPlatformDevInfo(Kuaishou.NAME, info);
    }

    @Test
    public void logIn() throws Exception {
        kuaishou.authorize();
        Intent request = answer(new Intent().putExtra("code", server.codeFor("Li Wei", "F", "Chengdu")));
        // The login request must target the client package and carry the fixed state value the
        // plug-in uses.
        assertEquals("com.smile.gifmaker", request.getPackage());
        assertEquals("3421", request.getStringExtra("state"));
        assertEquals("complete " + Platform.ACTION_AUTHORIZING, calls.next());
        assertTrue(kuaishou.isAuthValid());
        // After the code is swapped for a token, the store holds the token type, the open id and
        // the refresh token.
        assertEquals("bearer", kuaishou.getDb().get("token_type"));
        assertNotNull(kuaishou.getDb().get("open_id"));
        assertNotNull(kuaishou.getDb().get("refreshToken"));
    }

    @Test
    public void showUserLogsInFirst() throws Exception {
        // With no stored token, showUser first runs the app login. After the one answer, the
        // callback is for user info, not for authorize, because Platform kept the pending action.
        kuaishou.showUser(null);
        answer(new Intent().putExtra("code", server.codeFor("Li Wei", "F", "Chengdu")));
        assertEquals("complete " + Platform.ACTION_USER_INFOR, calls.next());
        // The server's user data comes back under user_info, and fields such as the city are also
        // copied into the store.
        assertEquals("Li Wei", ((HashMap<?, ?>) calls.result.get("user_info")).get("name"));
        assertEquals("Chengdu", kuaishou.getDb().get("city"));

        // The second call must use the stored token: no intent is started and the result comes
        // straight from the server.
        kuaishou.showUser(null);
        assertNull("no second login", shadowOf(activity).getNextStartedActivity());
        assertEquals("complete " + Platform.ACTION_USER_INFOR, calls.next());
    }

    @Test
    public void loginStopsBeforeTheApp() throws Exception {
        // A missing id or secret stops login before any intent is sent.
        devInfo(null, null, "false");
        kuaishou.authorize();
        assertEquals("error 1 The params of appID or appSecret is missing !", calls.next());

        devInfo("ks-app", "ks-secret", "false");
        ShareSDK.setActivity(null);
        // A new instance is needed because Platform reads the dev info only once per instance,
        // through devInfoRead. Otherwise the old null id and secret would stay, and the activity
        // check below would never be reached.
        kuaishou = new Kuaishou();
        kuaishou.setPlatformActionListener(calls);
        kuaishou.authorize();
        assertEquals("error 1 Please set activity by ShareSDK.setActivity()", calls.next());

        // Once the package is gone, authorize and showUser fail with different messages, each
        // tagged with its own action number.
        shadowOf(activity.getPackageManager()).removePackage("com.smile.gifmaker");
        kuaishou.authorize();
        assertEquals("error 1 no client error", calls.next());
        kuaishou.showUser(null);
        assertEquals("error 2 The client does not exist", calls.next());
    }

    @Test
    public void loginAndUserInfoErrors() throws Exception {
        kuaishou.authorize();
        answer(new Intent().putExtra("code", "made-up-code"));
        // The server's own error code and message for an unknown code are passed through in the
        // error text.
        assertEquals("error 1 100200102 invalid_grant code is unknown or used", calls.next());

        kuaishou.authorize();
        // When the app reports a refusal, the expected text holds the error and its message;
        // errorCode 7 does not appear in it.
        answer(new Intent().putExtra("error", "access_denied").putExtra("errorCode", 7)
                .putExtra("errorMessage", "user refused"));
        assertEquals("error 1 error: access_denied error message: user refused", calls.next());

        // Stopping the server at once leaves an address with nothing listening, so the token
        // exchange fails and the plug-in reports an empty token.
        OpenPlatformServer gone = new OpenPlatformServer("ks-app", "ks-secret");
        gone.stop();
        System.setProperty("kuaishou.openapi", gone.url());
        kuaishou.authorize();
        answer(new Intent().putExtra("code", "any-code"));
        assertEquals("error 1 Authorize token is empty", calls.next());
        // Points back at the live server for the rest of the test.
        System.setProperty("kuaishou.openapi", server.url());

        kuaishou.authorize();
        // An answer with neither a code nor an error counts as a cancel of the login.
        answer(new Intent());
        assertEquals("cancel 1", calls.next());

        // A token the server never issued, valid for 3600 seconds, makes isAuthValid true, so
        // showUser skips login. The server's rejection comes back as a user-info error.
        kuaishou.getDb().putToken("not-issued");
        kuaishou.getDb().putExpiresIn(3600);
        kuaishou.showUser(null);
        assertEquals("error 2 error_code: 100200103 error: invalid_token error_msg: access_token is unknown",
                calls.next());
    }

    /**
     * Base for every share test: title, text and activity are set but no media, so
     * shareChecksItsFields can trigger each missing-field error by leaving one more value out.
     */
    private Platform.ShareParams shareParams(int shareType) {
        Platform.ShareParams params = new Platform.ShareParams();
        params.setShareType(shareType);
        params.setActivity(activity);
        params.setTitle("Spring");
        params.setText("First blossoms");
        return params;
    }

    @Test
    public void shareImage() throws Exception {
        Platform.ShareParams params = shareParams(Platform.SHARE_IMAGE);
        // The temp file is empty. Only its path is passed on, as the mediaPaths check shows.
        params.setImagePath(File.createTempFile("photo", ".png", activity.getCacheDir()).getPath());
        kuaishou.share(params);
        Intent request = answer(new Intent().putExtra("errorCode", 1));
        assertEquals("com.smile.gifmaker", request.getPackage());
        // For an image, the title is sent as tag and the text as extraInfo.
        assertEquals("SinglePicturePublish", request.getStringExtra("transaction"));
        assertEquals(Arrays.asList(params.getImagePath()), request.getStringArrayListExtra("mediaPaths"));
        assertEquals("Spring", request.getStringExtra("tag"));
        assertEquals("First blossoms", request.getStringExtra("extraInfo"));
        assertEquals("complete " + Platform.ACTION_SHARE, calls.next());
        // The result hands back the very params object that was shared.
        assertSame(params, calls.result.get("ShareParams"));
    }

    @Test
    public void shareVideo() throws Exception {
        Platform.ShareParams params = shareParams(Platform.SHARE_VIDEO);
        params.setFilePath(File.createTempFile("clip", ".mp4", activity.getCacheDir()).getPath());
        kuaishou.share(params);
        // errorCode -1 from the app becomes a cancel of the share.
        Intent request = answer(new Intent().putExtra("errorCode", -1));
        assertEquals("SingleVideoPublish", request.getStringExtra("transaction"));
        assertEquals(Arrays.asList(params.getFilePath()), request.getStringArrayListExtra("mediaPaths"));
        assertEquals("cancel " + Platform.ACTION_SHARE, calls.next());
    }

    @Test
    public void shareWebpage() throws Exception {
        Platform.ShareParams params = shareParams(Platform.SHARE_WEBPAGE);
        params.setUrl("https://example.com/spring");
        // An 8 by 6 bitmap must come out of thumbData still 8 pixels wide, so at this size it is
        // sent unscaled.
        params.setImageData(Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888));
        kuaishou.share(params);
        // A negative code with a message becomes an error whose text holds both.
        Intent request = answer(new Intent().putExtra("errorCode", -5).putExtra("errorMsg", "no permission"));
        assertEquals("https://example.com/spring", request.getStringExtra("webpageUrl"));
        assertEquals("Spring", request.getStringExtra("title"));
        assertEquals("First blossoms", request.getStringExtra("description"));
        byte[] thumb = request.getByteArrayExtra("thumbData");
        assertEquals(8, BitmapFactory.decodeByteArray(thumb, 0, thumb.length).getWidth());
        assertEquals("error 3 errorCode: -5 errorMsg: no permission", calls.next());
    }

    @Test
    public void shareChecksItsFields() throws Exception {
        kuaishou.share(shareParams(Platform.SHARE_IMAGE));
        assertEquals("error 3 Please set imagePath", calls.next());

        // For a web page, the checks run in this order: title, text, url, then the bitmap. The
        // params object is reused once the url is set, so only the bitmap is missing at the last
        // step.
        Platform.ShareParams params = shareParams(Platform.SHARE_WEBPAGE);
        params.setTitle(null);
        kuaishou.share(params);
        assertEquals("error 3 Please set title params", calls.next());
        params = shareParams(Platform.SHARE_WEBPAGE);
        params.setText(null);
        kuaishou.share(params);
        assertEquals("error 3 Please set text params", calls.next());
        params = shareParams(Platform.SHARE_WEBPAGE);
        kuaishou.share(params);
        assertEquals("error 3 Please set url params", calls.next());
        params.setUrl("https://example.com/spring");
        kuaishou.share(params);
        assertEquals("error 3 Please set bitmap params", calls.next());

        params = shareParams(Platform.SHARE_VIDEO);
        // A video with no file path still fails on the missing activity, so the activity is
        // checked before the media.
        params.setActivity(null);
        kuaishou.share(params);
        assertEquals("error 3 Please setActivity by Platform.ShareParams class", calls.next());

        kuaishou.share(shareParams(99));
        assertEquals("error 3 Please set right shareType", calls.next());
        // None of these failures may start an activity in the app.
        assertNull("nothing reached the app", shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void whitelistedImageGoesStraightToTheApp() throws Exception {
        // With BypassApproval "true", the image goes straight to the app in an ACTION_SEND intent
        // carrying the file's Uri, with no answer step. The stub's image start calls no listener,
        // so the complete comes from the plug-in itself.
        devInfo("ks-app", "ks-secret", "true");
        Platform.ShareParams params = shareParams(Platform.SHARE_IMAGE);
        File image = File.createTempFile("photo", ".png", activity.getCacheDir());
        params.setImagePath(image.getPath());
        kuaishou.share(params);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.yxcorp.gifshow.activity.UriRouterActivity", started.getComponent().getClassName());
        assertEquals("image/*", started.getType());
        assertEquals(Uri.fromFile(image), started.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("complete " + Platform.ACTION_SHARE, calls.next());
    }

    @Test
    public void whitelistedVideoByPath() throws Exception {
        devInfo("ks-app", "ks-secret", "true");
        Platform.ShareParams params = shareParams(Platform.SHARE_VIDEO);
        File video = File.createTempFile("clip", ".mp4", activity.getCacheDir());
        params.setFilePath(video.getPath());
        kuaishou.share(params);
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Only the package is checked for the video target; the activity class is not asserted.
        assertEquals("com.smile.gifmaker", started.getComponent().getPackageName());
        assertEquals("video/*", started.getType());
        assertEquals(Uri.fromFile(video), started.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("complete " + Platform.ACTION_SHARE, calls.next());
    }

    @Test
    public void whitelistedShareRefusesWhatItCannotSend() throws Exception {
        devInfo("ks-app", "ks-secret", "true");
        // A direct video share without a file path is refused, and a web page has no direct form,
        // so the plug-in asks for another shareType.
        kuaishou.share(shareParams(Platform.SHARE_VIDEO));
        assertEquals("error 3 Please set video params", calls.next());
        kuaishou.share(shareParams(Platform.SHARE_WEBPAGE));
        assertEquals("error 3 Please set shareType", calls.next());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void unsupportedActionsAreCancelled() throws Exception {
        // A valid token is stored first, so these actions don't start a login and reach the
        // plug-in, which cancels them.
        kuaishou.getDb().putToken("kept-token");
        kuaishou.getDb().putExpiresIn(3600);
        kuaishou.followFriend("someone");
        assertEquals("cancel " + Platform.ACTION_FOLLOWING_USER, calls.next());
        kuaishou.getTimeLine("someone", 10, 1);
        assertEquals("cancel " + Platform.ACTION_TIMELINE, calls.next());
        kuaishou.listFriend(10, 1, "someone");
        assertEquals("cancel " + Platform.ACTION_GETTING_FRIEND_LIST, calls.next());
        // The cancel carries the caller's customerAction (4711), not ACTION_CUSTOMER.
        kuaishou.customerProtocol("https://example.com/api", "GET", 4711, null, null);
        assertEquals("cancel 4711", calls.next());
    }

    // what the plug-in reports, in order
    static class Calls implements PlatformActionListener {
        private final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<String>();
        /**
         * Holds the map from the latest onComplete only; errors and cancels leave it unchanged. It
         * is written before the event is queued, so once next() returns that event, the test
         * thread sees the map.
         */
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

        /**
         * Waits up to 10 seconds and fails the test on timeout instead of returning null.
         */
        String next() throws InterruptedException {
            String event = events.poll(10, TimeUnit.SECONDS);
            assertNotNull("no callback in time", event);
            return event;
        }
    }
}
