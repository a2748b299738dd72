package com.torritix.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the stand-in for the app's backend, which can't be had here: its whole state, in
 * memory, seeded from stubs/data/backend.json, and the rules that change it. Every public method
 * is synchronized on the store. Order changes are pushed through {@link Push} (the Socket.IO
 * server) as "OrderEvent" payloads.
 */
public final class Store {

    /** Receives the socket payloads for a user. */
    public interface Push {
        void toUser(int userId, String event, JsonObject payload);
    }

    static final String ORDER_EVENT = "OrderEvent";
    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    private static final double CITY_SPEED_KMH = 30.0;
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    /** Card tokens of the card-tokenising stand-in: "tok_<last 4 digits>_<MMYY>". */
    private static final Pattern TOKEN_LAST4 = Pattern.compile("^tok_(\\d{4})_");
    private static final Pattern LAST4 = Pattern.compile("(\\d{4})$");

    private final SecureRandom random = new SecureRandom();
    private final long startedAt = System.currentTimeMillis();

    // Catalog (seed).
    final JsonObject settings;
    final double seedLatitude;
    final double seedLongitude;
    final List<Category> categories = new ArrayList<>();
    final List<SupportService> supportServices = new ArrayList<>();
    final List<Coupon> coupons = new ArrayList<>();
    final List<Company> companies = new ArrayList<>();
    final List<Driver> drivers = new ArrayList<>();
    final JsonArray emergencyContacts;

    // Made by requests.
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, User> tokens = new LinkedHashMap<>();
    final Map<Integer, Order> orders = new LinkedHashMap<>();
    final Map<Integer, Purchase> purchases = new LinkedHashMap<>();
    final List<Message> messages = new ArrayList<>();
    /** Uploaded files by name: content type and bytes. */
    final Map<String, Object[]> uploads = new LinkedHashMap<>();

    private int nextUserId = 1;
    private int nextOrderId = 1;
    private int nextPurchaseId = 1;
    private int nextCardId = 1;
    private int nextCouponUserId = 1;
    private int nextMessageId = 1;
    private int nextUploadId = 1;
    private int nextRatingId = 1;

    private volatile String baseUrl = "http://127.0.0.1:3001/";
    private volatile Push push = (userId, event, payload) -> { };
    final Render render = new Render(this);

    Store(JsonObject seed) {
        settings = seed.has("settings") ? seed.getAsJsonObject("settings") : new JsonObject();
        JsonObject seedLocation = seed.getAsJsonObject("seed_location");
        seedLatitude = seedLocation.get("latitude").getAsDouble();
        seedLongitude = seedLocation.get("longitude").getAsDouble();
        loadCatalog(seed);
        emergencyContacts = seed.has("emergency_contacts") ? seed.getAsJsonArray("emergency_contacts") : new JsonArray();
    }

