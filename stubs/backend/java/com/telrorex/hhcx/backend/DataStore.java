// Stand-in for the app's backend (the real REST server is not served here): the in-memory data
// store behind Backend, loaded from the JSON seed files in the data folder.
package com.telrorex.hhcx.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * All backend state. Each instance reads the seed files again, so a new instance is a fresh state.
 * String values "@+N HH:mm" / "@-N HH:mm" in the files are dates relative to today and become
 * "yyyy-MM-dd HH:mm:ss" on load, so the seed flights and cards stay in the future.
 */
public final class DataStore {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Pattern RELATIVE_DATE =
            Pattern.compile("@([+-]\\d+)(?: (\\d{1,2}):(\\d{2})(?::(\\d{2}))?)?");

    final JsonObject config;
    final List<JsonObject> users, cities, airports, aircraft, flights, goods, cards, userCards,
            banners, bbs, bbsComments;
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    private Set<String> seedStrings;
    private final LocalDate today = LocalDate.now();
    final Path dataDir;
    private long lastId = 100_000;

    public DataStore(Path dataDir) {
        this.dataDir = dataDir;
        config = load(dataDir, "config.json").getAsJsonObject();
        users = list(dataDir, "users.json");
        cities = list(dataDir, "cities.json");
        airports = list(dataDir, "airports.json");
        aircraft = list(dataDir, "aircraft.json");
        flights = list(dataDir, "flights.json");
        goods = list(dataDir, "goods.json");
        cards = list(dataDir, "cards.json");
        userCards = list(dataDir, "user_cards.json");
        banners = list(dataDir, "banners.json");
        bbs = list(dataDir, "bbs.json");
        bbsComments = list(dataDir, "bbs_comments.json");
        for (Map.Entry<String, JsonElement> e : load(dataDir, "tokens.json").getAsJsonObject().entrySet()) {
            tokens.put(e.getKey(), e.getValue().getAsString());
        }
    }

    /** A table of the other areas: its seed file name.json when there is one, else empty. */
    synchronized List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, n -> Files.exists(dataDir.resolve(n + ".json")) ? list(dataDir, n + ".json") : new ArrayList<>());
    }

    /** Every string value of the seed files (the image keys that the seed data names among them), read when first asked. */
    synchronized Set<String> seedStrings() {
        if (seedStrings == null) {
            seedStrings = new HashSet<>();
            try (Stream<Path> files = Files.list(dataDir)) {
                files.map(f -> f.getFileName().toString()).filter(n -> n.endsWith(".json"))
                        .forEach(n -> collectStrings(load(dataDir, n)));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return seedStrings;
    }

    private void collectStrings(JsonElement e) {
        if (e.isJsonObject()) e.getAsJsonObject().entrySet().forEach(f -> collectStrings(f.getValue()));
        else if (e.isJsonArray()) e.getAsJsonArray().forEach(this::collectStrings);
        else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) seedStrings.add(e.getAsString());
    }

    /** A new id, unique in this store; numeric seed ids stay below 100000, so new ones sort after them. */
    synchronized String nextId() {
        return String.valueOf(++lastId);
    }

    /** Current time in the envelope / data format. */
    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    /** Creates a login token for an existing user. */
    synchronized String issueToken(String userId) {
        if (user(userId) == null) throw new IllegalArgumentException("no such user: " + userId);
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userId);
        return token;
    }

    /** The user id a token belongs to, or null. */
    synchronized String userForToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    JsonObject user(String id) { return byId(users, "user_id", id); }
    JsonObject airport(String id) { return byId(airports, "airport_id", id); }
    JsonObject plane(String id) { return byId(aircraft, "aircraft_id", id); }
    JsonObject cardDefine(String id) { return byId(cards, "card_define_id", id); }

    static JsonObject byId(List<JsonObject> list, String key, String id) {
        if (id == null) return null;
        for (JsonObject o : list) if (id.equals(str(o, key))) return o;
        return null;
    }

    /** A field as a string; "" when missing or null. */
    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** A field as an int (number or numeric string); 0 when missing or not a number. */
    static int num(JsonObject o, String key) {
        try {
            String s = str(o, key).trim();
            return s.isEmpty() ? 0 : (int) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean bool(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonPrimitive() && e.getAsBoolean();
    }

    private List<JsonObject> list(Path dir, String name) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : load(dir, name).getAsJsonArray()) out.add(e.getAsJsonObject());
        return out;
    }

    private JsonElement load(Path dir, String name) {
        Path file = dir.resolve(name);
        try {
            return resolveDates(JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)));
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read backend seed file " + file.toAbsolutePath(), e);
        }
    }

    private JsonElement resolveDates(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) f.setValue(resolveDates(f.getValue()));
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) a.set(i, resolveDates(a.get(i)));
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            Matcher m = RELATIVE_DATE.matcher(e.getAsString());
            if (m.matches()) {
                LocalDateTime t = today.plusDays(Long.parseLong(m.group(1))).atTime(
                        m.group(2) == null ? 0 : Integer.parseInt(m.group(2)),
                        m.group(3) == null ? 0 : Integer.parseInt(m.group(3)),
                        m.group(4) == null ? 0 : Integer.parseInt(m.group(4)));
                return new JsonPrimitive(t.format(TIME));
            }
        }
        return e;
    }
}
