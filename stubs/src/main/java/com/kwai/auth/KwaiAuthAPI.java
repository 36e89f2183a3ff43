// Stand-in for the Kuaishou SDK's login: starts the Kuaishou app's login and keeps the listener for its answer,
// which comes back through KwaiAnswerActivity.
package com.kwai.auth;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.kwai.auth.common.InternalResponse;
import com.kwai.auth.login.kwailogin.KwaiAuthRequest;

public class KwaiAuthAPI {
    private static KwaiAuthAPI instance;
    private ILoginListener loginListener;

    public static synchronized void init(Application application) {
        if (instance == null) {
            instance = new KwaiAuthAPI();
        }
    }

    public static KwaiAuthAPI getInstance() {
        return instance;
    }

    public void sendRequest(Activity activity, KwaiAuthRequest request, ILoginListener listener) {
        loginListener = listener;
        activity.startActivity(new Intent("com.kwai.auth.LOGIN").setPackage("com.smile.gifmaker")
                .putExtra("state", request.state).putExtra("authMode", request.authMode)
                .putExtra("loginType", request.loginType));
    }

    // the Kuaishou app's answer: a code, an error, or neither for a cancel
    public void onAnswer(Intent answer) {
        ILoginListener listener = loginListener;
        loginListener = null;
        if (listener == null) {
            return;
        }
        if (answer.hasExtra("code")) {
            listener.onSuccess(new InternalResponse(answer.getStringExtra("code")));
        } else if (answer.hasExtra("errorCode")) {
            listener.onFailed(answer.getStringExtra("error"), answer.getIntExtra("errorCode", 0),
                    answer.getStringExtra("errorMessage"));
        } else {
            listener.onCancel();
        }
    }
}
