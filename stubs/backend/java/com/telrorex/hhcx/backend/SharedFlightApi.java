// Stand-in for the app's backend (the real REST server is not served here): shared flights' aircraft,
// seat maps, the card quota for booking, the shared-flight order (type "2") and flight demands.
package com.telrorex.hhcx.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import static com.telrorex.hhcx.backend.DataStore.bool;
import static com.telrorex.hhcx.backend.DataStore.num;
import static com.telrorex.hhcx.backend.DataStore.str;

/**
 * A flight's seats are built, the first time they are asked for, from its aircraft's seat map
 * (seed seat_maps.json: image size and seats with positions and icon types): the first use_num
 * seats taken ("2"), the next reserve_num locked ("1"), the rest free ("0"); they live in table
 * "flight_seats". Booking takes seats and raises use_num, so remainder_num drops. Booking needs
 * flights left on the caller's usable cards that grant order_flights: a times card (type "1")
 * counts its times left, any other card the seats its define allows per booking ("seats").
 */
final class SharedFlightApi {
    private final DataStore store;
    private final PassengerApi passengers;

    SharedFlightApi(DataStore store, OrderApi orders, PassengerApi passengers) {
        this.store = store;
        this.passengers = passengers;
        orders.placer("2", this::placeShared);
    }

    void register(Map<String, Backend.Route> routes) {
        routes.put("/api/aircraft/getById", this::aircraft);
        routes.put("/api/flight/selectSeatData", this::seatData);
        routes.put("/api/card/canOrderFlight", this::canOrderFlight);
        routes.put("/api/flight/demand/add", this::addDemand);
        routes.put("/api/flight/demand/lists", this::demands);
    }

    /** AirplaneInfo of one aircraft. */
    private JsonElement aircraft(Backend.Call c) {
        JsonObject p = store.plane(c.str("aircraft_id"));
        if (p == null) throw new Backend.ApiException("404", "机型不存在");
        JsonObject o = p.deepCopy();
        o.remove("for_sale");
        o.remove("for_lease");
        o.remove("sort");
        return o;
    }

    /** A flight on sale (status "1", not departed), or 404. */
    private JsonObject flightOnSale(String id) {
        JsonObject f = DataStore.byId(store.flights, "flight_id", id);
        if (f == null || !"1".equals(str(f, "status")) || Backend.expired(str(f, "departure_time"))) {
            throw new Backend.ApiException("404", "航班不存在或已停售");
        }
        return f;
    }

    private JsonObject seatMap(JsonObject flight) {
        JsonObject m = DataStore.byId(store.table("seat_maps"), "aircraft_id", str(flight, "aircraft_id"));
        if (m == null) throw new Backend.ApiException("404", "该航班暂无座位图");
        return m;
    }

    /** The flight's seats in seat-map order, built on first use. */
    private List<JsonObject> seatsOf(JsonObject flight) {
        String id = str(flight, "flight_id");
        List<JsonObject> table = store.table("flight_seats");
        List<JsonObject> seats = table.stream().filter(s -> id.equals(str(s, "flight_id"))).collect(Collectors.toList());
        if (!seats.isEmpty()) return seats;
        int taken = num(flight, "use_num"), locked = num(flight, "reserve_num"), i = 0;
        for (JsonElement e : seatMap(flight).getAsJsonArray("seats")) {
            JsonObject s = e.getAsJsonObject().deepCopy();
            s.addProperty("flight_seat_id", id + "-" + str(s, "name"));
            s.addProperty("flight_id", id);
            s.addProperty("aircraft_id", str(flight, "aircraft_id"));
            s.addProperty("seat_status", i < taken ? "2" : i < taken + locked ? "1" : "0");
            i++;
            seats.add(s);
        }
        table.addAll(seats);
        return seats;
    }

    /** SeatResponse: the aircraft outline with its size in px, and the flight's seats (free "0", locked "1", taken "2"). */
    private JsonElement seatData(Backend.Call c) {
        JsonObject f = flightOnSale(c.str("flight_id")), m = seatMap(f);
        JsonObject o = new JsonObject();
        o.addProperty("aircraft_framework_image", str(store.plane(str(f, "aircraft_id")), "framework_image"));
        o.addProperty("aircraft_framework_image_w", num(m, "framework_image_w"));
        o.addProperty("aircraft_framework_image_h", num(m, "framework_image_h"));
        JsonArray a = new JsonArray();
        seatsOf(f).forEach(s -> a.add(s.deepCopy()));
        o.add("seats", a);
        return o;
    }

    /** The caller's usable cards that grant booking shared flights, unlimited ones first, then by expiry. */
    private List<JsonObject> bookingCards(String uid) {
        return store.userCards.stream()
                .filter(k -> uid.equals(str(k, "user_id")) && Backend.usable(k))
                .filter(k -> { JsonObject d = store.cardDefine(str(k, "card_define_id"));
                    return d != null && bool(d.getAsJsonObject("benefits"), "order_flights"); })
                .sorted(Comparator.comparing((JsonObject k) -> "1".equals(str(k, "type"))).thenComparing(k -> str(k, "valid_time")))
                .collect(Collectors.toList());
    }

