/*
 * Shows a two-column grid of support services fetched through the presenter and switches the
 * flipper between the list and an empty state. The activity attaches itself to the presenter
 * before asking for data, so the presenter's callbacks can reach it. The adapter is built once
 * around supportList, and later results are added to that same list in place. The locale overrides
 * apply the stored app language to both the base context and the override configuration.
 */
package com.torritix.customer.ui.home.support

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import com.torritix.customer.R
import com.torritix.customer.ui.home.SupportServicesAdapter
import com.torritix.customer.utils.GridSpacingItemDecoration
import com.torritix.utilities.CheckNetworkConnection
import com.torritix.utilities.LocaleManager
import com.torritix.utilities.showSWWerror
import com.torritix.utilities.showSnack
import com.torritix.utilities.webservices.models.Service
import kotlinx.android.synthetic.main.activity_support.*
import java.util.Locale

class SupportActivity : AppCompatActivity(), SupportContract.View {

    private val presenter = SupportPresenter()
    /**
     * The adapter holds this exact list instance, so results must be added to it rather than
     * replacing it, or the grid would stop seeing updates.
     */
    private var supportList = ArrayList<Service>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_support)

        // This must come before getSupportList so the presenter has a view to report the result
        // to.
        presenter.attachView(this)
        setAdapter()
        // When offline no request is made and only the network error is shown; listeners are still
        // set in both cases.
        if (CheckNetworkConnection.isOnline(this))
            presenter.getSupportList()
        else
            CheckNetworkConnection.showNetworkError(rootView)
        setListeners()
    }

    private fun setListeners() {
        tvBack.setOnClickListener {
            onBackPressed()
        }
    }

    private fun setAdapter() {
        val gridLayoutManager = GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false)
        rvSupportList.layoutManager = gridLayoutManager
        // This must match the span count given to the GridLayoutManager above, or the spacing
        // would be computed for the wrong number of columns.
        val spanCount = 2 // 2 columns
        val spacing = resources.getDimensionPixelSize(R.dimen.fab_margin)
        val includeEdge = true
        val supportServicesAdapter = SupportServicesAdapter(supportList)
        rvSupportList.adapter = supportServicesAdapter
        rvSupportList.addItemDecoration(GridSpacingItemDecoration(spanCount, spacing, includeEdge))
    }

    override fun onSupportListApiSuccess(response: List<Service>?) {
        if (!response.isNullOrEmpty()) {
            flipperSupport.displayedChild = 1
            // Results are appended without clearing first, so each successful call adds to the
            // entries already shown.
            supportList.addAll(response)
            rvSupportList.adapter?.notifyDataSetChanged()
        } else {
            flipperSupport.displayedChild = 2
        }
    }

    override fun apiFailure() {
        rvSupportList?.showSWWerror()
    }

    override fun handleApiError(code: Int?, error: String?) {
        // The status code is ignored here; only the message is shown in a snackbar.
        rvSupportList?.run { showSnack(error.toString()) }
    }

    override fun showLoader(isLoading: Boolean) {
    }

    override fun onDestroy() {
        super.onDestroy()
        // This pairs with attachView in onCreate.
        presenter.detachView()
    }

    override fun attachBaseContext(newBase: Context?) {
        // The non-null assertion throws if the framework passes a null context.
        super.attachBaseContext(LocaleManager.setLocale(newBase!!))
    }

    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        // The configuration's locale is replaced with the stored language before it is applied; a
        // null configuration is passed on unchanged.
        overrideConfiguration?.setLocale(Locale(LocaleManager.getLanguage(this)))
        super.applyOverrideConfiguration(overrideConfiguration)
    }
}
