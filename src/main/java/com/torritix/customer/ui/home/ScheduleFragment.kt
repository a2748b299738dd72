/*
 * Lets the user pick a date and time for the order shared through HomeActivity and rejects any
 * moment not after now. A valid pick is written to the order twice, as a UTC server string and as
 * local display text, the order is marked SCHEDULE, and ConfirmBookingFragment replaces the
 * container on the back stack.
 */
package com.torritix.customer.ui.home

import android.os.Build
import android.os.Bundle
import android.transition.Explode
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.torritix.customer.R
import com.torritix.customer.ui.home.comfirmbooking.ConfirmBookingFragment
import com.torritix.customer.webservices.models.ServiceRequestModel
import com.torritix.utilities.showSnack
import kotlinx.android.synthetic.main.fragment_schedule.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * Picks the date and time of a scheduled order (future = SCHEDULE), then goes on to confirm it.
 */
class ScheduleFragment : Fragment() {

    /**
     * The same object HomeActivity holds, so fields set here are seen by ConfirmBookingFragment.
     */
    private lateinit var serviceRequest: ServiceRequestModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        serviceRequest = (activity as HomeActivity).serviceRequestModel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            enterTransition = Explode()
            exitTransition = Explode()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_schedule, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Nothing earlier than now can be picked; the pickers start one hour ahead.
        val start = Calendar.getInstance()
        // One second before now, so the current day is the first selectable day.
        datePicker.minDate = start.timeInMillis - 1000
        // Adding an hour can roll into the next day: at 23:30 the pickers start at 00:30 tomorrow.
        start.add(Calendar.HOUR_OF_DAY, 1)
        datePicker.updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH))
        timePicker.setIs24HourView(false)
        // currentHour takes 0–23 even in 12-hour view, so 13 shows as 1 PM.
        timePicker.currentHour = start.get(Calendar.HOUR_OF_DAY)
        timePicker.currentMinute = start.get(Calendar.MINUTE)

        tvBack.setOnClickListener { activity?.onBackPressed() }
        tvNext.setOnClickListener { onNext() }
    }

    private fun onNext() {
        val picked = Calendar.getInstance()
        picked.set(
            datePicker.year, datePicker.month, datePicker.dayOfMonth,
            timePicker.currentHour, timePicker.currentMinute, 0
        )
        // Seconds and milliseconds are zeroed, so a time in the current minute is already past and
        // is rejected.
        picked.set(Calendar.MILLISECOND, 0)
        if (picked.timeInMillis <= System.currentTimeMillis()) {
            rootView.showSnack(R.string.home_schedule_in_past)
            return
        }
        // The server takes UTC in "yyyy-MM-dd HH:mm:ss"; the button text shows local time.
        val serverFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        // For example 18:30 picked in a UTC+3 zone is stored as 15:30:00.
        serverFormat.timeZone = TimeZone.getTimeZone("UTC")
        serviceRequest.order_timings = serverFormat.format(picked.time)
        serviceRequest.order_timings_text =
            SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()).format(picked.time)
        serviceRequest.future = ServiceRequestModel.SCHEDULE
        // Added under the "backstack" name, which DeliveryStartsFragment pops to get back to the
        // services.
        fragmentManager?.beginTransaction()?.replace(R.id.container, ConfirmBookingFragment())
            ?.addToBackStack("backstack")?.commit()
    }
}
