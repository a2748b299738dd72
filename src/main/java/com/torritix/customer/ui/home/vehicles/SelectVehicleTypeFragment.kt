/*
 * Shows the vehicle categories from HomeActivity's service details in a horizontal list and
 * records the chosen brand in the activity's shared ServiceRequestModel. Choosing a brand, either
 * through the adapter callback or the tvNext button, copies the adapter's selected brand id and
 * name into the request. For the FREIGHT_2 category the first product's id, name and computed
 * charge are also stored and ConfirmBookingFragment opens. Other categories get their selected
 * products as JSON and open SelectSubModelsFragment. Both targets replace R.id.container and are
 * added to the back stack, so going back recreates this view with the last brand still selected.
 */
package com.torritix.customer.ui.home.vehicles

import android.os.Build
import android.os.Bundle
import android.transition.Explode
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.torritix.customer.R
import com.torritix.customer.ui.home.HomeActivity
import com.torritix.customer.ui.home.comfirmbooking.ConfirmBookingFragment
import com.torritix.customer.ui.home.submodels.SelectSubModelsFragment
import com.torritix.customer.utils.MaxHeightRecyclerView
import com.torritix.customer.webservices.models.ServiceRequestModel
import com.torritix.customer.webservices.models.homeapi.Category
import com.torritix.customer.webservices.models.homeapi.Product
import com.torritix.utilities.CategoryId
import com.torritix.utilities.showSnack
import com.google.android.gms.maps.GoogleMap
import com.google.gson.Gson

class SelectVehicleTypeFragment : Fragment(), SelectVehicleTypeAdapter.ItemSelectedListener {

    /**
     * Holds the same Category objects as the activity's service details. It is refilled on every
     * onViewCreated, so a view recreated from the back stack sees the current data.
     */
    private var categoriesList: ArrayList<Category>? = ArrayList()
    private var adapter: SelectVehicleTypeAdapter? = null
    /**
     * Points at HomeActivity's request object rather than a copy, so every field written here is
     * what the later booking screens read.
     */
    private lateinit var serviceRequest: ServiceRequestModel
    private var map: GoogleMap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws if the fragment is hosted by any activity other than HomeActivity.
        val parent = activity as HomeActivity
        serviceRequest = parent.serviceRequestModel

        // Runs only when the fragment instance is created, not when its view is rebuilt from the
        // back stack, so a brand picked earlier survives a return to this screen.
        serviceRequest.category_brand_id = -1
        serviceRequest.category_brand_product_id = -1

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            enterTransition = Explode()
            exitTransition = Explode()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_select_vehicle_type, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        map = (activity as HomeActivity).googleMapHome

        categoriesList?.clear()
        // If the activity has no categories, or they are not held in an ArrayList, the safe cast
        // yields an empty list and the adapter block below is skipped.
        categoriesList?.addAll(((activity as HomeActivity).serviceDetails?.categories) as? ArrayList<Category> ?: ArrayList())
        if (categoriesList?.isNotEmpty() == true) {
            // Restores the highlight for the stored brand. After onCreate the id is -1, which
            // matches no category, so the first item is selected.
            val position = getSelectedPosition(serviceRequest.category_brand_id ?: 0)
            view.findViewById<MaxHeightRecyclerView>(R.id.rvCompanies)?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
            adapter = SelectVehicleTypeAdapter(categoriesList, position)
            view.findViewById<MaxHeightRecyclerView>(R.id.rvCompanies)?.adapter = adapter
            adapter?.setItemSelectedListener(this)

        }

        map?.uiSettings?.isZoomGesturesEnabled = true
        map?.uiSettings?.setAllGesturesEnabled(true)
        map?.uiSettings?.isScrollGesturesEnabled = true

