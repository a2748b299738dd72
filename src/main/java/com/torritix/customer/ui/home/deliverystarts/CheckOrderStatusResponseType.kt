/*
 * Captures the full generic type ApiResponse<Order> for Gson, which erasure would otherwise lose.
 */
package com.torritix.customer.ui.home.deliverystarts

import com.torritix.customer.webservices.ApiResponse
import com.torritix.customer.webservices.models.order.Order
import com.google.gson.reflect.TypeToken

class CheckOrderStatusResponseType : TypeToken<ApiResponse<Order>>()
