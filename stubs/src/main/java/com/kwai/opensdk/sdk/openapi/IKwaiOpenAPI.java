// Stand-in for the Kuaishou SDK's share API.
package com.kwai.opensdk.sdk.openapi;

import android.app.Activity;

import com.kwai.opensdk.sdk.model.base.BaseReq;

public interface IKwaiOpenAPI {
    String getOpenAPISessionId();

    void addKwaiAPIEventListerer(IKwaiAPIEventListener listener);

    void sendReq(BaseReq req, Activity activity);
}
