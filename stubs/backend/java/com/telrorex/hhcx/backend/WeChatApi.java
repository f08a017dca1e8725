// Stand-in for WeChat's sign-in service at api.weixin.qq.com (not rebuilt; it cannot be had here):
// a plain answer to the OAuth exchange of an authorization code for an access token and an openid,
// which LoginActivity asks for, so that the app's own WeChat login runs on from there.
package com.telrorex.hhcx.backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Locale;

/**
 * The run's HTTPS proxy brings the app's GET https://api.weixin.qq.com/sns/oauth2/access_token to
 * the tunnel (see OssApi), which ends TLS for this host too and hands the request to the backend.
 * The openid follows from the code alone, so the same code always gives the same openid; a new
 * access_token each time. Without a code the answer is WeChat's error shape {errcode, errmsg}.
 */
final class WeChatApi {
    static final String HOST = "api.weixin.qq.com";

    /** Whether this host (a port may follow) is WeChat's sign-in host. */
    static boolean isHost(String host) {
        return host != null && HOST.equals(host.toLowerCase(Locale.ROOT).replaceFirst(":\\d+$", ""));
    }

    /** The openid of the WeChat account that gave this code: "o" and 27 characters of its SHA-256. */
    static String openid(String code) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(code.getBytes(StandardCharsets.UTF_8));
            return "o" + Base64.getUrlEncoder().withoutPadding().encodeToString(hash).substring(0, 27);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Answers the request when it is addressed to WeChat's host; false when it is not. */
    static boolean serve(HttpExchange ex) throws IOException {
        if (!isHost(ex.getRequestHeaders().getFirst("Host"))) return false;
        if (!"GET".equals(ex.getRequestMethod()) || !"/sns/oauth2/access_token".equals(ex.getRequestURI().getPath())) {
            ex.sendResponseHeaders(404, -1);
            return true;
        }
        String code = "";
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("code=")) code = URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8).trim();
        }
        JsonObject o = new JsonObject();
        if (code.isEmpty()) {
            o.addProperty("errcode", 41008);
            o.addProperty("errmsg", "missing code");
        } else {
            o.addProperty("access_token", OssApi.random(32));
            o.addProperty("expires_in", 7200);
            o.addProperty("refresh_token", OssApi.random(32));
            o.addProperty("openid", openid(code));
            o.addProperty("scope", "snsapi_userinfo");
        }
        Backend.send(ex, 200, o);
        return true;
    }
}
