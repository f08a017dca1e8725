// Stand-in for the app's backend (the real REST server is not served here): membership cards and
// goods, their orders and payment, and card activation.
package com.telrorex.hhcx.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static com.telrorex.hhcx.backend.Backend.bad;
import static com.telrorex.hhcx.backend.Backend.pick;
import static com.telrorex.hhcx.backend.DataStore.byId;
import static com.telrorex.hhcx.backend.DataStore.num;
import static com.telrorex.hhcx.backend.DataStore.str;

/**
 * Card definitions (cards.json) and goods (goods.json) are sold with their stock: "reserve" of the
 * item, or of each styles.data entry when multi_style is "1"; gifts are goods listed in gift_ids.
 * An order placed here waits for payment at status 30 (a pay window of config pay.pay_minutes) and
 * keeps what it took from stock in "_item_id", "_style_id", "_gift_id" and amount. The payment
 * service's confirmation (Backend.confirmPayment) moves it on: a card order (type "1") to 60 with a
 * card to activate in store.userCards, a goods order (types "5", "6", "8") to 50. Activation binds
 * a passenger (table "credentials") to the card and completes the card order (70).
 */
final class ShopApi {
    /** Goods type → the order type it is bought under (CardPayActivity's mapping). */
    private static final Map<String, String> ORDER_TYPES = Map.of("1", "5", "2", "6", "3", "8");

    private final DataStore store;
    private final OrderApi orders;

    ShopApi(DataStore store, OrderApi orders) {
        this.store = store;
        this.orders = orders;
        orders.placer("1", this::placeCard);
        ORDER_TYPES.values().forEach(type -> orders.placer(type, this::placeGoods));
    }

    void register(Map<String, Backend.Route> routes) {
        routes.put("/api/card/getDefine", this::cardDefine);
        routes.put("/api/goods/getById", this::goodsDetail);
        routes.put("/api/order/prepay", this::prepay);
        routes.put("/api/card/getActiveCredentials", this::activeCredentials);
        routes.put("/api/card/active", this::activate);
    }

    // ---------------------------------------------------------------- what is sold

    /** CardInfo: a card definition with its price, stock, styles and gifts. */
    private JsonElement cardDefine(Backend.Call c) {
        JsonObject d = store.cardDefine(c.str("card_define_id"));
        if (d == null) throw new Backend.ApiException("404", "会员卡不存在");
        return forSale(d, pick(d, "card_define_id", "name", "type", "pics", "price", "market_price", "remark",
                "content", "status", "valid_days", "times"));
    }

    /** GoodDetailInfo: one goods item (also off shelf or sold out) with its price, stock, styles and gifts. */
    private JsonElement goodsDetail(Backend.Call c) {
        JsonObject g = goods(c.str("goods_id"));
        if (g == null) throw new Backend.ApiException("404", "商品不存在");
        return forSale(g, pick(g, "goods_id", "name", "type", "pics", "brand_name", "tips", "details", "remark",
                "price", "market_price", "status", "need_delivery", "return_type", "is_recommend"));
    }

    private JsonObject goods(String id) {
        return byId(store.goods, "goods_id", id);
    }

    /** Adds reserve (the styles' sum when multi-style), styles with min/max price, and gifts. */
    private JsonObject forSale(JsonObject item, JsonObject o) {
        boolean multi = "1".equals(str(item, "multi_style"));
        o.addProperty("multi_style", multi ? "1" : "0");
        JsonObject styles = new JsonObject();
        JsonArray data = new JsonArray(), names = new JsonArray();
        int reserve = multi ? 0 : num(item, "reserve");
        double min = Double.MAX_VALUE, max = 0;
        if (multi) {
            for (JsonElement e : item.getAsJsonObject("styles").getAsJsonArray("data")) {
                JsonObject s = e.getAsJsonObject();
                data.add(s.deepCopy());
                reserve += Math.max(0, num(s, "reserve"));
                min = Math.min(min, s.get("price").getAsDouble());
                max = Math.max(max, s.get("price").getAsDouble());
            }
            names = item.getAsJsonObject("styles").getAsJsonArray("names").deepCopy();
            o.add("style_names", item.get("style_names").deepCopy());
        }
        styles.addProperty("min_price", multi ? min : item.get("price").getAsDouble());
        styles.addProperty("max_price", multi ? max : item.get("price").getAsDouble());
        styles.add("data", data);
        styles.add("names", names);
        o.add("styles", styles);
        o.addProperty("reserve", String.valueOf(reserve));
        JsonArray gifts = new JsonArray();
        for (String id : giftIds(item)) {
            JsonObject g = goods(id);
            if (g == null) continue;
            JsonObject gift = pick(g, "goods_id", "name", "need_delivery");
            gift.addProperty("pic", g.getAsJsonArray("pics").get(0).getAsString());
            gifts.add(gift);
        }
        o.add("gifts", gifts);
        return o;
    }

