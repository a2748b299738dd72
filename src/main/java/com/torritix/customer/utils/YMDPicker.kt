/*
 * Shows a date as three side-by-side spinners for year, month and day, all reading and writing one
 * Calendar, `current`. Any spinner change goes to onPickersChanged, which rebuilds the date from
 * the three values. It then calls clampAndShow, and only after that tells the listener.
 * clampAndShow pulls the date into minDate..maxDate and narrows each spinner to the values that
 * are legal in the chosen year and month. Until setMaxDate is called, the upper bound is 31 Dec
 * 2100. Below Android Q, the divider setters write private NumberPicker fields by reflection.
 */
package com.torritix.customer.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.NumberPicker
import java.text.DateFormatSymbols
import java.util.Calendar

/**
 * A year / month / day picker made of three spinning NumberPickers, starting at today. Dates
 * after setMaxDate or before 1 Jan 1900 can't be picked.
 */
class YMDPicker @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Called after each change with the new date; monthOfYear is 0-based (Calendar.MONTH).
     * isAm is always true: the picker has no time, so the date starts at midnight.
     */
    fun interface OnDateChangedListener {
        fun onDateChanged(view: YMDPicker, year: Int, monthOfYear: Int, dayOfMonth: Int, isAm: Boolean)
    }

    private val yearPicker = NumberPicker(context)
    private val monthPicker = NumberPicker(context)
    private val dayPicker = NumberPicker(context)
    /**
     * copyOf(12) keeps exactly twelve entries, indexed by Calendar.MONTH, so that clampAndShow can
     * slice the labels for a month range; a missing entry becomes "".
     */
    private val monthNames: Array<String> = DateFormatSymbols.getInstance().shortMonths.copyOf(12).map { it ?: "" }.toTypedArray()

    /**
     * clear() zeroes the time fields, so both bounds fall at midnight.
     */
    private val minDate: Calendar = Calendar.getInstance().apply { clear(); set(1900, Calendar.JANUARY, 1) }
    private val maxDate: Calendar = Calendar.getInstance().apply { clear(); set(2100, Calendar.DECEMBER, 31) }
    /**
     * Starts at the current moment and is the only date state; after clamping to a bound it takes
     * that bound's time of day.
     */
    private val current: Calendar = Calendar.getInstance()

    private var listener: OnDateChangedListener? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        for (picker in listOf(yearPicker, monthPicker, dayPicker)) {
            // Keeps the spinners' text fields from taking focus, so values change only by
            // scrolling.
            picker.descendantFocusability = FOCUS_BLOCK_DESCENDANTS
            picker.wrapSelectorWheel = false
            addView(picker, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
        // One listener serves all three spinners; it ignores the old and new values and rereads
        // every spinner.
        val onChange = NumberPicker.OnValueChangeListener { _, _, _ -> onPickersChanged() }
        yearPicker.setOnValueChangedListener(onChange)
        monthPicker.setOnValueChangedListener(onChange)
        dayPicker.setOnValueChangedListener(onChange)
        clampAndShow()
    }

    fun setOnDateChangedListener(listener: OnDateChangedListener) {
        this.listener = listener
    }

    fun setMaxDate(maxDate: Long) {
        // The millis are kept as given, time of day included; clampAndShow then moves `current`
        // back if it is now past the bound.
        this.maxDate.timeInMillis = maxDate
        clampAndShow()
    }

    /**
     * The drawable of the lines around the selected row, on all three pickers.
     */
    fun setSelectionDivider(divider: Drawable?) {
        for (picker in listOf(yearPicker, monthPicker, dayPicker)) {
            setPickerField(picker, "mSelectionDivider", divider)
            picker.invalidate()
        }
    }

    /**
     * The thickness of those lines, in px.
     */
    fun setSelectionDividerHeight(height: Int) {
        for (picker in listOf(yearPicker, monthPicker, dayPicker)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) picker.selectionDividerHeight = height
            else setPickerField(picker, "mSelectionDividerHeight", height)
            picker.invalidate()
        }
    }

    /**
     * The day is first set to 1 and then capped at the new month's length, so a month change
     * cannot roll over. For example, 31 with February gives 28 Feb rather than early March.
     */
    private fun onPickersChanged() {
        val year = yearPicker.value
        val month = monthPicker.value
        current.set(year, month, 1)
        current.set(Calendar.DAY_OF_MONTH, minOf(dayPicker.value, current.getActualMaximum(Calendar.DAY_OF_MONTH)))
        // Clamping runs before the listener, so the listener always receives a date within the
        // bounds.
        clampAndShow()
        listener?.onDateChanged(this, current.get(Calendar.YEAR), current.get(Calendar.MONTH),
            current.get(Calendar.DAY_OF_MONTH), true)
    }

    /**
     * Keeps the date inside min..max and limits each picker to the values allowed there.
     */
    private fun clampAndShow() {
        if (current.before(minDate)) current.timeInMillis = minDate.timeInMillis
        if (current.after(maxDate)) current.timeInMillis = maxDate.timeInMillis
        val year = current.get(Calendar.YEAR)
        val month = current.get(Calendar.MONTH)

        setRange(yearPicker, minDate.get(Calendar.YEAR), maxDate.get(Calendar.YEAR), year, null)

        // In a boundary year only part of the months are allowed. With maxDate on 15 Mar 2025 and
        // year 2025, the range is 0..2 and the labels are Jan..Mar, so the labels match the range
        // size.
        val firstMonth = if (year == minDate.get(Calendar.YEAR)) minDate.get(Calendar.MONTH) else 0
        val lastMonth = if (year == maxDate.get(Calendar.YEAR)) maxDate.get(Calendar.MONTH) else 11
        setRange(monthPicker, firstMonth, lastMonth, month, monthNames.copyOfRange(firstMonth, lastMonth + 1))

        val sameMinMonth = year == minDate.get(Calendar.YEAR) && month == minDate.get(Calendar.MONTH)
        val sameMaxMonth = year == maxDate.get(Calendar.YEAR) && month == maxDate.get(Calendar.MONTH)
        val firstDay = if (sameMinMonth) minDate.get(Calendar.DAY_OF_MONTH) else 1
        // In the max month the day stops at the bound; with the example above it runs 1..15. In
        // other months it stops at the month's length, such as 29 for February 2024.
        val lastDay = if (sameMaxMonth) maxDate.get(Calendar.DAY_OF_MONTH) else current.getActualMaximum(Calendar.DAY_OF_MONTH)
        setRange(dayPicker, firstDay, lastDay, current.get(Calendar.DAY_OF_MONTH), null)
    }

    private fun setRange(picker: NumberPicker, min: Int, max: Int, value: Int, labels: Array<String>?) {
        // Labels are cleared before min and max change and set again afterwards, so the old labels
        // never have to fit the new range.
        picker.displayedValues = null
        picker.minValue = min
        picker.maxValue = max
        picker.displayedValues = labels
        // For example, a value of 31 with a range of 1..30 gives 30.
        picker.value = value.coerceIn(min, max)
    }

    private fun setPickerField(picker: NumberPicker, name: String, value: Any?) {
        try {
            // The field is looked up on NumberPicker itself, because getDeclaredField does not
            // search subclasses or superclasses.
            val field = NumberPicker::class.java.getDeclaredField(name)
            field.isAccessible = true
            field.set(picker, value)
        } catch (e: ReflectiveOperationException) {
            // Not on this Android version: the default divider stays.
        }
    }
}
