/*
 * Helpers shared by the tests that talk to local backends.
 */
package com.calveria.android

import okhttp3.tls.HandshakeCertificates
import shieldbackend.ShieldBackend
import javax.net.ssl.HttpsURLConnection

/** Test helpers: trust the local backends' CAs, as a device with them installed does, and wait for a condition. */
object Backends {
    fun trust(vararg backends: ShieldBackend) {
        val trusted = HandshakeCertificates.Builder()
        // Trusts only the given backends' roots and replaces the default socket factory for every
        // later HttpsURLConnection in the process.
        backends.forEach { trusted.addTrustedCertificate(it.root.certificate) }
        HttpsURLConnection.setDefaultSSLSocketFactory(trusted.build().sslSocketFactory())
    }

    fun await(condition: () -> Boolean) {
        // Polls every 20 ms and throws IllegalStateException once 15 seconds pass without the
        // condition holding.
        val deadline = System.currentTimeMillis() + 15_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            Thread.sleep(20)
        }
    }
}
