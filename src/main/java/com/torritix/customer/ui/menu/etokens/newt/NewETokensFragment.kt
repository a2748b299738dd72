/*
 * Gets the device's last known location, shows its address, loads the brands of the mineral water
 * category and then lists companies for the selected brand near that location. Control runs
 * location callback, brands request, onBrandsApiSuccess, then the companies request; choosing
 * another brand or a new drop-off address repeats only the companies request. Both lists are owned
 * here and shared by reference with their adapters, so they are cleared and refilled in place
 * before the adapters are notified. Tapping a company opens the purchase screen with the company,
 * the selected brand and the drop-off location.
 */
package com.torritix.customer.ui.menu.etokens.newt

import android.app.Activity
import android.content.Intent
import android.location.Address
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.torritix.customer.R
import com.torritix.customer.ui.home.orderdetails.supplies.EnterOrderDetailsAdapter
import com.torritix.customer.ui.menu.etokens.GetAddressActivity
import com.torritix.customer.ui.menu.etokens.buy.BuyETokenActivity
import com.torritix.customer.utils.AppUtils
import com.torritix.customer.webservices.models.Company
import com.torritix.customer.webservices.models.homeapi.Category
import com.torritix.utilities.CategoryId
import com.torritix.utilities.CheckNetworkConnection
import com.torritix.utilities.Constants
import com.torritix.utilities.DialogIndeterminate
import com.torritix.utilities.StatusCode
import com.torritix.utilities.showSWWerror
import com.torritix.utilities.showSnack
import com.torritix.utilities.constants.BRAND_NAME
import com.torritix.utilities.constants.CATEGORY_BRAND_ID
import com.torritix.utilities.constants.CATEGORY_IMAGE
import com.torritix.utilities.constants.DAYS_TO_DELIVER
import com.torritix.utilities.constants.ORGANISATION_ID
import com.torritix.utilities.location.LocationProvider
import com.google.android.gms.tasks.OnSuccessListener
import kotlinx.android.synthetic.main.fragment_new_etokens.*