    /** How many passengers one card covers now: times left, or the define's seats for a card without times. */
    private int covers(JsonObject card) {
        return "1".equals(str(card, "type")) ? Backend.remainingTimes(card) : num(store.cardDefine(str(card, "card_define_id")), "seats");
    }

    /** CanOrderFlightResponse {total_num}: how many passengers the caller's cards cover. */
    private JsonElement canOrderFlight(Backend.Call c) {
        String uid = c.requireUser();
        JsonObject o = new JsonObject();
        o.addProperty("total_num", bookingCards(uid).stream().mapToInt(this::covers).sum());
        return o;
    }

    /**
     * A shared-flight order (status 60, booked) from CreateOrderParameter: the caller's passengers,
     * each with a free seat of the flight (given, or the first free ones when the flight assigns
     * seats), covered by the caller's cards, whose times it uses.
     */
    private JsonObject placeShared(Backend.Call c) {
        String uid = c.requireUser();
        JsonObject f = flightOnSale(c.str("flight_id"));
        JsonArray list = c.body.has("passenger") && c.body.get("passenger").isJsonArray() ? c.body.getAsJsonArray("passenger") : new JsonArray();
        int n = list.size();
        if (n == 0) throw Backend.bad("请选择乘机人");
        if (c.str("contact_name").isEmpty() || c.str("contact").isEmpty()) throw Backend.bad("请填写联系人和手机号");
        int baggage = c.integer("baggage_num", 0, 0, 3 * n), weight = c.integer("baggage_weight", 0, 0, 40 * n);
        int remainder = num(f, "seat_num") - num(f, "use_num") - num(f, "reserve_num");
        if (n > remainder) throw Backend.bad("此航班剩余席位不足");
        List<JsonObject> cards = bookingCards(uid);
        if (n > cards.stream().mapToInt(this::covers).sum()) throw Backend.bad("所选人数大于可乘坐次数，请减少人数或者购买会员卡");

        List<JsonObject> seats = seatsOf(f), credentials = new ArrayList<>(), chosen = new ArrayList<>();
        boolean auto = "1".equals(str(f, "auto_distribute_seat"));
        Set<String> ids = new HashSet<>();
        for (JsonElement e : list) {
            JsonObject p = e.getAsJsonObject();
            JsonObject k = DataStore.byId(passengers.credentials(), "user_credentials_id", str(p, "user_credentials_id"));
            if (k == null || !uid.equals(str(k, "user_id"))) throw new Backend.ApiException("404", "乘机人不存在");
            String name = str(k.getAsJsonObject("info"), "realname");
            if (!ids.add(str(k, "user_credentials_id"))) throw Backend.bad(name + "重复");
            if (passengers.booked(str(k, "user_credentials_id"), str(f, "flight_id"))) throw Backend.bad(name + "已预订该航班");
            credentials.add(k);
            String seatId = str(p, "seat_id");
            if (seatId.isEmpty() && auto) { chosen.add(null); continue; }
            JsonObject seat = DataStore.byId(seats, "flight_seat_id", seatId);
            if (seat == null) throw Backend.bad("请为" + name + "选座");
            if (!"0".equals(str(seat, "seat_status")) || chosen.contains(seat)) throw Backend.bad("座位" + str(seat, "name") + "已被占用，请重新选座");
            chosen.add(seat);
        }
        for (int i = 0; i < n; i++) {
            if (chosen.get(i) != null) continue;
            JsonObject free = seats.stream().filter(s -> "0".equals(str(s, "seat_status")) && !chosen.contains(s)).findFirst()
                    .orElseThrow(() -> Backend.bad("此航班剩余席位不足"));
            chosen.set(i, free);
        }

        // all checked: take the seats and the cards' times
        chosen.forEach(s -> s.addProperty("seat_status", "2"));
        f.addProperty("use_num", String.valueOf(num(f, "use_num") + n));
        JsonArray uses = new JsonArray();
        int need = n;
        for (JsonObject card : cards) {
            if (need == 0) break;
            int take = Math.min(need, covers(card));
            need -= take;
            if (!"1".equals(str(card, "type")) || take == 0) continue;
            card.addProperty("used_times", String.valueOf(num(card, "used_times") + take));
            JsonObject use = new JsonObject();
            use.addProperty("card_id", str(card, "card_id"));
            use.addProperty("times", take);
            uses.add(use);
        }

        JsonArray passengerOut = new JsonArray(), names = new JsonArray();
        for (int i = 0; i < n; i++) {
            JsonObject p = new JsonObject();
            p.add("_credential", credentials.get(i).deepCopy());
            p.addProperty("seat_id", str(chosen.get(i), "flight_seat_id"));
            p.addProperty("seat_number", str(chosen.get(i), "name"));
            passengerOut.add(p);
            JsonObject name = new JsonObject();
            name.addProperty("name", str(credentials.get(i).getAsJsonObject("info"), "realname"));
            names.add(name);
        }
        JsonObject segment = segment(f);
        segment.add("passengers", names);
        JsonArray segments = new JsonArray();
        segments.add(segment);

        JsonObject flightData = new JsonObject();
        flightData.addProperty("flight_id", str(f, "flight_id"));
        flightData.addProperty("passenger_num", String.valueOf(n));
        flightData.addProperty("contact_name", c.str("contact_name"));
        flightData.addProperty("contact_country_code", c.str("contact_country_code"));
        flightData.addProperty("contact", c.str("contact"));
        flightData.addProperty("extra_info", c.str("extra_info"));
        flightData.addProperty("baggage_num", String.valueOf(baggage));
        flightData.addProperty("baggage_weight", String.valueOf(weight));
        flightData.add("segment_list", segments);
        flightData.add("passenger", passengerOut);
        flightData.addProperty("departure_car_license", "");
        flightData.addProperty("destination_car_license", "");

        JsonObject order = new JsonObject();
        order.addProperty("name", str(segment.getAsJsonObject("departure_airport"), "city") + "-"
                + str(segment.getAsJsonObject("destination_airport"), "city") + " 共享航班");
        order.addProperty("status", 60);
        order.addProperty("price", num(f, "price"));
        order.addProperty("amount", String.valueOf(n));
        order.addProperty("total_price", (double) num(f, "price") * n);
        order.addProperty("paid", 0.0);
        order.add("aircraftData", segment.get("aircraftData").deepCopy());
        order.add("flightData", flightData);
        order.add("_card_uses", uses);
        return order;
    }

