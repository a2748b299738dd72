/*
 * Feeds place suggestions to a dropdown from its own resultList instead of ArrayAdapter's storage.
 * The filter's performFiltering calls predictions on the filter's worker thread, and that call
 * blocks until the Places task finishes. publishResults then swaps in the new list and notifies
 * the dropdown. Each prediction is frozen before its buffer is released, so rows remain usable
 * afterwards. The constructor requires a non-null context.
 */
package com.torritix.utilities

import android.content.Context
import android.graphics.Typeface
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import com.google.android.gms.location.places.AutocompleteFilter
import com.google.android.gms.location.places.AutocompletePrediction
import com.google.android.gms.location.places.GeoDataClient
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.tasks.Tasks
import java.util.concurrent.TimeUnit

/**
 * Place suggestions for an AutoCompleteTextView: the typed text is sent to the Places
 * GeoDataClient, places inside bounds first. Each row shows the place's name and its address;
 * picking one puts "name, address" in the field, and getItem(position).placeId gives the place.
 */
class PlaceAutocompleteAdapter(
    context: Context?,
    private val geoDataClient: GeoDataClient?,
    private val bounds: LatLngBounds,
    private val placeFilter: AutocompleteFilter?
) : ArrayAdapter<AutocompletePrediction>(
    context!!, android.R.layout.simple_expandable_list_item_2, android.R.id.text1
), Filterable {

    /**
     * Replaced as a whole on each publish; getCount, getItem and getView read only this list.
     */
    private var resultList: List<AutocompletePrediction> = emptyList()

    override fun getCount(): Int = resultList.size

    /**
     * A position out of range gives null instead of an exception.
     */
    override fun getItem(position: Int): AutocompletePrediction? = resultList.getOrNull(position)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // super inflates or reuses the two-line row, and both lines are then overwritten with
        // styled text.
        val row = super.getView(position, convertView, parent)
        val item = getItem(position)
        // The style is applied to the parts of the text that match what was typed.
        row.findViewById<TextView>(android.R.id.text1)?.text = item?.getPrimaryText(MATCH_STYLE)
        row.findViewById<TextView>(android.R.id.text2)?.text = item?.getSecondaryText(MATCH_STYLE)
        return row
    }

    override fun getFilter(): Filter = object : Filter() {
        // Runs on the filter's own thread, so waiting for the task is allowed here.
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            // Blank input returns an empty list without sending a request.
            val list = if (constraint.isNullOrBlank()) emptyList() else predictions(constraint)
            return FilterResults().apply {
                values = list
                count = list.size
            }
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            @Suppress("UNCHECKED_CAST")
            resultList = (results?.values as? List<AutocompletePrediction>) ?: emptyList()
            // An empty result invalidates the data set instead of reporting a change.
            if (resultList.isNotEmpty()) notifyDataSetChanged() else notifyDataSetInvalidated()
        }

        override fun convertResultToString(resultValue: Any?): CharSequence {
            // The unstyled full text is what the field receives when a row is picked.
            return (resultValue as? AutocompletePrediction)?.getFullText(null)
                ?: super.convertResultToString(resultValue)
        }
    }

    private fun predictions(constraint: CharSequence): List<AutocompletePrediction> {
        val client = geoDataClient ?: return emptyList()
        return try {
            val task = client.getAutocompletePredictions(constraint.toString(), bounds, placeFilter)
            // A finished task is read at once; otherwise the thread waits up to 60 seconds. A
            // timeout or a failed task throws, which the catch turns into an empty list.
            val buffer = if (task.isComplete) task.result!! else Tasks.await(task, 60, TimeUnit.SECONDS)
            // freeze copies each prediction, so the list stays valid after release; release must
            // come after the map.
            val list = buffer.map { it.freeze() }
            buffer.release()
            list
        } catch (e: Exception) {
            emptyList()
        }
    }

    companion object {
        /**
         * One span object is shared by all rows.
         */
        private val MATCH_STYLE = StyleSpan(Typeface.BOLD)
    }
}
