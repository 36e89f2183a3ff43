/*
 * Runs the code-grant login and the token-based HTTP calls for the Kuaishou platform. One shared
 * instance holds the app id, secret, activity and current AuthorizeListener, and the caller sets
 * the first three before calling authorize. authorize sends a code-mode request through
 * KwaiAuthAPI, and loginListener exchanges the returned code for tokens on a new thread through
 * exchangeCodeForToken, then turns the JSON into a Bundle for the listener. fetchUserInfo is a
 * separate blocking GET that uses a token stored earlier.
 */
package cn.sharesdk.kuaishou;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import cn.sharesdk.framework.authorize.AuthorizeListener;
import cn.sharesdk.framework.network.SSDKNetworkHelper;
import cn.sharesdk.framework.utils.SSDKLog;

import com.kwai.auth.ILoginListener;
import com.kwai.auth.KwaiAuthAPI;
import com.kwai.auth.common.InternalResponse;
import com.kwai.auth.login.kwailogin.KwaiAuthRequest;
import com.mob.tools.network.KVPair;
import com.mob.tools.utils.Hashon;

import java.util.ArrayList;
import java.util.HashMap;

/***************************************************************
 *
 * 此类为与快手授权的人口类
 *
 ***************************************************************/

public class KuaishouAuthManager {
    private Activity activity;

    private String appId;
    private String appSecret;

    /**
     * Replaced by each authorize call, so overlapping authorizations all report to the latest
     * listener.
     */
    private AuthorizeListener authorizeListener;

    private SSDKNetworkHelper networkHelper;

    public static String userInfoKey = "user_info";
    /**
     * Sent unchanged as the state of every authorization request.
     */
    public static String authState = "3421";

    /**
     * volatile, together with the double-checked lock in getInstance, lets a second thread see the
     * instance only after it is fully constructed.
     */
    private static volatile KuaishouAuthManager instance = null;

    public static KuaishouAuthManager getInstance() {
        if (instance == null) {
            synchronized (KuaishouAuthManager.class) {
                if (instance == null) {
                    instance = new KuaishouAuthManager();
                }
            }
        }
        return instance;
    }


