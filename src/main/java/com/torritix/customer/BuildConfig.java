package com.torritix.customer;

public final class BuildConfig {
   public static final String APPLICATION_ID = "com.torritix.customer";
   public static final String BUILD_TYPE = "release";
   public static final boolean DEBUG = Boolean.parseBoolean("false");
   public static final int VERSION_CODE = 8;
   public static final String VERSION_NAME = "1.8";

   public BuildConfig() {
   }
}
