/*
 * Part of the backend stand-in (see Backend): its state, seeded from seed.json (city, parks,
 * scooters, plans, offers, texts, configs, riders), then kept in memory. One method per path,
 * each computing its reply's "data" from the request and this state; an application error is
 * thrown as Fail.
 */
package com.solrazo.cycle.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

final class BackendState {
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    final JsonObject root;
    private final JsonObject city, pricing;
    private final Map<String, JsonObject> tokens = new HashMap<>();
    private final Map<String, JsonObject> codes = new HashMap<>();
    private long nextId = 2001;

    BackendState(String seed) {
        root = new JsonParser().parse(seed).getAsJsonObject();
        city = root.getAsJsonObject("city");
        pricing = root.getAsJsonObject("pricing");
        root.add("payments", new JsonArray());
        for (JsonElement r : root.getAsJsonArray("riders")) {
            JsonObject rider = r.getAsJsonObject();
            tokens.put(s(rider, "token"), rider);
            rider.add("feedback", new JsonArray());
            for (JsonElement o : rider.getAsJsonArray("orders")) {
                JsonObject order = o.getAsJsonObject();
                order.addProperty("seen", n(order, "status") != 1);
                // a negative begin time counts back from now: a trip that is under way at the start
                if (n(order, "beginTime") < 0) order.addProperty("beginTime", now() + (long) n(order, "beginTime"));
            }
        }
    }

