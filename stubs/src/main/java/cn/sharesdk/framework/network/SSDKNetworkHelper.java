// Stand-in for the host framework's HTTP helper. The system property kuaishou.openapi (e.g. http://127.0.0.1:PORT),
// when set, takes the place of a URL's scheme and host.
package cn.sharesdk.framework.network;

import com.mob.tools.network.KVPair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class SSDKNetworkHelper {
    private static final SSDKNetworkHelper INSTANCE = new SSDKNetworkHelper();

    public static SSDKNetworkHelper getInstance() {
        return INSTANCE;
    }

    public String httpGet(String url, ArrayList<KVPair<String>> params, String apiPath, int platformId) throws Throwable {
        String base = System.getProperty("kuaishou.openapi");
        StringBuilder target = new StringBuilder(base == null ? url : base + new URL(url).getPath());
        char separator = '?';
        for (KVPair<String> param : params) {
            target.append(separator).append(URLEncoder.encode(param.name, "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(param.value), "UTF-8"));
            separator = '&';
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(target.toString()).openConnection();
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            return body.toString(StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }
}
