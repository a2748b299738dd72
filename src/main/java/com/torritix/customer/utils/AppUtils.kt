/*
 * Groups stateless helpers in a companion object: session teardown, order charge formatting, a
 * payment label lookup, a service-day listing and an email pattern. Only logout has side effects,
 * and they fall on the shared AppSocket and SharedPrefs objects.
 */
package com.torritix.customer.utils

import android.app.Activity
import android.content.Intent
import android.widget.Toast

import com.torritix.customer.R
import com.torritix.customer.ui.signup.SignupActivity
import com.torritix.customer.webservices.models.Company
import com.torritix.customer.webservices.models.order.Order
import com.torritix.utilities.AppSocket
import com.torritix.utilities.PaymentType
import com.torritix.utilities.SharedPrefs

import java.text.DateFormatSymbols
import java.util.Locale
import java.util.regex.Pattern

/**
 * AppUtils.
 * Holds various app util functions
 */
class AppUtils {
    companion object {
        /**
         * This is used to logout user from app.
         * It destroy socket connection and clear session data
         */
        fun logout(activity: Activity?) {

            //disabling listeners
            AppSocket.get().off()

            // The order matters: listeners are switched off first, then the socket disconnects,
            // then the reference is dropped.
            AppSocket.get().disconnect()

            //make instance null after disconnection
            AppSocket.get().setSocket(null)

            // The toast needs a context; without an activity there is none to show it in.
            if (activity != null) Toast.makeText(activity, activity.getString(R.string.session_expired_please_login_again), Toast.LENGTH_LONG).show()
            // Change listeners are detached before the wipe on the next line.
            SharedPrefs.with(activity).removeAllSharedPrefsChangeListeners()

            SharedPrefs.with(activity).removeAll()
            // This closes this activity and those below it in its task before SignupActivity is
            // started; when activity is null, neither step runs.
            activity?.finishAffinity()

            activity?.startActivity(Intent(activity, SignupActivity::class.java))
        }

        /**
         * This returns the final charge formatted with two decimals.
         */
        fun getFinalCharge(orderDetail: Order?): String {
            // Charge = quantity × per-quantity charge + per-distance charge × distance +
            // per-weight charge × weight + alpha charge. A missing quantity or per-quantity charge
            // counts as 1, and any other missing value counts as 0, so a null order gives "1.00".
            // For example, 2 × 3.5 + 1.25 × 4 + 0 + 0.5 = 12.5, which is formatted as "12.50". The
            // decimal separator follows the default locale.
            return String.format("%.2f", ((orderDetail?.payment?.product_quantity
                ?: 1).toDouble() * (orderDetail?.payment?.product_per_quantity_charge?.toDouble()
                ?: 1.0)) + ((orderDetail?.payment?.product_per_distance_charge?.toDouble()
                ?: 0.0) * (orderDetail?.payment?.order_distance?.toDouble() ?: 0.0)) + ((orderDetail?.payment?.product_per_weight_charge?.toDouble()
                ?: 0.0) * (orderDetail?.payment?.product_weight?.toDouble() ?: 0.0)) + (orderDetail?.payment?.product_alpha_charge
                ?: 0.0))
        }

        val EMAIL_FORMAT = Pattern
            .compile("[a-zA-Z0-9_.-]+[@][a-zA-Z_-]+[.][a-z.]+\$")

        /**
         * This is return payment string id
         */
        fun getPaymentStringId(paymentType: String): Int {
            // Any unrecognised type falls back to the card label.
            return when (paymentType) {
                PaymentType.CARD -> R.string.card
                PaymentType.CASH -> R.string.cash
                PaymentType.E_TOKEN -> R.string.e_token
                else -> R.string.card
            }
        }

        /**
         * This is used to return Services days string
         */
        fun getServiceDaysString(company: Company?): String {
            // shortWeekdays is indexed from 1 for Sunday to 7 for Saturday, and index 0 is unused,
            // which is why the lookups below start at 1.
            val dayNames = DateFormatSymbols.getInstance(Locale.getDefault()).shortWeekdays
            // A day is listed, in order from Sunday, only when its field is exactly "1", and the
            // trailing ", " is then removed. Monday and Friday in an English locale give "Mon,
            // Fri", and a null company gives "".
            return StringBuilder("").also { weekDays ->

                when (company?.sunday_service) {
                    "1" -> weekDays.append(dayNames[1] + ", ")
                }
                when (company?.monday_service) {
                    "1" -> weekDays.append(dayNames[2] + ", ")
                }
                when (company?.tuesday_service) {
                    "1" -> weekDays.append(dayNames[3] + ", ")
                }
                when (company?.wednesday_service) {
                    "1" -> weekDays.append(dayNames[4] + ", ")
                }
                when (company?.thursday_service) {
                    "1" -> weekDays.append(dayNames[5] + ", ")
                }
                when (company?.friday_service) {
                    "1" -> weekDays.append(dayNames[6] + ", ")
                }
                when (company?.saturday_service) {
                    "1" -> weekDays.append(dayNames[7] + ", ")
                }

            }.removeSuffix(", ").toString()
        }

        fun getCategoryIcon(categoryId: Int?): Unit {
        }
    }


}
