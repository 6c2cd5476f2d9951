package com.quadarix.googlemaps.services

import android.annotation.SuppressLint
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager
import qi.z_2

object HttpClient {

    /**
     * Null until the first getClient call, and never reset after that.
     */
    private var client: z_2? = null

    private val unsafeOkHttpClient: z_2.a_2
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

                val builder = z_2.a_2()
                builder.o0(sslSocketFactory, trustAllCerts[0] as X509TrustManager)
                builder.P(HostnameVerifier { _, _ -> true })
                return builder
            } catch (e: Exception) {
                // Any setup failure reaches the caller as an unchecked RuntimeException wrapping
                // the cause.
                throw RuntimeException(e)
            }

        }

    /**
     * Builds the client on first use and returns that same instance on every later call.
     */
    fun getClient(): z_2 {
        if (client == null) {
            val builder = z_2.a_2()
            builder.f(60, TimeUnit.SECONDS)
            builder.S(60, TimeUnit.SECONDS)
            // The limits below are set on the built client, so every caller shares them.
            val cl = builder.c()
            // Adjust the client's concurrent request limits
            cl.q().p(50)
            cl.q().q(10)
            client = cl
        }
        return client!!
    }
}
