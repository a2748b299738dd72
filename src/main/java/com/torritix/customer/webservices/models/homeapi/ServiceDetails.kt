package com.torritix.customer.webservices.models.homeapi

import com.torritix.utilities.webservices.models.AppDetail
import com.torritix.utilities.webservices.models.Service

/**
 * Reply of homeApi and of the home-map socket event: the services offered, the brands of the
 * chosen category and the drivers near the user.
 */
data class ServiceDetails(
    var services: List<Service>? = null,
    var categories: List<Category>? = null,
    var drivers: List<AppDetail>? = null
)
