// Stand-in for the Kuaishou SDK's share API: starts the Kuaishou app with a request; the app's answer comes back
// through KwaiAnswerActivity to the listeners of the KwaiOpenAPI with the request's sessionId.
package com.kwai.opensdk.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.kwai.opensdk.sdk.model.base.BaseReq;
import com.kwai.opensdk.sdk.model.base.BaseResp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class KwaiOpenAPI implements IKwaiOpenAPI {
    private static final HashMap<String, KwaiOpenAPI> WAITING = new HashMap<String, KwaiOpenAPI>();

    private final String sessionId = UUID.randomUUID().toString();
    private final ArrayList<IKwaiAPIEventListener> listeners = new ArrayList<IKwaiAPIEventListener>();

    public KwaiOpenAPI(Context context) {
    }

    public String getOpenAPISessionId() {
        return sessionId;
    }

    public void addKwaiAPIEventListerer(IKwaiAPIEventListener listener) {
        listeners.add(listener);
    }

    public void sendReq(BaseReq req, Activity activity) {
        Intent intent = new Intent("com.kwai.opensdk.SHARE").setPackage("com.smile.gifmaker");
        req.writeTo(intent);
        synchronized (WAITING) {
            WAITING.put(req.sessionId, this);
        }
        activity.startActivity(intent);
    }

    public static void onAnswer(String sessionId, BaseResp resp) {
        KwaiOpenAPI api;
        synchronized (WAITING) {
            api = WAITING.remove(sessionId);
        }
        if (api != null) {
            for (IKwaiAPIEventListener listener : api.listeners) {
                listener.onRespResult(resp);
            }
        }
    }
}
