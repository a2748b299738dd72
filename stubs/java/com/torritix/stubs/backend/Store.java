package com.torritix.stubs.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.torritix.stubs.backend.Model.*;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the stand-in for the app's backend, which can't be had here: its state, in memory,
 * seeded from stubs/data/backend.json, and the rules that change it. Public methods are
 * synchronized on the store; order changes are pushed as "OrderEvent" payloads through {@link Push}.
 */
public final class Store {

    public interface Push {
        void toUser(int userId, String event, JsonObject payload);
    }

    // Order statuses and event types: the texts of the app's OrderStatus / OrderEventType.
    static final String SEARCHING = "Searching", CONFIRMED = "Confirmed", ONGOING = "Ongoing", REACHED = "Reached",
            SERVICE_COMPLETE = "SerComplete", DRIVER_CANCELLED = "DriverCancel", CUSTOMER_CANCEL = "CustCancel",
            SCHEDULED = "Scheduled", DRIVER_APPROVED = "DApproved", ETOKEN_PENDING = "CustConfirmPendingEToken",
            ETOKEN_CONFIRMED = "CustConfirmEToken", START_ORDERS = "StartOrders", CURRENT_ORDERS = "CurrentOrders";
    static final Set<String> FINISHED = new HashSet<>(Arrays.asList(
            SERVICE_COMPLETE, ETOKEN_CONFIRMED, DRIVER_CANCELLED, CUSTOMER_CANCEL, "CTimeoutEToken"));
    static final Set<String> IN_PROGRESS = new HashSet<>(Arrays.asList(SEARCHING, CONFIRMED, ONGOING, REACHED, ETOKEN_PENDING));
    static final Set<String> CANCELLABLE = new HashSet<>(Arrays.asList(SEARCHING, SCHEDULED, DRIVER_APPROVED, CONFIRMED));

    private static final double CITY_KMH = 30.0;
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    /** Card tokens of the card stand-in are "tok_<last 4>_<MMYY>"; else the token's last 4 digits. */
    private static final Pattern LAST4 = Pattern.compile("^tok_(\\d{4})_|(\\d{4})$");

    private final SecureRandom random = new SecureRandom();
    final JsonObject settings;
    final List<Category> categories;
    final JsonArray supportServices, emergencyContacts;
    final List<Coupon> coupons;
    final List<Company> companies;
    final List<Driver> drivers;

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, User> tokens = new HashMap<>();
    final Map<Integer, Order> orders = new LinkedHashMap<>();
    final Map<Integer, Purchase> purchases = new LinkedHashMap<>();
    final List<Message> messages = new ArrayList<>();
    private int nextId = 1;
    private volatile Push push = (userId, event, payload) -> { };

    Store(JsonObject seed) {
        Gson gson = new Gson();
        settings = seed.getAsJsonObject("settings");
        categories = gson.fromJson(seed.get("categories"), new TypeToken<List<Category>>() { }.getType());
        coupons = gson.fromJson(seed.get("coupons"), new TypeToken<List<Coupon>>() { }.getType());
        companies = gson.fromJson(seed.get("companies"), new TypeToken<List<Company>>() { }.getType());
        drivers = gson.fromJson(seed.get("drivers"), new TypeToken<List<Driver>>() { }.getType());
        supportServices = seed.getAsJsonArray("support_services");
        emergencyContacts = seed.getAsJsonArray("emergency_contacts");
        for (Category c : categories) {
            for (Brand b : c.brands) {
                b.category = c;
                for (Product p : b.products) {
                    p.brand = b;
                }
            }
        }
        long now = System.currentTimeMillis();
        for (Coupon c : coupons) {
            c.expiresAt = now + (long) (c.expires_in_days * 86400000L);
        }
        for (Company c : companies) {
            for (Offer o : c.etokens) {
                o.company = c;
                o.product = product(o.category_brand_product_id);
            }
        }
    }

    void setPush(Push push) {
        this.push = push;
    }

    public Category category(Integer id) {
        for (Category c : categories) {
            if (id != null && c.category_id == id) return c;
        }
        return null;
    }

    Brand brand(Integer id) {
        for (Category c : categories) {
            for (Brand b : c.brands) {
                if (id != null && b.category_brand_id == id) return b;
            }
        }
        return null;
    }

