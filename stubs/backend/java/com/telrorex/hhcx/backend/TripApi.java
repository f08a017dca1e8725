// Stand-in for the app's backend (the real REST server is not served here): the user's trips, read
// from the flight orders, the car plates of a shared flight and the review of a done charter.
package com.telrorex.hhcx.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.telrorex.hhcx.backend.DataStore.num;
import static com.telrorex.hhcx.backend.DataStore.str;

/**
 * Trips (TripInfo) come from the caller's flight orders (type "2" shared, "4" charter) that are
 * waiting for their plan (10: one trip with all its legs), booked or flown (60/70: one trip per leg)
 * or failed / cancelled / closed (-10/-15/-20, with after_sale's reasons). A leg of
 * flightData.segment_list (OrderSegmentInfo) carries its times, places, aircraft and aircrew, and
 * its airline and terminal names for the trip card. A trip is past once its first leg's departure
 * time is. Reviews are kept in table "evaluations" {order_id, user_id, goods_id, star, content, create_time}.
 */
final class TripApi {
    private static final Set<Integer> TRIP_STATUSES = Set.of(10, 60, 70, -10, -15, -20);
    private static final String[] TRIP_FIELDS = {"departure_time", "destination_time", "airline", "take_time",
            "arrival_time", "actual_time_departure", "actual_time_destination", "departure_terminal_name",
            "destination_terminal_name", "place_departure", "place_destination", "plan_start_time",
            "flight_duration", "aircraftData"};

    private final DataStore store;
    private final OrderApi orders;

    TripApi(DataStore store, OrderApi orders) {
        this.store = store;
        this.orders = orders;
    }

    void register(Map<String, Backend.Route> routes) {
        routes.put("/api/order/getItineraryList", this::itineraryList);
        routes.put("/api/order/getItinerary", this::itinerary);
        routes.put("/api/order/setCarLicense", this::setCarLicense);
        routes.put("/api/evaluate/add", this::addEvaluation);
        routes.put("/api/evaluate/getByOrderAndUser", this::evaluation);
    }

    private static boolean isFlight(JsonObject order) {
        return "2".equals(str(order, "type")) || "4".equals(str(order, "type"));
    }

    private static List<JsonObject> legs(JsonObject order) {
        List<JsonObject> out = new ArrayList<>();
        JsonObject flight = order.getAsJsonObject("flightData");
        if (flight != null && flight.has("segment_list")) flight.getAsJsonArray("segment_list").forEach(e -> out.add(e.getAsJsonObject()));
        return out;
    }

    /** A leg's time: "yyyy-MM-dd HH:mm:ss", or a date alone (a charter leg before its plan) at the day's start. */
    static LocalDateTime time(String s) {
        return s.length() <= 10 ? LocalDate.parse(s).atStartOfDay() : LocalDateTime.parse(s, DataStore.TIME);
    }

    /** "剩余2天5时" before departure, then "已起飞", then "已到达". */
    static String timeToDeparture(JsonObject leg) {
        LocalDateTime now = LocalDateTime.now();
        String dep = str(leg, "departure_time"), arr = str(leg, "destination_time");
        if (!dep.isEmpty() && now.isBefore(time(dep))) {
            Duration left = Duration.between(now, time(dep));
            long d = left.toDays(), h = left.toHoursPart(), m = left.toMinutesPart();
            return "剩余" + (d > 0 ? d + "天" + h + "时" : h > 0 ? h + "时" + m + "分" : m + "分");
        }
        return arr.isEmpty() || now.isBefore(time(arr)) ? "已起飞" : "已到达";
    }

    /** A TripInfo of the order for these legs (the first one gives the card's times and places). */
    private static JsonObject trip(JsonObject order, List<JsonObject> legs) {
        JsonObject first = legs.get(0), flight = order.getAsJsonObject("flightData");
        JsonObject t = Backend.pick(order, "order_id", "type", "create_time");
        t.addProperty("flight_id", legs.size() == 1 ? str(first, "flight_id") : "");
        t.addProperty("status", str(order, "status"));
        t.addProperty("contact_name", str(flight, "contact_name"));
        t.addProperty("extra_info", str(flight, "extra_info"));
        t.add("after_sale", order.has("after_sale") ? order.get("after_sale").deepCopy() : new JsonObject());
        JsonObject shown = Backend.pick(first, TRIP_FIELDS);
        shown.entrySet().forEach(f -> t.add(f.getKey(), f.getValue()));
        t.addProperty("time_to_departure", timeToDeparture(first));
        JsonArray segments = new JsonArray();
        for (JsonObject leg : legs) {
            JsonObject s = leg.deepCopy();
            s.addProperty("time_to_departure", timeToDeparture(leg));
            segments.add(s);
        }
        t.add("segment_list", segments);
        return t;
    }

    private static boolean past(JsonObject trip) {
        return Backend.expired(str(trip, "departure_time"));
    }

