// Stand-in for the Kuaishou SDK's login callback.
package com.kwai.auth;

import com.kwai.auth.common.InternalResponse;

public interface ILoginListener {
    void onSuccess(InternalResponse response);

    void onFailed(String error, int errorCode, String errorMessage);

    void onCancel();
}
