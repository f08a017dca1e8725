// Stand-in for the app's backend (the real REST server is not served here): a small loopback
// HTTP server speaking the app's protocol, with its state in memory (see DataStore).
package com.telrorex.hhcx.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import static com.telrorex.hhcx.backend.DataStore.bool;
import static com.telrorex.hhcx.backend.DataStore.num;
import static com.telrorex.hhcx.backend.DataStore.str;

/**
 * Every API call is a POST to /api/...; the body is a JSON object, a JSON string holding one, or
 * empty / "". The answer is always HTTP 200 with {code, msg, result, currentTime}; code "200" on
 * success, "401" when a login is needed, "400"/"404" for bad input. GET /img/key serves the
 * object put under that key (see OssApi), else a placeholder PNG when the seed data names the key,
 * else 404; GET /download/name a file of the data folder's download/, GET /name.html a page of its
 * pages/. A new instance starts from the seed files again.
 */
public final class Backend {
    public static final int DEFAULT_PORT = 8686;
    public static final Path DEFAULT_DATA_DIR = Paths.get("stubs", "backend", "data");

    private final DataStore store;
    private final OrderApi orders;
    private final AccountApi account;
    private final OssApi oss;
    private final ShopApi shop;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private HttpServer server;
    private ExecutorService executor;

    public Backend() {
        this(DEFAULT_DATA_DIR);
    }

    public Backend(Path dataDir) {
        store = new DataStore(dataDir);
        routes.put("/api/public/init", this::init);
        routes.put("/api/public/checkVersion", this::checkVersion);
        routes.put("/api/banner/list", this::bannerList);
        routes.put("/api/flight/departureCity", this::departureCity);
        routes.put("/api/flight/list", this::flightList);
        routes.put("/api/goods/search", this::goodsSearch);
        routes.put("/api/aircraft/getSale", this::aircraftForSale);
        routes.put("/api/card/permissions", this::cardPermissions);
        routes.put("/api/card/getByUserId", this::myCards);
        routes.put("/api/bbs/list", this::bbsList);
        routes.put("/api/user/base/getById", this::userInfo);
        // the other areas keep their endpoints in classes of their own, each registering its routes
        orders = new OrderApi(store);
        orders.register(routes);
        PassengerApi passengers = new PassengerApi(store, orders);
        passengers.register(routes);
        new SharedFlightApi(store, orders, passengers).register(routes);
        new HomeApi(store).register(routes);
        new CharterApi(store, orders).register(routes);
        account = new AccountApi(store);
        account.register(routes);
        oss = new OssApi(store);
        oss.register(routes);
        new AfterSaleApi(store, orders).register(routes);
        new TripApi(store, orders).register(routes);
        new SnsApi(store).register(routes);
        shop = new ShopApi(store, orders);
        shop.register(routes);
        new AddressApi(store).register(routes);
    }

    /** Starts on 127.0.0.1; port 0 picks a free port (see {@link #port()}). */
    public synchronized Backend start(int port) throws IOException {
        if (server != null) throw new IllegalStateException("already started");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        oss.startTunnel(port == 0 ? 0 : port + 1, port());
        return this;
    }

