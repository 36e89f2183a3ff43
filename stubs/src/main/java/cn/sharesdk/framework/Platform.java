// Stand-in for the host framework's Platform base class: drives a platform plug-in's actions.
package cn.sharesdk.framework;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;

import com.mob.MobSDK;

import java.util.HashMap;

public abstract class Platform {
    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_USER_INFOR = 2;
    public static final int ACTION_SHARE = 3;
    public static final int ACTION_FOLLOWING_USER = 4;
    public static final int ACTION_TIMELINE = 5;
    public static final int ACTION_GETTING_FRIEND_LIST = 6;
    public static final int ACTION_CUSTOMER = 7;

    public static final int SHARE_IMAGE = 1;
    public static final int SHARE_VIDEO = 2;
    public static final int SHARE_WEBPAGE = 3;

    protected String pkgName;
    protected PlatformActionListener listener;
    protected final PlatformDb db = new PlatformDb(getName());
    protected boolean isClientValid;

    private boolean devInfoRead;
    private int keptAction;
    private Object keptExtra;

    public abstract String getName();

    protected abstract void initDevInfo(String platformName);

    protected abstract void doAuthorize(String[] permissions);

    protected abstract boolean checkAuthorize(int action, Object extra);

    protected abstract void doShare(ShareParams params);

    protected abstract void follow(String account);

    protected abstract void timeline(int count, int page, String account);

    protected abstract void userInfor(String account);

    protected abstract void getFriendList(int count, int page, String account);

    protected abstract void doCustomerProtocol(String url, String method, int customerAction,
            HashMap<String, Object> values, HashMap<String, String> filePathes);

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public PlatformDb getDb() {
        return db;
    }

    public boolean isAuthValid() {
        return db.isValid();
    }

    public void authorize() {
        prepare();
        innerAuthorize(ACTION_AUTHORIZING, null);
    }

    public void share(ShareParams params) {
        act(ACTION_SHARE, params);
    }

    public void showUser(String account) {
        act(ACTION_USER_INFOR, account);
    }

    public void followFriend(String account) {
        act(ACTION_FOLLOWING_USER, account);
    }

    public void getTimeLine(String account, int count, int page) {
        act(ACTION_TIMELINE, new Object[] {count, page, account});
    }

    public void listFriend(int count, int page, String account) {
        act(ACTION_GETTING_FRIEND_LIST, new Object[] {count, page, account});
    }

    public void customerProtocol(String url, String method, int customerAction,
            HashMap<String, Object> values, HashMap<String, String> filePathes) {
        act(ACTION_CUSTOMER, new Object[] {url, method, customerAction, values, filePathes});
    }

    protected String getDevinfo(String key) {
        HashMap<String, Object> info = ShareSDK.devInfo.get(getName());
        Object value = info == null ? null : info.get(key);
        return value == null ? null : String.valueOf(value);
    }

    // no server config exists here: the local devinfo serves
    protected String getNetworkDevinfo(String key, String localKey) {
        return getDevinfo(localKey);
    }

    protected void innerAuthorize(int action, Object extra) {
        keptAction = action;
        keptExtra = extra;
        doAuthorize(null);
    }

    protected void afterRegister(int action, Object extra) {
        if (keptAction == ACTION_AUTHORIZING) {
            if (listener != null) {
                listener.onComplete(this, ACTION_AUTHORIZING, null);
            }
        } else {
            run(keptAction, keptExtra);
        }
    }

    private void prepare() {
        if (!devInfoRead) {
            initDevInfo(getName());
            devInfoRead = true;
        }
        try {
            MobSDK.getContext().getPackageManager().getPackageInfo(pkgName, 0);
            isClientValid = true;
        } catch (PackageManager.NameNotFoundException e) {
            isClientValid = false;
        }
    }

    private void act(int action, Object extra) {
        prepare();
        if (checkAuthorize(action, extra)) {
            run(action, extra);
        }
    }

    @SuppressWarnings("unchecked")
    private void run(int action, Object extra) {
        Object[] a = extra instanceof Object[] ? (Object[]) extra : null;
        switch (action) {
            case ACTION_SHARE: doShare((ShareParams) extra); break;
            case ACTION_USER_INFOR: userInfor((String) extra); break;
            case ACTION_FOLLOWING_USER: follow((String) extra); break;
            case ACTION_TIMELINE: timeline((Integer) a[0], (Integer) a[1], (String) a[2]); break;
            case ACTION_GETTING_FRIEND_LIST: getFriendList((Integer) a[0], (Integer) a[1], (String) a[2]); break;
            default: doCustomerProtocol((String) a[0], (String) a[1], (Integer) a[2],
                    (HashMap<String, Object>) a[3], (HashMap<String, String>) a[4]);
        }
    }

    public static class ShareParams {
        private int shareType;
        private String imagePath;
        private Bitmap imageData;
        private String title;
        private String text;
        private String url;
        private String filePath;
        private Uri videoUri;
        private Activity activity;

        public int getShareType() { return shareType; }
        public void setShareType(int shareType) { this.shareType = shareType; }
        public String getImagePath() { return imagePath; }
        public void setImagePath(String imagePath) { this.imagePath = imagePath; }
        public Bitmap getImageData() { return imageData; }
        public void setImageData(Bitmap imageData) { this.imageData = imageData; }
        public String getTitle() { return title; }
        public void setTitle(String title) { this.title = title; }
        public String getText() { return text; }
        public void setText(String text) { this.text = text; }
        public String getUrl() { return url; }
        public void setUrl(String url) { this.url = url; }
        public String getFilePath() { return filePath; }
        public void setFilePath(String filePath) { this.filePath = filePath; }
        public Uri getVideoUri() { return videoUri; }
        public void setVideoUri(Uri videoUri) { this.videoUri = videoUri; }
        public Activity getActivity() { return activity; }
        public void setActivity(Activity activity) { this.activity = activity; }
    }
}
