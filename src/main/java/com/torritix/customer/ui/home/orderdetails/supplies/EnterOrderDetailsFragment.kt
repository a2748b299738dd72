/*
 * Lets a customer pick a brand, a product capacity and a quantity for a supplies order, then opens
 * confirmation or scheduling. onViewCreated copies the categories from HomeActivity and calls
 * setCategoriesData, which fills the capacity spinner for one brand and then calls
 * setQuantityAdapter to fill the quantity spinner for one product. Brand taps and spinner
 * callbacks run these same steps again and write brand, product, price and quantity into
 * serviceRequest. selectedPosition and subCategoryPosition index categoriesList and its products,
 * and validation and pricing read both. The Next and Schedule handlers validate the quantity, take
 * it from the text field when the spinner holds 0, compute the final charge and replace the
 * container fragment.
 */
package com.torritix.customer.ui.home.orderdetails.supplies

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.transition.Explode
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torritix.customer.R
import com.torritix.customer.ui.home.HomeActivity
import com.torritix.customer.ui.home.ScheduleFragment
import com.torritix.customer.ui.home.comfirmbooking.ConfirmBookingFragment
import com.torritix.customer.ui.menu.etokens.ETokenActivity
import com.torritix.customer.webservices.models.ServiceRequestModel
import com.torritix.customer.webservices.models.homeapi.Category
import com.torritix.utilities.CategoryId
import com.torritix.utilities.SharedPrefs
import com.torritix.utilities.hideKeyboard
import com.torritix.utilities.showSnack
import com.torritix.utilities.constants.SERVICES
import com.torritix.utilities.webservices.models.Service
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Implements the adapter's ItemSelectedListener so that a tap on a brand in the horizontal list
 * reaches onItemSelected and reloads the spinners for that brand.
 */
class EnterOrderDetailsFragment : Fragment(), EnterOrderDetailsAdapter.ItemSelectedListener {

    private var quantityAdapter: ArrayAdapter<String>? = null
    private var capacityAdapter: ArrayAdapter<String>? = null
    private var adapter: EnterOrderDetailsAdapter? = null
    /**
     * Set in onCreate from HomeActivity, so any read before onCreate would throw because the
     * property is lateinit.
     */
    private lateinit var serviceRequest: ServiceRequestModel
    /**
     * Index of the chosen brand in categoriesList, while subCategoryPosition indexes that brand's
     * products list.
     */
    private var selectedPosition = 0
    private var subCategoryPosition = 0
    /**
     * Emptied and refilled on every onViewCreated, so a view rebuilt from the back stack does not
     * hold the same categories twice.
     */
    private var categoriesList: ArrayList<Category>? = arrayListOf()
    /**
     * Kept in the same order as the selected brand's products, so a capacity spinner position is
     * also a product index.
     */
    private val capacityNames = arrayListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        serviceRequest = (activity as HomeActivity).serviceRequestModel
        serviceRequest.category_brand_id = -1
        serviceRequest.category_brand_product_id = -1

        // The Explode transitions are set only on API 21 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            enterTransition = Explode()
            exitTransition = Explode()

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_enter_order_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        categoriesList?.clear()