        setListeners()

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The selected Category object is shared with the activity, so its isSelected flag is
        // reset here to keep it from being highlighted the next time the list is shown.
        if (categoriesList?.isNotEmpty() == true) {
            categoriesList?.get(adapter?.selectedPosition ?: 0)?.isSelected = false
        }
    }

    override fun onItemSelected(position: Int) {
        if (categoriesList?.isEmpty() == true) {
            showSnack(view!!.findViewById<RelativeLayout>(R.id.rootView), R.string.no_vehicles_available)
        }

        // Unlike the tvNext path, product, charge and reset fields are filled only for FREIGHT_2;
        // other categories leave them for the sub-model screen.
        serviceRequest.category_brand_id = adapter?.selectedCategoryBrandId
        serviceRequest.brandName = adapter?.selectedCategoryBrandName
        if (serviceRequest.category_id != null && serviceRequest.category_id == CategoryId.FREIGHT_2) {
            val pos: Int? = adapter?.selectedPosition
            var products: List<Product>? = categoriesList?.get(pos!!)?.products
            if (products?.isNotEmpty() == true) {
                serviceRequest.category_brand_product_id = categoriesList?.get(pos!!)?.products?.get(0)?.category_brand_product_id
                serviceRequest.productName = categoriesList?.get(pos!!)?.products?.get(0)?.name
                serviceRequest.final_charge = getFinalCharge(categoriesList?.get(pos!!)?.products?.get(0), categoriesList?.get(pos!!))
            }
            // Clears images, weight and detail text from any earlier request so the confirm screen
            // starts from an empty immediate booking.
            serviceRequest.images = ArrayList()
            serviceRequest.product_weight = 0
            serviceRequest.material_details = ""
            serviceRequest.details = ""
            serviceRequest.future = ServiceRequestModel.BOOK_NOW
            fragmentManager
                ?.beginTransaction()
                ?.replace(R.id.container, ConfirmBookingFragment())
                ?.addToBackStack("backstack")
                ?.commit()
        } else {
            // Other categories pass the selected products to the sub-model screen as Gson JSON under
            // "submodels".
            val fragment = SelectSubModelsFragment()
            val bundle = Bundle()
            val gson = Gson()
            val json = gson.toJson(adapter?.selectedCategoryProducts)
            bundle.putString("submodels", json)
            fragment.arguments = bundle

            fragmentManager
                ?.beginTransaction()
                ?.replace(R.id.container, fragment)
                ?.addToBackStack("backstack")
                ?.commit()
        }
    }

    private fun setListeners() {

        // view is non-null only after onCreateView, which is why setListeners is called from
        // onViewCreated.
        view!!.findViewById<TextView>(R.id.tvNext).setOnClickListener {

            if (categoriesList?.isEmpty() == true) {
                showSnack(view!!.findViewById<RelativeLayout>(R.id.rootView), R.string.no_vehicles_available)
                return@setOnClickListener
            }

            serviceRequest.category_brand_id = adapter?.selectedCategoryBrandId
            serviceRequest.brandName = adapter?.selectedCategoryBrandName

            val pos: Int? = adapter?.selectedPosition
            var products: List<Product>? = categoriesList?.get(pos!!)?.products
            // The first product of the selected category is used as the default. Its id, name and
            // charge are stored before branching, so they are set for every category type.
            if (products?.isNotEmpty() == true) {
                serviceRequest.category_brand_product_id = categoriesList?.get(pos!!)?.products?.get(0)?.category_brand_product_id
                serviceRequest.productName = categoriesList?.get(pos!!)?.products?.get(0)?.name
                serviceRequest.final_charge = getFinalCharge(categoriesList?.get(pos!!)?.products?.get(0), categoriesList?.get(pos!!))
            }

            if (serviceRequest.category_id != null && serviceRequest.category_id == CategoryId.FREIGHT_2) {
                serviceRequest.images = ArrayList()
                serviceRequest.product_weight = 0
                serviceRequest.material_details = ""
                serviceRequest.details = ""
                serviceRequest.future = ServiceRequestModel.BOOK_NOW
                fragmentManager
                    ?.beginTransaction()
                    ?.replace(R.id.container, ConfirmBookingFragment())
                    ?.addToBackStack("backstack")
                    ?.commit()
            } else {
                val fragment = SelectSubModelsFragment()
                val bundle = Bundle()
                val gson = Gson()
                val json = gson.toJson(adapter?.selectedCategoryProducts)
                bundle.putString("submodels", json)
                fragment.arguments = bundle

                fragmentManager
                    ?.beginTransaction()
                    ?.replace(R.id.container, fragment)
                    ?.addToBackStack("backstack")
                    ?.commit()
            }
        }
    }

    /**
     * Builds a price from the product's rates and the request's order_distance and eta, treating
     * any missing rate or measure as zero. Example: alpha_price 5, price_per_distance 2, distance
     * 10, price_per_hr 3, eta 0.5 gives 5 + 20 + 1.5 = 26.5. With minimum_fare 30 the result
     * becomes 30.
     */
    private fun getFinalCharge(product: Product?, category: Category?): Double {

        var finalCharge: Double

        val alphaPrice = product?.alpha_price
        // Without a product or an alpha_price, the charge starts at 0.0, so the minimum fare, or
        // 0.0 if there is none, decides the result.
        if (product != null && alphaPrice != null) {
            finalCharge = alphaPrice.toDouble() +
                (product.price_per_distance?.toDouble() ?: 0.0) * (serviceRequest.order_distance?.toDouble() ?: 0.0) +
                (product.price_per_hr?.toDouble() ?: 0.0) * (serviceRequest.eta?.toDouble() ?: 0.0)
        } else {
            finalCharge = 0.0
        }

        // The category percentage is read but not applied to the charge
        category?.buraq_percentage?.toFloat()

        // The charge never goes below the product's minimum fare
        val minimumFare = product?.minimum_fare ?: 0.0
        // The negated comparison also replaces a charge equal to the minimum and a NaN charge with
        // the minimum fare.
        if (!(finalCharge > minimumFare)) {
            finalCharge = product?.minimum_fare ?: 0.0
        }
        // Stores the minimum fare on the request as a side effect, so calling this method also
        // changes min_fare.
        serviceRequest.min_fare = product?.minimum_fare ?: 0.0
        return finalCharge
    }

    /**
     * Returns the index of the first category whose category_brand_id equals brandId. Example: ids
     * [3, 7, 9] with brandId 7 give 1. With no match or an empty list the result is 0.
     */
    private fun getSelectedPosition(brandId: Int): Int {
        val size: Int = categoriesList?.size ?: 0
        for (i in 0 until size) {
            if (categoriesList?.get(i)?.category_brand_id != null && categoriesList?.get(i)?.category_brand_id == brandId) {
                return i
            }
        }
        return 0
    }

}