    Product product(Integer id) {
        for (Category c : categories) {
            for (Brand b : c.brands) {
                for (Product p : b.products) {
                    if (id != null && p.id == id) return p;
                }
            }
        }
        return null;
    }

    Offer offer(Integer id) {
        for (Company c : companies) {
            for (Offer o : c.etokens) {
                if (id != null && o.organisation_coupon_id == id) return o;
            }
        }
        return null;
    }

    static double distanceM(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000.0 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static double round2(double v) {
        return Math.round(v * 100.0) / 100.0;
    }

    private static String clean(String s) {
        return s == null || s.trim().isEmpty() || s.trim().equals("null") ? null : s.trim();
    }

    // ---------------------------------------------------------------- users

    /** The user of an access token; 401 when missing or unknown. */
    public synchronized User auth(String token) {
        User user = token == null ? null : tokens.get(token.trim());
        if (user == null) throw new ApiError(401, "Your session has expired, please log in again");
        return user;
    }

    public synchronized User userByToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    public synchronized User userByPhone(String phoneCode, String phoneNumber) {
        for (User u : users.values()) {
            if (u.phoneCode.equals(phoneCode) && u.phoneNumber.equals(phoneNumber)) return u;
        }
        return null;
    }

    /** sendOtp: finds or makes the phone's user and gives it a new 4-digit OTP and a new access token. */
    public synchronized User sendOtp(String phoneCode, String phoneNumber, Double latitude, Double longitude) {
        String code = phoneCode == null ? "" : phoneCode.trim();
        code = code.startsWith("+") ? code : "+" + code;
        if (!code.matches("\\+\\d{1,4}")) throw ApiError.bad("Invalid country code");
        if (phoneNumber == null || !phoneNumber.matches("[1-9]\\d{4,14}")) throw ApiError.bad("Invalid phone number");
        User user = userByPhone(code, phoneNumber);
        if (user == null) {
            user = new User();
            user.id = nextId++;
            user.phoneCode = code;
            user.phoneNumber = phoneNumber;
            for (Coupon c : coupons) {
                if (!c.general) {
                    UserCoupon uc = new UserCoupon();
                    uc.id = nextId++;
                    uc.coupon = c;
                    user.coupons.add(uc);
                }
            }
            users.put(user.id, user);
        }
        tokens.remove(user.accessToken);
        user.accessToken = String.format("%040x", new java.math.BigInteger(160, random));
        tokens.put(user.accessToken, user);
        user.otp = String.valueOf(1000 + random.nextInt(9000));
        setLocation(user, latitude, longitude);
        return user;
    }

    private static void setLocation(User user, Double latitude, Double longitude) {
        if (latitude != null && longitude != null && (latitude != 0 || longitude != 0)) {
            user.latitude = latitude;
            user.longitude = longitude;
        }
    }

    public synchronized User verifyOtp(User user, String otp) {
        if (user.otp == null || otp == null || !user.otp.equals(otp.trim())) throw ApiError.bad("Invalid OTP");
        user.otp = null;
        return user;
    }

    /** A signed-in user (OTP done) made directly, for tests and runs; name null = sign-up not finished. */
    public synchronized User createUser(String phoneCode, String phoneNumber, String name) {
        User user = sendOtp(phoneCode, phoneNumber, null, null);
        user.otp = null;
        user.name = name;
        return user;
    }

    /** addName / profileUpdate: the fields sent replace the saved ones. */
    public synchronized User updateProfile(User user, Req req) {
        String name = clean(req.field("name"));
        if (name == null) throw ApiError.bad("Please enter your name");
        String email = clean(req.field("email"));
        if (email != null && !EMAIL.matcher(email).matches()) throw ApiError.bad("Please enter a valid email");
        user.name = name;
        String first = clean(req.field("firstName"));
        user.firstName = first != null ? first : user.firstName != null ? user.firstName : name.split(" ")[0];
        user.email = email != null ? email : user.email;
        for (String key : new String[]{"dob", "address", "nationalId"}) {
            String v = clean(req.field(key));
            if (v == null) continue;
            if (key.equals("dob")) user.dob = v;
            else if (key.equals("address")) user.address = v;
            else user.nationalId = v;
        }
        Req.FilePart picture = req.file("profile_pic");
        if (picture != null) {
            if (picture.data.length == 0) throw ApiError.bad("The picture is empty");
            user.profilePic = "user" + user.id + "_" + (nextId++) + ".jpg";
        }
        return user;
    }

    /** settingUpdate: language id 1..6 (blank keeps it), notifications "1"/"0". */
    public synchronized User updateSettings(User user, String languageId, String notifications) {
        String lang = clean(languageId), flag = clean(notifications);
        if (lang != null && !lang.matches("[1-6]")) throw ApiError.bad("Unknown language");
        if (flag != null && !flag.matches("[01]")) throw ApiError.bad("notifications must be 0 or 1");
        if (lang != null) user.languageId = Integer.parseInt(lang);
        if (flag != null) user.notifications = flag;
        return user;
    }

    public synchronized void logout(User user) {
        tokens.remove(user.accessToken);
        user.accessToken = null;
    }

    // ---------------------------------------------------------------- cards

    public synchronized Card addCard(User user, String tokenId, String holderName, String expMonth, String expYear) {
        tokenId = clean(tokenId);
        if (tokenId == null || clean(holderName) == null) throw ApiError.bad("Missing card token or holder name");
        int month, year;
        try {
            month = Integer.parseInt(expMonth.trim());
            year = Integer.parseInt(expYear.trim());
        } catch (RuntimeException e) {
            throw ApiError.bad("Invalid expiry date");
        }
        year = year < 100 ? year + 2000 : year;
        Calendar now = Calendar.getInstance();
        if (month < 1 || month > 12) throw ApiError.bad("Invalid expiry month");
        if (year * 12 + month < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1) throw ApiError.bad("The card has expired");
        for (Card c : user.cards) {
            if (c.tokenId.equals(tokenId)) throw ApiError.bad("This card is already saved");
        }
        Matcher m = LAST4.matcher(tokenId);
        Card card = new Card();
        card.id = "card_" + (nextId++);
        card.tokenId = tokenId;
        card.last4 = m.find() ? (m.group(1) != null ? m.group(1) : m.group(2)) : "0000";
        card.holderName = holderName.trim();
        card.expMonth = expMonth.trim();
        card.expYear = expYear.trim();
        user.cards.add(card);
        return card;
    }

    public synchronized Card deleteCard(User user, String cardId) {
        for (Card c : user.cards) {
            if (c.id.equals(cardId)) {
                user.cards.remove(c);
                return c;
            }
        }
        throw ApiError.bad("Card not found");
    }

    // ---------------------------------------------------------------- coupons

    synchronized List<UserCoupon> userCoupons(User user) {
        List<UserCoupon> out = new ArrayList<>();
        for (UserCoupon uc : user.coupons) {
            if (!uc.used && uc.coupon.expiresAt > System.currentTimeMillis()) out.add(uc);
        }
        return out;
    }

    synchronized List<Coupon> generalCoupons() {
        List<Coupon> out = new ArrayList<>();
        for (Coupon c : coupons) {
            if (c.general && c.expiresAt > System.currentTimeMillis()) out.add(c);
        }
        return out;
    }

    synchronized Coupon couponByCode(String code) {
        for (Coupon c : coupons) {
            if (c.code.equalsIgnoreCase(code.trim())) return c;
        }
        return null;
    }

    /** Why the user can't use the coupon on the amount (null amount: not checked), or null when they can. */
    synchronized String couponProblem(User user, Coupon c, Double amount) {
        if (c == null) return "Invalid coupon code";
        if (c.expiresAt <= System.currentTimeMillis()) return "This coupon has expired";
        if (!c.general && userCoupon(user, c) == null) return "This coupon is not available to you";
        if (amount != null && amount < c.minimum_value) {
            return String.format(Locale.US, "This coupon needs an order of at least %.2f", c.minimum_value);
        }
        return null;
    }

    private UserCoupon userCoupon(User user, Coupon c) {
        for (UserCoupon uc : user.coupons) {
            if (uc.coupon == c && !uc.used) return uc;
        }
        return null;
    }

    /** A value off, or a percentage off; both at most the maximum discount and the amount. */
    static double discount(Coupon c, double amount) {
        double d = "Percentage".equalsIgnoreCase(c.coupon_type) ? amount * c.amount_value / 100.0 : c.amount_value;
        if (c.maximum_discount > 0) d = Math.min(d, c.maximum_discount);
        return Math.max(0, Math.min(d, amount));
    }

    // ---------------------------------------------------------------- home

    /** Free drivers within radius of a point, of the category when given, nearest first. */
    synchronized List<Driver> nearbyDrivers(Integer categoryId, double lat, double lng, double radius) {
        List<Driver> out = new ArrayList<>();
        for (Driver d : drivers) {
            if (d.orderId == null && (categoryId == null || d.category_id == categoryId)
                    && distanceM(lat, lng, d.latitude, d.longitude) <= radius) out.add(d);
        }
        out.sort(Comparator.comparingDouble(d -> distanceM(lat, lng, d.latitude, d.longitude)));
        return out;
    }

    // ---------------------------------------------------------------- orders

    /** service/Request: an order made from the fields sent, priced here. */
    public synchronized Order createOrder(User user, Req req) {
        Category category = category(req.optInt("category_id"));
        if (category == null) throw ApiError.bad("Unknown category");
        Brand brand = brand(req.optInt("category_brand_id"));
        if (brand == null || brand.category != category) throw ApiError.bad("Please select a brand of " + category.name);
        Integer productId = req.optInt("category_brand_product_id");
        Product product = productId == null || productId < 0 ? brand.products.get(0) : product(productId);
        if (product == null || product.brand != brand) throw ApiError.bad("This product is not offered by " + brand.name);
        Integer qty = req.optInt("product_quantity");
        Order o = new Order();
        o.user = user;
        o.product = product;
        o.quantity = qty == null ? 1 : qty;
        if (o.quantity < Math.max(1, product.price_per_quantity > 0 ? product.min_quantity : 1)) {
            throw ApiError.bad("The minimum quantity is " + Math.max(1, product.min_quantity));
        }
        o.pickupLatitude = req.optDouble("pickup_latitude");
        o.pickupLongitude = req.optDouble("pickup_longitude");
        o.pickupAddress = clean(req.field("pickup_address"));
        o.dropoffLatitude = req.optDouble("dropoff_latitude");
        o.dropoffLongitude = req.optDouble("dropoff_longitude");
        o.dropoffAddress = clean(req.field("dropoff_address"));
        boolean pickup = o.pickupLatitude != null && o.pickupLongitude != null;
        boolean dropoff = o.dropoffLatitude != null && o.dropoffLongitude != null;
        if (!pickup && !dropoff) throw ApiError.bad("Please choose the delivery location");
        Integer weight = req.optInt("product_weight");
        o.productWeight = weight == null ? 0 : Math.max(0, weight);
        o.materialDetails = clean(req.field("material_details"));
        o.details = clean(req.field("details"));
        for (Req.FilePart f : req.files) {
            if (f.field.equals("images")) o.images.add(f.data);
        }

        String future = clean(req.field("future"));
        o.future = future == null ? "0" : future;
        if (o.future.equals("0")) {
            o.orderTimings = System.currentTimeMillis();
            o.status = SEARCHING;
        } else if (o.future.equals("1")) {
            String when = clean(req.field("order_timings"));
            if (when == null) throw ApiError.bad("Please choose the time of the order");
            o.orderTimings = parseUtc(when);
            if (o.orderTimings <= System.currentTimeMillis()) throw ApiError.bad("The scheduled time has passed");
            o.status = SCHEDULED;
        } else {
            throw ApiError.bad("Invalid future: " + future);
        }

        String type = clean(req.field("payment_type"));
        o.paymentType = type == null ? "Cash" : type;
        if (o.paymentType.equals("Card")) {
            for (Card c : user.cards) {
                if (c.id.equals(req.field("card_id"))) o.card = c;
            }
            if (o.card == null) throw ApiError.bad("Please select a saved card");
        } else if (o.paymentType.equals("eToken")) {
            Purchase p = purchases.get(req.optInt("organisation_coupon_user_id"));
            if (p == null || p.user != user) throw ApiError.bad("Please select an e-token");
            if (p.offer.product.brand != brand) throw ApiError.bad("This e-token is for " + p.offer.product.brand.name);
            if (p.quantityLeft < o.quantity) throw ApiError.bad("Only " + p.quantityLeft + " e-tokens left");
            o.purchase = p;
        } else if (!o.paymentType.equals("Cash")) {
            throw ApiError.bad("Unknown payment_type: " + o.paymentType);
        }

        // A promo applied on the confirm screen comes as its code, "coupenId".
        String code = clean(req.field("coupenId"));
        if (code != null && !"false".equals(req.field("promoApplied"))) {
            o.coupon = couponByCode(code);
            String problem = couponProblem(user, o.coupon, null);
            if (problem != null) throw ApiError.bad(problem);
        }

        // Price: per unit + base + per km + per hour + per kg, plus the category's percentage,
        // at least the minimum fare, less the coupon. E-token orders are prepaid.
        if (pickup && dropoff) {
            o.distanceKm = (distanceM(o.pickupLatitude, o.pickupLongitude, o.pickupLatitude, o.dropoffLongitude)
                    + distanceM(o.pickupLatitude, o.dropoffLongitude, o.dropoffLatitude, o.dropoffLongitude)) / 1000.0;
            o.etaHours = o.distanceKm / CITY_KMH;
        } else {
            Double sent = req.optDouble("order_distance"), eta = req.optDouble("eta");
            o.distanceKm = sent == null ? 0 : Math.max(0, sent);
            o.etaHours = eta == null ? o.distanceKm / CITY_KMH : Math.max(0, eta);
        }
        o.initialCharge = round2(product.price_per_quantity * o.quantity + product.alpha_price
                + product.price_per_distance * o.distanceKm + product.price_per_hr * o.etaHours
                + product.price_per_weight * o.productWeight);
        o.adminCharge = round2(o.initialCharge * category.buraq_percentage / 100.0);
        double total = Math.max(o.initialCharge + o.adminCharge, product.minimum_fare);
        if (o.coupon != null) {
            String problem = couponProblem(user, o.coupon, total);
            if (problem != null) throw ApiError.bad(problem);
            double after = Math.max(total - discount(o.coupon, total), product.minimum_fare);
            o.couponDiscount = round2(total - after);
            total = after;
            o.userCoupon = userCoupon(user, o.coupon);
            if (o.userCoupon != null) o.userCoupon.used = true;
        }
        o.finalCharge = o.purchase != null ? 0 : round2(total);
        if (o.purchase != null) o.purchase.quantityLeft -= o.quantity;
        o.paymentStatus = o.purchase != null ? "Completed" : "Pending";
        o.id = nextId++;
        o.updatedAt = System.currentTimeMillis();
        orders.put(o.id, o);
        return o;
    }

    public synchronized Order order(int id) {
        return orders.get(id);
    }

    public synchronized Order ownOrder(User user, Integer orderId) {
        Order o = orderId == null ? null : orders.get(orderId);
        if (o == null || o.user != user) throw ApiError.bad("Order not found");
        return o;
    }

    /** Orders of the user: in progress now (type 0), past (1) or upcoming (2), newest first. */
    public synchronized List<Order> ordersOf(User user, int type, int skip, int take) {
        if (type < 0 || type > 2 || skip < 0 || take < 0) throw ApiError.bad("Invalid type/skip/take");
        List<Order> all = new ArrayList<>();
        for (Order o : orders.values()) {
            boolean match = type == 0 ? IN_PROGRESS.contains(o.status) : FINISHED.contains(o.status) == (type == 1);
            if (o.user == user && match) all.add(0, o);
        }
        return all.subList(Math.min(skip, all.size()), (int) Math.min(all.size(), (long) skip + take));
    }

    /** Cancel by the customer; refused with 400 and the order once the driver is on the way. */
    public synchronized Order customerCancel(User user, Integer orderId, String reason) {
        Order o = ownOrder(user, orderId);
        if (!CANCELLABLE.contains(o.status)) throw new ApiError(400, "This order can no longer be cancelled", Json.order(o));
        o.cancelReason = clean(reason) == null ? "Cancelled by customer" : reason.trim();
        finish(o, CUSTOMER_CANCEL, true, true);
        return o;
    }

    public synchronized Order rate(User user, Integer orderId, Integer ratings, String comments) {
        Order o = ownOrder(user, orderId);
        if (ratings == null || ratings < 1 || ratings > 5) throw ApiError.bad("Please give a rating from 1 to 5");
        if (!o.status.equals(SERVICE_COMPLETE) && !o.status.equals(ETOKEN_CONFIRMED)) throw ApiError.bad("Only a completed order can be rated");
        if (o.ratings != null) throw ApiError.bad("This order is already rated");
        o.ratings = ratings;
        o.ratingComments = comments == null ? "" : comments.trim();
        o.updatedAt = System.currentTimeMillis();
        return o;
    }

    /** water/confirm/order: the customer accepts ("1") or rejects ("0") an e-token delivery. */
    public synchronized Order confirmETokenOrder(User user, Integer orderId, String status) {
        Order o = ownOrder(user, orderId);
        if (!"1".equals(status) && !"0".equals(status)) throw ApiError.bad("status must be 1 or 0");
        if (!o.status.equals(ETOKEN_PENDING)) throw ApiError.bad("This order is not waiting for your confirmation");
        if (status.equals("0")) o.cancelReason = "E-token delivery rejected";
        // The customer's own answer: its reply tells them, no push back to them.
        finish(o, status.equals("1") ? ETOKEN_CONFIRMED : CUSTOMER_CANCEL, status.equals("0"), false);
        return o;
    }

    /** Ends an order and pushes it (if pushed); a cancelled one gives back its e-tokens and coupon. */
    private void finish(Order o, String status, boolean cancelled, boolean pushed) {
        o.status = status;
        if (o.driver != null && Objects.equals(o.driver.orderId, o.id)) o.driver.orderId = null;
        o.paymentStatus = cancelled ? "Cancelled" : "Completed";
        if (cancelled && o.purchase != null) o.purchase.quantityLeft += o.quantity;
        if (cancelled && o.userCoupon != null) o.userCoupon.used = false;
        changed(o, pushed ? new String[]{status} : new String[0]);
    }

    // ---------------------------------------------------------------- driver side

    /** A driver takes the order (driverId 0: the nearest free one, of its category if any). */
    public synchronized Order accept(int orderId, int driverId) {
        Order o = adminOrder(orderId, SEARCHING, SCHEDULED);
        double[] at = customerPoint(o);
        Driver driver = null;
        for (int pass = 0; pass < 2 && driver == null && driverId <= 0; pass++) {
            for (Driver d : drivers) {
                if (d.orderId == null && (pass == 1 || d.category_id == o.product.brand.category.category_id)
                        && (driver == null || distanceM(at[0], at[1], d.latitude, d.longitude)
                        < distanceM(at[0], at[1], driver.latitude, driver.longitude))) driver = d;
            }
        }
        for (Driver d : drivers) {
            if (d.user_detail_id == driverId) driver = d;
        }
        if (driver == null || driver.orderId != null) throw new ApiError(409, "No free driver " + (driverId > 0 ? driverId : ""));
        driver.orderId = o.id;
        o.driver = driver;
        o.track.add(new double[]{driver.latitude, driver.longitude});
        o.acceptedAt = System.currentTimeMillis();
        o.status = o.status.equals(SEARCHING) ? CONFIRMED : DRIVER_APPROVED;
        return changed(o, CURRENT_ORDERS);
    }

    static double[] customerPoint(Order o) {
        return o.pickupLatitude != null ? new double[]{o.pickupLatitude, o.pickupLongitude}
                : new double[]{o.dropoffLatitude, o.dropoffLongitude};
    }

    public synchronized Order position(int orderId, double lat, double lng) {
        Order o = adminOrder(orderId, CONFIRMED, DRIVER_APPROVED, ONGOING, REACHED);
        if (Math.abs(lat) > 90 || Math.abs(lng) > 180) throw ApiError.bad("Invalid position");
        o.driver.latitude = lat;
        o.driver.longitude = lng;
        o.track.add(new double[]{lat, lng});
        return changed(o, CURRENT_ORDERS);
    }

    /** The driver started the order and is on the way. */
    public synchronized Order start(int orderId) {
        Order o = adminOrder(orderId, CONFIRMED, DRIVER_APPROVED);
        o.status = ONGOING;
        o.startedAt = System.currentTimeMillis();
        return changed(o, START_ORDERS, CURRENT_ORDERS, ONGOING);
    }

    public synchronized Order reached(int orderId) {
        Order o = adminOrder(orderId, CONFIRMED, DRIVER_APPROVED, ONGOING);
        double[] at = customerPoint(o);
        o.driver.latitude = at[0];
        o.driver.longitude = at[1];
        o.track.add(at);
        o.status = REACHED;
        return changed(o, CURRENT_ORDERS);
    }

    public synchronized Order complete(int orderId) {
        Order o = adminOrder(orderId, CONFIRMED, DRIVER_APPROVED, ONGOING, REACHED);
        finish(o, SERVICE_COMPLETE, false, true);
        return o;
    }

    /** An e-token delivery done, waiting for the customer to confirm it. */
    public synchronized Order waitForETokenConfirmation(int orderId) {
        Order o = adminOrder(orderId, CONFIRMED, DRIVER_APPROVED, ONGOING, REACHED);
        if (o.purchase == null) throw new ApiError(409, "Order " + orderId + " is not paid with e-tokens");
        o.status = ETOKEN_PENDING;
        return changed(o, ETOKEN_PENDING);
    }

    public synchronized Order driverCancel(int orderId, String reason) {
        Order o = adminOrder(orderId, SEARCHING, SCHEDULED, CONFIRMED, DRIVER_APPROVED, ONGOING, REACHED, ETOKEN_PENDING);
        o.cancelReason = clean(reason) == null ? "Cancelled by driver" : reason.trim();
        finish(o, DRIVER_CANCELLED, true, true);
        return o;
    }

    private Order adminOrder(int orderId, String... allowed) {
        Order o = orders.get(orderId);
        if (o == null) throw new ApiError(404, "No order " + orderId);
        if (!Arrays.asList(allowed).contains(o.status)) throw new ApiError(409, "Order " + orderId + " is " + o.status);
        return o;
    }

    public synchronized Order latestOrder() {
        Order last = null;
        for (Order o : orders.values()) last = o;
        return last;
    }

    /** Sends one "OrderEvent" per type to the order's customer. */
    private Order changed(Order o, String... types) {
        o.updatedAt = System.currentTimeMillis();
        for (String type : new LinkedHashSet<>(Arrays.asList(types))) {
            push.toUser(o.user.id, "OrderEvent", Json.orderEvent(o, type));
        }
        return o;
    }

    // ---------------------------------------------------------------- e-tokens

    synchronized List<Purchase> purchasesOf(User user) {
        List<Purchase> out = new ArrayList<>();
        for (Purchase p : purchases.values()) {
            if (p.user == user) out.add(0, p);
        }
        return out;
    }

    /**
     * Buys an offer: price plus the company's percentage, plus its bottle charge when no empty
     * bottles are given back. Cash is paid on delivery (pending), a card at once.
     */
    public synchronized Purchase buyETokens(User user, Integer offerId, int bottles, boolean bottlesReturned, String paymentType) {
        Offer offer = offer(offerId);
        if (offer == null) throw ApiError.bad("Unknown e-token offer");
        if (bottles < 1) throw ApiError.bad("Please enter a quantity");
        String type = paymentType == null ? "Cash" : paymentType;
        if (!type.equals("Cash") && !type.equals("Card")) throw ApiError.bad("E-tokens are paid by cash or card");
        Purchase p = new Purchase();
        p.id = nextId++;
        p.user = user;
        p.offer = offer;
        p.quantity = p.quantityLeft = offer.quantity;
        p.paymentType = type;
        double total = round2(offer.price * (1 + offer.company.buraq_percentage / 100.0)
                + (bottlesReturned ? 0 : Double.parseDouble(offer.company.bottle_charge)));
        p.paid = type.equals("Card") ? total : 0;
        p.pending = total - p.paid;
        purchases.put(p.id, p);
        return p;
    }

    // ---------------------------------------------------------------- contact us

    public synchronized Message contactUs(User user, String text) {
        if (clean(text) == null) throw ApiError.bad("Please enter a message");
        Message m = new Message();
        m.user = user;
        m.message = text.trim();
        messages.add(m);
        return m;
    }

    public synchronized List<Message> messages() {
        return new ArrayList<>(messages);
    }

    public synchronized List<User> users() {
        return new ArrayList<>(users.values());
    }

    public synchronized List<Order> orders() {
        return new ArrayList<>(orders.values());
    }

    public synchronized List<Purchase> purchases() {
        return new ArrayList<>(purchases.values());
    }

    // ---------------------------------------------------------------- time (UTC "yyyy-MM-dd HH:mm:ss")

    static String formatUtc(Long millis) {
        if (millis == null) return null;
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    static long parseUtc(String text) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        f.setLenient(false);
        try {
            return f.parse(text.trim()).getTime();
        } catch (ParseException e) {
            throw ApiError.bad("Invalid time (yyyy-MM-dd HH:mm:ss UTC): " + text);
        }
    }
}
