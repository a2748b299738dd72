/*
 * Stand-in for io.conekta.conektasdk.Conekta (Conekta Android SDK, card tokenising for a payment
 * service): the real one talks to the payment service with a merchant key, which this project has
 * not got. Its settings change nothing here; the stand-in Token charges nothing.
 */
package io.conekta.conektasdk;

import android.app.Activity;

/** SDK settings. */
public class Conekta {
    public static void setPublicKey(String key) {
    }

    public static void setApiVersion(String version) {
    }

    /** The real SDK fingerprints the device here for fraud checks; the stand-in has no device to send. */
    public static void collectDevice(Activity activity) {
    }
}
