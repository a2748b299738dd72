package com.torritix.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torritix.stubs.backend.Model.Brand;
import com.torritix.stubs.backend.Model.Card;
import com.torritix.stubs.backend.Model.Category;
import com.torritix.stubs.backend.Model.Company;
import com.torritix.stubs.backend.Model.Coupon;
import com.torritix.stubs.backend.Model.Driver;
import com.torritix.stubs.backend.Model.Message;
import com.torritix.stubs.backend.Model.Offer;
import com.torritix.stubs.backend.Model.Order;
import com.torritix.stubs.backend.Model.Product;
import com.torritix.stubs.backend.Model.Purchase;
import com.torritix.stubs.backend.Model.SupportService;
import com.torritix.stubs.backend.Model.User;
import com.torritix.stubs.backend.Model.UserCoupon;

import java.util.List;
import java.util.Locale;

/**
 * Part of the stand-in for the app's backend, which can't be had here: the JSON shapes of its
 * replies. Key names are those of the app's model classes (com.torritix.customer.webservices.models
 * and com.torritix.utilities.webservices.models): AppDetail/User, Order (+ Payment, Timings,
 * Rating), homeapi.Category/Product, CardModel, Company, etoken.* and etokens.*, promocodes.*,
 * Service, SettingSupport, EContact, TrackingModel.
 */
final class Render {

    static final String[] DAYS = {"sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday"};

    private final Store store;

    Render(Store store) {
        this.store = store;
    }

    static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    // ---------------------------------------------------------------- catalog

    /** homeapi.Category: a brand of a category with its products. */
    JsonObject brandCategory(Brand b) {
        JsonObject o = new JsonObject();
        o.addProperty("category_id", b.category.id);
        o.addProperty("category_name", b.category.name);
        o.addProperty("category_brand_id", b.id);
        o.addProperty("name", b.name);
        o.addProperty("image_url", store.url(b.image));
        o.addProperty("buraq_percentage", b.category.buraqPercentage);
        JsonArray products = new JsonArray();
        for (Product p : b.products) {
            products.add(product(p));
        }
        o.add("products", products);
        return o;
    }

    /** homeapi.Product. */
    JsonObject product(Product p) {
        JsonObject o = new JsonObject();
        o.addProperty("category_brand_product_id", p.id);
        o.addProperty("category_brand_id", p.brand.id);
        o.addProperty("name", p.name);
        o.addProperty("description", p.description);
        o.addProperty("sort_order", p.sortOrder);
        if (p.seatingCapacity != null) {
            o.addProperty("seating_capacity", p.seatingCapacity);
        }
        o.addProperty("minimum_fare", p.minimumFare);
        o.addProperty("actual_value", p.pricePerQuantity);
        o.addProperty("alpha_price", p.alphaPrice);
        o.addProperty("price_per_quantity", p.pricePerQuantity);
        o.addProperty("price_per_distance", p.pricePerDistance);
        o.addProperty("price_per_hr", p.pricePerHr);
        o.addProperty("price_per_weight", p.pricePerWeight);
        o.addProperty("buraq_percentage", p.brand.category.buraqPercentage);
        o.addProperty("image_url", store.url(p.image));
        o.addProperty("min_quantity", p.minQuantity);
        o.addProperty("max_quantity", p.maxQuantity);
        return o;
    }

    /** List of Service: the bookable categories. */
    JsonArray services() {
        JsonArray out = new JsonArray();
        for (Category c : store.categories) {
            JsonObject o = new JsonObject();
            o.addProperty("category_id", c.id);
            o.addProperty("name", c.name);
            o.addProperty("image_url", store.url(c.image));
            o.addProperty("buraq_percentage", c.buraqPercentage);
            out.add(o);
        }
        return out;
    }

    /** List of Service: the support services, with the number to call. */
    JsonArray supportServices() {
        JsonArray out = new JsonArray();
        for (SupportService s : store.supportServices) {
            JsonObject o = new JsonObject();
            o.addProperty("category_id", s.categoryId);
            o.addProperty("name", s.name);
            o.addProperty("image_url", store.url(s.image));
            o.addProperty("phone_number", s.phoneNumber);
            o.addProperty("buraq_percentage", s.buraqPercentage);
            out.add(o);
        }
        return out;
    }

    /** SettingSupport and the other app settings. */
    JsonObject appSettings() {
        JsonObject o = new JsonObject();
        for (String key : store.settings.keySet()) {
            if (!key.equals("otp_digits") && !key.equals("home_radius_m")) {
                o.add(key, store.settings.get(key));
            }
        }
        return o;
    }

