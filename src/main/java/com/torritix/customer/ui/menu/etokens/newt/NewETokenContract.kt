/*
 * Pairs a view with a presenter: the presenter is asked for brands by a category id or for
 * companies by a parameter map, and results return through the two view callbacks, either of which
 * may receive null.
 */
package com.torritix.customer.ui.menu.etokens.newt

import com.torritix.customer.webservices.models.Company
import com.torritix.customer.webservices.models.homeapi.Category
import com.torritix.utilities.basearc.BasePresenter
import com.torritix.utilities.basearc.BaseView

class NewETokenContract {
    interface View : BaseView{
        fun onBrandsApiSuccess(response: ArrayList<Category>?)
        fun onCompaniesListApiSuccess(response: ArrayList<Company>?)
    }
    interface Presenter: BasePresenter<View> {
        fun getBrandsApiCall(categoryId:String)
        fun getCompaniesApiCall(params: HashMap<String, String>)
    }
}
