package com.torritix.utilities.constants

/**
 * Settings read from System properties each time they are used, so a test can point the app at
 * a backend started on any port.
 */

/**
 * Base URL of the REST backend.
 */
val API_BASE_URL: String
    get() = System.getProperty("torritix.api.url", "http://127.0.0.1:3001/")

/**
 * URL of the backend's Socket.IO server.
 */
val SOCKET_URL: String
    get() = System.getProperty("torritix.socket.url", "http://127.0.0.1:3002/")

/**
 * Base URL of the Directions API used for route polylines.
 */
val GOOGLE_MAPS_API_URL: String
    get() = System.getProperty("torritix.google.maps.url", "https://maps.googleapis.com/maps/api/")

/**
 * Where requests for the Roads API host are sent.
 */
val GOOGLE_ROADS_API_URL: String
    get() = System.getProperty("torritix.google.roads.url", "https://roads.googleapis.com/")