    // ---------------------------------------------------------------- people

    /** AppDetail of a customer, with its User. */
    JsonObject appDetail(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("user_detail_id", u.userDetailId);
        o.addProperty("user_id", u.id);
        o.addProperty("user_type_id", 1);
        o.addProperty("language_id", u.languageId);
        o.addProperty("category_id", 0);
        o.addProperty("online_status", "1");
        o.addProperty("profile_pic", u.profilePic);
        o.addProperty("profile_pic_url", u.profilePicUrl);
        o.addProperty("access_token", u.accessToken);
        o.addProperty("latitude", u.latitude);
        o.addProperty("longitude", u.longitude);
        o.addProperty("timezone", u.timezone);
        o.addProperty("fcm_id", u.fcmId);
        o.addProperty("notifications", u.notifications);
        o.addProperty("nationalId", u.nationalId);
        o.addProperty("rating_count", 0);
        o.addProperty("ratings_avg", 0);
        JsonObject user = new JsonObject();
        user.addProperty("user_id", u.id);
        user.addProperty("name", u.name);
        user.addProperty("firstName", u.firstName);
        user.addProperty("lastName", u.lastName);
        user.addProperty("email", u.email);
        user.addProperty("dob", u.dob);
        user.addProperty("address", u.address);
        user.addProperty("phone_code", u.phoneCode);
        user.addProperty("phone_number", u.phoneNumber);
        o.add("user", user);
        return o;
    }

    /** LoginModel: the user's details and the services offered. */
    JsonObject loginModel(User u) {
        JsonObject o = new JsonObject();
        o.add("appDetail", appDetail(u));
        o.add("services", services());
        o.addProperty("access_token", u.accessToken);
        o.addProperty("is_new_user", u.name == null);
        return o;
    }

    /** AppDetail of a driver, for the home map; distance in metres from the given point. */
    JsonObject driverDetail(Driver d, double fromLat, double fromLng) {
        JsonObject o = new JsonObject();
        o.addProperty("user_detail_id", d.userDetailId);
        o.addProperty("user_id", d.userId);
        o.addProperty("user_type_id", 2);
        o.addProperty("category_id", d.categoryId);
        o.addProperty("category_brand_id", d.brandId);
        o.addProperty("online_status", "1");
        o.addProperty("profile_pic_url", store.url(d.profilePicUrl));
        o.addProperty("latitude", d.latitude);
        o.addProperty("longitude", d.longitude);
        o.addProperty("bearing", d.bearing);
        o.addProperty("vehicle_name", d.vehicleName);
        o.addProperty("vehicle_color", d.vehicleColor);
        o.addProperty("rating_count", d.ratingCount);
        o.addProperty("ratings_avg", d.ratingsAvg);
        o.addProperty("distance", Math.round(Geo.distanceM(fromLat, fromLng, d.latitude, d.longitude)));
        JsonObject user = new JsonObject();
        user.addProperty("user_id", d.userId);
        user.addProperty("name", d.name);
        user.addProperty("phone_code", d.phoneCode);
        user.addProperty("phone_number", d.phoneNumber);
        o.add("user", user);
        return o;
    }

    /** CardModel. */
    JsonObject card(Card c) {
        JsonObject o = new JsonObject();
        o.addProperty("card_id", c.id);
        o.addProperty("last4", c.last4);
        o.addProperty("card_holder_name", c.holderName);
        o.addProperty("exp_month", c.expMonth);
        o.addProperty("exp_year", c.expYear);
        return o;
    }

    JsonArray eContacts() {
        return store.emergencyContacts.deepCopy();
    }

    JsonObject message(Message m) {
        JsonObject o = new JsonObject();
        o.addProperty("contact_us_id", m.id);
        o.addProperty("user_id", m.user.id);
        o.addProperty("message", m.message);
        o.addProperty("created_at", Store.formatUtc(m.createdAt));
        return o;
    }

    // ---------------------------------------------------------------- orders

