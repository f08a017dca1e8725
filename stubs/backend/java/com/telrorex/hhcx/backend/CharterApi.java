// Stand-in for the app's backend (the real REST server is not served here): airports, the lease
// aircraft, the charter price search and the charter order (type "4").
package com.telrorex.hhcx.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.telrorex.hhcx.backend.DataStore.num;
import static com.telrorex.hhcx.backend.DataStore.str;

/**
 * A charter is priced per leg: the great-circle distance between the airports' lat/lon over the
 * aircraft's cruise speed (Mach, in km/h at cruise altitude) gives the flying hours, times its
 * hour_price (fen), rounded to the yuan.
 * Lease aircraft are those with for_lease "1".
 */
final class CharterApi {
    private static final double EARTH_RADIUS_KM = 6371;
    /** The speed of sound at a business jet's cruise altitude (about 11 000 m). */
    private static final double KMH_PER_MACH = 1062;

    private final DataStore store;

    CharterApi(DataStore store, OrderApi orders) {
        this.store = store;
        orders.placer("4", this::placeCharter);
    }

    void register(Map<String, Backend.Route> routes) {
        routes.put("/api/airport/search", this::searchAirport);
        routes.put("/api/airport/hot", this::hotAirports);
        routes.put("/api/aircraft/getLease", this::leaseAircraft);
        routes.put("/api/aircraft/getLeasesPrice", this::leasePrices);
    }

    private static JsonObject airportInfo(JsonObject a) {
        return Backend.pick(a, "airport_id", "name", "city", "code", "country");
    }

