// Stand-in for the app's backend (the real REST server is not served here): the server's side of
// WeChat Pay and Alipay, which the app pays through. The payment services themselves are not rebuilt.
package com.telrorex.hhcx.backend;

import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.stream.Collectors;

import static com.telrorex.hhcx.backend.DataStore.str;

/**
 * prepay.appPayRequest for an unpaid order, as the server hands it to the app: for "wx.precreate"
 * the WeChat app-pay fields (appid, partnerid, prepayid, noncestr, timestamp, sign: MD5 of the
 * sorted fields and package "Sign=WXPay" with the merchant key), for "trade.precreate" an Alipay
 * orderStr (alipay.trade.app.pay with the order as biz_content, RSA2-signed with this server's key).
 * Merchant ids and key come from config.json "pay". Whether an order is paid is decided only by the
 * payment service's confirmation (Backend.confirmPayment).
 */
final class Payments {
    static final String WECHAT = "wx.precreate", ALIPAY = "trade.precreate";
    private static KeyPair alipayKeys;

    private Payments() {
    }

    /** {appPayRequest} for the order's pay_type. */
    static JsonObject prepay(JsonObject order, JsonObject config) {
        JsonObject pay = config.getAsJsonObject("pay");
        Map<String, String> p = new TreeMap<>();
        JsonObject request = new JsonObject();
        if (WECHAT.equals(str(order, "pay_type"))) {
            p.put("appid", str(pay, "wx_appid"));
            p.put("partnerid", str(pay, "wx_mch_id"));
            // The prepayid is made up here; real WeChat Pay issues it from its unified order call.
            p.put("prepayid", "wx" + str(order, "order_id") + Long.toHexString(System.nanoTime()));
            p.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
            p.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            p.put("package", "Sign=WXPay");
            p.put("sign", md5(join(p, false) + "&key=" + str(pay, "wx_key")).toUpperCase());
            p.remove("package");
            p.forEach(request::addProperty);
        } else {
            JsonObject biz = new JsonObject();
            biz.addProperty("out_trade_no", str(order, "order_id"));
            biz.addProperty("total_amount", yuan(order));
            biz.addProperty("subject", str(order, "name"));
            biz.addProperty("product_code", "QUICK_MSECURITY_PAY");
            biz.addProperty("time_expire", str(order, "_pay_deadline"));
            p.put("app_id", str(pay, "alipay_app_id"));
            p.put("method", "alipay.trade.app.pay");
            p.put("charset", "utf-8");
            p.put("sign_type", "RSA2");
            p.put("timestamp", DataStore.now());
            p.put("version", "1.0");
            p.put("biz_content", biz.toString());
            request.addProperty("orderStr", join(p, true) + "&sign=" + encode(rsa2(join(p, false))));
        }
        JsonObject out = new JsonObject();
        out.add("appPayRequest", request);
        return out;
    }

    /** total_price (fen) as yuan with two decimals. */
    static String yuan(JsonObject order) {
        return order.get("total_price").getAsBigDecimal().movePointLeft(2).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String join(Map<String, String> p, boolean encoded) {
        return p.entrySet().stream().map(e -> e.getKey() + "=" + (encoded ? encode(e.getValue()) : e.getValue()))
                .collect(Collectors.joining("&"));
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static String md5(String s) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized String rsa2(String content) {
        try {
            // A fresh key pair per process: Alipay checks the sign against the merchant's
            // registered public key, so it would reject this one.
            if (alipayKeys == null) {
                KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
                g.initialize(2048);
                alipayKeys = g.generateKeyPair();
            }
            Signature s = Signature.getInstance("SHA256withRSA");
            s.initSign(alipayKeys.getPrivate());
            s.update(content.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(s.sign());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
