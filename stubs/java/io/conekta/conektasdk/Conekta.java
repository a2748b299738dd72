/*
 * Stand-in for io.conekta.conektasdk.Conekta (Conekta Android SDK, card tokenising for a payment
 * service): the real one talks to the payment service with a merchant key, which this project has
 * not got. It only keeps the settings; the stand-in Token charges nothing.
 */
package io.conekta.conektasdk;

import android.app.Activity;

/** SDK settings. */
public class Conekta {
    private static String publicKey;
    private static String apiVersion;
    private static boolean deviceCollected;

    public static void setPublicKey(String key) {
        publicKey = key;
    }

    public static String getPublicKey() {
        return publicKey;
    }

    public static void setApiVersion(String version) {
        apiVersion = version;
    }

    public static String getApiVersion() {
        return apiVersion;
    }

    /** The real SDK fingerprints the device here for fraud checks; the stand-in only notes the call. */
    public static void collectDevice(Activity activity) {
        deviceCollected = true;
    }
}
