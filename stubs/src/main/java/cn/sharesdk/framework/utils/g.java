// Stand-in for the host framework's direct share: starts the named activity of another app with a file.
package cn.sharesdk.framework.utils;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.mob.MobSDK;

import java.io.File;
import java.util.HashMap;

public class g {
    private ComponentName target;

    public void a(String pkg, String activityClass) {
        target = new ComponentName(pkg, activityClass);
    }

    public void a(Platform.ShareParams params, Platform platform) {
        start("image/*", Uri.fromFile(new File(params.getImagePath())));
    }

    public void a(Uri video, Platform platform, PlatformActionListener listener) {
        try {
            start("video/*", video);
            if (listener != null) {
                listener.onComplete(platform, Platform.ACTION_SHARE, new HashMap<String, Object>());
            }
        } catch (Throwable t) {
            if (listener != null) {
                listener.onError(platform, Platform.ACTION_SHARE, t);
            }
        }
    }

    public void a(String videoPath, Platform platform, PlatformActionListener listener) {
        a(Uri.fromFile(new File(videoPath)), platform, listener);
    }

    private void start(String type, Uri stream) {
        Intent intent = new Intent(Intent.ACTION_SEND).setComponent(target).setType(type)
                .putExtra(Intent.EXTRA_STREAM, stream).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MobSDK.getContext().startActivity(intent);
    }
}