    private static List<String> giftIds(JsonObject item) {
        List<String> ids = new ArrayList<>();
        if (item.has("gift_ids")) item.getAsJsonArray("gift_ids").forEach(e -> ids.add(e.getAsString()));
        return ids;
    }

    // ---------------------------------------------------------------- placing orders

    private JsonObject placeCard(Backend.Call c) {
        JsonObject d = store.cardDefine(c.str("card_define_id"));
        if (d == null) throw new Backend.ApiException("404", "会员卡不存在");
        JsonObject order = place(c, d, 1);
        JsonObject card = pick(d, "pics", "card_can_refund");
        card.addProperty("style_name", str(order, "_style_name"));
        card.addProperty("valid_time", "");
        order.add("cardData", card);
        return order;
    }

    private JsonObject placeGoods(Backend.Call c) {
        JsonObject g = goods(c.str("goods_id"));
        if (g == null) throw new Backend.ApiException("404", "商品不存在");
        if (!c.str("type").equals(ORDER_TYPES.get(str(g, "type")))) throw bad("该商品不能按此订单类型购买");
        String benefit = "8".equals(c.str("type")) ? "order_travel" : "order_shop";
        if (!hasBenefit(c.requireUser(), benefit)) throw new Backend.ApiException("403", "需要先购买会员卡哦");
        JsonObject order = place(c, g, c.integer("amount", 1, 1, 999));
        JsonObject data = pick(g, "pics", "brand_name", "return_type");
        data.addProperty("style_name", str(order, "_style_name"));
        order.add("goodsData", data);
        order.addProperty("extra_info", c.str("extra_info"));
        return order;
    }

    /** A usable card of the user grants this member benefit. */
    private boolean hasBenefit(String uid, String benefit) {
        return store.userCards.stream().anyMatch(k -> uid.equals(str(k, "user_id")) && Backend.usable(k)
                && DataStore.bool(store.cardDefine(str(k, "card_define_id")).getAsJsonObject("benefits"), benefit));
    }

