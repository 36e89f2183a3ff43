/*
 * Connects the share framework's Platform contract to the Kuaishou client. Credentials are read
 * into fields, and doAuthorize hands them to the shared KuaishouAuthManager and stores the
 * returned token fields in db. doShare either launches the client directly through byPassShare,
 * when BypassApproval is "true", or builds an open-API request in shareImage, shareWebpage or
 * shareVideo. Every outcome goes to the inherited listener; open-API results arrive later in
 * onRespResult, where errorCode 1 becomes complete, -1 becomes cancel and any other code becomes
 * an error. userInfor needs a token stored by an earlier authorization, and follow, timeline,
 * friend list and custom protocol calls only report a cancel.
 */
package cn.sharesdk.kuaishou;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.a.b.f;
import cn.sharesdk.framework.authorize.AuthorizeListener;
import cn.sharesdk.framework.utils.SSDKLog;
import cn.sharesdk.framework.utils.g;

import com.kwai.auth.KwaiAuthAPI;
import com.kwai.opensdk.sdk.model.base.BaseResp;
import com.kwai.opensdk.sdk.model.postshare.PostShareMediaInfo;
import com.kwai.opensdk.sdk.model.postshare.SinglePicturePublish;
import com.kwai.opensdk.sdk.model.postshare.SingleVideoPublish;
import com.kwai.opensdk.sdk.model.socialshare.KwaiMediaMessage;
import com.kwai.opensdk.sdk.model.socialshare.KwaiWebpageObject;
import com.kwai.opensdk.sdk.model.socialshare.ShareMessage;
import com.kwai.opensdk.sdk.openapi.IKwaiAPIEventListener;
import com.kwai.opensdk.sdk.openapi.IKwaiOpenAPI;
import com.kwai.opensdk.sdk.openapi.KwaiOpenAPI;
import com.mob.MobSDK;
import com.mob.tools.utils.ResHelper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class Kuaishou extends Platform {
    /**
     * Holds the simple class name, "Kuaishou", which getName returns.
     */
    public static final String NAME = Kuaishou.class.getSimpleName();

    private String appId;
    private String appSecret;
    /**
     * Set only by initDevInfo; setNetworkDevinfo leaves it alone, so a network configuration keeps
     * the locally read value.
     */
    private boolean bypassApproval;

    /**
     * Assigned to this instance before each open-API share, so the anonymous response listener
     * reports against this platform.
     */
    private Platform callbackPlatform;

    public Kuaishou() {
        // The same package string is passed as the target package in every direct launch in
        // byPassShare.
        pkgName = "com.smile.gifmaker";
    }

    protected void initDevInfo(String platformName) {
        // Only the exact string "true" turns bypass on; null, empty or "TRUE" leave it false.
        bypassApproval = "true".equals(getDevinfo("BypassApproval"));
        appId = getDevinfo("AppId");
        appSecret = getDevinfo("AppSecret");
    }

    public String getName() {
        return NAME;
    }

    public int getVersion() {
        return 1;
    }

    protected int getPlatformId() {
        return 68;
    }

    // 取得应用的信息
    protected void setNetworkDevinfo() {
        // Overwrites both credentials with the values from the network dev info.
        appId = getNetworkDevinfo("AppId", "AppId");
        appSecret = getNetworkDevinfo("AppSecret", "AppSecret");
    }

    // 进行授权
    protected void doAuthorize(String[] permissions) {
        try {
            // Both values are required because the manager sends them with the code exchange; if
            // either is empty, authorization stops before any client call.
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appSecret)) {
                if (listener != null) {
                    listener.onError(this, Platform.ACTION_AUTHORIZING, new Throwable("The params of appID or appSecret is missing !"));
                }
                return;
            }
            // 已安装客户端时，走这个流程
            if (isClientValid) {
                // sdk环境初始化
                Activity mActivity = ShareSDK.getAuthActivity();
                // KwaiAuthAPI.init needs an Application, taken from the framework's auth activity;
                // the same activity is then given to the manager, which starts the login from it.
                if (mActivity != null) {
                    KwaiAuthAPI.init(mActivity.getApplication());
                } else {
                    if (listener != null) {
                        listener.onError(this, Platform.ACTION_AUTHORIZING,
                                new Throwable("Please set activity by ShareSDK.setActivity()"));
                        return;
                    }
                }

                // The manager is one shared instance, so each authorization overwrites its
                // activity, id, secret and listener; the most recent call's values are the ones
                // used.
                KuaishouAuthManager authHelper = KuaishouAuthManager.getInstance();
                authHelper.setActivity(mActivity);
                authHelper.setAppId(appId);
                authHelper.setAppSecret(appSecret);
                authHelper.authorize(new AuthorizeListener() {
                    // Runs on the thread the manager starts for the token exchange; every value
                    // arrives as a string, and a field missing from the JSON arrives as the text
                    // "null".
                    public void onComplete(Bundle values) {
                        String atk = values.getString("access_token");
                        String openId = values.getString("open_id");
                        String expiredIn = values.getString("expires_in");
                        String tokenType = values.getString("token_type");
                        String refreshToken = values.getString("refresh_token");

                        db.putToken(atk);

                        // 快手特有字段：用户id标识
                        db.put("open_id", openId);

                        // If expires_in is not a number, for example "null", the parse throws, the
                        // error is ignored and the stored expiry stays 0.
                        long expire = 0;
                        try {
                            expire = ResHelper.parseLong(expiredIn);
                        } catch (Throwable t) {
                        }
                        // 有效时长
                        db.put("token_type", tokenType);
                        db.putExpiresIn(expire);
                        // 刷新令牌
                        db.put("refreshToken", refreshToken);

                        // Called only after the token, open_id, type, expiry and refresh token are
                        // all written to db.
                        afterRegister(ACTION_AUTHORIZING, null);
                    }

                    public void onError(Throwable t) {
                        // 授权错误的回调方法
                        if (listener != null) {
                            listener.onError(Kuaishou.this, ACTION_AUTHORIZING, t);
                        }
                    }

                    public void onCancel() {
                        // 取消授权的回调方法
                        if (listener != null) {
                            listener.onCancel(Kuaishou.this, ACTION_AUTHORIZING);
                        }
                    }
                });
            } else if (listener != null)
                listener.onError(this, ACTION_AUTHORIZING, new Throwable("no client error"));


        } catch (Throwable t) {
            // Any throwable from init or the manager setup is logged and reported as an
            // authorization error.
            SSDKLog.b().a("Kuaishou catch ");
            if (listener != null) {
                listener.onError(this, ACTION_AUTHORIZING, t);
            }
        }
    }

    protected boolean checkAuthorize(int action, Object customerObject) {
        // The client check comes first for every action, including share.
        if (!isClientValid) {
            if (listener != null) {
                listener.onError(this, action, new Throwable("The client does not exist"));
            }
            return false;
        }

        // Share goes ahead without a stored token; any other action needs a valid token, and
        // otherwise innerAuthorize starts authorization while false stops the current call.
        if (action == ACTION_SHARE) {
            return true;
        } else {
            if (isAuthValid()) {
                return true;
            } else {
                innerAuthorize(action, customerObject);
                return false;
            }
        }
    }

    // 执行分享
    protected void doShare(final ShareParams shareParams) {
        if (isClientValid) {
            if (bypassApproval) {
                // 白名单应用 直接跳转到快手分享
                byPassShare(shareParams);
            } else {
                callbackPlatform = this;
                // A new KwaiOpenAPI is built for each share, so the response listener is attached
                // only to this request's instance.
                KwaiOpenAPI mKwaiOpenAPI = new KwaiOpenAPI(MobSDK.getContext());
                final IKwaiAPIEventListener mKwaiAPIEventListener = new IKwaiAPIEventListener() {
                    public void onRespResult(BaseResp resp) {
                        // Worked mapping: errorCode 1 gives onComplete with the share params in
                        // the map, -1 gives onCancel, and 3 gives onError with the message
                        // "errorCode: 3 errorMsg: " followed by resp.errorMsg.
                        if (resp.errorCode == 1) {
                            if (listener != null) {
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                map.put("ShareParams", shareParams);

                                listener.onComplete(callbackPlatform, ACTION_SHARE, map);
                            }
                        } else if (resp.errorCode == -1) {
                            if (listener != null) {
                                listener.onCancel(callbackPlatform, ACTION_SHARE);
                            }
                        } else {
                            if (listener != null) {
                                Throwable t = new Throwable("errorCode: " + resp.errorCode + " errorMsg: " + resp.errorMsg);
                                listener.onError(callbackPlatform, ACTION_SHARE, t);
                            }
                        }
                    }
                };

                // Only image, webpage and video types are supported here; any other type, such as
                // text, ends in a share error.
                int shareType = shareParams.getShareType();
                if (shareType == Platform.SHARE_IMAGE) {
                    shareImage(mKwaiOpenAPI, shareParams, mKwaiAPIEventListener);
                } else if (shareType == Platform.SHARE_WEBPAGE) {
                    shareWebpage(mKwaiOpenAPI, shareParams, mKwaiAPIEventListener);
                } else if (shareType == Platform.SHARE_VIDEO) {
                    shareVideo(mKwaiOpenAPI, shareParams, mKwaiAPIEventListener);
                } else {
                    if (listener != null) {
                        Throwable t = new Throwable("Please set right shareType");
                        listener.onError(this, ACTION_SHARE, t);
                    }
                }
            }
        } else {
            if (listener != null) {
                Throwable t = new Throwable("no client exception");
                listener.onError(Kuaishou.this, ACTION_SHARE, t);
            }
        }
    }

    /**
     * Launches the client's router activity directly instead of using the open API. An image share
     * reports complete right after the launch call, without a result from the client, while video
     * shares hand the listener to the g call.
     */
    public void byPassShare(ShareParams shareParams) {
        try {
            if (shareParams.getShareType() == Platform.SHARE_IMAGE) {
                g directShare = new g();
                directShare.a("com.smile.gifmaker", "com.yxcorp.gifshow.activity.UriRouterActivity");
                directShare.a(shareParams, this);

                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("ShareParams", shareParams);
                if (listener != null) {
                    listener.onComplete(this, ACTION_SHARE, map);
                }
            } else if (shareParams.getShareType() == Platform.SHARE_VIDEO) {
                // Uri 優先
                if (shareParams.getVideoUri() != null) {
                    g directShare = new g();
                    Uri videoUri = shareParams.getVideoUri();
                    directShare.a("com.smile.gifmaker", "com.yxcorp.gifshow.activity.UriRouterActivity");
                    directShare.a(videoUri, this, listener);

                } else if (!TextUtils.isEmpty(shareParams.getFilePath())) {
                    String videoPath = shareParams.getFilePath();
                    g directShare = new g();
                    directShare.a("com.smile.gifmaker", "com.yxcorp.gifshow.activity.UriRouterActivity");
                    directShare.a(videoPath, this, listener);
                } else {
                    if (listener != null) {
                        Throwable throwable = new Throwable("Please set video params");
                        listener.onError(this, ACTION_SHARE, throwable);
                    }
                }
            } else {
                if (listener != null) {
                    Throwable throwable = new Throwable("Please set shareType");
                    listener.onError(this, ACTION_SHARE, throwable);
                }
            }
        } catch (Throwable throwable) {
            // Any throwable from building or launching the share is reported as a share error.
            if (listener != null) {
                listener.onError(this, ACTION_SHARE, throwable);
            }
        }
    }

    /**
     * Needs an image path and an activity; the title becomes the tag and the text becomes extra
     * info, and both are skipped when empty.
     */
    public void shareImage(IKwaiOpenAPI mKwaiOpenAPI, ShareParams shareParams, IKwaiAPIEventListener iKwaiAPIEventListener) {
        String imagePath = shareParams.getImagePath();
        if (TextUtils.isEmpty(imagePath)) {
            if (listener != null) {
                Throwable throwable = new Throwable("Please set imagePath");
                listener.onError(this, ACTION_SHARE, throwable);
                return;
            }
        }

        Activity activity = shareParams.getActivity();
        if (activity == null) {
            if (listener != null) {
                Throwable throwable = new Throwable("Please setActivity by Platform.ShareParams class");
                listener.onError(this, ACTION_SHARE, throwable);
                return;
            }
        }

        String title = shareParams.getTitle();
        String extraInfo = shareParams.getText();

        SinglePicturePublish.Req req = new SinglePicturePublish.Req();

        // 获取sessionId
        String sessionId = mKwaiOpenAPI.getOpenAPISessionId();

        req.sessionId = sessionId;
        // A fixed transaction name for this request type; shareVideo and shareWebpage each use
        // their own.
        req.transaction = "SinglePicturePublish";

        req.mediaInfo = new PostShareMediaInfo();
        ArrayList<String> imgList = new ArrayList<String>();
        imgList.add(imagePath);
        // The single path goes into a one-element list.
        req.mediaInfo.mMultiMediaAssets = imgList;

        // The listener is registered before sendReq, so it is in place when the response comes
        // back.
        mKwaiOpenAPI.addKwaiAPIEventListerer(iKwaiAPIEventListener);

        if (!TextUtils.isEmpty(title)) {
            // 话题
            req.mediaInfo.mTag = title;
        }

        if (!TextUtils.isEmpty(extraInfo)) {
            // 额外信息
            req.mediaInfo.mExtraInfo = extraInfo;
        }

        // 若设备未安装快手，则是否走跳转至Web端分享流程
        req.mediaInfo.mDisableFallback = false;
        // Sends from the activity taken from the share params; the result reaches the listener
        // built in doShare.
        mKwaiOpenAPI.sendReq(req, activity);
    }

    // 分享视频
    public void shareVideo(IKwaiOpenAPI mKwaiOpenAPI, ShareParams shareParams, IKwaiAPIEventListener iKwaiAPIEventListener) {
        // Builds the request first, then checks the activity and the file path; only getFilePath
        // is read here, so a video Uri alone does not satisfy this route.
        SingleVideoPublish.Req req = new SingleVideoPublish.Req();

        // 获取sessionId
        String sessionId = mKwaiOpenAPI.getOpenAPISessionId();

        // 设置请求参数
        req.sessionId = sessionId;
        req.transaction = "SingleVideoPublish";

        Activity activity = shareParams.getActivity();
        if (activity == null) {
            if (listener != null) {
                Throwable throwable = new Throwable("Please setActivity by Platform.ShareParams class");
                listener.onError(this, ACTION_SHARE, throwable);
                return;
            }
        }

        String videoPath = shareParams.getFilePath();
        if (TextUtils.isEmpty(videoPath)) {
            if (listener != null) {
                Throwable throwable = new Throwable("Please set video path by setFilePath");
                listener.onError(this, ACTION_SHARE, throwable);
                return;
            }
        }

        mKwaiOpenAPI.addKwaiAPIEventListerer(iKwaiAPIEventListener);

        req.mediaInfo = new PostShareMediaInfo();
        ArrayList<String> videoPathList = new ArrayList<String>();
        videoPathList.add(videoPath);
        // The single file path becomes a one-element asset list.
        req.mediaInfo.mMultiMediaAssets = videoPathList;
        String title = shareParams.getTitle();
        if (!TextUtils.isEmpty(title)) {
            // 话题
            req.mediaInfo.mTag = title;
        }

        // 若设备未安装快手，则是否走跳转至Web端分享流程
        req.mediaInfo.mDisableFallback = false;
        String extraInfo = shareParams.getText();
        if (!TextUtils.isEmpty(extraInfo)) {
            // 额外信息
            req.mediaInfo.mExtraInfo = extraInfo;
        }

        // Sends from the share params' activity; completion, cancel or error arrives later through
        // the doShare listener.
        mKwaiOpenAPI.sendReq(req, activity);
    }

    // 分享网页
    public void shareWebpage(final IKwaiOpenAPI mKwaiOpenAPI, ShareParams shareParams, IKwaiAPIEventListener iKwaiAPIEventListener) {
        // Checks title, text, url, bitmap and activity in that order, and the first missing one
        // names the error.
        String title = shareParams.getTitle();
        if (TextUtils.isEmpty(title)) {
            if (listener != null) {
                Throwable throwable = new Throwable("Please set title params");
                listener.onError(this, ACTION_SHARE, throwable);
                return;
            }
        }

        String text = shareParams.getText();
        if (TextUtils.isEmpty(text)) {
            if (listener != null) {
                Throwable throwable = new Throwable("Please set text params");
                listener.onError(this, ACTION_SHARE, throwable);
                return;
            }
        }

        // url
        String linkUrl = shareParams.getUrl();
        if (TextUtils.isEmpty(linkUrl)) {
            if (listener != null) {
                Throwable throwable = new Throwable("Please set url params");
                listener.onError(this, ACTION_SHARE, throwable);
                return;
            }
        }

        Bitmap bitmap = shareParams.getImageData();
        if (bitmap == null) {
            if (listener != null) {
                Throwable throwable = new Throwable("Please set bitmap params");
                listener.onError(this, ACTION_SHARE, throwable);
                return;
            }
        }

        Activity activity = shareParams.getActivity();
        if (activity == null) {
            if (listener != null) {
                Throwable throwable = new Throwable("Please setActivity by Platform.ShareParams class");
                listener.onError(this, ACTION_SHARE, throwable);
                return;
            }
        }


        // The listener is registered before the request is built and sent.
        mKwaiOpenAPI.addKwaiAPIEventListerer(iKwaiAPIEventListener);


        ShareMessage.Req req = new ShareMessage.Req();

        // 获取sessionId
        String sessionId = mKwaiOpenAPI.getOpenAPISessionId();

        // 设置请求参数
        req.sessionId = sessionId;
        req.transaction = "sharemessage";
        req.message = new KwaiMediaMessage();
        // The link is set on the webpage object, and the cast is needed because mediaObject is
        // typed as the general media object.
        req.message.mediaObject = new KwaiWebpageObject();
        ((KwaiWebpageObject) req.message.mediaObject).webpageUrl = linkUrl;
        // 标题
        req.message.title = title;
        // 描述
        req.message.description = text;
        // 将bitmap 转换为二进制，设置给thumbData
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // The bitmap is compressed to PNG bytes for thumbData; PNG is lossless, so the quality
        // value 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        req.message.thumbData = output.toByteArray();

        mKwaiOpenAPI.sendReq(req, activity);
    }

    /**
     * Following is not supported on this platform, so the call only reports a cancel.
     */
    protected void follow(String account) {
        if (listener != null) {
            listener.onCancel(this, ACTION_FOLLOWING_USER);
        }
    }

    protected void timeline(int count, int page, String account) {
        if (listener != null) {
            listener.onCancel(this, ACTION_TIMELINE);
        }
    }

    /**
     * Reads the stored token and appId and calls fetchUserInfo synchronously on the calling
     * thread; the map is then checked for result 1.
     */
    protected void userInfor(String account) {
        try {

            // 获取token
            String atk = db.getToken();
            if (TextUtils.isEmpty(atk) || TextUtils.isEmpty(appId)) {
                if (listener != null) {
                    Throwable throwable = new Throwable("token or appId is null");
                    listener.onError(this, ACTION_USER_INFOR, throwable);
                    return;
                }
            }


            // Returns null when the GET yields no body; network exceptions propagate to the catch
            // below.
            HashMap<String, Object> map = KuaishouAuthManager.getInstance().fetchUserInfo(atk, appId);
            if (map == null) {
                if (listener != null) {
                    Throwable throwable = new Throwable("request userinfo is error return null");
                    listener.onError(this, ACTION_USER_INFOR, throwable);
                    return;
                }
            }

            // 判断返回是否为1
            int result = Integer.parseInt(String.valueOf(map.get("result")));
            if (result == 1) {
                // user_info
                HashMap<String, Object> mapUserInfo = (HashMap<String, Object>) map.get("user_info");
                // 获取到了用户信息
                String head = String.valueOf(mapUserInfo.get("head"));
                String city = String.valueOf(mapUserInfo.get("city"));
                String sex = String.valueOf(mapUserInfo.get("sex"));
                String name = String.valueOf(mapUserInfo.get("name"));
                String bigHead = String.valueOf(mapUserInfo.get("bigHead"));

                // Fields missing from user_info are stored as the text "null".
                db.put("head", head);
                db.put("city", city);
                db.put("sex", sex);
                db.put("name", name);
                db.put("bigHead", bigHead);

                if (listener != null) {
                    // The listener receives the whole response map, not just the user_info part.
                    listener.onComplete(this, ACTION_USER_INFOR, map);
                }

            } else {
                // 错误返回
                if (map.containsKey("error")) {
                    String error_msg = String.valueOf(map.get("error_msg"));
                    String error = String.valueOf(map.get("error"));
                    String error_code = String.valueOf(map.get("result"));
                    if (listener != null) {
                        Throwable throwable = new Throwable("error_code: " + error_code + " error: " + error + " error_msg: " + error_msg);
                        listener.onError(this, ACTION_USER_INFOR, throwable);
                    }
                } else if (listener != null) {
                    listener.onError(this, ACTION_USER_INFOR, new Throwable("error_code: " + map.get("result")));
                }
            }
        } catch (Throwable t) {
            SSDKLog.b().b(t);
            if (listener != null) {
                listener.onError(this, ACTION_USER_INFOR, t);
            }
        }
    }

    /**
     * Friend lists are not supported, so the call only reports a cancel.
     */
    protected void getFriendList(int count, int page, String account) {
        if (listener != null) {
            listener.onCancel(this, ACTION_GETTING_FRIEND_LIST);
        }
    }

    /**
     * Returns null for this and the next three friendship methods, so no followings, followers,
     * bilaterals or filtered friendship data are produced.
     */
    protected HashMap<String, Object> getFollowings(int count, int page, String account) {
        return null;
    }

    protected HashMap<String, Object> getFollowers(int count, int page, String account) {
        return null;
    }

    protected HashMap<String, Object> getBilaterals(int count, int page, String account) {
        return null;
    }

    protected HashMap<String, Object> filterFriendshipInfo(int action, HashMap<String, Object> res) {
        return null;
    }

    /**
     * Custom protocol calls report a cancel with the caller's own action code.
     */
    protected void doCustomerProtocol(String url, String method, int customerAction, HashMap<String, Object> values, HashMap<String, String> filePathes) {
        if (listener != null) {
            listener.onCancel(this, customerAction);
        }
    }

    /**
     * Returns null, so no filtered share content is produced for this platform.
     */
    protected f.a filterShareContent(ShareParams params, HashMap<String, Object> res) {
        return null;
    }

    /**
     * Returns false for this platform.
     */
    public boolean hasShareCallback() {
        return false;
    }


}