    static Store fromFile(Path file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return new Store(JsonParser.parseReader(reader).getAsJsonObject());
        }
    }

    void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    String baseUrl() {
        return baseUrl;
    }

    void setPush(Push push) {
        this.push = push;
    }

    /** A seed image path ("/images/x.png") as a URL on this server. */
    String url(String path) {
        if (path == null || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        return baseUrl + (path.startsWith("/") ? path.substring(1) : path);
    }

    // ---------------------------------------------------------------- seed

    private void loadCatalog(JsonObject seed) {
        for (JsonElement ce : seed.getAsJsonArray("categories")) {
            JsonObject c = ce.getAsJsonObject();
            Category category = new Category();
            category.id = c.get("category_id").getAsInt();
            category.name = str(c, "name");
            category.image = str(c, "image_url");
            category.buraqPercentage = num(c, "buraq_percentage", 0);
            for (JsonElement be : c.getAsJsonArray("brands")) {
                JsonObject b = be.getAsJsonObject();
                Brand brand = new Brand();
                brand.id = b.get("category_brand_id").getAsInt();
                brand.category = category;
                brand.name = str(b, "name");
                brand.image = str(b, "image_url");
                int sort = 1;
                for (JsonElement pe : b.getAsJsonArray("products")) {
                    JsonObject p = pe.getAsJsonObject();
                    Product product = new Product();
                    product.id = p.get("category_brand_product_id").getAsInt();
                    product.brand = brand;
                    product.name = str(p, "name");
                    product.description = str(p, "description");
                    product.image = p.has("image_url") ? str(p, "image_url") : brand.image;
                    product.sortOrder = p.has("sort_order") ? p.get("sort_order").getAsInt() : sort;
                    product.seatingCapacity = p.has("seating_capacity") ? p.get("seating_capacity").getAsInt() : null;
                    product.pricePerQuantity = num(p, "price_per_quantity", 0);
                    product.alphaPrice = num(p, "alpha_price", 0);
                    product.pricePerDistance = num(p, "price_per_distance", 0);
                    product.pricePerHr = num(p, "price_per_hr", 0);
                    product.pricePerWeight = num(p, "price_per_weight", 0);
                    product.minimumFare = num(p, "minimum_fare", 0);
                    product.minQuantity = (int) num(p, "min_quantity", 1);
                    product.maxQuantity = (int) num(p, "max_quantity", 1);
                    brand.products.add(product);
                    sort++;
                }
                category.brands.add(brand);
            }
            categories.add(category);
        }
        if (seed.has("support_services")) {
            for (JsonElement se : seed.getAsJsonArray("support_services")) {
                JsonObject s = se.getAsJsonObject();
                SupportService service = new SupportService();
                service.categoryId = s.get("category_id").getAsInt();
                service.name = str(s, "name");
                service.image = str(s, "image_url");
                service.phoneNumber = str(s, "phone_number");
                service.buraqPercentage = num(s, "buraq_percentage", 0);
                supportServices.add(service);
            }
        }
        if (seed.has("coupons")) {
            for (JsonElement ce : seed.getAsJsonArray("coupons")) {
                JsonObject c = ce.getAsJsonObject();
                Coupon coupon = new Coupon();
                coupon.id = c.get("coupon_id").getAsInt();
                coupon.code = str(c, "code");
                coupon.type = str(c, "coupon_type");
                coupon.amount = num(c, "amount_value", 0);
                coupon.minimum = num(c, "minimum_value", 0);
                coupon.maximumDiscount = num(c, "maximum_discount", 0);
                coupon.expiresAt = startedAt + (long) (num(c, "expires_in_days", 30) * DAY_MS);
                coupon.general = c.has("general") && c.get("general").getAsBoolean();
                coupons.add(coupon);
            }
        }
        if (seed.has("companies")) {
            for (JsonElement ce : seed.getAsJsonArray("companies")) {
                JsonObject c = ce.getAsJsonObject();
                Company company = new Company();
                company.id = c.get("organisation_id").getAsInt();
                company.name = str(c, "name");
                company.image = str(c, "image_url");
                company.address = str(c, "address");
                company.latitude = num(c, "latitude", seedLatitude);
                company.longitude = num(c, "longitude", seedLongitude);
                company.buraqPercentage = (int) num(c, "buraq_percentage", 0);
                company.bottleCharge = c.has("bottle_charge") ? c.get("bottle_charge").getAsString() : "0";
                JsonObject days = c.has("service_days") ? c.getAsJsonObject("service_days") : new JsonObject();
                for (String day : Render.DAYS) {
                    company.serviceDays.put(day, days.has(day) ? days.get(day).getAsString() : "0");
                }
                for (JsonElement oe : c.getAsJsonArray("etokens")) {
                    JsonObject o = oe.getAsJsonObject();
                    Offer offer = new Offer();
                    offer.id = o.get("organisation_coupon_id").getAsInt();
                    offer.company = company;
                    offer.product = product(o.get("category_brand_product_id").getAsInt());
                    if (offer.product == null || offer.product.brand.id != o.get("category_brand_id").getAsInt()) {
                        throw new IllegalStateException("backend.json: e-token offer " + offer.id + " names an unknown product");
                    }
                    offer.quantity = o.get("quantity").getAsInt();
                    offer.price = o.get("price").getAsDouble();
                    company.offers.add(offer);
                }
                companies.add(company);
            }
        }
        if (seed.has("drivers")) {
            for (JsonElement de : seed.getAsJsonArray("drivers")) {
                JsonObject d = de.getAsJsonObject();
                Driver driver = new Driver();
                driver.userDetailId = d.get("user_detail_id").getAsInt();
                driver.userId = d.has("user_id") ? d.get("user_id").getAsInt() : 10000 + driver.userDetailId;
                driver.name = str(d, "name");
                driver.phoneCode = str(d, "phone_code");
                driver.phoneNumber = str(d, "phone_number");
                driver.profilePicUrl = d.has("profile_pic_url") ? str(d, "profile_pic_url")
                        : "/images/driver_" + driver.userDetailId + ".png";
                driver.categoryId = d.get("category_id").getAsInt();
                driver.brandId = d.has("category_brand_id") ? d.get("category_brand_id").getAsInt() : 0;
                driver.latitude = d.get("latitude").getAsDouble();
                driver.longitude = d.get("longitude").getAsDouble();
                driver.vehicleName = str(d, "vehicle_name");
                driver.vehicleColor = str(d, "vehicle_color");
                driver.ratingsAvg = (int) num(d, "ratings_avg", 5);
                driver.ratingCount = (int) num(d, "rating_count", 0);
                drivers.add(driver);
            }
        }
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static double num(JsonObject o, String key, double fallback) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsDouble() : fallback;
    }

    // ---------------------------------------------------------------- lookups

    Category category(int id) {
        for (Category c : categories) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    Brand brand(int id) {
        for (Category c : categories) {
            for (Brand b : c.brands) {
                if (b.id == id) {
                    return b;
                }
            }
        }
        return null;
    }

    Product product(int id) {
        for (Category c : categories) {
            for (Brand b : c.brands) {
                for (Product p : b.products) {
                    if (p.id == id) {
                        return p;
                    }
                }
            }
        }
        return null;
    }

    Company company(int id) {
        for (Company c : companies) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    Offer offer(int id) {
        for (Company c : companies) {
            for (Offer o : c.offers) {
                if (o.id == id) {
                    return o;
                }
            }
        }
        return null;
    }

    Coupon couponByCode(String code) {
        for (Coupon c : coupons) {
            if (c.code.equalsIgnoreCase(code.trim())) {
                return c;
            }
        }
        return null;
    }

    Driver driver(int userDetailId) {
        for (Driver d : drivers) {
            if (d.userDetailId == userDetailId) {
                return d;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- users and sign-in

    /** The user owning an access token; 401 when it is missing or unknown. */
    public synchronized User auth(String token) {
        User user = token == null ? null : tokens.get(token.trim());
        if (user == null) {
            throw ApiError.unauthorized();
        }
        return user;
    }

    public synchronized User userByToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    public synchronized User userByPhone(String phoneCode, String phoneNumber) {
        for (User u : users.values()) {
            if (u.phoneCode.equals(phoneCode) && u.phoneNumber.equals(phoneNumber)) {
                return u;
            }
        }
        return null;
    }

    /**
     * sendOtp: finds or creates the user of the phone, issues a new OTP and a new access token
     * (the earlier token of that user stops working).
     */
    public synchronized User sendOtp(String phoneCode, String phoneNumber, String timezone, Double latitude, Double longitude) {
        String code = phoneCode == null ? "" : phoneCode.trim();
        if (!code.startsWith("+")) {
            code = "+" + code;
        }
        if (!code.matches("\\+\\d{1,4}")) {
            throw ApiError.bad("Invalid country code");
        }
        String number = phoneNumber == null ? "" : phoneNumber.trim();
        if (!number.matches("\\d{5,15}") || number.startsWith("0")) {
            throw ApiError.bad("Invalid phone number");
        }
        User user = userByPhone(code, number);
        if (user == null) {
            user = newUser(code, number);
        }
        if (user.accessToken != null) {
            tokens.remove(user.accessToken);
        }
        user.accessToken = newToken();
        tokens.put(user.accessToken, user);
        int digits = settings.has("otp_digits") ? settings.get("otp_digits").getAsInt() : 4;
        StringBuilder otp = new StringBuilder();
        otp.append(1 + random.nextInt(9));
        while (otp.length() < digits) {
            otp.append(random.nextInt(10));
        }
        user.otp = otp.toString();
        user.otpVerified = false;
        if (timezone != null) {
            user.timezone = timezone;
        }
        setLocation(user, latitude, longitude);
        return user;
    }

    private User newUser(String phoneCode, String phoneNumber) {
        User user = new User();
        user.id = nextUserId++;
        user.userDetailId = 1000 + user.id;
        user.phoneCode = phoneCode;
        user.phoneNumber = phoneNumber;
        user.createdAt = System.currentTimeMillis();
        // Personal coupons are handed to each new user.
        for (Coupon c : coupons) {
            if (!c.general) {
                UserCoupon uc = new UserCoupon();
                uc.id = nextCouponUserId++;
                uc.coupon = c;
                user.coupons.add(uc);
            }
        }
        users.put(user.id, user);
        return user;
    }

    private String newToken() {
        byte[] bytes = new byte[20];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static void setLocation(User user, Double latitude, Double longitude) {
        if (latitude != null && longitude != null && !(latitude == 0.0 && longitude == 0.0)
                && Math.abs(latitude) <= 90 && Math.abs(longitude) <= 180) {
            user.latitude = latitude;
            user.longitude = longitude;
        }
    }

    /** verifyOTP: the code must be the last one sent to this user. */
    public synchronized User verifyOtp(User user, String otp) {
        if (otp == null || otp.trim().isEmpty()) {
            throw ApiError.bad("Enter the code sent to your phone");
        }
        if (user.otp == null || !user.otp.equals(otp.trim())) {
            throw ApiError.bad("Invalid OTP");
        }
        user.otpVerified = true;
        user.otp = null;
        return user;
    }

    /**
     * A signed-in user made directly (for tests and runs): verified, with the given name (null
     * for one who has not finished sign-up).
     */
    public synchronized User createUser(String phoneCode, String phoneNumber, String name) {
        User user = sendOtp(phoneCode, phoneNumber, null, null, null);
        user.otpVerified = true;
        user.otp = null;
        if (name != null) {
            user.name = name;
            user.firstName = name.split(" ")[0];
        }
        return user;
    }

    /** addName / profileUpdate: the fields sent replace the saved ones. */
    public synchronized User updateProfile(User user, Map<String, String> fields, Req.FilePart picture, boolean nameRequired) {
        String name = trimmed(fields.get("name"));
        if (name == null && (nameRequired || fields.containsKey("name"))) {
            throw ApiError.bad("Please enter your name");
        }
        String email = trimmed(fields.get("email"));
        if (email != null && !EMAIL.matcher(email).matches()) {
            throw ApiError.bad("Please enter a valid email");
        }
        String dob = trimmed(fields.get("dob"));
        if (dob != null) {
            SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
            format.setLenient(false);
            try {
                if (format.parse(dob).getTime() > System.currentTimeMillis()) {
                    throw ApiError.bad("Date of birth is in the future");
                }
            } catch (ParseException e) {
                throw ApiError.bad("Invalid date of birth: " + dob);
            }
        }
        if (name != null) {
            user.name = name;
        }
        String firstName = trimmed(fields.get("firstName"));
        if (firstName != null) {
            user.firstName = firstName;
        } else if (name != null && user.firstName == null) {
            user.firstName = name.split(" ")[0];
        }
        if (fields.containsKey("lastName")) {
            user.lastName = trimmed(fields.get("lastName"));
        }
        if (email != null) {
            user.email = email;
        }
        if (dob != null) {
            user.dob = dob;
        }
        String address = trimmed(fields.get("address"));
        if (address != null) {
            user.address = address;
        }
        String nationalId = trimmed(fields.get("nationalId"));
        if (nationalId != null) {
            user.nationalId = nationalId;
        }
        if (picture != null) {
            if (picture.data.length == 0) {
                throw ApiError.bad("The picture is empty");
            }
            String name1 = saveUpload("user" + user.id, picture);
            user.profilePic = name1;
            user.profilePicUrl = baseUrl + "uploads/" + name1;
        }
        return user;
    }

    String saveUpload(String prefix, Req.FilePart file) {
        String ext = "bin";
        if (file.filename != null && file.filename.contains(".")) {
            ext = file.filename.substring(file.filename.lastIndexOf('.') + 1).replaceAll("[^A-Za-z0-9]", "");
        }
        String name = prefix + "_" + (nextUploadId++) + "." + (ext.isEmpty() ? "bin" : ext);
        uploads.put(name, new Object[]{file.contentType == null ? "application/octet-stream" : file.contentType, file.data});
        return name;
    }

    synchronized Object[] upload(String name) {
        return uploads.get(name);
    }

    /** settingUpdate: language id 1..6 (blank keeps it) and notifications "1"/"0". */
    public synchronized User updateSettings(User user, String languageId, String notifications) {
        String lang = trimmed(languageId);
        Integer id = null;
        if (lang != null) {
            try {
                id = Integer.parseInt(lang);
            } catch (NumberFormatException e) {
                throw ApiError.bad("Invalid language_id");
            }
            if (id < 1 || id > 6) {
                throw ApiError.bad("Unknown language");
            }
        }
        String flag = trimmed(notifications);
        if (flag != null && !flag.equals("0") && !flag.equals("1")) {
            throw ApiError.bad("notifications must be 0 or 1");
        }
        if (id != null) {
            user.languageId = id;
        }
        if (flag != null) {
            user.notifications = flag;
        }
        return user;
    }

    /** updateData: device details sent after sign-in. */
    public synchronized User updateData(User user, Req req) {
        String fcm = req.optional("fcm_id");
        if (fcm != null) {
            user.fcmId = fcm;
        }
        String tz = req.optional("timezone");
        if (tz != null) {
            user.timezone = tz;
        }
        Integer lang = req.optInt("language_id");
        if (lang != null) {
            updateSettings(user, String.valueOf(lang), null);
        }
        setLocation(user, req.optDouble("latitude"), req.optDouble("longitude"));
        return user;
    }

    public synchronized void logout(User user) {
        tokens.remove(user.accessToken);
        user.accessToken = null;
    }

    private static String trimmed(String s) {
        if (s == null) {
            return null;
        }
        s = s.trim();
        return s.isEmpty() || s.equals("null") ? null : s;
    }

    // ---------------------------------------------------------------- cards

    /**
     * addUserCard: the card's last 4 digits come from "last4" when sent, else from the token
     * ("tok_4242_0830" or a token ending in 4 digits).
     */
    public synchronized Card addCard(User user, String tokenId, String holderName, String expMonth, String expYear, String last4) {
        if (trimmed(tokenId) == null) {
            throw ApiError.bad("Missing card token");
        }
        if (trimmed(holderName) == null) {
            throw ApiError.bad("Missing card holder name");
        }
        int month;
        int year;
        try {
            month = Integer.parseInt(expMonth.trim());
            year = Integer.parseInt(expYear.trim());
        } catch (RuntimeException e) {
            throw ApiError.bad("Invalid expiry date");
        }
        if (month < 1 || month > 12) {
            throw ApiError.bad("Invalid expiry month");
        }
        if (year < 100) {
            year += 2000;
        }
        java.util.Calendar now = java.util.Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int thisYear = now.get(java.util.Calendar.YEAR);
        int thisMonth = now.get(java.util.Calendar.MONTH) + 1;
        if (year < thisYear || (year == thisYear && month < thisMonth)) {
            throw ApiError.bad("The card has expired");
        }
        for (Card c : user.cards) {
            if (c.tokenId.equals(tokenId.trim())) {
                throw ApiError.bad("This card is already saved");
            }
        }
        String digits = trimmed(last4);
        if (digits == null || !digits.matches("\\d{4}")) {
            Matcher t = TOKEN_LAST4.matcher(tokenId.trim());
            Matcher m = LAST4.matcher(tokenId.trim());
            digits = t.find() ? t.group(1) : m.find() ? m.group(1) : "0000";
        }
        Card card = new Card();
        card.id = "card_" + (nextCardId++);
        card.tokenId = tokenId.trim();
        card.last4 = digits;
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

    private Card userCard(User user, String cardId) {
        for (Card c : user.cards) {
            if (c.id.equals(cardId)) {
                return c;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- coupons

    /** The user's coupons still usable: personal ones not used, both kinds not expired. */
    synchronized List<UserCoupon> usableUserCoupons(User user) {
        List<UserCoupon> out = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (UserCoupon uc : user.coupons) {
            if (!uc.used && uc.coupon.expiresAt > now) {
                out.add(uc);
            }
        }
        return out;
    }

    synchronized List<Coupon> usableGeneralCoupons() {
        List<Coupon> out = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Coupon c : coupons) {
            if (c.general && c.expiresAt > now) {
                out.add(c);
            }
        }
        return out;
    }

    /** The reason a coupon can't be used by the user on an amount, or null when it can. */
    synchronized String couponProblem(User user, Coupon coupon, Double amount) {
        if (coupon == null) {
            return "Invalid coupon code";
        }
        if (coupon.expiresAt <= System.currentTimeMillis()) {
            return "This coupon has expired";
        }
        if (!coupon.general && userCoupon(user, coupon) == null) {
            return "This coupon is not available to you";
        }
        if (amount != null && amount < coupon.minimum) {
            return String.format(Locale.US, "This coupon needs an order of at least %.2f", coupon.minimum);
        }
        return null;
    }

    private UserCoupon userCoupon(User user, Coupon coupon) {
        for (UserCoupon uc : user.coupons) {
            if (uc.coupon == coupon && !uc.used) {
                return uc;
            }
        }
        return null;
    }

    /** Discount of a coupon on an amount: a value, or a percentage up to the maximum discount. */
    static double discount(Coupon coupon, double amount) {
        double d;
        if ("Percentage".equalsIgnoreCase(coupon.type)) {
            d = amount * coupon.amount / 100.0;
            if (coupon.maximumDiscount > 0) {
                d = Math.min(d, coupon.maximumDiscount);
            }
        } else {
            d = coupon.amount;
            if (coupon.maximumDiscount > 0) {
                d = Math.min(d, coupon.maximumDiscount);
            }
        }
        return Math.max(0, Math.min(d, amount));
    }

    // ---------------------------------------------------------------- home

    /** Drivers free and within radius metres of a point, of a category when given, nearest first. */
    public synchronized List<Driver> nearbyDrivers(Integer categoryId, double latitude, double longitude, double radiusM) {
        List<Driver> out = new ArrayList<>();
        for (Driver d : drivers) {
            if (d.orderId != null) {
                continue;
            }
            if (categoryId != null && d.categoryId != categoryId) {
                continue;
            }
            if (Geo.distanceM(latitude, longitude, d.latitude, d.longitude) <= radiusM) {
                out.add(d);
            }
        }
        out.sort((a, b) -> Double.compare(Geo.distanceM(latitude, longitude, a.latitude, a.longitude),
                Geo.distanceM(latitude, longitude, b.latitude, b.longitude)));
        return out;
    }

    /**
     * homeApi and the "CustHomeMap" socket event: the brands of the category (all brands when no
     * category is given), the nearby free drivers and the services.
     */
    public synchronized JsonObject serviceDetails(User user, Integer categoryId, Double latitude, Double longitude, Double radiusM) {
        if (categoryId != null && category(categoryId) == null) {
            throw ApiError.bad("Unknown category");
        }
        if (latitude == null || longitude == null) {
            if (user.latitude == null) {
                throw ApiError.bad("Missing latitude/longitude");
            }
            latitude = user.latitude;
            longitude = user.longitude;
        }
        setLocation(user, latitude, longitude);
        double radius = radiusM != null && radiusM > 0 ? radiusM
                : settings.has("home_radius_m") ? settings.get("home_radius_m").getAsDouble() : 50000;
        JsonObject out = new JsonObject();
        JsonArray cats = new JsonArray();
        for (Category c : categories) {
            if (categoryId == null || c.id == categoryId) {
                for (Brand b : c.brands) {
                    cats.add(render.brandCategory(b));
                }
            }
        }
        out.add("categories", cats);
        JsonArray drv = new JsonArray();
        for (Driver d : nearbyDrivers(categoryId, latitude, longitude, radius)) {
            drv.add(render.driverDetail(d, latitude, longitude));
        }
        out.add("drivers", drv);
        out.add("services", render.services());
        return out;
    }

    // ---------------------------------------------------------------- orders

    /** service/Request: an order made from the fields sent, priced here. */
    public synchronized Order createOrder(User user, Req req) {
        Integer categoryId = req.optInt("category_id");
        if (categoryId == null) {
            throw ApiError.bad("Missing category_id");
        }
        Category category = category(categoryId);
        if (category == null) {
            throw ApiError.bad("Unknown category");
        }
        Integer brandId = req.optInt("category_brand_id");
        if (brandId == null || brandId < 0) {
            throw ApiError.bad("Please select a brand");
        }
        Brand brand = brand(brandId);
        if (brand == null || brand.category != category) {
            throw ApiError.bad("This brand is not offered for " + category.name);
        }
        Integer productId = req.optInt("category_brand_product_id");
        Product product;
        if (productId == null || productId < 0) {
            product = brand.products.get(0);
        } else {
            product = product(productId);
            if (product == null || product.brand != brand) {
                throw ApiError.bad("This product is not offered by " + brand.name);
            }
        }
        Integer quantity = req.optInt("product_quantity");
        int qty = quantity == null ? 1 : quantity;
        if (qty < 1) {
            throw ApiError.bad("Please enter a quantity");
        }
        if (product.pricePerQuantity > 0 && qty < product.minQuantity) {
            throw ApiError.bad("The minimum quantity is " + product.minQuantity);
        }

        Order order = new Order();
        order.user = user;
        order.product = product;
        order.quantity = qty;
        order.pickupLatitude = req.optDouble("pickup_latitude");
        order.pickupLongitude = req.optDouble("pickup_longitude");
        order.pickupAddress = req.optional("pickup_address");
        order.dropoffLatitude = req.optDouble("dropoff_latitude");
        order.dropoffLongitude = req.optDouble("dropoff_longitude");
        order.dropoffAddress = req.optional("dropoff_address");
        boolean hasPickup = order.pickupLatitude != null && order.pickupLongitude != null;
        boolean hasDropoff = order.dropoffLatitude != null && order.dropoffLongitude != null;
        if (!hasPickup && !hasDropoff) {
            throw ApiError.bad("Please choose the delivery location");
        }
        order.details = req.optional("details");
        order.materialDetails = req.optional("material_details");
        Integer weight = req.optInt("product_weight");
        order.productWeight = weight == null ? 0 : weight;
        if (order.productWeight < 0) {
            throw ApiError.bad("Invalid product_weight");
        }

        String future = req.optional("future");
        order.future = future == null ? "0" : future;
        long now = System.currentTimeMillis();
        if (order.future.equals("1")) {
            String when = req.optional("order_timings");
            if (when == null) {
                throw ApiError.bad("Please choose the time of the order");
            }
            order.orderTimings = parseUtc(when);
            if (order.orderTimings <= now) {
                throw ApiError.bad("The scheduled time has passed");
            }
            order.status = Status.SCHEDULED;
        } else if (order.future.equals("0")) {
            order.orderTimings = now;
            order.status = Status.SEARCHING;
        } else {
            throw ApiError.bad("Invalid future: " + order.future);
        }

        String paymentType = req.optional("payment_type");
        order.paymentType = paymentType == null ? "Cash" : paymentType;
        switch (order.paymentType) {
            case "Cash":
                break;
            case "Card": {
                String cardId = req.optional("card_id");
                Card card = cardId == null ? null : userCard(user, cardId);
                if (card == null) {
                    throw ApiError.bad("Please select a saved card");
                }
                order.card = card;
                break;
            }
            case "eToken": {
                Integer purchaseId = req.optInt("organisation_coupon_user_id");
                Purchase purchase = purchaseId == null ? null : purchases.get(purchaseId);
                if (purchase == null || purchase.user != user) {
                    throw ApiError.bad("Please select an e-token");
                }
                if (purchase.offer.product.brand != brand) {
                    throw ApiError.bad("This e-token is for " + purchase.offer.product.brand.name);
                }
                if (purchase.quantityLeft < qty) {
                    throw ApiError.bad("Only " + purchase.quantityLeft + " e-tokens left");
                }
                order.purchase = purchase;
                break;
            }
            default:
                throw ApiError.bad("Unknown payment_type: " + order.paymentType);
        }

        // Coupon: sent as its code (coupenId) when a promo was applied.
        String code = req.optional("coupenId");
        if (code == null) {
            code = req.optional("coupon_code");
        }
        if (code != null && !"false".equals(req.optional("promoApplied"))) {
            order.coupon = couponByCode(code);
            String problem = couponProblem(user, order.coupon, null);
            if (problem != null) {
                throw ApiError.bad(problem);
            }
        }

        price(order, category, req);
        if (order.coupon != null) {
            if (order.initialCharge + order.adminCharge < order.coupon.minimum) {
                throw ApiError.bad(couponProblem(user, order.coupon, order.initialCharge + order.adminCharge));
            }
            if (!order.coupon.general) {
                order.userCoupon = userCoupon(user, order.coupon);
                order.userCoupon.used = true;
            }
        }
        if (order.purchase != null) {
            order.purchase.quantityLeft -= qty;
        }
        for (Req.FilePart f : req.files) {
            order.images.add(baseUrl + "uploads/" + saveUpload("order", f));
        }
        order.id = nextOrderId++;
        order.createdAt = now;
        order.updatedAt = now;
        order.paymentStatus = order.paymentType.equals("eToken") ? "Completed" : "Pending";
        order.transactionId = String.format(Locale.US, "TRX%06d", order.id);
        orders.put(order.id, order);
        return order;
    }

    /**
     * Prices an order: per quantity + base (alpha) + per km + per hour + per kg, plus the
     * category's service percentage, at least the minimum fare, less the coupon (never below
     * the minimum fare). E-token orders are prepaid: nothing is left to pay.
     */
    private void price(Order order, Category category, Req req) {
        Product p = order.product;
        boolean hasPickup = order.pickupLatitude != null && order.pickupLongitude != null;
        boolean hasDropoff = order.dropoffLatitude != null && order.dropoffLongitude != null;
        if (hasPickup && hasDropoff) {
            List<double[]> path = new ArrayList<>();
            for (List<double[]> leg : Geo.route(order.pickupLatitude, order.pickupLongitude,
                    order.dropoffLatitude, order.dropoffLongitude, 0)) {
                path.addAll(leg);
            }
            order.distanceKm = Geo.pathLengthM(path) / 1000.0;
            order.etaHours = order.distanceKm / CITY_SPEED_KMH;
        } else {
            Double sent = req.optDouble("order_distance");
            order.distanceKm = sent == null ? 0 : Math.max(0, sent);
            Double eta = req.optDouble("eta");
            order.etaHours = eta == null ? order.distanceKm / CITY_SPEED_KMH : Math.max(0, eta);
        }
        order.perQuantityCharge = round2(p.pricePerQuantity * order.quantity);
        order.alphaCharge = round2(p.alphaPrice);
        order.perDistanceCharge = round2(p.pricePerDistance * order.distanceKm);
        order.perHrCharge = round2(p.pricePerHr * order.etaHours);
        order.perWeightCharge = round2(p.pricePerWeight * order.productWeight);
        order.initialCharge = round2(order.perQuantityCharge + order.alphaCharge + order.perDistanceCharge
                + order.perHrCharge + order.perWeightCharge);
        order.buraqPercentage = category.buraqPercentage;
        order.adminCharge = round2(order.initialCharge * category.buraqPercentage / 100.0);
        order.minimumFare = p.minimumFare;
        double total = Math.max(order.initialCharge + order.adminCharge, p.minimumFare);
        if (order.coupon != null) {
            double after = Math.max(total - discount(order.coupon, total), p.minimumFare);
            order.couponDiscount = round2(total - after);
            total = after;
        }
        order.finalCharge = order.paymentType.equals("eToken") ? 0 : round2(total);
    }

    static double round2(double v) {
        return Math.round(v * 100.0) / 100.0;
    }

    public synchronized Order order(int id) {
        return orders.get(id);
    }

    /** The user's own order; 400 when there is none of that id. */
    public synchronized Order ownOrder(User user, Integer orderId) {
        if (orderId == null) {
            throw ApiError.bad("Missing order_id");
        }
        Order order = orders.get(orderId);
        if (order == null || order.user != user) {
            throw ApiError.bad("Order not found");
        }
        return order;
    }

    public synchronized List<Order> ongoing(User user) {
        List<Order> out = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.user == user && Status.IN_PROGRESS.contains(o.status)) {
                out.add(o);
            }
        }
        Collections.reverse(out);
        return out;
    }

    /** history: type 1 past (finished) orders, type 2 upcoming (not finished), newest first. */
    public synchronized List<Order> history(User user, int type, int skip, int take) {
        if (type != 1 && type != 2) {
            throw ApiError.bad("type must be 1 (past) or 2 (upcoming)");
        }
        if (skip < 0 || take < 0) {
            throw ApiError.bad("Invalid skip/take");
        }
        List<Order> all = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.user == user && (Status.FINISHED.contains(o.status) == (type == 1))) {
                all.add(o);
            }
        }
        all.sort((a, b) -> Long.compare(b.createdAt, a.createdAt) != 0 ? Long.compare(b.createdAt, a.createdAt)
                : Integer.compare(b.id, a.id));
        List<Order> page = new ArrayList<>();
        for (int i = skip; i < all.size() && page.size() < take; i++) {
            page.add(all.get(i));
        }
        return page;
    }

    /** Cancel by the customer: refused with 400 (and the order) once the driver is on the way. */
    public synchronized Order customerCancel(User user, Integer orderId, String reason) {
        Order order = ownOrder(user, orderId);
        if (!Status.CUSTOMER_CANCELLABLE.contains(order.status)) {
            throw new ApiError(400, "This order can no longer be cancelled", render.order(order));
        }
        order.cancelReason = trimmed(reason) == null ? "Cancelled by customer" : reason.trim();
        order.cancelledBy = "customer";
        finish(order, Status.CUSTOMER_CANCEL, true);
        pushOrder(order, Status.CUSTOMER_CANCEL);
        return order;
    }

    /** Rate: 1..5 stars on a finished order, once. */
    public synchronized Order rate(User user, Integer orderId, Integer ratings, String comments) {
        Order order = ownOrder(user, orderId);
        if (ratings == null || ratings < 1 || ratings > 5) {
            throw ApiError.bad("Please give a rating from 1 to 5");
        }
        if (!order.status.equals(Status.SERVICE_COMPLETE) && !order.status.equals(Status.CUSTOMER_CONFIRM_ETOKEN)) {
            throw ApiError.bad("Only a completed order can be rated");
        }
        if (order.ratings != null) {
            throw ApiError.bad("This order is already rated");
        }
        order.ratingId = nextRatingId++;
        order.ratings = ratings;
        order.ratingComments = comments == null ? "" : comments.trim();
        order.ratedAt = System.currentTimeMillis();
        order.updatedAt = order.ratedAt;
        return order;
    }

    /** water/confirm/order: the customer accepts ("1") or rejects ("0") an e-token delivery. */
    public synchronized Order confirmETokenOrder(User user, Integer orderId, String status) {
        Order order = ownOrder(user, orderId);
        if (!"1".equals(status) && !"0".equals(status)) {
            throw ApiError.bad("status must be 1 or 0");
        }
        if (!order.status.equals(Status.CUSTOMER_CONFIRMATION_PENDING_ETOKEN)) {
            throw ApiError.bad("This order is not waiting for your confirmation");
        }
        if (status.equals("1")) {
            finish(order, Status.CUSTOMER_CONFIRM_ETOKEN, false);
            pushOrder(order, Status.CUSTOMER_CONFIRM_ETOKEN);
        } else {
            order.cancelReason = "E-token delivery rejected by customer";
            order.cancelledBy = "customer";
            finish(order, Status.CUSTOMER_CANCEL, true);
            pushOrder(order, Status.CUSTOMER_CANCEL);
        }
        return order;
    }

    /** Ends an order: frees its driver; a cancelled one gives back its e-tokens and coupon. */
    private void finish(Order order, String status, boolean cancelled) {
        order.status = status;
        order.updatedAt = System.currentTimeMillis();
        order.completedAt = order.updatedAt;
        if (order.driver != null && order.driver.orderId != null && order.driver.orderId == order.id) {
            order.driver.orderId = null;
        }
        if (cancelled) {
            order.paymentStatus = "Cancelled";
            if (order.purchase != null) {
                order.purchase.quantityLeft += order.quantity;
            }
            if (order.userCoupon != null) {
                order.userCoupon.used = false;
            }
        } else {
            order.paymentStatus = "Completed";
        }
    }

    // ---------------------------------------------------------------- driver side

    /**
     * A driver takes the order: the given one (0 = the nearest free driver of its category, else
     * any free driver). Book-now orders become Confirmed, scheduled ones DApproved.
     */
    public synchronized Order accept(int orderId, int driverId) {
        Order order = adminOrder(orderId);
        if (!order.status.equals(Status.SEARCHING) && !order.status.equals(Status.SCHEDULED)
                && !order.status.equals(Status.DRIVER_PENDING)) {
            throw new ApiError(409, "Order " + orderId + " is " + order.status + ", not waiting for a driver");
        }
        Driver driver;
        if (driverId > 0) {
            driver = driver(driverId);
            if (driver == null) {
                throw ApiError.notFound("No driver " + driverId);
            }
            if (driver.orderId != null) {
                throw new ApiError(409, "Driver " + driverId + " is on order " + driver.orderId);
            }
        } else {
            driver = nearestFreeDriver(order);
            if (driver == null) {
                throw new ApiError(409, "No free driver");
            }
        }
        driver.orderId = order.id;
        order.driver = driver;
        order.driverLatitude = driver.latitude;
        order.driverLongitude = driver.longitude;
        order.track.clear();
        order.track.add(new double[]{driver.latitude, driver.longitude});
        order.acceptedAt = System.currentTimeMillis();
        order.confirmedAt = order.acceptedAt;
        order.updatedAt = order.acceptedAt;
        order.status = order.status.equals(Status.SEARCHING) ? Status.CONFIRMED : Status.DRIVER_APPROVED;
        pushOrder(order, Status.EVENT_CURRENT_ORDERS);
        return order;
    }

    private Driver nearestFreeDriver(Order order) {
        double[] target = customerPoint(order);
        Driver best = null;
        double bestDistance = Double.MAX_VALUE;
        for (int pass = 0; pass < 2 && best == null; pass++) {
            for (Driver d : drivers) {
                if (d.orderId != null || (pass == 0 && d.categoryId != order.product.brand.category.id)) {
                    continue;
                }
                double dist = Geo.distanceM(target[0], target[1], d.latitude, d.longitude);
                if (dist < bestDistance) {
                    best = d;
                    bestDistance = dist;
                }
            }
        }
        return best;
    }

    /** Where the driver goes first: the pickup point, else the drop-off point. */
    static double[] customerPoint(Order order) {
        if (order.pickupLatitude != null && order.pickupLongitude != null) {
            return new double[]{order.pickupLatitude, order.pickupLongitude};
        }
        return new double[]{order.dropoffLatitude, order.dropoffLongitude};
    }

    /** The driver of the order moved. */
    public synchronized Order position(int orderId, double latitude, double longitude) {
        Order order = adminOrder(orderId);
        if (order.driver == null || !Status.WITH_DRIVER.contains(order.status)) {
            throw new ApiError(409, "Order " + orderId + " has no driver on it (" + order.status + ")");
        }
        if (Math.abs(latitude) > 90 || Math.abs(longitude) > 180) {
            throw ApiError.bad("Invalid position");
        }
        if (order.driverLatitude != null) {
            order.driver.bearing = Geo.bearing(order.driverLatitude, order.driverLongitude, latitude, longitude);
        }
        order.driverLatitude = latitude;
        order.driverLongitude = longitude;
        order.driver.latitude = latitude;
        order.driver.longitude = longitude;
        order.track.add(new double[]{latitude, longitude});
        order.updatedAt = System.currentTimeMillis();
        pushOrder(order, Status.EVENT_CURRENT_ORDERS);
        return order;
    }

    /** The driver started the order and is on the way (Ongoing). */
    public synchronized Order start(int orderId) {
        Order order = adminOrder(orderId);
        if (!order.status.equals(Status.CONFIRMED) && !order.status.equals(Status.DRIVER_APPROVED)) {
            throw new ApiError(409, "Order " + orderId + " is " + order.status + ", not accepted");
        }
        order.status = Status.ONGOING;
        order.startedAt = System.currentTimeMillis();
        order.updatedAt = order.startedAt;
        pushOrder(order, Status.EVENT_START_ORDERS, Status.EVENT_CURRENT_ORDERS, Status.ONGOING);
        return order;
    }

    /** The driver is at the customer (Reached). */
    public synchronized Order reached(int orderId) {
        Order order = adminOrder(orderId);
        if (!order.status.equals(Status.CONFIRMED) && !order.status.equals(Status.ONGOING)
                && !order.status.equals(Status.DRIVER_APPROVED)) {
            throw new ApiError(409, "Order " + orderId + " is " + order.status);
        }
        double[] point = customerPoint(order);
        order.driverLatitude = point[0];
        order.driverLongitude = point[1];
        order.driver.latitude = point[0];
        order.driver.longitude = point[1];
        order.track.add(point);
        order.status = Status.REACHED;
        order.updatedAt = System.currentTimeMillis();
        pushOrder(order, Status.EVENT_CURRENT_ORDERS);
        return order;
    }

    /** The service is done (SerComplete): the fare is final and paid. */
    public synchronized Order complete(int orderId) {
        Order order = adminOrder(orderId);
        if (!order.status.equals(Status.CONFIRMED) && !order.status.equals(Status.ONGOING)
                && !order.status.equals(Status.REACHED) && !order.status.equals(Status.DRIVER_APPROVED)) {
            throw new ApiError(409, "Order " + orderId + " is " + order.status);
        }
        finish(order, Status.SERVICE_COMPLETE, false);
        pushOrder(order, Status.SERVICE_COMPLETE);
        return order;
    }

    /** An e-token delivery is done and waits for the customer to confirm it. */
    public synchronized Order waitForETokenConfirmation(int orderId) {
        Order order = adminOrder(orderId);
        if (order.purchase == null) {
            throw new ApiError(409, "Order " + orderId + " is not paid with e-tokens");
        }
        if (!order.status.equals(Status.CONFIRMED) && !order.status.equals(Status.ONGOING)
                && !order.status.equals(Status.REACHED) && !order.status.equals(Status.DRIVER_APPROVED)) {
            throw new ApiError(409, "Order " + orderId + " is " + order.status);
        }
        order.status = Status.CUSTOMER_CONFIRMATION_PENDING_ETOKEN;
        order.updatedAt = System.currentTimeMillis();
        pushOrder(order, Status.CUSTOMER_CONFIRMATION_PENDING_ETOKEN);
        return order;
    }

    /** The driver cancelled the order (DriverCancel). */
    public synchronized Order driverCancel(int orderId, String reason) {
        Order order = adminOrder(orderId);
        if (Status.FINISHED.contains(order.status)) {
            throw new ApiError(409, "Order " + orderId + " is already " + order.status);
        }
        order.cancelReason = trimmed(reason) == null ? "Cancelled by driver" : reason.trim();
        order.cancelledBy = "driver";
        finish(order, Status.DRIVER_CANCELLED, true);
        pushOrder(order, Status.DRIVER_CANCELLED);
        return order;
    }

    private Order adminOrder(int orderId) {
        Order order = orders.get(orderId);
        if (order == null) {
            throw ApiError.notFound("No order " + orderId);
        }
        return order;
    }

    /** The latest order made, or null. */
    public synchronized Order latestOrder() {
        Order last = null;
        for (Order o : orders.values()) {
            last = o;
        }
        return last;
    }

    /** Sends one "OrderEvent" per type to the order's customer. */
    private void pushOrder(Order order, String... types) {
        Set<String> sent = new LinkedHashSet<>();
        for (String type : types) {
            if (sent.add(type)) {
                push.toUser(order.user.id, ORDER_EVENT, render.orderEvent(order, type));
            }
        }
    }

    // ---------------------------------------------------------------- e-tokens

    /** Companies with offers for the brand, nearest first. */
    public synchronized List<Company> companiesFor(int brandId, Double latitude, Double longitude) {
        if (brand(brandId) == null) {
            throw ApiError.bad("Unknown category_brand_id");
        }
        List<Company> out = new ArrayList<>();
        for (Company c : companies) {
            for (Offer o : c.offers) {
                if (o.product.brand.id == brandId) {
                    out.add(c);
                    break;
                }
            }
        }
        if (latitude != null && longitude != null) {
            final double lat = latitude;
            final double lng = longitude;
            out.sort((a, b) -> Double.compare(Geo.distanceM(lat, lng, a.latitude, a.longitude),
                    Geo.distanceM(lat, lng, b.latitude, b.longitude)));
        }
        return out;
    }

    /** ETokens: offers of the category's brands from companies within radius, and the user's tokens left. */
    public synchronized JsonObject eTokensNearby(User user, int categoryId, Integer brandId, double latitude, double longitude,
                                                 double radiusM, int take) {
        Category category = category(categoryId);
        if (category == null) {
            throw ApiError.bad("Unknown category");
        }
        JsonArray history = new JsonArray();
        for (Purchase p : purchasesOf(user)) {
            if (p.quantityLeft > 0 && p.offer.product.brand.category == category
                    && (brandId == null || p.offer.product.brand.id == brandId)) {
                history.add(render.history(p));
            }
        }
        JsonArray brands = new JsonArray();
        for (Brand b : category.brands) {
            if (brandId != null && b.id != brandId) {
                continue;
            }
            List<Offer> offers = new ArrayList<>();
            for (Company c : companies) {
                if (Geo.distanceM(latitude, longitude, c.latitude, c.longitude) > radiusM) {
                    continue;
                }
                for (Offer o : c.offers) {
                    if (o.product.brand == b) {
                        offers.add(o);
                    }
                }
            }
            if (!offers.isEmpty() && brands.size() < take) {
                brands.add(render.offerBrand(b, offers));
            }
        }
        JsonObject out = new JsonObject();
        out.add("history", history);
        out.add("brands", brands);
        return out;
    }

    synchronized List<Purchase> purchasesOf(User user) {
        List<Purchase> out = new ArrayList<>();
        for (Purchase p : purchases.values()) {
            if (p.user == user) {
                out.add(p);
            }
        }
        Collections.reverse(out);
        return out;
    }

    /**
     * Buys an e-token offer: price plus the company's service percentage, plus its bottle charge
     * when no empty bottles are given back. Cash is paid on delivery (pending), cards at once.
     */
    public synchronized Purchase buyETokens(User user, Integer offerId, int bottles, boolean bottlesReturned, String paymentType,
                                            String address, Double latitude, Double longitude) {
        Offer offer = offerId == null ? null : offer(offerId);
        if (offer == null) {
            throw ApiError.bad("Unknown e-token offer");
        }
        if (bottles < 1) {
            throw ApiError.bad("Please enter a quantity");
        }
        String type = paymentType == null ? "Cash" : paymentType;
        if (!type.equals("Cash") && !type.equals("Card")) {
            throw ApiError.bad("E-tokens can be paid by cash or card");
        }
        if (type.equals("Card") && user.cards.isEmpty()) {
            throw ApiError.bad("Please add a card first");
        }
        Purchase p = new Purchase();
        p.id = nextPurchaseId++;
        p.user = user;
        p.offer = offer;
        p.quantity = offer.quantity;
        p.quantityLeft = offer.quantity;
        p.bottles = bottles;
        p.bottlesReturned = bottlesReturned;
        p.paymentType = type;
        p.price = offer.price;
        p.buraqPercentage = offer.company.buraqPercentage;
        double bottleCharge;
        try {
            bottleCharge = Double.parseDouble(offer.company.bottleCharge);
        } catch (NumberFormatException e) {
            bottleCharge = 0;
        }
        p.bottleCharge = bottlesReturned ? 0 : bottleCharge;
        p.total = round2(offer.price + offer.price * p.buraqPercentage / 100.0 + p.bottleCharge);
        p.paid = type.equals("Card") ? p.total : 0;
        p.pending = round2(p.total - p.paid);
        p.address = trimmed(address);
        p.latitude = latitude;
        p.longitude = longitude;
        p.createdAt = System.currentTimeMillis();
        purchases.put(p.id, p);
        return p;
    }

    // ---------------------------------------------------------------- contact us

    public synchronized Message contactUs(User user, String text) {
        if (trimmed(text) == null) {
            throw ApiError.bad("Please enter a message");
        }
        Message m = new Message();
        m.id = nextMessageId++;
        m.user = user;
        m.message = text.trim();
        m.createdAt = System.currentTimeMillis();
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

    public synchronized List<Driver> drivers() {
        return new ArrayList<>(drivers);
    }

    // ---------------------------------------------------------------- time

    static String formatUtc(long millis) {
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
