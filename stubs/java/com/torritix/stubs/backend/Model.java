package com.torritix.stubs.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the app's backend, which can't be had here: the records it keeps in
 * memory. Catalog records come from stubs/data/backend.json; the others are made by requests.
 * Fields are read and written by {@link Store} under its lock.
 */
public final class Model {

    private Model() {
    }

    /** A service category (gas, water, freight...) with its brands. */
    public static final class Category {
        public int id;
        public String name;
        public String image;
        public double buraqPercentage;
        public final List<Brand> brands = new ArrayList<>();
    }

    /** A brand (or vehicle type) of a category with its products. */
    public static final class Brand {
        public int id;
        public Category category;
        public String name;
        public String image;
        public final List<Product> products = new ArrayList<>();
    }

    /** A product (capacity, vehicle sub-model) of a brand and its prices. */
    public static final class Product {
        public int id;
        public Brand brand;
        public String name;
        public String description;
        public String image;
        public int sortOrder;
        public Integer seatingCapacity;
        public double pricePerQuantity;
        public double alphaPrice;
        public double pricePerDistance;
        public double pricePerHr;
        public double pricePerWeight;
        public double minimumFare;
        public int minQuantity;
        public int maxQuantity;
    }

    /** A support service (ambulance, fire brigade...) shown on the support list. */
    public static final class SupportService {
        public int categoryId;
        public String name;
        public String image;
        public String phoneNumber;
        public double buraqPercentage;
    }

    /** A promo code: a fixed value or a percentage off, with a minimum order and a maximum discount. */
    public static final class Coupon {
        public int id;
        public String code;
        /** "Value" or "Percentage". */
        public String type;
        public double amount;
        public double minimum;
        public double maximumDiscount;
        public long expiresAt;
        /** General coupons are open to everyone; the others are handed to each new user. */
        public boolean general;
    }

    /** A coupon handed to one user; used once it has paid for an order. */
    public static final class UserCoupon {
        public int id;
        public Coupon coupon;
        public boolean used;
    }

    /** A water company selling e-tokens. */
    public static final class Company {
        public int id;
        public String name;
        public String image;
        public String address;
        public double latitude;
        public double longitude;
        public int buraqPercentage;
        public String bottleCharge;
        /** Day name (sunday..saturday) -> "1" when it delivers that day. */
        public final Map<String, String> serviceDays = new LinkedHashMap<>();
        public final List<Offer> offers = new ArrayList<>();
    }

    /** An e-token offer of a company: quantity tokens of one product for price. */
    public static final class Offer {
        public int id;
        public Company company;
        public Product product;
        public int quantity;
        public double price;
    }

    /** E-tokens a user bought; quantityLeft of them still unused. */
    public static final class Purchase {
        public int id;
        public User user;
        public Offer offer;
        public int quantity;
        public int quantityLeft;
        /** Bottles asked for with the purchase. */
        public int bottles;
        public boolean bottlesReturned;
        public String paymentType;
        public double price;
        public int buraqPercentage;
        public double bottleCharge;
        public double total;
        public double paid;
        public double pending;
        public String address;
        public Double latitude;
        public Double longitude;
        public long createdAt;
    }

    /** A driver (seeded) who can take orders of one category. */
    public static final class Driver {
        public int userDetailId;
        public int userId;
        public String name;
        public String phoneCode;
        public String phoneNumber;
        public String profilePicUrl;
        public int categoryId;
        public int brandId;
        public double latitude;
        public double longitude;
        public double bearing;
        public String vehicleName;
        public String vehicleColor;
        public int ratingsAvg;
        public int ratingCount;
        /** The order the driver is on, or null when free. */
        public Integer orderId;
    }

    /** A saved card, made from a card token. */
    public static final class Card {
        public String id;
        public String tokenId;
        public String last4;
        public String holderName;
        public String expMonth;
        public String expYear;
    }

    /** A customer. */
    public static final class User {
        public int id;
        public int userDetailId;
        public String phoneCode;
        public String phoneNumber;
        public String accessToken;
        public String otp;
        public boolean otpVerified;
        public String name;
        public String firstName;
        public String lastName;
        public String email;
        public String dob;
        public String address;
        public String nationalId;
        public String profilePic;
        public String profilePicUrl;
        public int languageId = 1;
        public String notifications = "1";
        public Double latitude;
        public Double longitude;
        public String timezone;
        public String fcmId;
        public long createdAt;
        public final List<Card> cards = new ArrayList<>();
        public final List<UserCoupon> coupons = new ArrayList<>();
    }

    /** A contact-us message. */
    public static final class Message {
        public int id;
        public User user;
        public String message;
        public long createdAt;
    }

    /** A booking and everything that happened to it. */
    public static final class Order {
        public int id;
        public User user;
        public String status;
        /** "0" book now, "1" scheduled. */
        public String future;
        public long orderTimings;
        public long createdAt;
        public long updatedAt;
        public Product product;
        public int quantity;
        public Double pickupLatitude;
        public Double pickupLongitude;
        public String pickupAddress;
        public Double dropoffLatitude;
        public Double dropoffLongitude;
        public String dropoffAddress;
        public String details;
        public String materialDetails;
        public int productWeight;
        public final List<String> images = new ArrayList<>();

        public String paymentType;
        public Card card;
        public Purchase purchase;
        public Coupon coupon;
        public UserCoupon userCoupon;
        public String paymentStatus;
        public String transactionId;

        public double distanceKm;
        public double etaHours;
        public double perQuantityCharge;
        public double alphaCharge;
        public double perDistanceCharge;
        public double perHrCharge;
        public double perWeightCharge;
        public double initialCharge;
        public double buraqPercentage;
        public double adminCharge;
        public double minimumFare;
        public double couponDiscount;
        public double finalCharge;

        public Driver driver;
        public Double driverLatitude;
        public Double driverLongitude;
        /** Driver positions since the order was accepted, {lat, lng}. */
        public final List<double[]> track = new ArrayList<>();
        public Long acceptedAt;
        public Long confirmedAt;
        public Long startedAt;
        public Long completedAt;
        public String cancelReason;
        public String cancelledBy;

        public Integer ratingId;
        public Integer ratings;
        public String ratingComments;
        public Long ratedAt;
    }
}
