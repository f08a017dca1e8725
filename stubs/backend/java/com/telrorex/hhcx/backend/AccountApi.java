// Stand-in for the app's backend (the real REST server is not served here): login by phone and
// code, WeChat login and binding, the profile's name and avatar. The SMS service is not rebuilt:
// a code is written to the log and kept here, where Backend.smsCode reads it.
package com.telrorex.hhcx.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;

import static com.telrorex.hhcx.backend.DataStore.str;

/**
 * A code is valid for CODE_MINUTES for the country code and mobile it was sent to, and only once;
 * a newer code replaces it. A user is found by country_code + mobile (created on the first login
 * of a new mobile); "wx_openid" is the WeChat account bound to the user.
 */
final class AccountApi {
    static final int CODE_MINUTES = 5;
    private static final String WECHAT = "3";

    private final DataStore store;
    private final SecureRandom random = new SecureRandom();
    /** "countryCode mobile" -> {code, expires}. */
    private final Map<String, String[]> codes = new HashMap<>();

    AccountApi(DataStore store) {
        this.store = store;
    }

    void register(Map<String, Backend.Route> routes) {
        routes.put("/api/account/getBindValCode", this::sendCode);
        routes.put("/api/account/bindUserMobile", this::loginByMobile);
        routes.put("/api/account/loginByApp", this::loginByApp);
        routes.put("/api/account/loginAppBindUser", this::bindApp);
        routes.put("/api/user/base/setNameAndHead", this::setNameAndHead);
    }

    /** The code last sent to this mobile while it is still usable, else null. */
    synchronized String smsCode(String countryCode, String mobile) {
        String[] c = codes.get(countryCode + " " + mobile);
        return c == null || Backend.expired(c[1]) ? null : c[0];
    }

    private String[] phone(Backend.Call c) {
        String cc = c.str("countryCode"), mobile = c.str("mobile");
        if (!cc.matches("\\d{1,4}")) throw Backend.bad("国家区号不正确");
        if (!mobile.matches("\\d{5,15}")) throw Backend.bad("请输入正确的手机号");
        return new String[]{cc, mobile};
    }

    /** Any: makes a 6-digit code for the mobile and "sends" it (the log line is the SMS). */
    private JsonElement sendCode(Backend.Call c) {
        String[] p = phone(c);
        String code = String.format("%06d", random.nextInt(1_000_000));
        synchronized (this) {
            codes.put(p[0] + " " + p[1], new String[]{code, LocalDateTime.now().plusMinutes(CODE_MINUTES).format(DataStore.TIME)});
        }
        System.out.println("[sms] +" + p[0] + " " + p[1] + ": 您的登录验证码是" + code + "，" + CODE_MINUTES + "分钟内有效");
        return null;
    }

    /** Checks the body's valCode against the code sent to its mobile and uses it up. */
    private synchronized String[] checkCode(Backend.Call c) {
        String[] p = phone(c);
        String valCode = c.str("valCode");
        if (valCode.isEmpty()) throw Backend.bad("请输入验证码");
        String[] sent = codes.get(p[0] + " " + p[1]);
        if (sent == null || Backend.expired(sent[1])) throw new Backend.ApiException("1001", "验证码已失效，请重新获取");
        if (!sent[0].equals(valCode)) throw new Backend.ApiException("1002", "验证码错误");
        codes.remove(p[0] + " " + p[1]);
        return p;
    }

    private JsonObject userByMobile(String[] phone) {
        for (JsonObject u : store.users) {
            if (phone[0].equals(str(u, "country_code")) && phone[1].equals(str(u, "mobile"))) return u;
        }
        return null;
    }

    /** The user of this mobile; a new user when the mobile is new. */
    private JsonObject userOf(String[] phone) {
        JsonObject u = userByMobile(phone);
        if (u != null) return u;
        u = new JsonObject();
        u.addProperty("user_id", store.nextId());
        u.addProperty("nickname", "用户" + phone[1].substring(phone[1].length() - 4));
        u.addProperty("head_img", "");
        u.addProperty("mobile", phone[1]);
        u.addProperty("country_code", phone[0]);
        store.users.add(u);
        return u;
    }

    private JsonObject token(JsonObject user) {
        JsonObject o = new JsonObject();
        o.addProperty("token", store.issueToken(str(user, "user_id")));
        return o;
    }

    private String openid(Backend.Call c) {
        if (!WECHAT.equals(c.str("type"))) throw Backend.bad("不支持的登录方式: " + c.str("type"));
        String openid = c.str("openid");
        if (openid.isEmpty()) throw Backend.bad("openid不能为空");
        return openid;
    }

    /** TokenResponse: the code checked, the mobile's user (created when new) logged in. */
    private JsonElement loginByMobile(Backend.Call c) {
        return token(userOf(checkCode(c)));
    }

    /** TokenResponse for the user the WeChat openid is bound to; code 2004 when it is bound to none. */
    private JsonElement loginByApp(Backend.Call c) {
        String openid = openid(c);
        for (JsonObject u : store.users) if (openid.equals(str(u, "wx_openid"))) return token(u);
        throw new Backend.ApiException("2004", "该微信尚未绑定手机号");
    }

    /** TokenResponse: the code checked, the openid bound to the mobile's user (created when new). */
    private JsonElement bindApp(Backend.Call c) {
        String openid = openid(c);
        for (JsonObject u : store.users) {
            if (openid.equals(str(u, "wx_openid"))) throw Backend.bad("该微信已绑定其他手机号");
        }
        JsonObject existing = userByMobile(phone(c));
        if (existing != null && !str(existing, "wx_openid").isEmpty()) throw Backend.bad("该手机号已绑定其他微信");
        JsonObject user = userOf(checkCode(c));
        user.addProperty("wx_openid", openid);
        return token(user);
    }

    /** Any: the caller's new nickname and avatar key (an object key of the image host). */
    private JsonElement setNameAndHead(Backend.Call c) {
        JsonObject user = store.user(c.requireUser());
        String nickname = c.str("nickname");
        if (nickname.isEmpty()) throw Backend.bad("昵称不能为空");
        if (nickname.length() > 20) throw Backend.bad("昵称不能超过20个字");
        user.addProperty("nickname", nickname);
        user.addProperty("head_img", c.str("headImg"));
        return null;
    }
}
