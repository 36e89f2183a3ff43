// Stand-in for the Kuaishou SDK's media to publish.
package com.kwai.opensdk.sdk.model.postshare;

import android.content.Intent;

import java.util.ArrayList;

public class PostShareMediaInfo {
    public ArrayList<String> mMultiMediaAssets;
    public String mTag;
    public String mExtraInfo;
    public boolean mDisableFallback;

    void writeTo(Intent intent) {
        intent.putStringArrayListExtra("mediaPaths", mMultiMediaAssets).putExtra("tag", mTag)
                .putExtra("extraInfo", mExtraInfo).putExtra("disableFallback", mDisableFallback);
    }
}