    /** Order, with brand, payment, driver, timings and rating. */
    JsonObject order(Order r) {
        JsonObject o = new JsonObject();
        Product p = r.product;
        o.addProperty("order_id", r.id);
        o.addProperty("order_status", r.status);
        o.addProperty("future", r.future);
        o.addProperty("order_timings", Store.formatUtc(r.orderTimings));
        o.addProperty("created_at", Store.formatUtc(r.createdAt));
        o.addProperty("updated_at", Store.formatUtc(r.updatedAt));
        o.addProperty("customer_user_id", r.user.id);
        o.addProperty("category_id", p.brand.category.id);
        o.addProperty("category_brand_id", p.brand.id);
        o.addProperty("category_brand_product_id", p.id);
        o.addProperty("product_quantity", r.quantity);
        o.addProperty("pickup_latitude", r.pickupLatitude);
        o.addProperty("pickup_longitude", r.pickupLongitude);
        o.addProperty("pickup_address", r.pickupAddress);
        o.addProperty("dropoff_latitude", r.dropoffLatitude);
        o.addProperty("dropoff_longitude", r.dropoffLongitude);
        o.addProperty("dropoff_address", r.dropoffAddress);
        o.addProperty("details", r.details);
        o.addProperty("material_details", r.materialDetails);
        o.addProperty("product_weight", r.productWeight);
        JsonArray images = new JsonArray();
        for (String url : r.images) {
            images.add(url);
        }
        o.add("images", images);
        if (r.purchase != null) {
            o.addProperty("organisation_coupon_user_id", r.purchase.id);
        }
        if (r.coupon != null) {
            o.addProperty("coupon_code", r.coupon.code);
        }
        o.addProperty("cancel_reason", r.cancelReason);
        o.addProperty("cancelled_by", r.cancelledBy);
        o.addProperty("my_turn", "1");

        JsonObject brand = new JsonObject();
        brand.addProperty("category_id", p.brand.category.id);
        brand.addProperty("category_name", p.brand.category.name);
        brand.addProperty("category_brand_id", p.brand.id);
        brand.addProperty("brand_name", p.brand.name);
        brand.addProperty("category_brand_product_id", p.id);
        brand.addProperty("name", p.name);
        brand.addProperty("image_url", store.url(p.brand.image));
        o.add("brand", brand);

        o.add("payment", payment(r));

        if (r.driver != null) {
            Driver d = r.driver;
            JsonObject driver = new JsonObject();
            driver.addProperty("user_detail_id", d.userDetailId);
            driver.addProperty("user_id", d.userId);
            driver.addProperty("name", d.name);
            driver.addProperty("phone_code", d.phoneCode);
            driver.addProperty("phone_number", d.phoneCode + d.phoneNumber);
            driver.addProperty("profile_pic_url", store.url(d.profilePicUrl));
            driver.addProperty("latitude", r.driverLatitude);
            driver.addProperty("longitude", r.driverLongitude);
            driver.addProperty("bearing", d.bearing);
            driver.addProperty("vehicle_name", d.vehicleName);
            driver.addProperty("vehicle_color", d.vehicleColor);
            driver.addProperty("ratings_avg", d.ratingsAvg);
            o.add("driver", driver);
        }

        JsonObject timings = new JsonObject();
        timings.addProperty("accepted_at", r.acceptedAt == null ? null : Store.formatUtc(r.acceptedAt));
        timings.addProperty("confirmed_at", r.confirmedAt == null ? null : Store.formatUtc(r.confirmedAt));
        timings.addProperty("started_at", r.startedAt == null ? null : Store.formatUtc(r.startedAt));
        timings.addProperty("updated_at", Store.formatUtc(r.updatedAt));
        o.add("timings", timings);

        if (r.ratings != null) {
            JsonObject rating = new JsonObject();
            rating.addProperty("order_rating_id", r.ratingId);
            rating.addProperty("ratings", r.ratings);
            rating.addProperty("comments", r.ratingComments);
            rating.addProperty("created_by", "Customer");
            rating.addProperty("created_at", Store.formatUtc(r.ratedAt));
            o.add("rating", rating);
        }
        return o;
    }

