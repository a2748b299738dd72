/*
 * TypeToken subclass carrying List<Service>, so Gson can read a JSON array as Service objects.
 */
package com.torritix.customer.ui.home.services

import com.torritix.utilities.webservices.models.Service
import com.google.gson.reflect.TypeToken

class ServiceListTypeToken: TypeToken<List<Service>>()
