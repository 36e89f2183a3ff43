// Stand-in for the Kuaishou SDK's web page to share.
package com.kwai.opensdk.sdk.model.socialshare;

public class KwaiWebpageObject {
    public String webpageUrl;
}
