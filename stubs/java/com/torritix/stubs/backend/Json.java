package com.torritix.stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torritix.stubs.backend.Model.*;

import java.util.List;
import java.util.Locale;

/**
 * Part of the stand-in for the app's backend, which can't be had here: the JSON of its replies,
 * keyed as the app's model classes read them (AppDetail/User, Order + Payment/Timings/Rating,
 * homeapi.Category/Product, CardModel, Company, etoken.*, etokens.*, promocodes.*, Service).
 */
final class Json {

    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** An object of key, value pairs. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        }
        return o;
    }

    static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    /** homeapi.Category: a brand of a category with its products. */
    static JsonObject brand(Brand b) {
        JsonObject o = GSON.toJsonTree(b).getAsJsonObject();
        o.addProperty("category_id", b.category.category_id);
        o.addProperty("buraq_percentage", b.category.buraq_percentage);
        return o;
    }

    /** Service list: the bookable categories. */
    static JsonArray services(Store store) {
        JsonArray out = new JsonArray();
        for (Category c : store.categories) {
            out.add(obj("category_id", c.category_id, "name", c.name, "image_url", c.image_url, "buraq_percentage", c.buraq_percentage));
        }
        return out;
    }

    static JsonObject appDetail(User u) {
        return obj("user_detail_id", 1000 + u.id, "user_id", u.id, "user_type_id", 1, "language_id", u.languageId,
                "profile_pic", u.profilePic, "profile_pic_url", u.profilePic == null ? null : "https://cdn.example/images/" + u.profilePic,
                "access_token", u.accessToken, "latitude", u.latitude, "longitude", u.longitude,
                "notifications", u.notifications, "nationalId", u.nationalId,
                "user", obj("user_id", u.id, "name", u.name, "firstName", u.firstName, "email", u.email, "dob", u.dob,
                        "address", u.address, "phone_code", u.phoneCode, "phone_number", u.phoneNumber));
    }

    /** AppDetail of a driver, for the home map. */
    static JsonObject driver(Driver d) {
        return obj("user_detail_id", d.user_detail_id, "user_type_id", 2, "category_id", d.category_id,
                "latitude", d.latitude, "longitude", d.longitude, "vehicle_name", d.vehicle_name, "ratings_avg", d.ratings_avg,
                "user", obj("name", d.name, "phone_number", d.phone_number));
    }

    static JsonObject card(Card c) {
        return obj("card_id", c.id, "last4", c.last4, "card_holder_name", c.holderName, "exp_month", c.expMonth, "exp_year", c.expYear);
    }

    static JsonObject order(Order r) {
        Product p = r.product;
        Brand b = p.brand;
        JsonObject o = obj("order_id", r.id, "order_status", r.status, "future", r.future, "order_timings", Store.formatUtc(r.orderTimings),
                "pickup_latitude", r.pickupLatitude, "pickup_longitude", r.pickupLongitude, "pickup_address", r.pickupAddress,
                "dropoff_latitude", r.dropoffLatitude, "dropoff_longitude", r.dropoffLongitude, "dropoff_address", r.dropoffAddress,
                "cancel_reason", r.cancelReason, "material_details", r.materialDetails, "details", r.details,
                "brand", obj("category_id", b.category.category_id, "category_name", b.category.name,
                        "category_brand_id", b.category_brand_id, "brand_name", b.name, "category_brand_product_id", p.id, "name", p.name),
                // Rates are per km (order_distance in km) and per minute (order_time in minutes), as the invoice multiplies them.
                "payment", obj("payment_id", r.id, "payment_type", r.paymentType, "payment_status", r.paymentStatus,
                        "transaction_id", String.format(Locale.US, "TRX%06d", r.id), "buraq_percentage", b.category.buraq_percentage,
                        "product_actual_value", money(p.price_per_quantity), "product_quantity", r.quantity,
                        "order_time", Store.round2(r.etaHours * 60), "waiting_charges", 0.0, "minimum_fare", p.minimum_fare,
                        "product_weight", String.valueOf(r.productWeight), "coupon_discount", money(r.couponDiscount),
                        "order_distance", money(r.distanceKm), "product_alpha_charge", p.alpha_price,
                        "product_per_quantity_charge", money(p.price_per_quantity), "product_per_weight_charge", money(p.price_per_weight),
                        "product_per_distance_charge", money(p.price_per_distance), "product_per_hr_charge", money(p.price_per_hr / 60),
                        "initial_charge", money(r.initialCharge), "admin_charge", money(r.adminCharge), "bank_charge", money(0),
                        "final_charge", money(r.finalCharge), "bottle_charge", money(0), "bottle_returned_value", 0),
                "timings", obj("accepted_at", Store.formatUtc(r.acceptedAt), "confirmed_at", Store.formatUtc(r.acceptedAt),
                        "started_at", Store.formatUtc(r.startedAt), "updated_at", Store.formatUtc(r.updatedAt)));
        if (r.driver != null) {
            o.add("driver", obj("user_detail_id", r.driver.user_detail_id, "name", r.driver.name, "phone_number", r.driver.phone_number,
                    "latitude", r.driver.latitude, "longitude", r.driver.longitude, "vehicle_name", r.driver.vehicle_name));
        }
        if (r.ratings != null) {
            o.add("rating", obj("order_rating_id", r.id, "ratings", r.ratings, "comments", r.ratingComments,
                    "created_by", "Customer", "created_at", Store.formatUtc(r.updatedAt)));
        }
        return o;
    }

    /**
     * "OrderEvent": the type, the TrackingModel fields (driver position), and "order": [Order];
     * StartOrders also has the track so far as a JSON string, "start_track".
     */
    static JsonObject orderEvent(Order r, String type) {
        JsonArray order = new JsonArray();
        order.add(order(r));
        JsonObject o = obj("type", type, "order_id", r.id, "order_status", r.status, "my_turn", "1", "order", order,
                "latitude", r.driver == null ? null : r.driver.latitude, "longitude", r.driver == null ? null : r.driver.longitude);
        if (type.equals(Store.START_ORDERS)) {
            JsonArray track = new JsonArray();
            for (double[] at : r.track) track.add(obj("latitude", at[0], "longitude", at[1]));
            o.addProperty("start_track", track.toString());
        }
        return o;
    }

    static JsonObject coupon(Coupon c) {
        return obj("coupon_id", c.coupon_id, "code", c.code, "minimum_value", money(c.minimum_value),
                "amount_value", money(c.amount_value), "maximum_discount", money(c.maximum_discount),
                "coupon_type", c.coupon_type, "expires_at", Store.formatUtc(c.expiresAt));
    }

    static JsonObject promoCodes(List<UserCoupon> own, List<Coupon> general) {
        JsonArray items = new JsonArray(), generals = new JsonArray();
        for (UserCoupon uc : own) {
            items.add(obj("coupon_id", uc.coupon.coupon_id, "coupon_user_id", uc.id, "coupon_type", uc.coupon.coupon_type,
                    "coupon_value", money(uc.coupon.amount_value), "coupon", coupon(uc.coupon)));
        }
        for (Coupon c : general) generals.add(coupon(c));
        return obj("coupons", items, "generalCoupons", generals);
    }

    static JsonObject company(Company c) {
        JsonObject o = obj("organisation_id", c.organisation_id, "name", c.name, "image_url", c.image_url);
        for (String day : new String[]{"sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday"}) {
            o.addProperty(day + "_service", c.service_days.getOrDefault(day, "0"));
        }
        return o;
    }

    static JsonObject brandRef(Brand b) {
        return obj("category_brand_id", b.category_brand_id, "name", b.name, "image_url", b.image_url);
    }

    /** etoken.Etoken. */
    static JsonObject offer(Offer e) {
        return obj("organisation_coupon_id", e.organisation_coupon_id, "price", e.price, "quantity", e.quantity,
                "categoryBrand", brandRef(e.product.brand), "categoryBrandProduct", obj("name", e.product.name));
    }

    /** etoken.PurchasedEToken. */
    static JsonObject purchased(Purchase p) {
        return obj("organisation_coupon_user_id", p.id, "quantity", p.quantity, "quantity_left", p.quantityLeft,
                "payment_type", p.paymentType, "paidPaymentAmount", p.paid, "pendingPaymentAmount", p.pending,
                "categoryBrand", brandRef(p.offer.product.brand), "categoryBrandProduct", obj("name", p.offer.product.name));
    }

    /** etokens.History. */
    static JsonObject history(Purchase p) {
        return obj("organisation_coupon_user_id", p.id, "quantity", p.quantity, "quantity_left", p.quantityLeft,
                "brand", brandRef(p.offer.product.brand));
    }

    /** etokens.Brand with its offers. */
    static JsonObject offerBrand(Brand b, List<Offer> offers) {
        JsonArray list = new JsonArray();
        for (Offer e : offers) {
            list.add(obj("organisation_coupon_id", e.organisation_coupon_id, "category_brand_product_name", e.product.name,
                    "quantity", e.quantity, "price", e.price));
        }
        return obj("category_brand_id", b.category_brand_id, "category_brand_name", b.name, "image_url", b.image_url,
                "etokens_count", offers.size(), "etokens", list);
    }
}