    /** OrderSegmentInfo of a flight: times, airports, terminals, duration in hours, aircraft. */
    private JsonObject segment(JsonObject f) {
        JsonObject s = Backend.pick(f, "flight_id", "departure_time", "destination_time", "departure_airport_id", "destination_airport_id");
        s.add("departure_airport", CharterApi.orderAirport(store.airport(str(f, "departure_airport_id"))));
        s.add("destination_airport", CharterApi.orderAirport(store.airport(str(f, "destination_airport_id"))));
        s.addProperty("place_departure", str(f, "departure_terminal_name"));
        s.addProperty("place_destination", str(f, "destination_terminal_name"));
        long minutes = Duration.between(LocalDateTime.parse(str(f, "departure_time"), DataStore.TIME),
                LocalDateTime.parse(str(f, "destination_time"), DataStore.TIME)).toMinutes();
        s.addProperty("flight_duration", String.format("%.1f", minutes / 60.0));
        s.add("aircrew", new JsonArray());
        JsonObject plane = store.plane(str(f, "aircraft_id"));
        JsonObject a = Backend.pick(plane, "model", "year");
        a.addProperty("manufacture_name", plane != null && plane.has("manufacture") ? str(plane.getAsJsonObject("manufacture"), "name") : "");
        s.add("aircraftData", a);
        return s;
    }

    /** Stores a flight demand of the caller: date (yyyy-MM-dd, not past) and two different cities. */
    private JsonElement addDemand(Backend.Call c) {
        String uid = c.requireUser(), from = c.str("departure_city"), to = c.str("destination_city"), date = c.str("take_time");
        if (from.isEmpty() || to.isEmpty()) throw Backend.bad("请选择出发到达地");
        if (from.equals(to)) throw Backend.bad("出发到达地不能相同");
        try {
            if (LocalDate.parse(date).isBefore(LocalDate.now())) throw Backend.bad("出发日期不能早于今天");
        } catch (DateTimeParseException e) {
            throw Backend.bad("出发日期格式错误");
        }
        JsonObject d = new JsonObject();
        d.addProperty("flight_demand_id", store.nextId());
        d.addProperty("user_id", uid);
        d.addProperty("departure_city", from);
        d.addProperty("destination_city", to);
        d.addProperty("take_time", date);
        d.addProperty("create_at", DataStore.now());
        store.table("demands").add(d);
        return null;
    }

    /** {data:[RequirementInfo]}: the caller's demands, newest first, paged. */
    private JsonElement demands(Backend.Call c) {
        String uid = c.requireUser();
        int page = c.integer("page", 1, 1, Integer.MAX_VALUE), size = c.integer("size", 20, 1, 100);
        List<JsonObject> all = store.table("demands").stream().filter(d -> uid.equals(str(d, "user_id")))
                .sorted(Comparator.comparingInt((JsonObject d) -> num(d, "flight_demand_id")).reversed())
                .map(JsonObject::deepCopy).collect(Collectors.toList());
        return Backend.dataPage(all, page, size);
    }
}
