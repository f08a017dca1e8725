// Stand-in for the app's backend (the real REST server is not served here): what a user does with an
// order once placed: cancel it, confirm receipt, ask for a refund or a return, send the return back.
package com.telrorex.hhcx.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.telrorex.hhcx.backend.DataStore.num;
import static com.telrorex.hhcx.backend.DataStore.str;

/**
 * Moves OrderApi's orders (status codes as its javadoc says) and records each step in after_sale.
 * A refund asked for goes to 120 (the merchant has REFUND_HOURS, then it is confirmed), a return to
 * 80; cancelling either leaves the order at 140 ("refund closed, the trade goes on"). The merchant's
 * and the carrier's steps (shipping, approving or refusing, the parcel's events) are not app calls:
 * seed orders hold those states. An order's parcel is "_exp", the user's return parcel
 * "_return_exp": {delivery_company_id, no, status_detail, list:[{datetime, remark}] oldest first},
 * the companies in table "delivery_companies" {delivery_company_id, name, code, website_phone, sort}.
 */
final class AfterSaleApi {
    private static final long REFUND_HOURS = 48, RETURN_HOURS = 7 * 24, LATE_CANCEL_HOURS = 72;
    private static final Set<Integer> REFUNDABLE = Set.of(40, 50, 60, 70, 140, 150);

    private final DataStore store;
    private final OrderApi orders;

    AfterSaleApi(DataStore store, OrderApi orders) {
        this.store = store;
        this.orders = orders;
    }

    void register(Map<String, Backend.Route> routes) {
        routes.put("/api/order/cancel", this::cancel);
        routes.put("/api/order/confirmReceipt", this::confirmReceipt);
        routes.put("/api/order/applyRefund", this::applyRefund);
        routes.put("/api/order/cancelApplyRefund", this::cancelApplyRefund);
        routes.put("/api/order/applyReturn", this::applyReturn);
        routes.put("/api/order/cancelApplyReturn", this::cancelApplyReturn);
        routes.put("/api/order/getDeliveryCompany", this::deliveryCompanies);
        routes.put("/api/order/returnIssue", this::returnIssue);
        routes.put("/api/order/getExp", this::exp);
    }

    private static JsonObject afterSale(JsonObject order) {
        if (!order.has("after_sale") || !order.get("after_sale").isJsonObject()) order.add("after_sale", new JsonObject());
        return order.getAsJsonObject("after_sale");
    }

    private static void moveTo(JsonObject order, int status, String timeField) {
        order.addProperty("status", status);
        afterSale(order).addProperty(timeField, DataStore.now());
    }

    private static void deadline(JsonObject order, String name, long hours) {
        order.addProperty("_" + name + "_deadline", LocalDateTime.now().plusHours(hours).format(DataStore.TIME));
    }

    private static String required(Backend.Call c, String key, String msg) {
        String v = c.str(key);
        if (v.isEmpty()) throw Backend.bad(msg);
        return v;
    }

    /** Hours from now to the first leg's departure; a very large number when the order has none. */
    static long hoursToDeparture(JsonObject order) {
        JsonObject flight = order.getAsJsonObject("flightData");
        JsonArray legs = flight == null ? null : flight.getAsJsonArray("segment_list");
        String at = legs == null || legs.isEmpty() ? "" : str(legs.get(0).getAsJsonObject(), "departure_time");
        if (at.isEmpty()) return Long.MAX_VALUE;
        return Duration.between(LocalDateTime.now(), TripApi.time(at)).toHours();
    }

