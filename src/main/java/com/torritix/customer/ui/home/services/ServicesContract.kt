package com.torritix.customer.ui.home.services

import com.torritix.customer.webservices.models.homeapi.ServiceDetails
import com.torritix.utilities.basearc.BasePresenter
import com.torritix.utilities.basearc.BaseView
import com.torritix.utilities.webservices.models.AppDetail

/**
 * Pairs the home screen with its presenter: the services near the user, one category's brands,
 * and snapping the nearby drivers to roads.
 */
class ServicesContract {
    interface View : BaseView {
        /**
         * Reply of homeApi without a category: the services (and every brand).
         */
        fun onServicesSuccess(serviceDetails: ServiceDetails?)

        /**
         * Reply of homeApi for one category: categories holds its brands and their products.
         */
        fun onCategoryDetailsSuccess(categoryId: Int, serviceDetails: ServiceDetails?)

        fun setDriversOnMap(drivers: List<AppDetail>?)
    }

    interface Presenter : BasePresenter<View> {
        fun homeApiCall(latitude: Double, longitude: Double, categoryId: Int?)

        fun getNearestRoadPoints(drivers: List<AppDetail>, key: String)
    }
}