    /**
     * The unpaid order for amount of an item: on shelf, its style when multi-style, in stock, a pay
     * channel, the chosen gift ("5012" when it is gone, dropped when ignore_gift is "1"), and one of
     * the caller's addresses when the item or the gift is delivered. Takes the stock.
     */
    private JsonObject place(Backend.Call c, JsonObject item, int amount) {
        String uid = c.requireUser(), payType = c.str("pay_type");
        if (!"1".equals(str(item, "status"))) throw bad("商品已下架");
        if (!payType.equals(Payments.WECHAT) && !payType.equals(Payments.ALIPAY)) throw bad("请选择支付方式");
        JsonObject stock = item;
        if ("1".equals(str(item, "multi_style"))) {
            stock = null;
            for (JsonElement e : item.getAsJsonObject("styles").getAsJsonArray("data")) {
                if (c.str("style_id").equals(str(e.getAsJsonObject(), "style_id"))) stock = e.getAsJsonObject();
            }
            if (stock == null) throw bad("请选择商品款式");
        }
        int reserve = num(stock, "reserve");
        if (reserve <= 0) throw bad("已售罄");
        if (amount > reserve) throw bad("库存不足，仅剩" + reserve + "件");
        JsonObject gift = null;
        if (!c.str("gift").isEmpty()) {
            if (!giftIds(item).contains(c.str("gift")) || goods(c.str("gift")) == null) throw bad("所选赠品不存在");
            gift = goods(c.str("gift"));
            if (num(gift, "reserve") <= 0) {
                if (!"1".equals(c.str("ignore_gift"))) throw new Backend.ApiException("5012", "所选赠品已经送完");
                gift = null;
            }
        }
        boolean delivery = "1".equals(str(item, "need_delivery")) || (gift != null && "1".equals(str(gift, "need_delivery")));
        JsonObject address = byId(store.table("addresses"), "user_address_id", c.str("user_address_id"));
        if (delivery && (address == null || !uid.equals(str(address, "user_id")))) throw bad("请选择收货地址");

        stock.addProperty("reserve", String.valueOf(reserve - amount));
        if (gift != null) gift.addProperty("reserve", String.valueOf(num(gift, "reserve") - 1));
        double price = stock.get("price").getAsDouble();
        JsonObject order = new JsonObject();
        order.addProperty("name", str(item, "name"));
        order.addProperty("price", price);
        order.add("market_price", item.get("market_price"));
        order.addProperty("amount", String.valueOf(amount));
        order.addProperty("total_price", price * amount);
        order.addProperty("paid", 0.0);
        order.addProperty("pay_type", payType);
        order.addProperty("status", 30);
        order.addProperty("need_delivery", delivery ? "1" : "0");
        if (delivery) order.add("address", pick(address, "area_id", "address", "realname", "mobile"));
        if (gift != null) order.add("gifts", pick(gift, "goods_id", "name"));
        order.addProperty("_pay_deadline", LocalDateTime.now()
                .plusMinutes(num(store.config.getAsJsonObject("pay"), "pay_minutes")).format(DataStore.TIME));
        order.addProperty("_item_id", str(item, item.has("goods_id") ? "goods_id" : "card_define_id"));
        order.addProperty("_style_id", str(stock, "style_id"));
        order.addProperty("_style_name", str(stock, "style").replace('_', ' '));
        if (gift != null) order.addProperty("_gift_id", str(gift, "goods_id"));
        return order;
    }

    // ---------------------------------------------------------------- payment

    /** OrderResponse {order_id, total_price, prepay}: pays one of the caller's unpaid orders through the chosen channel. */
    private JsonElement prepay(Backend.Call c) {
        JsonObject o = orders.owned(c);
        String payType = c.str("pay_type");
        if (num(o, "status") != 30 || !o.has("_pay_deadline")) throw bad("该订单无需支付");
        if (Backend.expired(str(o, "_pay_deadline"))) throw bad("订单已超过支付时间");
        if (!payType.equals(Payments.WECHAT) && !payType.equals(Payments.ALIPAY)) throw bad("请选择支付方式");
        o.addProperty("pay_type", payType);
        JsonObject out = new JsonObject();
        out.addProperty("order_id", str(o, "order_id"));
        out.addProperty("total_price", str(o, "total_price"));
        out.add("prepay", Payments.prepay(o, store.config));
        return out;
    }

    /** See Backend.confirmPayment. */
    void confirmPayment(String orderId) {
        JsonObject o = byId(orders.orders(), "order_id", orderId);
        if (o == null) throw new IllegalArgumentException("no such order: " + orderId);
        if (num(o, "status") != 30 || !o.has("_pay_deadline")) throw new IllegalStateException("order " + orderId + " is not waiting for payment");
        String now = DataStore.now();
        o.add("paid", o.get("total_price"));
        o.addProperty("pay_time", now);
        o.remove("_pay_deadline");
        if (!"1".equals(str(o, "type"))) {
            o.addProperty("status", 50);
            return;
        }
        JsonObject d = store.cardDefine(str(o, "_item_id"));
        JsonObject card = new JsonObject();
        card.addProperty("card_id", store.nextId());
        card.addProperty("user_id", str(o, "user_id"));
        card.addProperty("card_define_id", str(d, "card_define_id"));
        card.addProperty("order_id", orderId);
        card.addProperty("type", str(d, "type"));
        card.addProperty("status", "0");
        card.addProperty("need_active", "1");
        card.addProperty("create_time", now);
        card.addProperty("active_time", "");
        // not activated yet: the card can be activated within one term
        card.addProperty("valid_time", termFromNow(d));
        card.addProperty("times", str(d, "times"));
        card.addProperty("used_times", "0");
        card.addProperty("total_charge", String.valueOf(o.get("total_price").getAsLong()));
        card.addProperty("pic", d.getAsJsonArray("pics").get(0).getAsString());
        store.userCards.add(card);
        o.addProperty("status", 60);
        o.getAsJsonObject("cardData").addProperty("valid_time", str(card, "valid_time"));
    }

