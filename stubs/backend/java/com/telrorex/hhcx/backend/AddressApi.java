// Stand-in for the app's backend (the real REST server is not served here): the users' delivery
// addresses.
package com.telrorex.hhcx.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static com.telrorex.hhcx.backend.Backend.bad;
import static com.telrorex.hhcx.backend.DataStore.str;

/**
 * Table "addresses" (addresses.json): AddressInfo records {user_address_id, user_id, realname,
 * mobile, area_id (an area id of the app's assets/city.json), address, is_default}. A user has at
 * most one default address.
 */
final class AddressApi {
    private final DataStore store;

    AddressApi(DataStore store) {
        this.store = store;
    }

    void register(Map<String, Backend.Route> routes) {
        routes.put("/api/user/address/getByUserId", this::list);
        routes.put("/api/user/address/getUserDefault", this::userDefault);
        routes.put("/api/user/address/add", this::add);
        routes.put("/api/user/address/set", this::set);
        routes.put("/api/user/address/delete", this::delete);
    }

    private List<JsonObject> addresses() {
        return store.table("addresses");
    }

    /** [AddressInfo]: the caller's addresses, the default first, then the newest. */
    private JsonElement list(Backend.Call c) {
        String uid = c.requireUser();
        JsonArray a = new JsonArray();
        addresses().stream().filter(x -> uid.equals(str(x, "user_id")))
                .sorted(Comparator.comparing((JsonObject x) -> !"1".equals(str(x, "is_default")))
                        .thenComparing(x -> -Long.parseLong(str(x, "user_address_id"))))
                .forEach(x -> a.add(x.deepCopy()));
        return a;
    }

    /** AddressInfo: the caller's default address; null when none is default. */
    private JsonElement userDefault(Backend.Call c) {
        String uid = c.requireUser();
        return addresses().stream().filter(x -> uid.equals(str(x, "user_id")) && "1".equals(str(x, "is_default")))
                .findFirst().<JsonElement>map(JsonObject::deepCopy).orElse(JsonNull.INSTANCE);
    }

    /** AddressInfo: a new address of the caller; is_default "1" makes it the only default. */
    private JsonElement add(Backend.Call c) {
        JsonObject x = new JsonObject();
        x.addProperty("user_address_id", store.nextId());
        x.addProperty("user_id", c.requireUser());
        fill(x, c);
        addresses().add(x);
        return x.deepCopy();
    }

    /** AddressInfo: one of the caller's addresses with the fields sent. */
    private JsonElement set(Backend.Call c) {
        JsonObject x = owned(c);
        fill(x, c);
        return x.deepCopy();
    }

    /** null: one of the caller's addresses removed. */
    private JsonElement delete(Backend.Call c) {
        addresses().remove(owned(c));
        return JsonNull.INSTANCE;
    }

    private JsonObject owned(Backend.Call c) {
        String uid = c.requireUser();
        JsonObject x = DataStore.byId(addresses(), "user_address_id", c.str("user_address_id"));
        if (x == null || !uid.equals(str(x, "user_id"))) throw new Backend.ApiException("404", "地址不存在");
        return x;
    }

    private void fill(JsonObject x, Backend.Call c) {
        if (c.str("realname").isEmpty()) throw bad("请输入收货人");
        if (!c.str("mobile").matches("\\d{5,20}")) throw bad("请输入正确的手机号");
        if (!c.str("area_id").matches("\\d{6}")) throw bad("请选择所在地区");
        if (c.str("address").isEmpty()) throw bad("请输入详细地址");
        boolean isDefault = "1".equals(c.str("is_default"));
        if (isDefault) {
            addresses().stream().filter(o -> str(o, "user_id").equals(str(x, "user_id")))
                    .forEach(o -> o.addProperty("is_default", "0"));
        }
        for (String k : new String[]{"realname", "mobile", "area_id", "address"}) x.addProperty(k, c.str(k));
        x.addProperty("is_default", isDefault ? "1" : "0");
    }
}