    /** [TripInfo]: the caller's trips, upcoming by departure (expired "") or past, latest first (expired "1"). */
    private JsonElement itineraryList(Backend.Call c) {
        String uid = c.requireUser();
        boolean wantPast = "1".equals(c.str("expired"));
        List<JsonObject> trips = new ArrayList<>();
        for (JsonObject o : orders.orders()) {
            if (!uid.equals(str(o, "user_id")) || !isFlight(o) || !TRIP_STATUSES.contains(num(o, "status"))) continue;
            List<JsonObject> legs = legs(o);
            if (legs.isEmpty()) continue;
            if (num(o, "status") == 10) trips.add(trip(o, legs));
            else legs.forEach(leg -> trips.add(trip(o, List.of(leg))));
        }
        Comparator<JsonObject> byDeparture = Comparator.comparing(t -> str(t, "departure_time"));
        JsonArray a = new JsonArray();
        trips.stream().filter(t -> past(t) == wantPast)
                .sorted(wantPast ? byDeparture.reversed() : byDeparture)
                .forEach(a::add);
        return a;
    }

    /**
     * TripInfo of one of the caller's flight orders: the legs of flight_id (all legs when it is empty
     * or the order's own flight), with the passengers: credential (sealed for the caller), seat and
     * trip_status ("1" flown, "2" did not fly).
     */
    private JsonElement itinerary(Backend.Call c) {
        JsonObject o = orders.owned(c);
        String flightId = c.str("flight_id");
        List<JsonObject> legs = new ArrayList<>();
        boolean all = flightId.isEmpty() || flightId.equals(str(o.getAsJsonObject("flightData"), "flight_id"));
        for (JsonObject leg : legs(o)) if (all || flightId.equals(str(leg, "flight_id"))) legs.add(leg);
        if (!isFlight(o) || legs.isEmpty()) throw new Backend.ApiException("404", "行程不存在");
        JsonObject t = trip(o, legs);
        JsonArray passengers = new JsonArray();
        JsonObject flight = o.getAsJsonObject("flightData");
        if (flight.has("passenger")) {
            for (JsonElement e : flight.getAsJsonArray("passenger")) {
                JsonObject p = e.getAsJsonObject(), out = Backend.pick(p, "seat_id", "seat_number", "trip_status");
                if (p.has("_credential")) {
                    JsonObject record = p.getAsJsonObject("_credential");
                    out.add("credential", Credentials.seal(record, c.token));
                    out.addProperty("user_credentials_id", str(record, "user_credentials_id"));
                    out.addProperty("user_id", str(record, "user_id"));
                }
                passengers.add(out);
            }
        }
        t.add("passenger", passengers);
        return t;
    }

    /** Any: the plates of the cars taking the passengers to and from a booked shared flight. */
    private JsonElement setCarLicense(Backend.Call c) {
        JsonObject o = orders.owned(c);
        if (!"2".equals(str(o, "type")) || num(o, "status") != 60) throw Backend.bad("当前订单不能登记车牌号");
        String from = c.str("departure_car_license"), to = c.str("destination_car_license");
        if (from.isEmpty() || to.isEmpty()) throw Backend.bad("请输入车牌号");
        o.getAsJsonObject("flightData").addProperty("departure_car_license", from);
        o.getAsJsonObject("flightData").addProperty("destination_car_license", to);
        return JsonNull.INSTANCE;
    }

    private JsonObject evaluationOf(String orderId, String userId) {
        for (JsonObject e : store.table("evaluations")) {
            if (orderId.equals(str(e, "order_id")) && userId.equals(str(e, "user_id"))) return e;
        }
        return null;
    }

    /** Any: the review (star 1-5, content) of a done charter, once; the order then shows evaluated "1". */
    private JsonElement addEvaluation(Backend.Call c) {
        JsonObject o = orders.owned(c);
        if (!"4".equals(str(o, "type")) || num(o, "status") != 70) throw Backend.bad("订单完成后才能评价");
        if (evaluationOf(str(o, "order_id"), c.userId) != null) throw Backend.bad("该订单已评价");
        int star = c.integer("star", 0, 0, 5);
        if (star == 0) throw Backend.bad("请打分");
        String content = c.str("content");
        if (content.isEmpty()) throw Backend.bad("请输入评价");
        JsonObject e = new JsonObject();
        e.addProperty("evaluate_id", store.nextId());
        e.addProperty("order_id", str(o, "order_id"));
        e.addProperty("user_id", c.userId);
        e.addProperty("goods_id", c.str("goods_id"));
        e.addProperty("star", star);
        e.addProperty("content", content);
        e.addProperty("create_time", DataStore.now());
        store.table("evaluations").add(e);
        o.addProperty("evaluated", "1");
        return JsonNull.INSTANCE;
    }

    /** CommentInfo {star, content} of the caller's review of the order; null while there is none. */
    private JsonElement evaluation(Backend.Call c) {
        JsonObject o = orders.owned(c);
        JsonObject e = evaluationOf(str(o, "order_id"), c.userId);
        return e == null ? JsonNull.INSTANCE : Backend.pick(e, "star", "content");
    }
}