    private KuaishouAuthManager() {
        networkHelper = SSDKNetworkHelper.getInstance();
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setAuthorizeListener(AuthorizeListener authorizeListener) {
        this.authorizeListener = authorizeListener;
    }

    /**
     * Receives the KwaiAuthAPI login result; each callback forwards to authorizeListener and only
     * logs when none is set.
     */
    ILoginListener loginListener = new ILoginListener() {
        @Override
        public void onSuccess(InternalResponse response) {
            // 运行至此，已拿到该用户授权的 code
            final String code = response.getCode();

            // 在子线程中通过code请求该用户的openId和access_token
            Thread thread = new Thread() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(code)) {
                        // 通过code获取access_token
                        String json = exchangeCodeForToken(code);

                        // Null means the GET threw, because exchangeCodeForToken logs the
                        // exception and returns null.
                        if (json == null) {
                            //非正常返回
                            if (authorizeListener != null) {
                                authorizeListener.onError(new Throwable("Authorize token is empty"));
                            }
                            return;
                        }

                        // json转换返回
                        Bundle bundle = new Bundle();
                        HashMap<String, Object> map = new Hashon().fromJson(json);
                        // result=1
                        if (map.containsKey("result")) {
                            int result = Integer.parseInt(String.valueOf(map.get("result")));
                            if (result == 1) {
                                // 正常返回
                                bundle.putString("result", String.valueOf(map.get("result")));
                                bundle.putString("access_token", String.valueOf(map.get("access_token")));
                                bundle.putString("open_id", String.valueOf(map.get("open_id")));
                                bundle.putString("expires_in", String.valueOf(map.get("expires_in")));
                                bundle.putString("token_type", String.valueOf(map.get("token_type")));
                                bundle.putString("refresh_token", String.valueOf(map.get("refresh_token")));

                                if (authorizeListener != null) {
                                    // 成功回调
                                    authorizeListener.onComplete(bundle);
                                } else {
                                    SSDKLog.b().a("Please set authorizeListener");
                                }
                            } else {
                                // 错误返回
                                String result_code = String.valueOf(map.get("result"));
                                bundle.putString("result", result_code);
                                String error = String.valueOf(map.get("error"));
                                bundle.putString("error", error);
                                String error_message = String.valueOf(map.get("error_msg"));
                                bundle.putString("error_msg", error_message);

                                if (authorizeListener != null) {
                                    Throwable throwable = new Throwable(result_code + " " + error + " " + error_message);
                                    authorizeListener.onError(throwable);
                                }
                            }
                        } else if (authorizeListener != null) {
                            authorizeListener.onError(new Throwable(json));
                        }
                    } else {
                        if (authorizeListener != null) {
                            authorizeListener.onError(new Throwable("get code is null"));
                        }
                    }
                }
            };
            thread.start();
        }

        @Override
        public void onFailed(String error, int errorCode, String errorMessage) {
            // 授权失败
            if (authorizeListener != null) {
                Throwable throwable = new Throwable("error: " + error + " error message: " + errorMessage);
                authorizeListener.onError(throwable);
            } else {
                SSDKLog.b().a("Please set authorizeListener");
            }
        }

        @Override
        public void onCancel() {
            // 授权取消
            if (authorizeListener != null) {
                authorizeListener.onCancel();
            } else {
                SSDKLog.b().a("Please set authorizeListener");
            }
        }
    };

    // 发送授权请求
    public void authorize(AuthorizeListener authorizeListener) {
        setAuthorizeListener(authorizeListener);

        // Requests code mode with the fixed state and login type 1; the code then goes through the
        // token exchange in loginListener.
        final KwaiAuthRequest request =
                new KwaiAuthRequest.Builder()
                        .setState(authState)
                        .setAuthMode("code")
                        .setLoginType(1)
                        .build();

        // Uses the activity from setActivity, so it has to be set before this call.
        KwaiAuthAPI.getInstance().sendRequest(activity, request, loginListener);
    }

    /**
     * 功能描述: GET请求,通过code获取token信息
     */
    public String exchangeCodeForToken(String code) {
        // The four query parameters are the grant type, app id, secret and the code from the login
        // callback.
        ArrayList<KVPair<String>> params = new ArrayList<KVPair<String>>();
        params.add(new KVPair<String>("grant_type", "authorization_code"));
        params.add(new KVPair<String>("app_id", appId));
        params.add(new KVPair<String>("app_secret", appSecret));
        params.add(new KVPair<String>("code", code));
        String url = "https://open.kuaishou.com/oauth2/access_token";

        String jsonStr = null;
        try {
            // The last argument matches the value Kuaishou.getPlatformId returns.
            jsonStr = networkHelper.httpGet(url, params, "/oauth2/access_token", 68);
        } catch (Throwable e) {
            SSDKLog.b().a("Kuaishou getAuthorizeOpenId catch");
            SSDKLog.b().b(e);
        }

        // Returns null when the request throws, which loginListener reports as an empty token.
        return jsonStr;
    }

    /**
     * 功能描述: GET请求,通过appId和token 调用快手服务器，得到用户信息
     */
    public HashMap<String, Object> fetchUserInfo(String token, String appId) throws Throwable {
        ArrayList<KVPair<String>> params = new ArrayList<KVPair<String>>();
        params.add(new KVPair<String>("app_id", appId));
        params.add(new KVPair<String>("access_token", token));

        String urlStr = "https://open.kuaishou.com/openapi/user_info";

        // Unlike exchangeCodeForToken, exceptions are not caught here and reach the caller; a null
        // body returns null instead of a map.
        String jsonStr = networkHelper.httpGet(urlStr, params, "/openapi/user_info", 68);
        if (jsonStr != null) {
            return new Hashon().fromJson(jsonStr);
        } else {
            return null;
        }
    }
}
