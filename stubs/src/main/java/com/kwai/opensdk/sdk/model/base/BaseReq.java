// Stand-in for the Kuaishou SDK's request base: what it holds travels to the Kuaishou app in the Intent.
package com.kwai.opensdk.sdk.model.base;

import android.content.Intent;

public class BaseReq {
    public String sessionId;
    public String transaction;

    public void writeTo(Intent intent) {
        intent.putExtra("sessionId", sessionId).putExtra("transaction", transaction);
    }
}
