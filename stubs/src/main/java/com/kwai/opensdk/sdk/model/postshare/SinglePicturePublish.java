// Stand-in for the Kuaishou SDK's SinglePicturePublish request.
package com.kwai.opensdk.sdk.model.postshare;

import android.content.Intent;

import com.kwai.opensdk.sdk.model.base.BaseReq;

public class SinglePicturePublish {
    public static class Req extends BaseReq {
        public PostShareMediaInfo mediaInfo;

        @Override
        public void writeTo(Intent intent) {
            super.writeTo(intent);
            mediaInfo.writeTo(intent);
        }
    }
}