    /**
     * A cancelled shared flight frees its passengers' seats (table "flight_seats", the flight's
     * use_num once booked); cancelled 72 hours or more before departure, the card flights it took
     * ("_card_uses" [{card_id, times}]) are given back.
     */
    private void release(JsonObject order, boolean late) {
        JsonObject flightData = order.getAsJsonObject("flightData");
        JsonArray passengers = flightData.has("passenger") ? flightData.getAsJsonArray("passenger") : new JsonArray();
        for (JsonElement p : passengers) {
            JsonObject seat = DataStore.byId(store.table("flight_seats"), "flight_seat_id", str(p.getAsJsonObject(), "seat_id"));
            if (seat != null) seat.addProperty("seat_status", "0");
        }
        JsonObject flight = DataStore.byId(store.flights, "flight_id", str(flightData, "flight_id"));
        if (flight != null && num(order, "status") == 60) {
            flight.addProperty("use_num", String.valueOf(Math.max(0, num(flight, "use_num") - passengers.size())));
        }
        JsonArray uses = order.getAsJsonArray("_card_uses");
        if (late || uses == null) return;
        for (JsonElement e : uses) {
            JsonObject use = e.getAsJsonObject(), card = DataStore.byId(store.userCards, "card_id", str(use, "card_id"));
            if (card != null) card.addProperty("used_times", String.valueOf(Math.max(0, num(card, "used_times") - num(use, "times"))));
        }
        order.remove("_card_uses");
    }

    /**
     * CancelOrderResponse {need_confirm, info}: an unpaid order (30), or a shared flight waiting or
     * booked (10/60), is cancelled (-15, cancel_reason) only with confirm "1"; without it the answer
     * asks to confirm and says what cancelling costs (a shared flight within 72 hours of departure
     * does not give its flight back).
     */
    private JsonElement cancel(Backend.Call c) {
        JsonObject o = orders.owned(c);
        int status = num(o, "status");
        boolean shared = "2".equals(str(o, "type")), late = shared && hoursToDeparture(o) < LATE_CANCEL_HOURS;
        if (shared ? status != 10 && status != 60 : status != 30) throw Backend.bad("当前订单状态不能取消");
        String reason = required(c, "reason", "请选择取消原因");
        JsonObject out = new JsonObject();
        if (!"1".equals(c.str("confirm"))) {
            out.addProperty("need_confirm", true);
            out.addProperty("info", late ? "距起飞已不足72小时，取消后无法恢复且不能返还飞行次数，确定取消吗？"
                    : "订单取消后无法恢复，确定取消吗？");
            return out;
        }
        if (shared) release(o, late);
        o.addProperty("status", -15);
        afterSale(o).addProperty("cancel_reason", reason);
        o.addProperty("close_time", DataStore.now());
        o.remove("_pay_deadline");
        out.addProperty("need_confirm", false);
        return out;
    }

    /** Any: a shipped goods order (60) is received and done (70, deal_time). */
    private JsonElement confirmReceipt(Backend.Call c) {
        JsonObject o = orders.owned(c);
        if (num(o, "status") != 60 || !"1".equals(str(o, "need_delivery"))) throw Backend.bad("当前订单状态不能确认收货");
        o.addProperty("status", 70);
        o.addProperty("deal_time", DataStore.now());
        o.remove("_confirm_issue_deadline");
        return JsonNull.INSTANCE;
    }

    /** Refunds are for cards that allow them and goods sold with a return promise (return_type "1"). */
    private static boolean refundable(JsonObject o) {
        String type = str(o, "type");
        if ("1".equals(type)) return "1".equals(str(o.getAsJsonObject("cardData"), "card_can_refund"));
        return Set.of("5", "6", "8").contains(type) && "1".equals(str(o.getAsJsonObject("goodsData"), "return_type"));
    }

    /** Any: a paid order (also after a refund was cancelled or refused) asks for its money back (120). */
    private JsonElement applyRefund(Backend.Call c) {
        JsonObject o = orders.owned(c);
        int status = num(o, "status");
        if (status == 120 || status == 130) throw Backend.bad("退款申请处理中，请勿重复提交");
        if (!REFUNDABLE.contains(status) || num(o, "paid") <= 0) throw Backend.bad("当前订单状态不能申请退款");
        if (!refundable(o)) throw Backend.bad("该订单不支持退款");
        String reason = required(c, "reason", "请选择原因");
        moveTo(o, 120, "apply_refund_time");
        afterSale(o).addProperty("apply_refund_reason", reason);
        afterSale(o).addProperty("apply_refund_extra_info", c.str("extra_info"));
        deadline(o, "confirm_refund", REFUND_HOURS);
        return JsonNull.INSTANCE;
    }

