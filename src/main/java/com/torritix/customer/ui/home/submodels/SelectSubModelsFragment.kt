/*
 * Lets the user pick a sub-model for the activity's shared service request, then moves on to the
 * next booking step. The product list arrives as JSON under the "submodels" argument and is shown
 * through SelectSubModelsAdapter in a three-column grid. On Next, the chosen product's id, name
 * and computed charge are written into the request, and the earlier detail fields are reset. The
 * flow then branches on the category: FREIGHT_2 goes straight to booking, and any other category
 * goes to order details first. The charge is built from the product's prices and a percentage
 * taken from the services list stored in SharedPrefs.
 */
package com.torritix.customer.ui.home.submodels

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.transition.Explode
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import com.torritix.customer.R
import com.torritix.customer.ui.home.HomeActivity
import com.torritix.customer.ui.home.comfirmbooking.ConfirmBookingFragment
import com.torritix.customer.ui.home.orderdetails.heavyloads.EnterOrderDetailsFragment
import com.torritix.customer.utils.MaxHeightRecyclerView
import com.torritix.customer.webservices.models.ServiceRequestModel
import com.torritix.customer.webservices.models.homeapi.Product
import com.torritix.utilities.CategoryId
import com.torritix.utilities.SharedPrefs
import com.torritix.utilities.constants.SERVICES
import com.torritix.utilities.showSnack
import com.torritix.utilities.webservices.models.Service
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class SelectSubModelsFragment : Fragment() {
    private lateinit var serviceRequest: ServiceRequestModel
    private val products = ArrayList<Product>()
    private var adapter: SelectSubModelsAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        serviceRequest = (activity as HomeActivity).serviceRequestModel
        // The request id is reset to -1, so the lookup in onViewCreated selects index 0 unless
        // some product has id -1.
        serviceRequest.category_brand_product_id = -1

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            enterTransition = Explode()
            exitTransition = Explode()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_select_vehicle_type, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.tvTitle).text =
            getString(R.string.select_sub_model)

        // The view can be created again while this fragment instance, and its list, survives on
        // the back stack, so the old entries are dropped before parsing.
        products.clear()
        // Gson yields null for a missing or empty string, and that null becomes an empty list
        // here.
        products.addAll(
            Gson().fromJson(
                arguments?.getString("submodels", ""), object : TypeToken<List<Product?>?>() {}.type
            ) ?: arrayListOf()
        )

        // The adapter is only built when there are items, since it indexes the selected position
        // at once. With no items the adapter stays null and the Next handler shows a snackbar
        // instead.
        if (products.isNotEmpty()) {
            val selectedPosition = getSelectedPosition(serviceRequest.category_brand_product_id ?: 0)
            adapter = SelectSubModelsAdapter(products, selectedPosition)
            requireView().findViewById<MaxHeightRecyclerView>(R.id.rvCompanies)?.layoutManager =
                GridLayoutManager(activity as Context, 3, GridLayoutManager.VERTICAL, false)
            requireView().findViewById<MaxHeightRecyclerView>(R.id.rvCompanies)?.adapter = adapter
        }

        setListeners()
    }

    private fun setListeners() {
        requireView().findViewById<TextView>(R.id.tvNext).setOnClickListener {
            if (products.isEmpty()) {
                requireView().findViewById<RelativeLayout>(R.id.rootView)
                    .showSnack(R.string.no_vehicles_available)
                return@setOnClickListener
            }

            // The selection is read from the adapter at tap time, so it reflects the user's latest
            // choice.
            serviceRequest.category_brand_product_id = adapter?.getSelectedBrandProductId()
            serviceRequest.productName = adapter?.getSelectedBrandProductName()
            serviceRequest.final_charge = getFinalCharge()
            // The request is shared through the activity, so detail values from an earlier pass
            // are cleared before the next screen fills them.
            serviceRequest.images = arrayListOf()
            serviceRequest.product_weight = 0
            serviceRequest.material_details = ""
            serviceRequest.details = ""

            if (serviceRequest.category_id != CategoryId.FREIGHT_2) {
                val fragment = EnterOrderDetailsFragment()
                fragmentManager?.beginTransaction()
                    ?.replace(R.id.container, fragment)?.addToBackStack("backstack")?.commit()
            } else {
                // FREIGHT_2 skips the order-details screen and books for now straight away.
                serviceRequest.future = ServiceRequestModel.BOOK_NOW
                val fragment = ConfirmBookingFragment()
                fragmentManager?.beginTransaction()
                    ?.replace(R.id.container, fragment)?.addToBackStack("backstack")?.commit()
            }
        }
    }

    /**
     * Returns the first index whose id matches; with no match it returns 0, so the first item is
     * selected by default.
     */
    private fun getSelectedPosition(brandProductId: Int): Int {
        for (i in 0 until products.size) {
            if (products[i]?.category_brand_product_id == brandProductId) {
                return i
            }
        }
        return 0
    }

    /**
     * Computes the charge as price_per_quantity × quantity (1 if unset) + alpha_price +
     * price_per_distance × order_distance, and then adds the category's percentage. For example,
     * 100×2 + 50 + 10×5 = 300, and with 10 percent this gives 330. The result is null if there is
     * no selected product or it has no price_per_quantity.
     */
    private fun getFinalCharge(): Double? {
        val services: List<Service> = Gson().fromJson(
            SharedPrefs.with(activity as Context).getString(SERVICES, ""),
            object : TypeToken<List<Service>>() {}.type
        ) ?: emptyList()
        val selectedProduct = adapter?.getSelectedProduct()
        var subPrice =
            selectedProduct?.price_per_quantity?.times(serviceRequest.product_quantity ?: 1)?.toDouble()?.plus(
                selectedProduct.alpha_price?.toDouble() ?: 0.0
            )?.plus((selectedProduct.price_per_distance?.toDouble() ?: 0.0) * (serviceRequest.order_distance?.toDouble() ?: 0.0))
        var serviceBuraqPercentage = 0.0f
        // The loop does not stop at the first match, so the last matching service sets the
        // percentage; with no match it stays 0.
        for (service in services) {
            if (service.category_id == serviceRequest.category_id) {
                serviceBuraqPercentage = service.buraq_percentage ?: 0.0f
            }
        }
        subPrice = subPrice?.plus((subPrice / 100.0) * serviceBuraqPercentage)
        return subPrice
    }
}