    /**
     * Payment. Rates are per unit as the invoice multiplies them: per km with order_distance
     * (km), per minute with order_time (minutes).
     */
    JsonObject payment(Order r) {
        Product p = r.product;
        JsonObject o = new JsonObject();
        o.addProperty("payment_id", r.id);
        o.addProperty("payment_type", r.paymentType);
        o.addProperty("payment_status", r.paymentStatus);
        o.addProperty("transaction_id", r.transactionId);
        if (r.card != null) {
            o.addProperty("card_id", r.card.id);
        }
        o.addProperty("buraq_percentage", r.buraqPercentage);
        o.addProperty("product_actual_value", money(p.pricePerQuantity));
        o.addProperty("product_quantity", r.quantity);
        double minutes = Store.round2(r.etaHours * 60.0);
        o.addProperty("order_time", minutes);
        o.addProperty("waiting_charges", 0.0);
        o.addProperty("previous_charges", 0.0);
        o.addProperty("minimum_fare", r.minimumFare);
        o.addProperty("product_weight", String.valueOf(r.productWeight));
        o.addProperty("coupon_discount", money(r.couponDiscount));
        o.addProperty("order_distance", money(r.distanceKm));
        o.addProperty("product_alpha_charge", r.alphaCharge);
        o.addProperty("product_per_quantity_charge", money(p.pricePerQuantity));
        o.addProperty("product_per_weight_charge", money(p.pricePerWeight));
        o.addProperty("product_per_distance_charge", money(p.pricePerDistance));
        o.addProperty("product_per_hr_charge", money(p.pricePerHr / 60.0));
        o.addProperty("product_per_sq_mt_charge", money(0));
        o.addProperty("initial_charge", money(r.initialCharge));
        o.addProperty("admin_charge", money(r.adminCharge));
        o.addProperty("bank_charge", money(0));
        o.addProperty("final_charge", money(r.finalCharge));
        o.addProperty("bottle_charge", money(0));
        o.addProperty("bottle_returned_value", 0);
        return o;
    }