    /** {records:[AirportInfo]}: airports whose name, city or code (any case) contains the keyword, paged. */
    private JsonElement searchAirport(Backend.Call c) {
        String keyword = c.str("keyword").toUpperCase(Locale.ROOT);
        if (keyword.isEmpty()) throw Backend.bad("请输入城市或机场");
        int page = c.integer("page", 1, 1, Integer.MAX_VALUE), size = c.integer("size", 10, 1, 100);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : store.airports) {
            if (str(a, "name").contains(keyword) || str(a, "city").contains(keyword) || str(a, "code").toUpperCase(Locale.ROOT).contains(keyword)) {
                out.add(airportInfo(a));
            }
        }
        return Backend.records(out, page, size);
    }

    /** [AirportInfo]: the hot airports, type "0" domestic or "1" international. */
    private JsonElement hotAirports(Backend.Call c) {
        String type = c.str("type");
        if (!"0".equals(type) && !"1".equals(type)) throw Backend.bad("type须为0或1");
        JsonArray a = new JsonArray();
        store.airports.stream().filter(x -> type.equals(str(x, "type")) && "1".equals(str(x, "hot")))
                .forEach(x -> a.add(airportInfo(x)));
        return a;
    }

    private List<JsonObject> lease() {
        List<JsonObject> out = new ArrayList<>();
        store.aircraft.stream().filter(p -> "1".equals(str(p, "for_lease")))
                .sorted(Comparator.comparingInt(p -> num(p, "sort"))).forEach(out::add);
        return out;
    }

    /** The AirplaneInfo the app reads, without the server's own fields. */
    private static JsonObject airplaneInfo(JsonObject p) {
        JsonObject o = p.deepCopy();
        for (String k : new String[]{"for_sale", "for_lease", "sort", "hour_price", "use_price", "sale_price"}) o.remove(k);
        return o;
    }

    /** [AirplaneInfo]: the aircraft that can be chartered. */
    private JsonElement leaseAircraft(Backend.Call c) {
        JsonArray a = new JsonArray();
        lease().forEach(p -> a.add(airplaneInfo(p)));
        return a;
    }

    /** One leg: its two airport records and its date. */
    private static final class Leg {
        final JsonObject from, to;
        final String date;

        Leg(JsonObject from, JsonObject to, String date) {
            this.from = from;
            this.to = to;
            this.date = date;
        }
    }

    /** The legs of a use_list / flight_plan, checked: known airports, two different ones, a date from today on. */
    private List<Leg> legs(JsonElement list, String dateKey) {
        if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0) throw Backend.bad("请选择行程");
        List<Leg> out = new ArrayList<>();
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject s = e.getAsJsonObject();
            JsonObject from = store.airport(str(s, "departure_airport_id")), to = store.airport(str(s, "destination_airport_id"));
            if (from == null || to == null) throw Backend.bad("请选择出发到达地");
            if (from == to) throw Backend.bad("出发到达地不能相同");
            String date = str(s, dateKey).split(" ")[0];
            try {
                if (LocalDate.parse(date).isBefore(LocalDate.now())) throw Backend.bad("出发日期不能早于今天");
            } catch (DateTimeParseException x) {
                throw Backend.bad("出发日期格式错误");
            }
            out.add(new Leg(from, to, date));
        }
        return out;
    }

    static double distanceKm(JsonObject a, JsonObject b) {
        double lat1 = Math.toRadians(a.get("lat").getAsDouble()), lat2 = Math.toRadians(b.get("lat").getAsDouble());
        double dLat = lat2 - lat1, dLon = Math.toRadians(b.get("lon").getAsDouble() - a.get("lon").getAsDouble());
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.sqrt(h));
    }

    /** Price in fen of flying the legs with the aircraft, rounded to the yuan. */
    static double price(JsonObject plane, List<Leg> legs) {
        double hours = 0;
        for (Leg l : legs) hours += distanceKm(l.from, l.to) / (plane.get("speed").getAsDouble() * KMH_PER_MACH);
        return Math.round(hours * plane.get("hour_price").getAsDouble() / 100) * 100.0;
    }

    /**
     * [AirplaneInfo] with use_price: the lease aircraft (or only the chosen aircraft_id) with at
     * least seat_min_number seats, priced for the legs; 404 when none fits.
     */
    private JsonElement leasePrices(Backend.Call c) {
        List<Leg> legs = legs(c.body.get("use_list"), "mDate");
        int seats = c.integer("seat_min_number", 0, 1, 1000);
        if (seats == 0) throw Backend.bad("请填写出行人数");
        String chosen = c.str("aircraft_id");
        JsonArray a = new JsonArray();
        for (JsonObject p : lease()) {
            if ((!chosen.isEmpty() && !chosen.equals(str(p, "aircraft_id"))) || num(p, "seat_number") < seats) continue;
            JsonObject o = airplaneInfo(p);
            o.addProperty("use_price", price(p, legs));
            a.add(o);
        }
        if (a.size() == 0) throw new Backend.ApiException("404", "没有符合条件的飞机，请修改出行人数或机型");
        return a;
    }

    /** An airport as the segments of flight orders (charter and shared) name it. */
    static JsonObject orderAirport(JsonObject a) {
        return Backend.pick(a, "city", "code", "name", "country");
    }

    /**
     * A charter request (status 10, the proposal to come) for a lease aircraft: its legs from
     * flight_plan as segment_list, the contact and message, and the estimated price the server
     * computes for the aircraft and legs.
     */
    private JsonObject placeCharter(Backend.Call c) {
        JsonObject plane = DataStore.byId(lease(), "aircraft_id", c.str("aircraft_id"));
        if (plane == null) throw Backend.bad("请选择飞机");
        List<Leg> legs = legs(c.body.get("flight_plan"), "take_time");
        int passengers = c.integer("passenger_num", 0, 1, 1000);
        if (passengers == 0) throw Backend.bad("请填写出行人数");
        if (passengers > num(plane, "seat_number")) throw Backend.bad("出行人数超过该机型座位数");
        if (c.str("contact_name").isEmpty() || c.str("contact").isEmpty()) throw Backend.bad("请填写联系人和手机号");

        JsonObject aircraft = Backend.pick(plane, "model", "year");
        aircraft.addProperty("manufacture_name", str(plane.getAsJsonObject("manufacture"), "name"));
        JsonArray segments = new JsonArray();
        for (Leg l : legs) {
            JsonObject s = new JsonObject();
            s.addProperty("departure_airport_id", str(l.from, "airport_id"));
            s.addProperty("destination_airport_id", str(l.to, "airport_id"));
            s.add("departure_airport", orderAirport(l.from));
            s.add("destination_airport", orderAirport(l.to));
            s.addProperty("take_time", l.date);
            s.addProperty("departure_time", l.date);
            s.add("aircraftData", aircraft.deepCopy());
            segments.add(s);
        }
        JsonObject flight = new JsonObject();
        flight.addProperty("passenger_num", String.valueOf(passengers));
        for (String k : new String[]{"contact_name", "contact_country_code", "contact", "extra_info"}) flight.addProperty(k, c.str(k));
        flight.add("segment_list", segments);
        flight.add("passenger", new JsonArray());

        double price = price(plane, legs);
        JsonObject order = new JsonObject();
        order.addProperty("status", 10);
        order.addProperty("name", str(plane, "model"));
        order.addProperty("aircraft_id", str(plane, "aircraft_id"));
        order.addProperty("price", price);
        order.addProperty("total_price", price);
        order.add("flightData", flight);
        order.add("aircraftData", aircraft);
        return order;
    }
}
