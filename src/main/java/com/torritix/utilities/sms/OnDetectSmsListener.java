/*
 * Callback interface whose single method receives the text of a detected SMS message.
 */
package com.torritix.utilities.sms;

public interface OnDetectSmsListener {
    void onSmsDetected(String message);

}