    /** Any: a refund the merchant has not taken up yet (120) is withdrawn (140). */
    private JsonElement cancelApplyRefund(Backend.Call c) {
        JsonObject o = orders.owned(c);
        if (num(o, "status") != 120) throw Backend.bad("当前状态不能取消退款");
        moveTo(o, 140, "refund_cancel_time");
        o.remove("_confirm_refund_deadline");
        return JsonNull.INSTANCE;
    }

    /** Any: received goods (60/70, or after a refused return) with a return promise are asked back (80). */
    private JsonElement applyReturn(Backend.Call c) {
        JsonObject o = orders.owned(c);
        int status = num(o, "status");
        if (!Set.of("5", "6").contains(str(o, "type")) || !refundable(o)) throw Backend.bad("该订单不支持退货");
        if (status != 60 && status != 70 && status != 150) throw Backend.bad("当前订单状态不能申请退货");
        String reason = required(c, "reason", "请选择原因");
        moveTo(o, 80, "apply_return_time");
        afterSale(o).addProperty("apply_return_reason", reason);
        afterSale(o).addProperty("apply_return_extra_info", c.str("extra_info"));
        return JsonNull.INSTANCE;
    }

    /** Any: a return not yet sent back (80/90) is withdrawn (140). */
    private JsonElement cancelApplyReturn(Backend.Call c) {
        JsonObject o = orders.owned(c);
        int status = num(o, "status");
        if (status != 80 && status != 90) throw Backend.bad("当前状态不能取消退货");
        moveTo(o, 140, "cancel_apply_return_time");
        return JsonNull.INSTANCE;
    }

    /** [ExpCompanyInfo {delivery_company_id, name}]: the delivery companies, by sort. */
    private JsonElement deliveryCompanies(Backend.Call c) {
        JsonArray a = new JsonArray();
        store.table("delivery_companies").stream().sorted(Comparator.comparingInt(k -> num(k, "sort")))
                .forEach(k -> a.add(Backend.pick(k, "delivery_company_id", "name")));
        return a;
    }

    /** Any: the parcel of an approved return (90) is sent back (100); the merchant then has RETURN_HOURS. */
    private JsonElement returnIssue(Backend.Call c) {
        JsonObject o = orders.owned(c);
        if (num(o, "status") != 90) throw Backend.bad("当前状态不能填写退货物流");
        String company = c.str("delivery_company_id");
        if (DataStore.byId(store.table("delivery_companies"), "delivery_company_id", company) == null) throw Backend.bad("请选择物流公司");
        JsonObject parcel = new JsonObject();
        parcel.addProperty("delivery_company_id", company);
        parcel.addProperty("no", required(c, "tracking_number", "请填写物流单号"));
        parcel.addProperty("mobile", c.str("mobile"));
        parcel.addProperty("extra_info", c.str("extra_info"));
        parcel.addProperty("status_detail", "NO_RECORD");
        parcel.add("list", new JsonArray());
        o.add("_return_exp", parcel);
        moveTo(o, 100, "return_issue_time");
        deadline(o, "confirm_return", RETURN_HOURS);
        return JsonNull.INSTANCE;
    }

    /** ExpResponse {company, com, no, status_detail, website_phone, list}: the order's parcel, or with is_return "1" the return's. */
    private JsonElement exp(Backend.Call c) {
        JsonObject o = orders.owned(c);
        JsonObject parcel = o.getAsJsonObject("1".equals(c.str("is_return")) ? "_return_exp" : "_exp");
        if (parcel == null) throw new Backend.ApiException("404", "暂无物流信息");
        List<JsonObject> companies = store.table("delivery_companies");
        JsonObject company = DataStore.byId(companies, "delivery_company_id", str(parcel, "delivery_company_id"));
        JsonObject out = Backend.pick(parcel, "no", "status_detail", "list");
        out.addProperty("company", str(company, "name"));
        out.addProperty("com", str(company, "code"));
        out.addProperty("website_phone", str(company, "website_phone"));
        return out;
    }
}