class NewETokensFragment : Fragment(),
    NewETokenContract.View,
    EnterOrderDetailsAdapter.ItemSelectedListener,
    LocationProvider.OnAddressListener,
    NewETokensAdapter.OnCompanySelectedListener {

    private val presenter = NewEtokenPresenter()
    private var dialogIndeterminate: DialogIndeterminate? = null
    // Matches the result of the address picker in onActivityResult; other request codes are
    // ignored there.
    private val REQ_CODE_ADDRESS = 400
    private val categoriesList = ArrayList<Category>()
    private val companiesList = ArrayList<Company>()
    // Holds the last known fix, replaced by the coordinates picked in the address screen; may stay
    // null when no fix was returned.
    private var location : Location? = null
    private var locationProvider: LocationProvider? = null
    // Index into categoriesList of the chosen brand; starts at 0 and is also given to the brands
    // adapter as its initial selection.
    private var selectedPosition = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_new_etokens, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.attachView(this)
        dialogIndeterminate = DialogIndeterminate(activity)

        rvCompanies?.layoutManager = LinearLayoutManager(activity)
        // This adapter keeps a reference to companiesList itself, which is why the list is never
        // reassigned.
        val companiesAdapter = NewETokensAdapter(companiesList)
        rvCompanies.adapter = companiesAdapter
        companiesAdapter.setOnItemClickedListener(this)

        rvBrands?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        val brandsAdapter = EnterOrderDetailsAdapter(activity!!, categoriesList, selectedPosition)
        rvBrands.adapter = brandsAdapter
        brandsAdapter.itemSelectedListener = this

        locationProvider = LocationProvider.CurrentLocationBuilder(activity, this)
            .build()

        // The brands request is made inside the location callback, so by the time companies are
        // requested the location has been set, though it can still be null.
        locationProvider?.getLastKnownLocation(object : OnSuccessListener<Location> {
            override fun onSuccess(currentLocation: Location?) {
                location = currentLocation
                // With no fix the address lookup is made for 0.0, 0.0.
                locationProvider?.getAddressFromLatLng(location?.latitude ?: 0.0, location?.longitude ?: 0.0, this@NewETokensFragment)
                if (CheckNetworkConnection.isOnline(activity)) {
                    presenter.getBrandsApiCall(CategoryId.MINERAL_WATER.toString())
                } else {
                    CheckNetworkConnection.showNetworkError(rootView)
                }
            }
        })
        setListeners()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result from the address picker is handled; a cancel keeps the current
        // location, text and company list.
        if (requestCode == REQ_CODE_ADDRESS && resultCode == Activity.RESULT_OK) {
            data?.run {
                // The picked coordinates are written into the Location, made here when there was no
                // fix.
                location = location ?: Location("")
                // Missing extras read as 0.0 for either coordinate.
                location?.latitude = getDoubleExtra(Constants.LATITUDE, 0.0)
                location?.longitude = getDoubleExtra(Constants.LONGITUDE, 0.0)
                tvDropOffLocation.text = getStringExtra(Constants.ADDRESS)

                getCompaniesListApiCall()
            }
        }
    }

    // Called by LocationProvider with the address resolved from the coordinates; it fills the
    // drop-off field.
    override fun getAddress(address: String, result: List<Address>) {
        tvDropOffLocation.text = address
    }

    private fun setListeners() {
        tvDropOffLocation.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val address = tvDropOffLocation.text.toString().trim()
                val intent = Intent(activity, GetAddressActivity::class.java)
                // Current coordinates and address are passed only when the field already shows
                // text, so the picker can start from them; otherwise it opens with no extras.
                if (address.isNotEmpty()) {
                    intent.putExtra(Constants.LATITUDE, location?.latitude)
                    intent.putExtra(Constants.LONGITUDE, location?.longitude)
                    intent.putExtra(Constants.ADDRESS, address)
                }
                startActivityForResult(intent, REQ_CODE_ADDRESS)
            }
        })
    }

    // position indexes companiesList through the companies adapter, while selectedPosition picks
    // the brand whose id, image and name go along.
    override fun onCompanySelected(position: Int) {
      val intent = Intent(activity, BuyETokenActivity::class.java)
      intent.putExtra(ORGANISATION_ID, companiesList[position].organisation_id)
      intent.putExtra(CATEGORY_BRAND_ID, categoriesList[selectedPosition].category_brand_id)
      intent.putExtra(CATEGORY_IMAGE, categoriesList[selectedPosition].image_url)
      intent.putExtra(DAYS_TO_DELIVER, AppUtils.getServiceDaysString(companiesList[position]))
      intent.putExtra(BRAND_NAME, categoriesList[selectedPosition].name)
        intent.putExtra(Constants.LATITUDE, location?.latitude)
        intent.putExtra(Constants.LONGITUDE, location?.longitude)
        intent.putExtra(Constants.ADDRESS, tvDropOffLocation.text.toString().trim())
      // Started from the activity, not the fragment, so the result is delivered to the activity's
      // onActivityResult.
      activity?.startActivityForResult(intent, BuyETokenActivity.RQ_BUY_ETOKEN)
    }

    // Called by the brands adapter when a brand is chosen; the company list is refetched for it.
    override fun onItemSelected(position: Int) {
        selectedPosition = position
        getCompaniesListApiCall()
    }

    private fun getCompaniesListApiCall() {
        // Companies are listed per brand; with no brand loaded yet there is nothing to ask.
        if (categoriesList.isEmpty()) return
        if (CheckNetworkConnection.isOnline(activity)) {
            val params = HashMap<String, String>()
            // Paging is fixed: from entry 0, up to 1000 entries, so only one page is ever asked
            // for.
            params["type"] = "New"
            params["skip"] = "0"
            params["take"] = "1000"
            params["category_brand_id"] = categoriesList[selectedPosition].category_brand_id.toString()
            // A null location sends the text "null" for both coordinates, as toString on a null
            // Double gives that string.
            params["latitude"] = location?.latitude.toString()
            params["longitude"] = location?.longitude.toString()
            presenter.getCompaniesApiCall(params)
        } else {
            CheckNetworkConnection.showNetworkError(rootView)
        }
    }

    override fun onBrandsApiSuccess(response: ArrayList<Category>?) {
        // Cleared and refilled in place because the brands adapter holds this same list; a null
        // response leaves it empty.
        categoriesList.clear()
        response?.let { categoriesList.addAll(it) }
        rvBrands?.adapter?.notifyDataSetChanged()
        // Chains the first companies request after brands arrive, for the brand at
        // selectedPosition.
        getCompaniesListApiCall()
    }
    override fun onCompaniesListApiSuccess(response: ArrayList<Company>?) {
        companiesList.clear()
        response?.let { companiesList.addAll(it) }

        // The empty-state text shows only for a non-null empty list; a null response empties the
        // list but hides the text.
        if (response != null && response.isEmpty()) {
            tvNoData?.visibility = View.VISIBLE
        }
        else {
            tvNoData?.visibility = View.GONE
        }

        rvCompanies?.adapter?.notifyDataSetChanged()
    }

    override fun showLoader(isLoading: Boolean) {
        dialogIndeterminate?.show(isLoading)
    }

    override fun apiFailure() {
        rootView?.let { showSWWerror(it) }
    }

    override fun handleApiError(errorCode: Int?, error: String?) {
        rootView?.let { showSnack(it, error.toString()) }
        // An unauthorized code logs the user out after the error text is shown.
        if (errorCode != null &&errorCode == StatusCode.UNAUTHORIZED) {
            AppUtils.logout(activity as Activity)
        }
    }
}