    /**
     * "OrderEvent" payload: the type, the TrackingModel fields (order_id, latitude, longitude of
     * the driver, order_status, my_turn) and the order itself as "order": [Order]. StartOrders
     * also carries the track so far as a JSON string, "start_track".
     */
    JsonObject orderEvent(Order r, String type) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("order_id", r.id);
        o.addProperty("order_status", r.status);
        o.addProperty("latitude", r.driverLatitude);
        o.addProperty("longitude", r.driverLongitude);
        o.addProperty("my_turn", "1");
        if (Status.EVENT_START_ORDERS.equals(type)) {
            JsonArray track = new JsonArray();
            for (double[] point : r.track) {
                JsonObject item = new JsonObject();
                item.addProperty("latitude", point[0]);
                item.addProperty("longitude", point[1]);
                track.add(item);
            }
            o.addProperty("start_track", track.toString());
        }
        JsonArray orders = new JsonArray();
        orders.add(order(r));
        o.add("order", orders);
        return o;
    }

    // ---------------------------------------------------------------- coupons

    /** promocodes.CouponValues. */
    JsonObject couponValues(Coupon c) {
        JsonObject o = new JsonObject();
        o.addProperty("coupon_id", c.id);
        o.addProperty("code", c.code);
        o.addProperty("minimum_value", money(c.minimum));
        o.addProperty("amount_value", money(c.amount));
        o.addProperty("maximum_discount", money(c.maximumDiscount));
        o.addProperty("coupon_type", c.type);
        o.addProperty("expires_at", Store.formatUtc(c.expiresAt));
        return o;
    }

    /** promocodes.PromoCodeResponse: the user's own coupons and the general ones. */
    JsonObject promoCodes(List<UserCoupon> own, List<Coupon> general) {
        JsonArray items = new JsonArray();
        for (UserCoupon uc : own) {
            JsonObject o = new JsonObject();
            o.addProperty("coupon_id", uc.coupon.id);
            o.addProperty("coupon_user_id", uc.id);
            o.addProperty("coupon_type", uc.coupon.type);
            o.addProperty("coupon_value", money(uc.coupon.amount));
            o.add("coupon", couponValues(uc.coupon));
            items.add(o);
        }
        JsonArray generals = new JsonArray();
        for (Coupon c : general) {
            generals.add(couponValues(c));
        }
        JsonObject o = new JsonObject();
        o.add("coupons", items);
        o.add("generalCoupons", generals);
        return o;
    }

    // ---------------------------------------------------------------- e-tokens

    /** Company, with its distance in metres when a point is known. */
    JsonObject company(Company c, Double lat, Double lng) {
        JsonObject o = new JsonObject();
        o.addProperty("organisation_id", c.id);
        o.addProperty("name", c.name);
        o.addProperty("image_url", store.url(c.image));
        o.addProperty("address", c.address);
        o.addProperty("latitude", c.latitude);
        o.addProperty("longitude", c.longitude);
        if (lat != null && lng != null) {
            o.addProperty("distance", Math.round(Geo.distanceM(lat, lng, c.latitude, c.longitude)));
        }
        o.addProperty("buraq_percentage", c.buraqPercentage);
        o.addProperty("bottle_charge", c.bottleCharge);
        for (String day : DAYS) {
            o.addProperty(day + "_service", c.serviceDays.get(day));
        }
        return o;
    }

    JsonObject categoryBrand(Brand b) {
        JsonObject o = new JsonObject();
        o.addProperty("category_brand_id", b.id);
        o.addProperty("name", b.name);
        o.addProperty("image_url", store.url(b.image));
        return o;
    }

    JsonObject categoryBrandProduct(Product p) {
        JsonObject o = new JsonObject();
        o.addProperty("category_brand_product_id", p.id);
        o.addProperty("name", p.name);
        return o;
    }

    /** etoken.Etoken: an offer of a company. */
    JsonObject etoken(Offer offer) {
        JsonObject o = new JsonObject();
        o.addProperty("organisation_coupon_id", offer.id);
        o.addProperty("organisation_id", offer.company.id);
        o.addProperty("price", offer.price);
        o.addProperty("quantity", offer.quantity);
        o.add("categoryBrand", categoryBrand(offer.product.brand));
        o.add("categoryBrandProduct", categoryBrandProduct(offer.product));
        return o;
    }

    /** etoken.ETokensModel.Org. */
    JsonObject org(Company c) {
        JsonObject o = new JsonObject();
        o.addProperty("organisation_id", c.id);
        o.addProperty("name", c.name);
        o.addProperty("buraq_percentage", c.buraqPercentage);
        o.addProperty("bottle_charge", c.bottleCharge);
        return o;
    }

    /** etoken.PurchasedEToken. */
    JsonObject purchased(Purchase p) {
        JsonObject o = new JsonObject();
        o.addProperty("organisation_coupon_user_id", p.id);
        o.addProperty("organisation_coupon_id", p.offer.id);
        o.addProperty("organisation_id", p.offer.company.id);
        o.addProperty("organisation_name", p.offer.company.name);
        o.addProperty("quantity", p.quantity);
        o.addProperty("quantity_left", p.quantityLeft);
        o.addProperty("bottle_quantity", p.bottles);
        o.addProperty("bottle_returned_value", p.bottlesReturned ? 1 : 0);
        o.addProperty("payment_type", p.paymentType);
        o.addProperty("price", p.price);
        o.addProperty("buraq_percentage", p.buraqPercentage);
        o.addProperty("bottle_charge", money(p.bottleCharge));
        o.addProperty("paidPaymentAmount", p.paid);
        o.addProperty("pendingPaymentAmount", p.pending);
        o.add("categoryBrand", categoryBrand(p.offer.product.brand));
        o.add("categoryBrandProduct", categoryBrandProduct(p.offer.product));
        o.addProperty("address", p.address);
        o.addProperty("address_latitude", p.latitude);
        o.addProperty("address_longitude", p.longitude);
        o.addProperty("created_at", Store.formatUtc(p.createdAt));
        return o;
    }

    /** etokens.History: a purchase with tokens left, to pay a booking with. */
    JsonObject history(Purchase p) {
        JsonObject o = new JsonObject();
        o.addProperty("organisation_coupon_user_id", p.id);
        o.addProperty("organisation_id", p.offer.company.id);
        o.addProperty("quantity", p.quantity);
        o.addProperty("quantity_left", p.quantityLeft);
        o.add("brand", categoryBrand(p.offer.product.brand));
        o.add("product", categoryBrandProduct(p.offer.product));
        return o;
    }

    /** etokens.Brand: a brand and its offers nearby. */
    JsonObject offerBrand(Brand b, List<Offer> offers) {
        JsonObject o = new JsonObject();
        o.addProperty("category_brand_id", b.id);
        o.addProperty("category_brand_name", b.name);
        o.addProperty("image_url", store.url(b.image));
        o.addProperty("etokens_count", offers.size());
        JsonArray list = new JsonArray();
        for (Offer offer : offers) {
            JsonObject e = new JsonObject();
            e.addProperty("organisation_coupon_id", offer.id);
            e.addProperty("organisation_id", offer.company.id);
            e.addProperty("organisation_name", offer.company.name);
            e.addProperty("category_brand_product_id", offer.product.id);
            e.addProperty("category_brand_product_name", offer.product.name);
            e.addProperty("quantity", offer.quantity);
            e.addProperty("price", offer.price);
            list.add(e);
        }
        o.add("etokens", list);
        return o;
    }
}