    public synchronized int port() {
        if (server == null) throw new IllegalStateException("not started");
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server == null) return;
        try {
            server.stop(0);
        } finally {
            oss.stopTunnel();
            executor.shutdownNow();
            server = null;
        }
    }

    /** Logs a user in without the login flow: returns a token to send in the `token` header. */
    public String issueToken(String userId) {
        return store.issueToken(userId);
    }

    /**
     * The login code last sent to this mobile and still usable, else null. The SMS service is not
     * rebuilt: a test or the start run reads the code here, as the user reads the SMS.
     */
    public String smsCode(String countryCode, String mobile) {
        return account.smsCode(countryCode, mobile);
    }

    /**
     * The payment service's confirmation of an order's payment (WeChat Pay / Alipay would notify the
     * backend; here only a test's own call plays it). The order, unpaid at status 30, becomes paid
     * (paid, pay_time); a card order (type "1") then holds a card to activate in the user's cards
     * (status "0", need_active "1") and goes to 60, a goods order (types "5", "6", "8") goes to 50.
     * Throws IllegalArgumentException / IllegalStateException for an unknown or not unpaid order.
     */
    public void confirmPayment(String orderId) {
        synchronized (store) {
            shop.confirmPayment(orderId);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Path dir = args.length > 1 ? Paths.get(args[1]) : DEFAULT_DATA_DIR;
        Backend backend = new Backend(dir).start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(backend::stop));
        System.out.println("backend stand-in on http://127.0.0.1:" + backend.port() + " (data " + dir.toAbsolutePath() + ")");
    }

    // ---------------------------------------------------------------- protocol

    interface Route {
        JsonElement handle(Call call);
    }

    static final class ApiException extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;

        ApiException(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static ApiException bad(String msg) {
        return new ApiException("400", msg);
    }

    /** One request: its JSON body and the user its token belongs to (null when none/unknown). */
    static final class Call {
        final JsonObject body;
        final String userId;
        /** The login token as sent (null when none): the key of the passenger data answered to this caller. */
        final String token;

        Call(JsonObject body, String userId, String token) {
            this.body = body;
            this.userId = userId;
            this.token = token;
        }

        String requireUser() {
            if (userId == null) throw new ApiException("401", "登录已失效，请重新登录");
            return userId;
        }

        String str(String key) {
            JsonElement e = body.get(key);
            if (e == null || e.isJsonNull()) return "";
            if (!e.isJsonPrimitive()) throw bad("参数" + key + "格式错误");
            return e.getAsString().trim();
        }

        int integer(String key, int def, int min, int max) {
            String s = str(key);
            if (s.isEmpty()) return def;
            try {
                double d = Double.parseDouble(s);
                if (d != Math.rint(d) || d < min || d > max) throw bad("参数" + key + "超出范围");
                return (int) d;
            } catch (NumberFormatException e) {
                throw bad("参数" + key + "不是数字");
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            if (oss.serve(ex) || WeChatApi.serve(ex)) return;
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/download/")) {
                serveFile(ex, "download", path.substring("/download/".length()), "application/vnd.android.package-archive");
                return;
            }
            if (path.matches("/[\\w-]+\\.html")) {
                serveFile(ex, "pages", path.substring(1), "text/html; charset=utf-8");
                return;
            }
            if (path.startsWith("/img/")) {
                serveImage(ex, path.substring("/img/".length()));
                return;
            }
            Route route = routes.get(path);
            if (route == null) {
                send(ex, 404, envelope("404", "接口不存在: " + path, null));
                return;
            }
            JsonObject answer;
            try {
                if (!"POST".equals(ex.getRequestMethod())) throw new ApiException("405", "请使用POST请求");
                JsonObject body = parseBody(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                String token = ex.getRequestHeaders().getFirst("token");
                Call call = new Call(body, store.userForToken(token), token);
                JsonElement result;
                synchronized (store) {
                    result = route.handle(call);
                }
                answer = envelope("200", "success", result);
            } catch (ApiException e) {
                answer = envelope(e.code, e.getMessage(), null);
            } catch (RuntimeException e) {
                e.printStackTrace();
                answer = envelope("500", "服务器内部错误: " + e, null);
            }
            send(ex, 200, answer);
        }
    }

    /** Raw JSON object, a JSON string literal holding one, or empty / "" (= no parameters). */
    static JsonObject parseBody(String raw) {
        String s = raw.trim();
        for (int depth = 0; depth < 2; depth++) {
            if (s.isEmpty()) return new JsonObject();
            JsonElement e;
            try {
                e = JsonParser.parseString(s);
            } catch (JsonParseException x) {
                throw bad("请求体不是合法的JSON");
            }
            if (e.isJsonNull()) return new JsonObject();
            if (e.isJsonObject()) return e.getAsJsonObject();
            if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isString()) break;
            s = e.getAsString().trim();
        }
        throw bad("请求体必须是JSON对象");
    }

    private JsonObject envelope(String code, String msg, JsonElement result) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("result", result);
        o.addProperty("currentTime", DataStore.now());
        return o;
    }

    static void send(HttpExchange ex, int status, JsonObject body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** What was put under the key; for the art that the seed data names, a solid-colour PNG whose colour follows the key's hash. */
    private void serveImage(HttpExchange ex, String key) throws IOException {
        OssApi.StoredObject put = oss.object(key);
        if (key.isEmpty() || (put == null && !store.seedStrings().contains(key)) || !("GET".equals(ex.getRequestMethod()) || "HEAD".equals(ex.getRequestMethod()))) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        byte[] png;
        synchronized (images) {
            png = put != null ? put.data : images.computeIfAbsent(key, Backend::placeholderPng);
        }
        ex.getResponseHeaders().set("Content-Type", put != null ? put.contentType : "image/png");
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(200, head ? -1 : png.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(png);
            }
        }
    }

    /** A file of the data folder's [folder] (download/: the app's update package, pages/: its web pages), by its name. */
    private void serveFile(HttpExchange ex, String folder, String name, String contentType) throws IOException {
        Path file = store.dataDir.resolve(folder).resolve(name).normalize();
        if (name.isEmpty() || !file.startsWith(store.dataDir.resolve(folder)) || !Files.isRegularFile(file)
                || !"GET".equals(ex.getRequestMethod())) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        byte[] data = Files.readAllBytes(file);
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(200, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    static byte[] placeholderPng(String key) {
        int h = key.hashCode();
        Color color = Color.getHSBColor((h & 0xffff) / 65536f, 0.35f + ((h >>> 16) & 0xff) / 1024f, 0.85f);
        BufferedImage img = new BufferedImage(240, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.dispose();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---------------------------------------------------------------- helpers

    /** Copy of the listed fields that are present in src. */
    static JsonObject pick(JsonObject src, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) if (src.has(k)) o.add(k, src.get(k).deepCopy());
        return o;
    }

    static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }

    static <T> List<T> page(List<T> all, int page, int size) {
        int from = (int) Math.min((long) (page - 1) * size, all.size());
        return all.subList(from, Math.min(from + size, all.size()));
    }

    /** A page in the `records` shape (banner, flight lists). */
    static JsonObject records(List<JsonObject> all, int page, int size) {
        JsonObject o = new JsonObject();
        o.add("records", array(page(all, page, size)));
        o.addProperty("total", all.size());
        o.addProperty("size", size);
        o.addProperty("current", page);
        o.addProperty("pages", (all.size() + size - 1) / size);
        return o;
    }

    /** A page in the `data` shape (goods, orders, demands). */
    static JsonObject dataPage(List<JsonObject> all, int page, int size) {
        JsonObject o = new JsonObject();
        o.add("data", array(page(all, page, size)));
        o.addProperty("total", all.size());
        o.addProperty("page", page);
        o.addProperty("size", size);
        return o;
    }

    /** Compares dotted versions numerically ("1.10.0" > "1.9.2"); a part's non-digits are ignored. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("[.\\-_]"), y = b.split("[.\\-_]");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? leadingNumber(x[i]) : 0, q = i < y.length ? leadingNumber(y[i]) : 0;
            if (p != q) return Long.compare(p, q);
        }
        return 0;
    }

    private static long leadingNumber(String s) {
        String d = s.replaceAll("^\\D*(\\d*).*$", "$1");
        return d.isEmpty() ? 0 : Long.parseLong(d.length() > 15 ? d.substring(0, 15) : d);
    }

    static boolean expired(String time) {
        return !time.isEmpty() && time.compareTo(DataStore.now()) < 0;
    }

    // ---------------------------------------------------------------- endpoints

    /** InitInfo: the card to sell, and whether this platform/version/channel is in store review. */
    private JsonElement init(Call c) {
        JsonObject cfg = store.config.getAsJsonObject("init");
        String platform = c.str("platform"), version = c.str("currentVersion"), channel = c.str("channel_ct");
        boolean auditing = false;
        for (JsonElement e : cfg.getAsJsonArray("audit")) {
            JsonObject a = e.getAsJsonObject();
            auditing |= str(a, "platform").equals(platform) && str(a, "version").equals(version)
                    && (str(a, "channel").isEmpty() || str(a, "channel").equals(channel));
        }
        JsonObject o = new JsonObject();
        o.addProperty("default_card_id", str(cfg, "default_card_id"));
        o.addProperty("auditing", auditing);
        return o;
    }

    /** VersionInfo: update when the published version is newer; force when below min_version. */
    private JsonElement checkVersion(Call c) {
        String platform = c.str("platform"), current = c.str("currentVersion");
        if (current.isEmpty()) throw bad("currentVersion不能为空");
        JsonObject versions = store.config.getAsJsonObject("versions");
        if (platform.isEmpty() || !versions.has(platform)) throw new ApiException("404", "不支持的平台: " + platform);
        JsonObject v = versions.getAsJsonObject(platform);
        boolean update = compareVersions(str(v, "version"), current) > 0;
        JsonObject o = new JsonObject();
        o.addProperty("update", update);
        o.addProperty("force", update && compareVersions(current, str(v, "min_version")) < 0);
        o.addProperty("version", str(v, "version"));
        o.addProperty("updates", str(v, "updates"));
        // a url without a scheme names a file that this server serves (GET /download/...)
        String url = str(v, "url");
        o.addProperty("url", url.isEmpty() || url.contains("://") ? url : "http://127.0.0.1:" + port() + "/" + url);
        o.addProperty("period", num(v, "period"));
        return o;
    }

    /** {records:[BannerInfo]}: enabled banners of the location, inside their time window, by sort. */
    private JsonElement bannerList(Call c) {
        String location = c.str("location");
        if (location.isEmpty()) throw bad("location不能为空");
        String now = DataStore.now();
        List<JsonObject> out = new ArrayList<>();
        store.banners.stream()
                .filter(b -> str(b, "location").equals(location) && "1".equals(str(b, "status")))
                .filter(b -> str(b, "start_time").compareTo(now) <= 0 && !expired(str(b, "end_time")))
                .sorted(Comparator.comparingInt(b -> num(b, "sort")))
                .forEach(b -> out.add(pick(b, "banner_id", "file_path", "title", "brief", "open_way", "source_id", "link")));
        return records(out, 1, Math.max(1, out.size()));
    }

    private boolean upcoming(JsonObject f) {
        return "1".equals(str(f, "status")) && !expired(str(f, "departure_time"));
    }

    private String cityOf(String airportId) {
        return str(store.airport(airportId), "city");
    }

    /** [String]: departure cities (by sort) that have at least one upcoming flight on sale. */
    private JsonElement departureCity(Call c) {
        JsonArray a = new JsonArray();
        store.cities.stream().sorted(Comparator.comparingInt(x -> num(x, "sort")))
                .map(x -> str(x, "name"))
                .filter(name -> store.flights.stream().anyMatch(f -> upcoming(f) && name.equals(cityOf(str(f, "departure_airport_id")))))
                .forEach(a::add);
        return a;
    }

    /** {records:[FlightInfo]}: upcoming flights, by city and/or "today special", by departure time, paged. */
    private JsonElement flightList(Call c) {
        String city = c.str("departure_airport_city"), special = c.str("today_special");
        int page = c.integer("page", 1, 1, Integer.MAX_VALUE), size = c.integer("size", 10, 1, 100);
        List<JsonObject> out = new ArrayList<>();
        store.flights.stream().filter(this::upcoming)
                .filter(f -> city.isEmpty() || city.equals(cityOf(str(f, "departure_airport_id"))))
                .filter(f -> !"1".equals(special) || "1".equals(str(f, "today_special")))
                .sorted(Comparator.comparing((JsonObject f) -> str(f, "departure_time")).thenComparing(f -> str(f, "flight_id")))
                .forEach(f -> {
                    JsonObject o = f.deepCopy();
                    JsonObject dep = store.airport(str(f, "departure_airport_id")), arr = store.airport(str(f, "destination_airport_id"));
                    o.addProperty("model", str(store.plane(str(f, "aircraft_id")), "model"));
                    o.addProperty("departure_airport_name", str(dep, "name"));
                    o.addProperty("departure_airport_city", str(dep, "city"));
                    o.addProperty("destination_airport_name", str(arr, "name"));
                    o.addProperty("destination_airport_city", str(arr, "city"));
                    o.addProperty("remainder_num", Math.max(0, num(f, "seat_num") - num(f, "use_num") - num(f, "reserve_num")));
                    out.add(o);
                });
        return records(out, page, size);
    }

    /** {data:[GoodInfo]}: goods on shelf, filtered by type and is_recommend when given, by sort, paged. */
    private JsonElement goodsSearch(Call c) {
        String type = c.str("type"), recommend = c.str("is_recommend");
        int page = c.integer("page", 1, 1, Integer.MAX_VALUE), size = c.integer("size", 10, 1, 100);
        List<JsonObject> all = new ArrayList<>();
        store.goods.stream().filter(g -> "1".equals(str(g, "status")))
                .filter(g -> type.isEmpty() || type.equals(str(g, "type")))
                .filter(g -> recommend.isEmpty() || recommend.equals(str(g, "is_recommend")))
                .sorted(Comparator.comparingInt(g -> num(g, "sort")))
                .forEach(g -> all.add(pick(g, "goods_id", "type", "name", "tips", "price", "market_price", "pics", "details", "is_recommend")));
        return dataPage(all, page, size);
    }

    /** [AirplaneInfo]: aircraft marked for sale, by sort. */
    private JsonElement aircraftForSale(Call c) {
        JsonArray a = new JsonArray();
        store.aircraft.stream().filter(p -> "1".equals(str(p, "for_sale")))
                .sorted(Comparator.comparingInt(p -> num(p, "sort")))
                .forEach(p -> {
                    JsonObject o = p.deepCopy();
                    o.remove("for_sale");
                    o.remove("for_lease");
                    o.remove("sort");
                    a.add(o);
                });
        return a;
    }

    static int remainingTimes(JsonObject card) {
        return Math.max(0, num(card, "times") - num(card, "used_times"));
    }

    /** A card still grants its benefits: activated, not expired, and (times card) flights left. */
    static boolean usable(JsonObject card) {
        return "1".equals(str(card, "status")) && !expired(str(card, "valid_time"))
                && (!"1".equals(str(card, "type")) || remainingTimes(card) > 0);
    }

    /**
     * VipPermissionResponse from the user's cards: member_benefits is the union of the benefits of
     * the usable cards; card.active / card.inactive count activated / not-yet-activated cards that
     * are still valid (`valid`) or past their valid_time (`before`), with a notice explaining why
     * shared flights cannot be booked (empty when they can).
     */
    private JsonElement cardPermissions(Call c) {
        String uid = c.requireUser();
        String[] benefitKeys = {"view_flights", "order_flights", "order_shop", "order_travel"};
        JsonObject benefits = new JsonObject();
        for (String k : benefitKeys) benefits.addProperty(k, false);
        int[] active = new int[2], inactive = new int[2]; // [valid, before]
        // The most telling reason wins: not activated > card without booking > expired / used up > no card.
        String notice = "您还没有会员卡，购买会员卡后即可预订共享航班";
        int rank = 0;
        for (JsonObject card : store.userCards) {
            if (!uid.equals(str(card, "user_id"))) continue;
            boolean isExpired = expired(str(card, "valid_time")), activated = "1".equals(str(card, "status"));
            (activated ? active : inactive)[isExpired ? 1 : 0]++;
            JsonObject define = store.cardDefine(str(card, "card_define_id"));
            String reason = null;
            int r = 0;
            if (usable(card)) {
                JsonObject b = define == null ? new JsonObject() : define.getAsJsonObject("benefits");
                for (String k : benefitKeys) if (bool(b, k)) benefits.addProperty(k, true);
                if (!bool(b, "order_flights")) { r = 2; reason = "您的" + str(define, "name") + "不支持预订共享航班"; }
            } else if (activated) {
                r = 1;
                reason = isExpired ? "您的会员卡已于" + str(card, "valid_time").split(" ")[0] + "到期" : "您的会员卡可飞行次数已用完";
            } else if (!isExpired) {
                r = 3;
                reason = "您的会员卡未激活";
            }
            if (reason != null && r > rank) { rank = r; notice = reason; }
        }
        if (benefits.get("order_flights").getAsBoolean()) notice = "";
        JsonObject card = new JsonObject();
        card.add("active", permission(active, notice));
        card.add("inactive", permission(inactive, notice));
        JsonObject o = new JsonObject();
        o.add("member_benefits", benefits);
        o.add("card", card);
        return o;
    }

    private static JsonObject permission(int[] counts, String notice) {
        JsonObject o = new JsonObject();
        o.addProperty("valid", counts[0]);
        o.addProperty("before", counts[1]);
        o.addProperty("before_notice", notice);
        return o;
    }

    /** [VipCardInfo]: the user's cards, newest first, of the given type when one is sent. */
    private JsonElement myCards(Call c) {
        String uid = c.requireUser(), type = c.str("type");
        JsonArray a = new JsonArray();
        store.userCards.stream()
                .filter(k -> uid.equals(str(k, "user_id")) && (type.isEmpty() || type.equals(str(k, "type"))))
                .sorted(Comparator.comparing((JsonObject k) -> str(k, "create_time")).reversed())
                .forEach(k -> {
                    JsonObject o = pick(k, "card_id", "order_id", "type", "card_define_id", "user_id", "create_time",
                            "active_time", "valid_time", "lock_time", "balance", "times", "total_charge", "pic",
                            "flight_number", "status", "used_times", "need_active");
                    o.addProperty("remain_times", String.valueOf(remainingTimes(k)));
                    o.add("credentials", k.has("credentials") ? k.get("credentials").deepCopy() : new JsonArray());
                    a.add(o);
                });
        return a;
    }

    /**
     * {data:[SnsInfo]}: the friend circle, newest first, cursor paged by last_id (ids below it).
     * Approved posts for everyone; posts under review (status "1") only for their author.
     */
    private JsonElement bbsList(Call c) {
        return feedPage(store, c, p -> "0".equals(str(p, "status"))
                || ("1".equals(str(p, "status")) && str(p, "user_id").equals(c.userId)));
    }

    /** {data:[SnsInfo]}: the posts that [shown] keeps, newest first, below the body's last_id, as many as its size. */
    static JsonObject feedPage(DataStore store, Call c, Predicate<JsonObject> shown) {
        long cursor = SnsApi.cursor(c);
        int size = c.integer("size", 20, 1, 100);
        List<JsonObject> out = new ArrayList<>();
        store.bbs.stream().filter(shown)
                .filter(p -> num(p, "bbs_subject_id") < cursor)
                .sorted(Comparator.comparingLong((JsonObject p) -> num(p, "bbs_subject_id")).reversed())
                .limit(size)
                .forEach(p -> out.add(snsInfo(store, p, c.userId)));
        JsonObject o = new JsonObject();
        o.add("data", array(out));
        return o;
    }

    /** SnsInfo of a post as [viewer] sees it: author's name and avatar, like count and liked, live comment count. */
    static JsonObject snsInfo(DataStore store, JsonObject p, String viewer) {
        JsonObject o = pick(p, "bbs_subject_id", "user_id", "title", "content", "create_time", "status", "pics");
        JsonObject author = store.user(str(p, "user_id"));
        o.addProperty("nickname", str(author, "nickname"));
        o.addProperty("head_img", str(author, "head_img"));
        JsonArray likes = p.has("likes") ? p.getAsJsonArray("likes") : new JsonArray();
        o.addProperty("like_num", String.valueOf(likes.size()));
        o.addProperty("liked", viewer != null && likes.contains(new JsonPrimitive(viewer)));
        long comments = store.bbsComments.stream().filter(k -> str(k, "bbs_subject_id").equals(str(p, "bbs_subject_id"))
                && !"-1".equals(str(k, "status"))).count();
        o.addProperty("comment_num", String.valueOf(comments));
        return o;
    }

    /** UserResponse of the token's user. */
    private JsonElement userInfo(Call c) {
        JsonObject u = store.user(c.requireUser());
        if (u == null) throw new ApiException("404", "用户不存在");
        return pick(u, "user_id", "nickname", "head_img", "mobile", "country_code");
    }
}
