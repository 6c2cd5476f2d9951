/*
 * Supplies one OkHttpClient that callers share: it is built on the first getClient call and the
 * same instance is returned afterwards. The client has 60-second connect and read timeouts and a
 * dispatcher capped at 50 concurrent requests overall and 10 per host. Later callers therefore get
 * the same connection pool and limits rather than a new client each time.
 */
package com.quadarix.googlemaps.services

import android.annotation.SuppressLint
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient

object HttpClient {

    /**
     * Null until getClient first runs; after that it holds the cached client that later getClient
     * calls return.
     */
    private var client: OkHttpClient? = null

    private val unsafeOkHttpClient: OkHttpClient.Builder
        get() {
            try {
                // Create a trust manager that does not validate certificate chains
                val trustAllCerts = arrayOf<TrustManager>(object : X509TrustManager {
                    @SuppressLint("TrustAllX509TrustManager")
                    override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {
                    }

                    @SuppressLint("TrustAllX509TrustManager")
                    override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {
                    }

                    override fun getAcceptedIssuers(): Array<X509Certificate> {
                        return arrayOf()
                    }
                })

                // Install the all-trusting trust manager
                val sslContext = SSLContext.getInstance("SSL")
                sslContext.init(null, trustAllCerts, java.security.SecureRandom())

                // Create an ssl socket factory with our all-trusting manager
                val sslSocketFactory = sslContext.socketFactory

                val builder = OkHttpClient.Builder()
                builder.sslSocketFactory(sslSocketFactory, trustAllCerts[0] as X509TrustManager)
                builder.hostnameVerifier(HostnameVerifier { _, _ -> true })
                return builder
            } catch (e: Exception) {
                throw RuntimeException(e)
            }

        }

    fun getClient(): OkHttpClient {
        if (client == null) {
            val builder = OkHttpClient.Builder()
            // A call that takes longer than 60 seconds to connect, or waits more than 60 seconds
            // between reads, fails with an IOException.
            builder.connectTimeout(60, TimeUnit.SECONDS)
            builder.readTimeout(60, TimeUnit.SECONDS)
            val cl = builder.build()
            // Adjust the client's concurrent request limits
            cl.dispatcher.maxRequests = 50
            cl.dispatcher.maxRequestsPerHost = 10
            client = cl
        }
        // Non-null at this point, because the branch above assigns client whenever it was null.
        return client!!
    }
}
