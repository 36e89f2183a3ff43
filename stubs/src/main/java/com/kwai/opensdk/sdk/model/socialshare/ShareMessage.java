// Stand-in for the Kuaishou SDK's message share request.
package com.kwai.opensdk.sdk.model.socialshare;

import android.content.Intent;

import com.kwai.opensdk.sdk.model.base.BaseReq;

public class ShareMessage {
    public static class Req extends BaseReq {
        public KwaiMediaMessage message;

        @Override
        public void writeTo(Intent intent) {
            super.writeTo(intent);
            intent.putExtra("webpageUrl", ((KwaiWebpageObject) message.mediaObject).webpageUrl)
                    .putExtra("title", message.title).putExtra("description", message.description)
                    .putExtra("thumbData", message.thumbData);
        }
    }
}
