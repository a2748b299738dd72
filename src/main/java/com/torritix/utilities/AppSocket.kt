package com.torritix.utilities

import com.torritix.utilities.constants.ACCESS_TOKEN
import com.torritix.utilities.constants.ACCESS_TOKEN_KEY
import com.torritix.utilities.constants.SOCKET_URL
import io.socket.client.IO
import io.socket.client.Socket
import io.socket.emitter.Emitter
import java.net.URLEncoder

/**
 * The app's one Socket.IO connection to SOCKET_URL, signed in with the query parameter
 * "access_token". It is made and connected on first use; after setSocket(null) the next use makes
 * a new one (with the token then current). Listeners run on the socket's own thread.
 */
class AppSocket private constructor() {

    private var socket: Socket? = null

    @Synchronized
    private fun socket(): Socket {
        return socket ?: create().also {
            socket = it
            it.connect()
        }
    }

    private fun create(): Socket {
        val token = ACCESS_TOKEN.ifEmpty { SharedPrefs.get().getString(ACCESS_TOKEN_KEY, "") }
        val options = IO.Options()
        options.forceNew = true
        options.reconnection = true
        options.query = "access_token=" + URLEncoder.encode(token, "UTF-8")
        return IO.socket(SOCKET_URL, options)
    }

    fun on(event: String, listener: Emitter.Listener) {
        socket().on(event, listener)
    }

    fun off(event: String, listener: Emitter.Listener) {
        socket?.off(event, listener)
    }

    /**
     * Removes every listener.
     */
    fun off() {
        socket?.off()
    }

    /**
     * Sends event with args; an io.socket.client.Ack as the last arg receives the server's answer.
     */
    fun emit(event: String, vararg args: Any?) {
        socket().emit(event, *args)
    }

    fun isConnected(): Boolean = socket?.connected() == true

    fun disconnect() {
        socket?.disconnect()
    }

    /**
     * Replaces the socket; null drops it so the next use connects anew.
     */
    @Synchronized
    fun setSocket(socket: Socket?) {
        this.socket = socket
    }

    companion object {
        private val instance = AppSocket()

        @JvmStatic
        fun get(): AppSocket = instance
    }
}
