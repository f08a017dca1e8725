// Stand-in for the app's backend (the real REST server is not served here): the user's passengers
// (credentials) and the country list their papers pick from.
package com.telrorex.hhcx.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.telrorex.hhcx.backend.DataStore.num;
import static com.telrorex.hhcx.backend.DataStore.str;

/**
 * Passengers live in table "credentials" as {user_credentials_id, user_id, is_self, iv,
 * info:{PassengerInfo}} and leave the server sealed for the caller (see Credentials); countries in
 * table "countries" (seed countries.json).
 */
final class PassengerApi {
    /** The PassengerInfo fields that /api/user/credential/add keeps. */
    private static final String[] INFO = {"type", "realname", "id_number", "country_code", "country", "valid_date",
            "birthday", "sex", "issue_type", "issue_area", "issue_date", "first_given_name", "first_sur_name",
            "contact", "contact_country_code"};
    private static final String IV_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";

    private final DataStore store;
    private final OrderApi orders;
    private final SecureRandom random = new SecureRandom();

    PassengerApi(DataStore store, OrderApi orders) {
        this.store = store;
        this.orders = orders;
    }

    void register(Map<String, Backend.Route> routes) {
        routes.put("/api/country/code/getList", this::countries);
        routes.put("/api/user/credential/getByUserId", this::list);
        routes.put("/api/user/credential/add", this::add);
        routes.put("/api/user/credential/delete", this::delete);
    }

    List<JsonObject> credentials() {
        return store.table("credentials");
    }

    /** Whether the credential flies on the flight in one of the caller's shared orders that still stand. */
    boolean booked(String credentialId, String flightId) {
        for (JsonObject o : orders.orders()) {
            JsonObject f = o.getAsJsonObject("flightData");
            if (!"2".equals(str(o, "type")) || num(o, "status") < 0 || f == null || !flightId.equals(str(f, "flight_id"))
                    || !f.has("passenger")) continue;
            for (JsonElement p : f.getAsJsonArray("passenger")) {
                if (credentialId.equals(str(p.getAsJsonObject().getAsJsonObject("_credential"), "user_credentials_id"))) return true;
            }
        }
        return false;
    }

    /** {records:[CountryInfo]}: countries whose Chinese name holds the keyword or whose code starts with it, paged. */
    private JsonElement countries(Backend.Call c) {
        String keyword = c.str("keyword").toUpperCase(Locale.ROOT);
        int page = c.integer("page", 1, 1, Integer.MAX_VALUE), size = c.integer("size", 20, 1, 1000);
        List<JsonObject> out = new ArrayList<>();
        store.table("countries").stream()
                .filter(k -> keyword.isEmpty() || str(k, "chinese_name").contains(keyword)
                        || str(k, "code").startsWith(keyword) || str(k, "three_code").startsWith(keyword))
                .forEach(k -> out.add(k.deepCopy()));
        return Backend.records(out, page, size);
    }

    /**
     * [CertificateInfo]: the caller's passengers (self first), sealed with the caller's token;
     * canOrder is false for one already booked on the flight_id when one is sent.
     */
    private JsonElement list(Backend.Call c) {
        String uid = c.requireUser(), flightId = c.str("flight_id");
        if (!c.str("user_id").isEmpty() && !uid.equals(c.str("user_id"))) throw new Backend.ApiException("403", "无权查看其他用户的乘机人");
        if (!flightId.isEmpty() && DataStore.byId(store.flights, "flight_id", flightId) == null) {
            throw new Backend.ApiException("404", "航班不存在");
        }
        JsonArray a = new JsonArray();
        credentials().stream().filter(k -> uid.equals(str(k, "user_id")))
                .sorted(Comparator.comparing((JsonObject k) -> !"1".equals(str(k, "is_self")))
                        .thenComparingInt(k -> num(k, "user_credentials_id")))
                .forEach(k -> {
                    JsonObject o = Credentials.seal(k, c.token);
                    o.addProperty("canOrder", flightId.isEmpty() || !booked(str(k, "user_credentials_id"), flightId));
                    a.add(o);
                });
        return a;
    }

    /** The new passenger, sealed: the body's PassengerInfo fields, kept for the caller. */
    private JsonElement add(Backend.Call c) {
        String uid = c.requireUser(), type = c.str("type");
        if (!type.matches("[1-5]")) throw Backend.bad("证件类型错误");
        if (c.str("realname").isEmpty()) throw Backend.bad("请填写姓名");
        if (c.str("id_number").isEmpty()) throw Backend.bad("请填写证件号");
        if (c.str("contact").isEmpty()) throw Backend.bad("请填写手机号");
        boolean known = credentials().stream().anyMatch(k -> uid.equals(str(k, "user_id"))
                && type.equals(str(k.getAsJsonObject("info"), "type"))
                && c.str("id_number").equalsIgnoreCase(str(k.getAsJsonObject("info"), "id_number")));
        if (known) throw Backend.bad("该证件已添加");
        JsonObject info = new JsonObject();
        for (String k : INFO) if (c.body.has(k)) info.addProperty(k, c.str(k));
        info.addProperty("is_self", "0");
        JsonObject record = new JsonObject();
        record.addProperty("user_credentials_id", store.nextId());
        record.addProperty("user_id", uid);
        record.addProperty("is_self", "0");
        StringBuilder iv = new StringBuilder();
        for (int i = 0; i < 16; i++) iv.append(IV_CHARS.charAt(random.nextInt(IV_CHARS.length())));
        record.addProperty("iv", iv.toString());
        record.add("info", info);
        credentials().add(record);
        return Credentials.seal(record, c.token);
    }

    /** Removes one of the caller's passengers; orders keep the copy they were booked with. */
    private JsonElement delete(Backend.Call c) {
        String uid = c.requireUser();
        JsonObject k = DataStore.byId(credentials(), "user_credentials_id", c.str("user_credentials_id"));
        if (k == null || !uid.equals(str(k, "user_id"))) throw new Backend.ApiException("404", "乘机人不存在");
        credentials().remove(k);
        return null;
    }
}