        categoriesList?.addAll((activity as HomeActivity).serviceDetails?.categories ?: emptyList())
        if (!categoriesList.isNullOrEmpty()) {

            val serviceRequestBrandId = serviceRequest.category_brand_id ?: 0
            val position = getSelectedPosition(serviceRequestBrandId)
            setCategoriesData(position)
            // Only the first category's category_id is checked, so the first entry decides which
            // controls the whole screen shows.
            if (categoriesList?.get(0)?.category_id == CategoryId.MINERAL_WATER) {
                requireView().findViewById<Group>(R.id.groupEtokens).visibility = View.VISIBLE
            } else {
                requireView().findViewById<Group>(R.id.groupEtokens).visibility = View.GONE
            }
            // Gas and water tanker have no brand selection
            if (categoriesList?.get(0)?.category_id == CategoryId.GAS || categoriesList?.get(0)?.category_id == CategoryId.WATER_TANKER) {
                // This branch also hides the eTokens group, which overrides the visibility set
                // just above.
                requireView().findViewById<RecyclerView>(R.id.rvBrands).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tvSelectBrand).visibility = View.GONE
                requireView().findViewById<Group>(R.id.groupEtokens).visibility = View.GONE
            } else {
                requireView().findViewById<RecyclerView>(R.id.rvBrands).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvSelectBrand).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.rvBrands).layoutManager =
                    LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
                // The adapter receives the starting position along with the list.
                adapter = EnterOrderDetailsAdapter(
                    activity!!,
                    categoriesList,
                    position,
                )
                requireView().findViewById<RecyclerView>(R.id.rvBrands).adapter = adapter
                adapter?.itemSelectedListener = this
                if (!categoriesList.isNullOrEmpty()) {
                    // Sets the request to the first product of the first category and that
                    // product's minimum quantity. The gas and water tanker branch skips this step.
                    serviceRequest.category_brand_product_id =
                        categoriesList?.get(0)?.products?.get(0)?.category_brand_product_id
                    serviceRequest.product_quantity =
                        categoriesList?.get(0)?.products?.get(0)?.min_quantity
                }

            }
        } else {
            // Without categories there is no product to price, so Next and Schedule are disabled.
            requireView().findViewById<TextView>(R.id.tvNext)?.isEnabled = false
            requireView().findViewById<TextView>(R.id.tvSchedule)?.isEnabled = false
        }

        setListeners()
    }

    /**
     * Scans the list in order and returns the index of the first category whose category_brand_id
     * matches, or 0 when none match or the list is null. For example, ids [5, 7, 9] with 7 give 1,
     * and the same list with -1 gives 0.
     */
    private fun getSelectedPosition(selectedBrandId: Int): Int {
        categoriesList?.let {
            for (i in 0 until (categoriesList?.size ?: 0)) {
                val category = categoriesList?.get(i)
                if (category?.category_brand_id == selectedBrandId) {
                    return i
                }
            }
            return 0
        }
        return 0
    }

    private fun setListeners() {
        requireView().findViewById<TextView>(R.id.tvNext).setOnClickListener {
            it.hideKeyboard()
            if (checkValidations()) {
                // A quantity of 0 means the user chose the free-entry "other" option or changed
                // capacity, so the typed value is used. checkValidations has already rejected an
                // empty or zero entry.
                if (serviceRequest.product_quantity == 0) {
                    serviceRequest.product_quantity =
                        requireView().findViewById<EditText>(R.id.etQuantity).text.toString()
                            .toInt()
                }
                // Computed only after the quantity is settled, because getFinalCharge multiplies
                // the unit price by product_quantity.
                serviceRequest.final_charge = getFinalCharge()
                // This value is the only difference from the Schedule handler, which sets SCHEDULE
                // and opens ScheduleFragment instead.
                serviceRequest.future = ServiceRequestModel.BOOK_NOW
                fragmentManager?.beginTransaction()?.replace(
                    R.id.container, ConfirmBookingFragment()
                )?.addToBackStack("backstack")
                    ?.commit()
            }
        }
        requireView().findViewById<TextView>(R.id.tvSchedule).setOnClickListener {
            requireView().findViewById<TextView>(R.id.tvNext).hideKeyboard()
            if (checkValidations()) {
                if (serviceRequest.product_quantity == 0) {
                    serviceRequest.product_quantity =
                        requireView().findViewById<EditText>(R.id.etQuantity).text.toString()
                            .toInt()
                }
                serviceRequest.final_charge = getFinalCharge()
                serviceRequest.future = ServiceRequestModel.SCHEDULE
                fragmentManager?.beginTransaction()?.replace(R.id.container, ScheduleFragment())
                    ?.addToBackStack("backstack")?.commit()
            }
        }


        requireView().findViewById<Spinner>(R.id.spinnerCapacity).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long,
                ) {
                    subCategoryPosition = position
                    // Clears the quantity chosen for the previous product. It is written again
                    // when the quantity spinner reports a selection, or typed when "other" is
                    // chosen.
                    serviceRequest.product_quantity = 0
                    serviceRequest.category_brand_product_id =
                        categoriesList?.get(selectedPosition)?.products?.get(position)?.category_brand_product_id
                    // capacityNames is built from the same products list, so this position matches
                    // the product index used above.
                    serviceRequest.productName = capacityNames[position]
                    serviceRequest.price_per_item =
                        categoriesList?.get(selectedPosition)?.products?.get(position)?.price_per_quantity
                            ?: 0f
                    // Rebuilds the quantity choices from the new product's minimum and maximum.
                    setQuantityAdapter()
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }

        // With min 2 and max 4 the items are "2", "3", "4" and "other", so the count is 4.
        // Positions 0 to 2 store that number, and position 3 stores 0 and swaps the spinner for
        // the text field.
        requireView().findViewById<Spinner>(R.id.spinnerQuantity).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long,
                ) {
                    // The last entry is "other", which switches to free quantity input
                    if (position < (requireView().findViewById<Spinner>(R.id.spinnerQuantity)?.adapter?.count
                            ?: 0) - 1
                    ) {
                        serviceRequest.product_quantity =
                            parent?.getItemAtPosition(position)?.toString()?.toInt()
                    } else {
                        // The spinner stays hidden until setQuantityAdapter runs again after a
                        // brand or capacity change, which shows it and hides the text field.
                        serviceRequest.product_quantity = 0
                        requireView().findViewById<EditText>(R.id.etQuantity).visibility =
                            View.VISIBLE
                        requireView().findViewById<Spinner>(R.id.spinnerQuantity).visibility =
                            View.GONE
                    }

                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }

        // Opens ETokenActivity with FLAG_ACTIVITY_SINGLE_TOP.
        requireView().findViewById<View>(R.id.viewBuyEtokens).setOnClickListener {
            startActivity(
                Intent(
                    activity,
                    ETokenActivity::class.java,
                ).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            )
        }
    }

    /**
     * Checks the typed text only when product_quantity is 0. Empty or zero text gives the
     * enter-quantity message, and a value below the product's minimum gives the minimum message.
     * For example, with min 5 a typed 3 shows the message followed by " 5". A nonzero spinner
     * quantity passes, since spinner values start at the minimum.
     */
    private fun checkValidations(): Boolean {
        val minQuantity =
            categoriesList?.get(selectedPosition)?.products?.get(subCategoryPosition)?.min_quantity
                ?: 0
        if (serviceRequest.product_quantity == 0 && (requireView().findViewById<EditText>(R.id.etQuantity).text.isEmpty() || requireView().findViewById<EditText>(
                R.id.etQuantity
            ).text.toString().toInt() == 0)
        ) {
            requireView().findViewById<EditText>(R.id.etQuantity).showSnack(R.string.please_enter_quantity)
            return false
        } else if ((serviceRequest.product_quantity ?: 0) == 0 && requireView().findViewById<EditText>(R.id.etQuantity).text.toString()
                .toInt() < minQuantity
        ) {
            requireView().findViewById<EditText>(R.id.etQuantity)
                .showSnack(getString(R.string.min_quantity_validation_msg) + " " + minQuantity)
            return false
        } else {
            return true
        }
    }

    /**
     * Rebuilds both spinners for the tapped brand.
     */
    override fun onItemSelected(position: Int) {
        setCategoriesData(position)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (!categoriesList.isNullOrEmpty()) {
            // addAll stored references, so this clears isSelected on the same Category objects
            // that came from HomeActivity's list.
            categoriesList?.get(selectedPosition)?.isSelected = false
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs after onViewCreated on each resume, for example on return from ETokenActivity, so
        // any typed quantity is cleared.
        requireView().findViewById<EditText>(R.id.etQuantity).setText("")
    }

    /**
     * Records the brand in the request and rebuilds the capacity names from that brand's products.
     * subCategoryPosition is reset to 0 before setQuantityAdapter, because that method uses it as
     * an index and a position left from a brand with more products could be out of range.
     */
    private fun setCategoriesData(position: Int) {
        selectedPosition = position
        serviceRequest.brandName = categoriesList?.get(position)?.name
        serviceRequest.category_brand_id = categoriesList?.get(position)?.category_brand_id

        capacityNames.clear()

        categoriesList?.let {
            if (it.isNotEmpty()) {
                for (product in categoriesList?.get(position)?.products ?: listOf()) {
                    // Null product names become empty strings, so positions stay lined up with
                    // products.
                    capacityNames.add(product?.name ?: "")
                }
            }
        }
        capacityAdapter = ArrayAdapter(
            activity!!,
            R.layout.layout_spinner_capacity,
            capacityNames
        )
        capacityAdapter?.setDropDownViewResource(R.layout.item_capacity)
        requireView().findViewById<Spinner>(R.id.spinnerCapacity).adapter = capacityAdapter
        subCategoryPosition = 0
        setQuantityAdapter()
    }

    private fun setQuantityAdapter() {
        val product =
            categoriesList?.get(selectedPosition)?.products?.get(subCategoryPosition)
        // Holds max − min + 1 entries, so min 1 and max 3 give "1", "2", "3", followed by "other".
        // A null max_quantity gives a single entry equal to the minimum, or "0".
        val calculatedArraySize = product?.max_quantity?.minus(product.min_quantity ?: 0)?.plus(1)
        val list =
            Array(calculatedArraySize ?: 1) { i ->
                ((product?.min_quantity ?: 0) + i).toString()
            }

        val quantityList = list.toMutableList()
        quantityList.add(getString(R.string.other))
        quantityList.let {
            quantityAdapter = activity?.let { active ->
                ArrayAdapter(
                    active,
                    R.layout.layout_spinner_capacity,
                    it
                )
            }
        }
        quantityAdapter?.setDropDownViewResource(R.layout.item_capacity)
        requireView().findViewById<Spinner>(R.id.spinnerQuantity).adapter = quantityAdapter
        // Makes the spinner visible again and hides the text field, which undoes the "other"
        // switch.
        requireView().findViewById<Spinner>(R.id.spinnerQuantity).visibility = View.VISIBLE
        requireView().findViewById<EditText>(R.id.etQuantity).visibility = View.GONE
    }

    /**
     * Reads the service list as JSON stored in SharedPrefs under SERVICES. The price is
     * price_per_quantity × quantity (1 when the quantity is null) plus alpha_price plus
     * price_per_distance × order_distance, and a percentage surcharge is then added. Returns null
     * when there is no product or no unit price.
     */
    private fun getFinalCharge(): Double? {
        val gson = Gson()
        val type = object : TypeToken<List<Service>>() {}.type
        val services: List<Service> = gson.fromJson(
            SharedPrefs.with(activity).getString(SERVICES, ""),
            type
        )

        var finalCharge: Double? = null
        val product =
            categoriesList?.get(selectedPosition)?.products?.get(subCategoryPosition)

        if (product != null && product.price_per_quantity != null) {
            val price = product.price_per_quantity
            val calculatedPrice =
                price?.times(
                    serviceRequest.product_quantity ?: 1,
                )?.toDouble()?.plus(product.alpha_price?.toDouble() ?: 0.0)?.plus(
                    (product.price_per_distance?.toDouble() ?: 0.0) *
                        (serviceRequest.order_distance ?: 0f).toDouble(),
                )
            // Percentage surcharge of the last service matching the request's category
            var charges = 0f
            for (service in services) {
                if (service.category_id == serviceRequest.category_id) {
                    charges = service.buraq_percentage ?: 0f
                }
            }
            // Adds charges percent to the price: with price 10, quantity 3, alpha 5, 2 per
            // distance and distance 4, the base is 43, and charges of 10 give 43 / 100 × 10 + 43 =
            // 47.3. charges stays 0 when no service matches.
            finalCharge = calculatedPrice?.let { it / 100 * charges + it }
        }
        return finalCharge
    }
}
