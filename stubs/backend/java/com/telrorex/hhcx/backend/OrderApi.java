// Stand-in for the app's backend (the real REST server is not served here): the orders of every
// type, their detail and the order list. The areas that place or move orders work on the same table.
package com.telrorex.hhcx.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import static com.telrorex.hhcx.backend.DataStore.str;

/**
 * An order is kept in the shape that /api/order/get answers (OrderDetailInfo), with its user_id
 * and status (an int, codes as the app's StringUtils labels them). Fields whose name starts with
 * "_" are the server's own and never answered: a "_X_deadline" time gives the answer's
 * "X_remain_time" in seconds (pay, confirm_issue, confirm_return, confirm_refund), and each
 * flightData.passenger entry holds its credential record under "_credential", answered sealed
 * for the caller (see Credentials) beside its seat_number.
 */
final class OrderApi {
    private static final String[] DEADLINES = {"pay", "confirm_issue", "confirm_return", "confirm_refund"};

    /** Builds a new order of one type from the /api/order/add body (or throws an ApiException). */
    interface Placer {
        JsonObject place(Backend.Call c);
    }

    private final DataStore store;
    private final Map<String, Placer> placers = new HashMap<>();

    OrderApi(DataStore store) {
        this.store = store;
    }

    void register(Map<String, Backend.Route> routes) {
        routes.put("/api/order/add", this::add);
        routes.put("/api/order/get", this::get);
        routes.put("/api/order/search", this::search);
    }

    /** The area that sells orders of this type (CreateOrderParameter's type) places them. */
    void placer(String type, Placer placer) {
        placers.put(type, placer);
    }

    List<JsonObject> orders() {
        return store.table("orders");
    }

    /** The caller's order of the body's order_id; 404 when there is none. */
    JsonObject owned(Backend.Call c) {
        String uid = c.requireUser(), id = c.str("order_id");
        if (id.isEmpty()) throw Backend.bad("order_id不能为空");
        JsonObject o = DataStore.byId(orders(), "order_id", id);
        if (o == null || !uid.equals(str(o, "user_id"))) throw new Backend.ApiException("404", "订单不存在");
        return o;
    }

    /** The order as the caller sees it: no "_" fields, remain times now, passengers sealed. */
    static JsonObject view(JsonObject order, Backend.Call c) {
        JsonObject o = strip(order).getAsJsonObject();
        LocalDateTime now = LocalDateTime.now();
        for (String d : DEADLINES) {
            String at = str(order, "_" + d + "_deadline");
            if (at.isEmpty()) continue;
            long left = Duration.between(now, LocalDateTime.parse(at, DataStore.TIME)).getSeconds();
            o.addProperty(d + "_remain_time", Math.max(0, left));
        }
        JsonObject flight = order.getAsJsonObject("flightData");
        if (flight != null && flight.has("passenger")) {
            JsonArray sealed = new JsonArray();
            for (JsonElement e : flight.getAsJsonArray("passenger")) {
                JsonObject p = e.getAsJsonObject(), out = strip(p).getAsJsonObject();
                if (p.has("_credential")) {
                    Credentials.seal(p.getAsJsonObject("_credential"), c.token).entrySet()
                            .forEach(f -> out.add(f.getKey(), f.getValue()));
                }
                sealed.add(out);
            }
            o.getAsJsonObject("flightData").add("passenger", sealed);
        }
        return o;
    }

    /** A deep copy without the server's own "_" fields. */
    private static JsonElement strip(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
                if (!f.getKey().startsWith("_")) o.add(f.getKey(), strip(f.getValue()));
            }
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            e.getAsJsonArray().forEach(x -> a.add(strip(x)));
            return a;
        }
        return e.deepCopy();
    }

    /**
     * OrderResponse {order_id}: the order that the type's placer builds, stored for the caller; with
     * prepay.appPayRequest when it is paid in the app (the placer set its pay_type).
     */
    private JsonElement add(Backend.Call c) {
        String uid = c.requireUser();
        Placer placer = placers.get(c.str("type"));
        if (placer == null) throw Backend.bad("不支持的订单类型: " + c.str("type"));
        JsonObject order = placer.place(c);
        order.addProperty("order_id", store.nextId());
        order.addProperty("user_id", uid);
        order.addProperty("type", c.str("type"));
        order.addProperty("create_time", DataStore.now());
        orders().add(order);
        JsonObject out = new JsonObject();
        out.addProperty("order_id", str(order, "order_id"));
        if (!str(order, "pay_type").isEmpty()) out.add("prepay", Payments.prepay(order, store.config));
        return out;
    }

    /** OrderDetailInfo of one of the caller's orders. */
    private JsonElement get(Backend.Call c) {
        return view(owned(c), c);
    }

    /** {data:[OrderDetailInfo]}: the caller's orders of a type, of one status when given, newest first, paged. */
    private JsonElement search(Backend.Call c) {
        String uid = c.requireUser(), type = c.str("type"), status = c.str("status");
        int page = c.integer("page", 1, 1, Integer.MAX_VALUE), size = c.integer("size", 20, 1, 100);
        List<JsonObject> all = new ArrayList<>();
        orders().stream()
                .filter(o -> uid.equals(str(o, "user_id")) && (type.isEmpty() || type.equals(str(o, "type"))))
                .filter(o -> status.isEmpty() || status.equals(str(o, "status")))
                .sorted(Comparator.comparing((JsonObject o) -> str(o, "create_time"))
                        .thenComparing(o -> str(o, "order_id")).reversed())
                .forEach(o -> all.add(view(o, c)));
        return Backend.dataPage(all, page, size);
    }
}
