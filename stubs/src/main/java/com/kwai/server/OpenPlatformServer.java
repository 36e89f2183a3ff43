// Stand-in for Kuaishou's open-platform server, for one app, on a free loopback port: whoever plays the Kuaishou
// app asks codeFor(user) for a login code; /oauth2/access_token exchanges each code once for a token, and
// /openapi/user_info answers for the tokens it issued.
package com.kwai.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class OpenPlatformServer {
    public static final long EXPIRES_IN = 172800;

    private final String appId;
    private final String appSecret;
    private final HttpServer server;
    private final Map<String, JSONObject> codes = new ConcurrentHashMap<String, JSONObject>();
    private final Map<String, JSONObject> tokens = new ConcurrentHashMap<String, JSONObject>();

    public OpenPlatformServer(String appId, String appSecret) throws IOException {
        this.appId = appId;
        this.appSecret = appSecret;
        // Serves plain HTTP on a loopback port the system picks (port 0), so url() differs for
        // each instance, unlike the public open-platform server, which is reached over HTTPS at a
        // fixed host.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/oauth2/access_token", exchange -> answer(exchange, true));
        server.createContext("/openapi/user_info", exchange -> answer(exchange, false));
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    // the user's open_id is the same for each of its logins
    public String codeFor(String name, String sex, String city) throws JSONException {
        String openId = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        JSONObject user = new JSONObject().put("open_id", openId).put("name", name).put("sex", sex).put("city", city)
                .put("head", url() + "/head/" + openId).put("bigHead", url() + "/head/" + openId + "?size=big");
        String code = UUID.randomUUID().toString();
        codes.put(code, user);
        return code;
    }

    private void answer(HttpExchange exchange, boolean tokenCall) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        byte[] body;
        try {
            body = (tokenCall ? token(query) : userInfo(query)).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject token(Map<String, String> query) throws JSONException {
        if (!appId.equals(query.get("app_id")) || !appSecret.equals(query.get("app_secret"))) {
            return error(100200101, "invalid_client", "app_id or app_secret is wrong");
        }
        JSONObject user = query.get("code") == null ? null : codes.remove(query.get("code"));
        if (user == null || !"authorization_code".equals(query.get("grant_type"))) {
            return error(100200102, "invalid_grant", "code is unknown or used");
        }
        String token = UUID.randomUUID().toString();
        // Tokens here stay valid until the process ends, and the expires_in sent with them (172800
        // seconds, 48 hours) is never checked, unlike the public server, which stops accepting a
        // token once that time has run out.
        tokens.put(token, user);
        return new JSONObject().put("result", 1).put("access_token", token).put("open_id", user.get("open_id"))
                .put("expires_in", EXPIRES_IN).put("token_type", "bearer")
                .put("refresh_token", UUID.randomUUID().toString());
    }

    private JSONObject userInfo(Map<String, String> query) throws JSONException {
        JSONObject user = query.get("access_token") == null ? null : tokens.get(query.get("access_token"));
        if (!appId.equals(query.get("app_id")) || user == null) {
            return error(100200103, "invalid_token", "access_token is unknown");
        }
        JSONObject info = new JSONObject();
        for (String key : new String[] {"name", "sex", "city", "head", "bigHead"}) {
            info.put(key, user.get(key));
        }
        return new JSONObject().put("result", 1).put("user_info", info);
    }

    private static JSONObject error(int result, String error, String message) throws JSONException {
        return new JSONObject().put("result", result).put("error", error).put("error_msg", message);
    }
}
