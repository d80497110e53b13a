/*
 * Wraps another SSL socket factory so that each SSL socket it creates allows only TLS 1.1 and 1.2.
 * Every createSocket overload forwards to the wrapped factory and then passes the result through
 * enableTLSOnSocket before returning it. Cipher suite queries are forwarded unchanged.
 */
package com.pridatro.scribe.internal.network

import java.io.IOException
import java.net.InetAddress
import java.net.Socket

import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

/**
 * TlsSocketFactory forces a request to be done through either TLS1.1 or TLS1.2.
 */
class TlsSocketFactory(private val internalSSLSocketFactory: SSLSocketFactory) : SSLSocketFactory() {

    override fun getDefaultCipherSuites(): Array<String> = internalSSLSocketFactory.defaultCipherSuites

    override fun getSupportedCipherSuites(): Array<String> = internalSSLSocketFactory.supportedCipherSuites

    @Throws(IOException::class)
    override fun createSocket(s: Socket, host: String, port: Int, autoClose: Boolean): Socket? {
        // The layered variant wraps an already connected socket s, and autoClose decides whether
        // closing the TLS socket also closes s.
        return internalSSLSocketFactory.createSocket(s, host, port, autoClose).also { enableTLSOnSocket(it) }
    }

    @Throws(IOException::class)
    override fun createSocket(host: String, port: Int): Socket? {
        return internalSSLSocketFactory.createSocket(host, port).also { enableTLSOnSocket(it) }
    }

    @Throws(IOException::class)
    override fun createSocket(host: String, port: Int, localHost: InetAddress, localPort: Int): Socket? {
        return internalSSLSocketFactory.createSocket(host, port, localHost, localPort).also { enableTLSOnSocket(it) }
    }

    @Throws(IOException::class)
    override fun createSocket(host: InetAddress, port: Int): Socket? {
        return internalSSLSocketFactory.createSocket(host, port).also { enableTLSOnSocket(it) }
    }

    @Throws(IOException::class)
    override fun createSocket(address: InetAddress, port: Int, localAddress: InetAddress, localPort: Int): Socket? {
        return internalSSLSocketFactory.createSocket(address, port, localAddress, localPort).also {
            enableTLSOnSocket(
                it
            )
        }
    }

    /**
     * Setting enabledProtocols replaces the whole list, so any protocol not named here stays off.
     * Null sockets and non-SSL sockets are returned untouched.
     */
    private fun enableTLSOnSocket(socket: Socket?): Socket? {
        if (socket != null && socket is SSLSocket) {
            socket.enabledProtocols = arrayOf("TLSv1.1", "TLSv1.2")
        }

        return socket
    }
}