    synchronized JsonObject call(String path, JsonObject envelope, List<byte[]> images) {
        JsonObject d = envelope.has("data") && envelope.get("data").isJsonObject() ? envelope.getAsJsonObject("data") : new JsonObject();
        switch (path) {
            case "/MKexternal/external/resolveFromLocationV2":
                return inside(s(city, "enclosure"), n(d, "lat"), n(d, "lng"))
                        ? obj("cityId", city.get("cityId"), "cityCode", city.get("cityCode"), "countryCode", city.get("countryCode")) : null;
            case "/MKexternal/external/search/suggestion": {
                JsonArray results = new JsonArray();
                String keyword = s(d, "keyword").toLowerCase(Locale.ROOT);
                for (JsonObject p : byDistance(root.getAsJsonArray("parks"), d, Double.MAX_VALUE)) {
                    if ((s(p, "des") + " " + s(p, "address")).toLowerCase(Locale.ROOT).contains(keyword)) {
                        results.add(obj("longitude", p.get("longitude"), "latitude", p.get("latitude"), "fullText", p.get("des"), "address", p.get("address")));
                    }
                }
                return obj("results", results);
            }
            case "/MKcore/geofence/getGeoFence":
                return obj("enclosures", array(city.get("enclosure")), "visible", true, "outsidePopup", city.get("outsidePopup"));
            case "/MKcore/staticCard/list":
                return obj("cards", root.get("cards"));
            case "/MKcore/configs/generalConfig": {
                JsonObject modules = new JsonObject();
                for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("configs").entrySet()) {
                    JsonObject m = e.getValue().getAsJsonObject();
                    if (!s(m, "version").equals(s(d, e.getKey()))) {
                        modules.add(e.getKey(), obj("version", m.get("version"), "data", obj("value", m.get("value"))));
                    }
                }
                return modules;
            }
            case "/MKcore/configs/contentConfigs": {
                JsonObject texts = root.getAsJsonObject("texts").deepCopy();
                texts.add("billingModel", obj("priceDes", priceDes(), "currency", pricing.get("currency"), "introductoryPrice", pricing.get("introductoryPrice")));
                return texts;
            }
            case "/MKcore/configs/rideSafely":
                return root.getAsJsonObject("rideSafely");
            case "/MKcore/configs/howToRide":
                return root.getAsJsonObject("howToRide");
            case "/MKbike/bike/getParkingBikes":
                return obj("bikes", bikes(s(d, "id")));
            case "/MKbike/bike/getBikeBrand": {
                JsonObject sc = scooter(d.has("bikeNo") ? s(d, "bikeNo") : lastSegment(s(d, "url")));
                return obj("bikeNo", sc.get("no"), "billingId", "1", "viewId", "1", "brandName", sc.get("brandName"), "estimateDes", estimate(sc),
                        "brandId", sc.get("brandId"), "batteryLevel", sc.get("batteryLevel"), "parkingFine", city.get("parkingFine"));
            }
            case "/MKcore/user/webLogin": {
                JsonObject rider = codes.remove(s(d, "code"));
                if (rider == null) throw new Fail(2002, "Sign-in failed. Please try again.");
                String token = UUID.randomUUID().toString();
                tokens.put(token, rider);
                return profile(rider, token);
            }
        }
        String token = s(envelope, "token");
        JsonObject r = tokens.get(token);
        if (r == null) throw new Fail(2000, "Your session has expired. Please sign in again.");
        if (r.has("blacklisted") && r.get("blacklisted").getAsBoolean()) throw new Fail(2008, "Your account is suspended. Please contact the help centre.");
        switch (path) {
            case "/MKcore/user/getUserByToken":
                return profile(r, token);
            case "/MKcore/user/logout":
                tokens.remove(token);
                return new JsonObject();
            case "/MKcore/user/state": {
                JsonObject current = current(r), newest = newest(r);
                if (current != null) {
                    JsonObject info = view(r, current), sc = scooter(s(current, "bikeNo"));
                    // on-trip tips, each once a trip: battery low (2), the pass's time nearly used (3)
                    int left = (int) n(root, "planMinutes") - minutes((int) n(info, "useTime"));
                    int tip = n(sc, "batteryLevel") < 20 ? 2 : info.get("inPackage").getAsBoolean() && left <= 5 && left > 0 ? 3 : 0;
                    if (tip != 0 && !current.has("tip" + tip)) {
                        current.addProperty("tip" + tip, true);
                        info.addProperty("onTripTipType", tip);
                        info.addProperty("onTripTip", tip == 2 ? "Battery at " + s(sc, "batteryLevel") + "%. Park soon to end your trip."
                                : "Your pass covers " + s(root, "planMinutes") + " min a ride: " + left + " min left.");
                    }
                    return obj("type", 1, "info", info, "bike", bike(sc));
                }
                JsonObject push = d.has("pushInfo") ? d.getAsJsonObject("pushInfo") : new JsonObject();
                if (newest != null && s(newest, "id").equals(s(push, "pushMsgId"))) newest.addProperty("seen", true);
                if (newest != null && n(newest, "status") == 2) return obj("type", 2, "info", view(r, newest));
                if (newest != null && !newest.get("seen").getAsBoolean()) return obj("type", 3, "info", view(r, newest));
                return obj("type", 3);
            }
            case "/MKbike/bike/nearbyBikes": {
                JsonArray parks = new JsonArray();
                for (JsonObject p : byDistance(root.getAsJsonArray("parks"), d, n(city, "nearbyRadius"))) {
                    JsonObject park = p.deepCopy();
                    park.addProperty("scooterNumber", bikes(s(p, "id")).size());
                    parks.add(park);
                }
                return obj("parks", parks);
            }
            case "/MKbike/bike/ringing": {
                JsonArray rung = new JsonArray();
                for (JsonElement no : d.getAsJsonArray("bikeNos")) {
                    JsonObject sc = scooter(no.getAsString());
                    sc.addProperty("rings", (int) n(sc, "rings") + 1);
                    rung.add(bike(sc));
                }
                return obj("bikes", rung);
            }
            case "/MKcore/bundle/getBundleOptionInfo": {
                JsonArray plans = new JsonArray();
                for (JsonElement p : root.getAsJsonArray("plans")) {
                    JsonObject plan = p.getAsJsonObject().deepCopy();
                    plan.add("currency", pricing.get("currency"));
                    plans.add(plan);
                }
                return obj("chargeDesc", root.get("chargeDesc"), "pricingBundles", plans);
            }
            case "/MKcore/bundle/bundleStatusInfo": {
                JsonObject status = r.getAsJsonObject("plan").deepCopy();
                status.addProperty("ridingPriceDes", priceDes());
                return status;
            }
            case "/MKridingorder/ridingOrder/unlock": {
                String no = s(d, "bikeNo");
                JsonObject sc = scooter(no.isEmpty() ? lastSegment(s(d, "url")) : no);
                if (current(r) != null) throw new Fail(4003, "You are already on a trip.");
                if (sc.has("order")) throw new Fail(4002, "This scooter is in use. Please pick another one.");
                JsonObject offer = usableOffer(r, s(d, "offerId"));
                JsonObject park = find(root.getAsJsonArray("parks"), "id", s(sc, "park"));
                long id = nextId++;
                JsonObject order = obj("id", id, "status", 1, "beginTime", now(), "bikeNo", sc.get("no"), "brandId", sc.get("brandId"),
                        "startParkingLotId", s(sc, "park"), "pickUpCoordinates", park == null ? "" : s(park, "latitude") + "," + s(park, "longitude"),
                        "seen", false, "inPackage", n(r.getAsJsonObject("plan"), "packageStatus") == 1 && n(r.getAsJsonObject("plan"), "packageLeftTimes") > 0);
                merge(order, paidWith(primary(r)));
                if (offer != null) order.add("offer", offer);
                if (d.has("redemptionID")) order.add("redemptionID", d.get("redemptionID"));
                r.getAsJsonArray("orders").add(order);
                sc.remove("park");
                sc.addProperty("order", id);
                return obj("orderId", id, "brandId", sc.get("brandId"));
            }
            case "/MKridingorder/ridingOrder/getRidingOrderInfo":
                return view(r, order(r, s(d, "orderId")));
            case "/MKridingorder/ridingOrder/getNewestRidingOrder": {
                JsonObject newest = newest(r);
                return obj("orderList", newest == null ? new JsonArray() : array(view(r, newest)));
            }
            case "/MKridingorder/ridingOrder/getRidingOrderList": {
                List<JsonObject> orders = new ArrayList<>();
                for (JsonElement o : r.getAsJsonArray("orders")) orders.add(view(r, o.getAsJsonObject()));
                return page(orders, "beginTime", n(d, "lastBeginTime"), (int) n(d, "pageSize"), "orderList", "lastBeginTime");
            }
            case "/MKridingorder/ridingOrder/endTripByQRCode": {
                JsonObject order = riding(r, s(d, "orderId"));
                JsonObject park = find(root.getAsJsonArray("parks"), "id", lastSegment(s(d, "url")));
                if (park == null) throw new Fail(4203, "This is not a parking spot's QR code.");
                if (d.has("latitude") && meters(n(d, "latitude"), n(d, "longitude"), n(park, "latitude"), n(park, "longitude")) > n(city, "parkRadius")) {
                    order.addProperty("endTripErrorCode", 7);
                    order.addProperty("endTripErrorMsg", "You are not at " + s(park, "des") + ". Go to the parking spot to end your trip.");
                } else {
                    close(r, order, n(park, "latitude"), n(park, "longitude"), s(park, "id"));
                }
                return new JsonObject();
            }
            case "/MKridingorder/ridingOrder/endTripByHelpCenter": {
                JsonObject order = riding(r, s(d, "orderId"));
                if (n(r, "forcibleLockedNumber") >= n(city, "helpCentreEndLimit")) {
                    throw new Fail(2014, "You have ended too many trips through the help centre. Please write to us.");
                }
                r.addProperty("forcibleLockedNumber", (int) n(r, "forcibleLockedNumber") + 1);
                order.add("helpAddress", d.get("address"));
                order.add("helpProblem", d.get("problem"));
                close(r, order, n(d, "latitude"), n(d, "longitude"), "");
                return new JsonObject();
            }
            case "/MKridingorder/ridingOrder/rateTrip": {
                JsonObject order = order(r, s(d, "orderId"));
                if (n(order, "status") == 1) throw new Fail(4204, "Please end your trip before you rate it.");
                order.add("rating", d.get("rating"));
                order.add("ratingTags", d.get("ratingTags"));
                return new JsonObject();
            }
            case "/MKridingorder/offer/updateOrderOfferId": {
                JsonObject offer = usableOffer(r, s(d, "offerId"));
                if (!d.has("orderId")) return obj("offer", offer);
                JsonObject order = riding(r, s(d, "orderId"));
                order.remove("offer");
                order.remove("redemptionID");
                if (offer != null) order.add("offer", offer);
                if (offer != null) order.add("redemptionID", d.get("redemptionID"));
                return view(r, order);
            }
            case "/MKridingorder/offer/promoCode": {
                for (JsonElement o : root.getAsJsonArray("offers")) {
                    if (s(o.getAsJsonObject(), "code").equalsIgnoreCase(s(d, "promoCode"))) return usableOffer(r, s(o.getAsJsonObject(), "id"));
                }
                throw new Fail(4104, "This promo code doesn't exist.");
            }
            case "/MKridingorder/offer/getOfferList": {
                JsonArray redemptions = new JsonArray();
                for (JsonElement e : r.getAsJsonArray("rewards")) {
                    JsonObject reward = e.getAsJsonObject();
                    redemptions.add(obj("offer", find(root.getAsJsonArray("offers"), "id", s(reward, "offer")), "redemptionID", reward.get("redemptionID")));
                }
                return obj("redemptions", redemptions);
            }
            case "/MKcore/pay/payInfo": {
                JsonObject method = primary(r);
                double amount = amount(r, d);
                boolean satisfied = n(method, "type") != 1 || Double.parseDouble(s(r, "balance")) >= amount;
                JsonObject item = obj("name", d.has("bundleId") ? s(plan(s(d, "bundleId")), "title") : "Trip fare", "currency", pricing.get("currency"),
                        "price", money(amount), "satisfied", satisfied ? 1 : 0);
                return obj("grabPayType", s(method, "type"), "grabPayStatus", 1, "balance", r.get("balance"), "currency", r.get("currency"),
                        "payItemDes", "Amount to pay", "payItems", array(item), "grabPayNotBindDes", "", "creditCardNo", method.get("cardNo"),
                        "creditCardIcon", method.get("paymentMethodIcon"), "paymentType", s(method, "type"), "paymentIcon", method.get("paymentMethodIcon"));
            }
            case "/MKPay/pay/grabPay/rechargeV2": {
                String id = "PAY" + nextId++;
                root.getAsJsonArray("payments").add(obj("paymentId", id, "rider", email(r), "scene", d.get("scene"), "orderId", s(d, "orderId"),
                        "bundleId", s(d, "bundleId"), "amount", amount(r, d), "status", "0"));
                // a trip's fare is paid with the method that is primary when it is asked for
                if (!d.has("bundleId") && n(d, "scene") != 9) merge(order(r, s(d, "orderId")), paidWith(primary(r)));
                return obj("paymentId", id);
            }
            case "/MKPay/pay/grabPay/paymentDetail": {
                JsonObject payment = find(root.getAsJsonArray("payments"), "paymentId", s(d, "paymentId"));
                if (payment == null || !s(payment, "rider").equals(email(r))) throw new Fail(4302, "Payment not found.");
                return obj("status", payment.get("status"));
            }
            case "/MKPay/pay/grabPay/paymentMethodList": {
                JsonArray result = new JsonArray();
                for (JsonElement e : r.getAsJsonArray("paymentMethods")) {
                    JsonObject m = e.getAsJsonObject();
                    result.add(obj("paymentContent", m.get("paymentContent"), "paymentMethodIcon", m.get("paymentMethodIcon"),
                            "paymentTypeID", m.get("paymentTypeID"), "isPreSelected", s(m, "paymentTypeID").equals(s(r, "primary"))));
                }
                return obj("result", result);
            }
            case "/MKPay/pay/grabPay/payment/update":
                if (find(r.getAsJsonArray("paymentMethods"), "paymentTypeID", s(d, "paymentTypeID")) == null) {
                    throw new Fail(4303, "This payment method isn't linked to your account.");
                }
                r.add("primary", d.get("paymentTypeID"));
                return new JsonObject();
            case "/MKPay/pay/grabPay/paymentDetailList":
                return page(list(r.getAsJsonArray("transactions")), "time", n(d, "lastTime"), (int) n(d, "pageSize"), "transactionList", "lastTime");
            case "/MKPay/pay/grabPay/depositPaymentDetailList":
                return page(list(r.getAsJsonArray("depositTransactions")), "time", n(d, "lastTime"), (int) n(d, "pageSize"), "transactionList", "lastTime");
            case "/MKPay/pay/grabPay/refund": {
                JsonObject deposit = r.getAsJsonObject("deposit");
                if (n(deposit, "status") != 1) throw new Fail(4304, "You have no deposit to refund.");
                r.getAsJsonArray("depositTransactions").add(obj("name", "Deposit refund", "currency", deposit.get("currency"),
                        "price", "-" + s(deposit, "paid"), "time", now()));
                deposit.addProperty("status", 0);
                deposit.addProperty("paid", "0.00");
                return new JsonObject();
            }
            case "/MKfeedback/feedback/feedback": {
                if (!s(d, "bikeNo").isEmpty()) scooter(s(d, "bikeNo"));
                JsonObject feedback = d.deepCopy();
                JsonArray photos = new JsonArray();
                for (byte[] image : images) photos.add(image.length);
                feedback.add("photos", photos);
                r.getAsJsonArray("feedback").add(feedback);
                return new JsonObject();
            }
        }
        throw new UnsupportedOperationException(path);
    }

    /** The sign-in service's part: a fresh one-time code for the rider with this e-mail (the first rider when none is given). */
    synchronized String issueCode(String email) {
        JsonObject rider = rider(email);
        String code = UUID.randomUUID().toString();
        codes.put(code, rider);
        return code;
    }

    /** The analytics gateway's reply to an upload: the QoS rules of the state. */
    synchronized String qos() {
        return obj("qos", root.getAsJsonObject("analytics").get("qos")).toString();
    }

    /** The transmitter's reply to [{"var":[names],…}]: the values the state has of the variables named. */
    synchronized String variables(String request) {
        JsonObject known = root.getAsJsonObject("analytics").getAsJsonObject("variables"), values = new JsonObject();
        for (JsonElement p : new JsonParser().parse(request).getAsJsonArray()) {
            for (JsonElement name : p.getAsJsonObject().getAsJsonArray("var")) {
                if (known.has(name.getAsString())) values.add(name.getAsString(), known.get(name.getAsString()));
            }
        }
        return array(values).toString();
    }

    synchronized void expireToken(String token) {
        tokens.remove(token);
    }

    synchronized void markPaid(String paymentId) {
        JsonObject payment = find(root.getAsJsonArray("payments"), "paymentId", paymentId);
        JsonObject r = rider(s(payment, "rider"));
        payment.addProperty("status", "1");
        boolean fine = n(payment, "scene") == 9;
        r.getAsJsonArray("transactions").add(obj("name", fine ? "Fine" : s(payment, "bundleId").isEmpty() ? "Trip fare" : "Ride pass", "currency", pricing.get("currency"),
                "price", "-" + money(n(payment, "amount")), "time", now()));
        JsonObject order = s(payment, "orderId").isEmpty() ? null : order(r, s(payment, "orderId")), method = primary(r);
        if (order != null && fine) {
            merge(order, obj("fineStatus", 1, "finePaymentType", method.get("type"), "finePaymentIcon", method.get("paymentMethodIcon"), "finePaymentCardNo", method.get("cardNo")));
        } else if (order != null) {
            order.addProperty("status", 3);
        }
        if (!s(payment, "bundleId").isEmpty()) {
            JsonObject plan = plan(s(payment, "bundleId"));
            r.add("plan", obj("packageStatus", 1, "packageLeftDays", plan.get("days"), "packageLeftTimes", plan.get("leftTimes")));
        }
    }

    /** Ends a trip: its duration, distance from the start park, fare at the configured price (a pass or an offer taken off), scooter left at the park. */
    private void close(JsonObject r, JsonObject order, double lat, double lng, String parkId) {
        int useTime = (int) ((now() - n(order, "beginTime")) / 1000);
        JsonObject start = find(root.getAsJsonArray("parks"), "id", s(order, "startParkingLotId"));
        double fare = fare(useTime), price = fare;
        JsonObject plan = r.getAsJsonObject("plan");
        boolean inPackage = n(plan, "packageStatus") == 1 && n(plan, "packageLeftTimes") > 0;
        if (inPackage) {
            plan.addProperty("packageLeftTimes", (int) n(plan, "packageLeftTimes") - 1);
            price = passFare(useTime);
        } else if (order.has("offer")) {
            price = Math.max(0, fare - n(order.getAsJsonObject("offer"), "discount"));
            order.getAsJsonObject("offer").addProperty("consumed", true);
            JsonObject reward = find(r.getAsJsonArray("rewards"), "redemptionID", s(order, "redemptionID"));
            if (reward != null) r.getAsJsonArray("rewards").remove(reward);
        }
        order.addProperty("status", price > 0 ? 2 : 3);
        order.addProperty("useTime", useTime);
        boolean located = lat != 0 || lng != 0;
        order.addProperty("distance", located && start != null ? Math.round(meters(n(start, "latitude"), n(start, "longitude"), lat, lng)) : 0);
        order.addProperty("price", money(price));
        order.addProperty("rawPrice", money(fare));
        order.addProperty("inPackage", inPackage);
        order.addProperty("endTripTm", now());
        order.addProperty("endParkingLotId", parkId);
        order.addProperty("dropOffCoordinates", located ? lat + "," + lng : "");
        order.addProperty("endTripErrorCode", 0);
        order.addProperty("endTripErrorMsg", "");
        JsonObject sc = scooter(s(order, "bikeNo"));
        sc.remove("order");
        if (!parkId.isEmpty()) sc.addProperty("park", parkId);
    }

    /** The order as the app reads it: a wallet order shows the rider's balance, a trip under way its time and fare so far. */
    private JsonObject view(JsonObject r, JsonObject order) {
        JsonObject o = order.deepCopy();
        JsonObject sc = scooter(s(o, "bikeNo"));
        o.add("brandName", sc.get("brandName"));
        o.add("currency", pricing.get("currency"));
        o.addProperty("unitPriceDes", priceDes());
        o.addProperty("freeTime", (int) n(root, "planMinutes") * 60);
        if (n(o, "paymentType") == 1) o.add("paymentBalance", r.get("balance"));
        if (n(o, "status") == 1) {
            o.addProperty("tbc", true); // a trip under way ends by the parking spot's QR code
            int useTime = (int) ((now() - n(o, "beginTime")) / 1000);
            o.addProperty("useTime", useTime);
            o.addProperty("price", money(Boolean.parseBoolean(s(o, "inPackage")) ? passFare(useTime) : fare(useTime)));
        }
        return o;
    }

    private JsonObject profile(JsonObject r, String token) {
        JsonObject p = r.getAsJsonObject("profile").deepCopy();
        JsonObject method = primary(r), deposit = r.getAsJsonObject("deposit");
        if (method == null) method = obj("type", 0, "cardNo", "", "paymentMethodIcon", ""); // no payment method: empty fields
        int completed = 0;
        for (JsonElement o : r.getAsJsonArray("orders")) if (n(o.getAsJsonObject(), "status") >= 2) completed++;
        for (Map.Entry<String, JsonElement> e : r.getAsJsonObject("plan").entrySet()) p.add(e.getKey(), e.getValue());
        return merge(p, obj("token", token, "completedTrips", completed, "balance", r.get("balance"), "currency", r.get("currency"),
                "paymentType", method.get("type"), "creditCardNo", method.get("cardNo"), "creditCardIcon", method.get("paymentMethodIcon"),
                "grabPayStatus", 1, "depositStatus", deposit.get("status"), "depositPaid", deposit.get("paid"), "depositCurrency", deposit.get("currency"),
                "forcibleLockedNumber", r.get("forcibleLockedNumber")));
    }

    /** An order's payment fields: the method it is paid with. */
    private static JsonObject paidWith(JsonObject method) {
        return obj("paymentType", method.get("type"), "paymentIcon", method.get("paymentMethodIcon"), "paymentCardNo", method.get("cardNo"));
    }

    /** An offer that can go on this rider's trip: known, not expired, and not beside a ride pass (4103). Null for an empty id. */
    private JsonObject usableOffer(JsonObject r, String offerId) {
        if (offerId.isEmpty()) return null;
        JsonObject offer = find(root.getAsJsonArray("offers"), "id", offerId);
        if (offer == null || n(offer, "deadline") < now()) throw new Fail(4101, "This offer is no longer available.");
        if (n(r.getAsJsonObject("plan"), "packageStatus") == 1) throw new Fail(4103, "This offer can't be used with your ride pass.");
        return offer.deepCopy();
    }

    private double amount(JsonObject r, JsonObject d) {
        if (d.has("bundleId")) return Double.parseDouble(s(plan(s(d, "bundleId")), "price"));
        JsonObject order = order(r, s(d, "orderId"));
        if (n(d, "scene") == 9) { // the trip's fine: unpaid while its fineStatus is 2 or 3
            if (n(order, "fineStatus") != 2 && n(order, "fineStatus") != 3) throw new Fail(4301, "There is no fine to pay for this trip.");
            return Double.parseDouble(s(order, "finePrice"));
        }
        if (n(order, "status") != 2) throw new Fail(4301, "There is nothing to pay for this trip.");
        return Double.parseDouble(s(order, "price"));
    }

    private JsonObject plan(String id) {
        JsonObject plan = find(root.getAsJsonArray("plans"), "id", id);
        if (plan == null) throw new Fail(4305, "This ride pass is not available.");
        return plan;
    }

    private JsonObject scooter(String no) {
        JsonObject sc = find(root.getAsJsonArray("scooters"), "no", no);
        if (sc == null) throw new Fail(4001, "Scooter not found. Please check the scooter ID.");
        return sc;
    }

    private JsonArray bikes(String parkId) {
        JsonArray bikes = new JsonArray();
        for (JsonElement e : root.getAsJsonArray("scooters")) {
            if (s(e.getAsJsonObject(), "park").equals(parkId)) bikes.add(bike(e.getAsJsonObject()));
        }
        return bikes;
    }

    private JsonObject bike(JsonObject sc) {
        return obj("no", sc.get("no"), "brandId", sc.get("brandId"), "batteryLevel", sc.get("batteryLevel"), "estimateDes", estimate(sc));
    }

    private JsonObject order(JsonObject r, String id) {
        JsonObject order = find(r.getAsJsonArray("orders"), "id", id);
        if (order == null) throw new Fail(4201, "Trip not found.");
        return order;
    }

    private JsonObject riding(JsonObject r, String id) {
        JsonObject order = order(r, id);
        if (n(order, "status") != 1) throw new Fail(4202, "This trip has already ended.");
        return order;
    }

    private JsonObject current(JsonObject r) {
        for (JsonElement o : r.getAsJsonArray("orders")) if (n(o.getAsJsonObject(), "status") == 1) return o.getAsJsonObject();
        return null;
    }

    private JsonObject newest(JsonObject r) {
        JsonObject newest = null;
        for (JsonElement o : r.getAsJsonArray("orders")) {
            if (newest == null || n(o.getAsJsonObject(), "beginTime") > n(newest, "beginTime")) newest = o.getAsJsonObject();
        }
        return newest;
    }

    /** The rider with this e-mail, or the first rider. */
    private JsonObject rider(String email) {
        for (JsonElement r : root.getAsJsonArray("riders")) if (email(r.getAsJsonObject()).equals(email)) return r.getAsJsonObject();
        return root.getAsJsonArray("riders").get(0).getAsJsonObject();
    }

    private static String email(JsonObject r) {
        return s(r.getAsJsonObject("profile"), "email");
    }

    private JsonObject primary(JsonObject r) {
        return find(r.getAsJsonArray("paymentMethods"), "paymentTypeID", s(r, "primary"));
    }

    /** The items newest first, those before the cursor (all when it is 0), one page, and the cursor for the next. */
    private static JsonObject page(List<JsonObject> items, String timeKey, double last, int size, String listKey, String lastKey) {
        items.sort((a, b) -> Double.compare(n(b, timeKey), n(a, timeKey)));
        JsonArray page = new JsonArray();
        double cursor = 0;
        for (JsonObject item : items) {
            if (page.size() < size && (last == 0 || n(item, timeKey) < last)) {
                page.add(item);
                cursor = n(item, timeKey);
            }
        }
        return obj(listKey, page, lastKey, (long) cursor);
    }

    private List<JsonObject> byDistance(JsonArray parks, JsonObject d, double radius) {
        List<JsonObject> near = new ArrayList<>();
        for (JsonElement p : parks) {
            if (!d.has("latitude") || distance(p.getAsJsonObject(), d) <= radius) near.add(p.getAsJsonObject());
        }
        if (d.has("latitude")) near.sort((a, b) -> Double.compare(distance(a, d), distance(b, d)));
        return near;
    }

    private static double distance(JsonObject park, JsonObject d) {
        return meters(n(park, "latitude"), n(park, "longitude"), n(d, "latitude"), n(d, "longitude"));
    }

    private String priceDes() {
        return s(pricing, "currency") + money(n(pricing, "unlock")) + " to unlock, then " + s(pricing, "currency") + money(n(pricing, "perMinute")) + "/min";
    }

    private double fare(int useTime) {
        return n(pricing, "unlock") + minutes(useTime) * n(pricing, "perMinute");
    }

    /** A ride's fare on a pass: the plan's free minutes, then the per-minute price. */
    private double passFare(int useTime) {
        return Math.max(0, minutes(useTime) - n(root, "planMinutes")) * n(pricing, "perMinute");
    }

    private static int minutes(int useTime) {
        return Math.max(1, (useTime + 59) / 60);
    }

    private static String estimate(JsonObject sc) {
        return (int) (n(sc, "batteryLevel") * 0.3) + " km";
    }

    private static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    /** The code at the end of a scanned QR url: what follows its last '=' or '/'. */
    private static String lastSegment(String url) {
        return url.substring(Math.max(url.lastIndexOf('='), url.lastIndexOf('/')) + 1);
    }

    static double meters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    /** Whether the point lies in the polygon "lng,lat;lng,lat;…" (the app's geofence format). */
    private static boolean inside(String polygon, double lat, double lng) {
        String[] points = polygon.split(";");
        boolean in = false;
        for (int i = 0, j = points.length - 1; i < points.length; j = i++) {
            String[] a = points[i].split(","), b = points[j].split(",");
            double xa = Double.parseDouble(a[0]), ya = Double.parseDouble(a[1]), xb = Double.parseDouble(b[0]), yb = Double.parseDouble(b[1]);
            if ((ya > lat) != (yb > lat) && lng < (xb - xa) * (lat - ya) / (yb - ya) + xa) in = !in;
        }
        return in;
    }

    private static List<JsonObject> list(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : array) list.add(e.getAsJsonObject());
        return list;
    }

    private static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement e : array) if (s(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
        return null;
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static double n(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    private static JsonArray array(JsonElement... elements) {
        JsonArray array = new JsonArray();
        for (JsonElement e : elements) array.add(e);
        return array;
    }

    private static JsonObject merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) into.add(e.getKey(), e.getValue());
        return into;
    }

    /** An object of key, value pairs: values are JSON elements, strings, numbers or booleans. */
    private static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            Object v = keyValues[i + 1];
            String k = (String) keyValues[i];
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else if (v != null) o.addProperty(k, v.toString());
        }
        return o;
    }
}