    private static String termFromNow(JsonObject define) {
        return LocalDateTime.now().plusDays(num(define, "valid_days")).format(DataStore.TIME);
    }

    // ---------------------------------------------------------------- activation

    /** [CertificateInfo]: the caller's passengers, sealed for the caller, to bind one to a card. */
    private JsonElement activeCredentials(Backend.Call c) {
        String uid = c.requireUser();
        JsonArray a = new JsonArray();
        store.table("credentials").stream().filter(r -> uid.equals(str(r, "user_id")))
                .forEach(r -> a.add(Credentials.seal(r, c.token)));
        return a;
    }

    private static final String[] PASSENGER_FIELDS = {"type", "realname", "id_number", "country_code", "country",
            "valid_date", "birthday", "sex", "issue_type", "issue_area", "issue_date", "first_given_name", "first_sur_name"};

    /**
     * null: binds the passenger of the body to the caller's card to activate (by card_id, or by its
     * order_id), whose order is paid and waiting for it (60), and activates it: active_time now,
     * valid_time one term from now, need_active "0"; its order is done (70). The passenger becomes
     * one of the caller's credentials, or updates the one with the same paper type and number; the
     * card keeps its user_credentials_id.
     */
    private JsonElement activate(Backend.Call c) {
        String uid = c.requireUser(), cardId = c.str("card_id"), orderId = c.str("order_id");
        JsonObject card = store.userCards.stream().filter(k -> uid.equals(str(k, "user_id"))
                        && (cardId.isEmpty() ? !orderId.isEmpty() && orderId.equals(str(k, "order_id")) : cardId.equals(str(k, "card_id"))))
                .findFirst().orElseThrow(() -> new Backend.ApiException("404", "会员卡不存在"));
        if ("1".equals(str(card, "status"))) throw bad("该会员卡已激活");
        if (Backend.expired(str(card, "valid_time"))) throw bad("该会员卡已过期");
        JsonObject order = byId(orders.orders(), "order_id", str(card, "order_id"));
        if (order == null || num(order, "status") != 60) throw bad("该会员卡的订单不在待激活状态，不能激活");
        if (c.str("type").isEmpty() || c.str("realname").isEmpty() || c.str("id_number").isEmpty()) throw bad("请填写乘机人证件信息");
        if (c.str("mobile").isEmpty()) throw bad("请填写手机号");
        JsonObject info = new JsonObject();
        for (String k : PASSENGER_FIELDS) if (c.body.has(k)) info.addProperty(k, c.str(k));
        info.addProperty("contact", c.str("mobile"));
        info.addProperty("contact_country_code", c.str("mobile_country_code"));
        List<JsonObject> credentials = store.table("credentials");
        JsonObject record = credentials.stream().filter(r -> uid.equals(str(r, "user_id"))
                && c.str("type").equals(str(r.getAsJsonObject("info"), "type"))
                && c.str("id_number").equals(str(r.getAsJsonObject("info"), "id_number"))).findFirst().orElse(null);
        if (record == null) {
            record = new JsonObject();
            record.addProperty("user_credentials_id", store.nextId());
            record.addProperty("user_id", uid);
            record.addProperty("is_self", "0");
            record.addProperty("iv", UUID.randomUUID().toString().substring(0, 16));
            credentials.add(record);
        }
        info.addProperty("is_self", str(record, "is_self"));
        record.add("info", info);

        JsonObject define = store.cardDefine(str(card, "card_define_id"));
        card.addProperty("status", "1");
        card.addProperty("need_active", "0");
        card.addProperty("active_time", DataStore.now());
        card.addProperty("valid_time", termFromNow(define));
        card.addProperty("user_credentials_id", str(record, "user_credentials_id"));
        order.addProperty("status", 70);
        order.addProperty("deal_time", str(card, "active_time"));
        order.getAsJsonObject("cardData").addProperty("valid_time", str(card, "valid_time"));
        order.getAsJsonObject("cardData").addProperty("card_can_refund", "0");
        return JsonNull.INSTANCE;
    }
}
