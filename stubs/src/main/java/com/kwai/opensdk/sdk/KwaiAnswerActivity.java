// Stand-in for the Kuaishou SDK's answer route: the Kuaishou app starts it with its answer to a login
// (code, or error/errorCode/errorMessage, or a cancel) or to a share (sessionId, errorCode, errorMsg).
package com.kwai.opensdk.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.kwai.auth.KwaiAuthAPI;
import com.kwai.opensdk.sdk.model.base.BaseResp;
import com.kwai.opensdk.sdk.openapi.KwaiOpenAPI;

public class KwaiAnswerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent answer = getIntent();
        if (answer.hasExtra("sessionId")) {
            BaseResp resp = new BaseResp();
            resp.errorCode = answer.getIntExtra("errorCode", 0);
            resp.errorMsg = answer.getStringExtra("errorMsg");
            KwaiOpenAPI.onAnswer(answer.getStringExtra("sessionId"), resp);
        } else if (KwaiAuthAPI.getInstance() != null) {
            KwaiAuthAPI.getInstance().onAnswer(answer);
        }
        finish();
    }
}
