package com.torritix.stubs.backend;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the app's backend, which can't be had here: the records it keeps in
 * memory. Catalog records are read from stubs/data/backend.json by Gson (field = JSON key).
 */
public final class Model {

    public static final class Category {
        public int category_id;
        public String name;
        public String image_url;
        public double buraq_percentage;
        public List<Brand> brands = new ArrayList<>();
    }

    public static final class Brand {
        public int category_brand_id;
        public String name;
        public String image_url;
        public List<Product> products = new ArrayList<>();
        public transient Category category;
    }

    public static final class Product {
        @SerializedName("category_brand_product_id")
        public int id;
        public String name;
        public String description;
        public Integer seating_capacity;
        public double price_per_quantity;
        public double alpha_price;
        public double price_per_distance;
        public double price_per_hr;
        public double price_per_weight;
        public double minimum_fare;
        public int min_quantity = 1;
        public int max_quantity = 1;
        public transient Brand brand;
    }

    /** "Value" or "Percentage" off, with a minimum order and a maximum discount. */
    public static final class Coupon {
        public int coupon_id;
        public String code;
        public String coupon_type;
        public double amount_value;
        public double minimum_value;
        public double maximum_discount;
        public double expires_in_days;
        /** Open to everyone; the others are handed to each new user. */
        public boolean general;
        public transient long expiresAt;
    }

    public static final class Company {
        public int organisation_id;
        public String name;
        public String image_url;
        public double latitude;
        public double longitude;
        public int buraq_percentage;
        public String bottle_charge;
        public Map<String, String> service_days;
        public List<Offer> etokens = new ArrayList<>();
    }

    /** An e-token offer: quantity tokens of one product for price. */
    public static final class Offer {
        public int organisation_coupon_id;
        public int category_brand_product_id;
        public int quantity;
        public double price;
        public transient Company company;
        public transient Product product;
    }

    public static final class Driver {
        public int user_detail_id;
        public String name;
        public String phone_number;
        public int category_id;
        public double latitude;
        public double longitude;
        public String vehicle_name;
        public int ratings_avg;
        /** The order the driver is on, null when free. */
        public transient Integer orderId;
    }

    public static final class Card {
        public String id;
        public String tokenId;
        public String last4;
        public String holderName;
        public String expMonth;
        public String expYear;
    }

    public static final class UserCoupon {
        public int id;
        public Coupon coupon;
        public boolean used;
    }

    public static final class User {
        public int id;
        public String phoneCode;
        public String phoneNumber;
        public String accessToken;
        public String otp;
        public String name;
        public String firstName;
        public String email;
        public String dob;
        public String address;
        public String nationalId;
        public String profilePic;
        public int languageId = 1;
        public String notifications = "1";
        public Double latitude;
        public Double longitude;
        public final List<Card> cards = new ArrayList<>();
        public final List<UserCoupon> coupons = new ArrayList<>();
    }

    /** E-tokens a user bought; quantityLeft of them unused. */
    public static final class Purchase {
        public int id;
        public User user;
        public Offer offer;
        public int quantity;
        public int quantityLeft;
        public String paymentType;
        public double paid;
        public double pending;
    }

    public static final class Message {
        public User user;
        public String message;
    }

    public static final class Order {
        public int id;
        public User user;
        public String status;
        /** "0" book now, "1" scheduled. */
        public String future;
        public long orderTimings;
        public Product product;
        public int quantity;
        public Double pickupLatitude;
        public Double pickupLongitude;
        public String pickupAddress;
        public Double dropoffLatitude;
        public Double dropoffLongitude;
        public String dropoffAddress;
        public int productWeight;
        public String materialDetails;
        public String details;
        /** The photos of the load, as uploaded. */
        public final List<byte[]> images = new ArrayList<>();
        public String paymentType;
        public Card card;
        public Purchase purchase;
        public Coupon coupon;
        public UserCoupon userCoupon;
        public String paymentStatus;
        public double distanceKm;
        public double etaHours;
        public double initialCharge;
        public double adminCharge;
        public double couponDiscount;
        public double finalCharge;
        public Driver driver;
        /** Driver positions since accepting, {lat, lng}. */
        public final List<double[]> track = new ArrayList<>();
        public Long acceptedAt;
        public Long startedAt;
        public long updatedAt;
        public String cancelReason;
        public Integer ratings;
        public String ratingComments;
    }
}
