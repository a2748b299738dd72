/*
 * Schedules a gas order instead of booking it for now. From the supplies screen Schedule opens
 * ScheduleFragment, where the pickers are set to tomorrow at 10:30 local time. Next then leads to
 * the confirm screen, whose Book button must start with a Schedule line and show 10:30. Booking
 * must store one order with status Scheduled and orderTimings equal to the instant built by the
 * Calendar.
 */
package com.torritix.customer.home

import android.widget.DatePicker
import android.widget.TextView
import android.widget.TimePicker
import com.torritix.customer.R
import com.torritix.customer.testutil.BackendRule
import com.torritix.customer.ui.home.ScheduleFragment
import com.torritix.customer.ui.home.comfirmbooking.ConfirmBookingFragment
import com.torritix.customer.ui.home.processingrequest.ProcessingRequestFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Calendar

/**
 * A gas order scheduled for tomorrow 10:30: the confirm button shows the time and the order on
 * the stand-in is scheduled for that moment.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AddressGeocoder::class])
class ScheduledOrderTest {

    @get:Rule
    val backend = BackendRule()

    @Test
    fun scheduledOrderCarriesItsTime() {
        val (user, activity) = HomeFlow.startHome(backend)
        HomeFlow.gasOrder(activity)
        HomeFlow.click(activity, R.id.tvSchedule)

        HomeFlow.awaitScreen<ScheduleFragment>(activity)
        // The Calendar starts from now in the default time zone. Adding a day rolls over month and
        // year ends. Seconds and milliseconds are zeroed because the pickers cannot set them, so
        // the stored time can match exactly.
        val time = Calendar.getInstance().apply {
            add(Calendar.DAY_OF_MONTH, 1)
            set(Calendar.HOUR_OF_DAY, 10); set(Calendar.MINUTE, 30); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
        }
        activity.findViewById<DatePicker>(R.id.datePicker)
            .updateDate(time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH))
        // The hour property takes the 24-hour value.
        activity.findViewById<TimePicker>(R.id.timePicker).apply { hour = 10; minute = 30 }
        HomeFlow.click(activity, R.id.tvNext)

        HomeFlow.awaitScreen<ConfirmBookingFragment>(activity)
        val button = activity.findViewById<TextView>(R.id.tvBook).text.toString()
        // The button text is passed as the assertion message, so a failure shows what the button
        // actually read.
        assertTrue(button, button.startsWith("Schedule\n") && button.contains("10:30"))
        HomeFlow.click(activity, R.id.tvBook)

        HomeFlow.awaitScreen<ProcessingRequestFragment>(activity)
        val order = HomeFlow.ordersOf(backend, user).single()
        assertEquals("Scheduled", order.status)
        assertEquals(time.timeInMillis, order.orderTimings)
    }
}
