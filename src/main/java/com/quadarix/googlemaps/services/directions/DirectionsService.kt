/*
 * Builds a request to the Google Directions web service from two points and a directions
 * configuration, sends it on a background thread, and turns the JSON reply into a route or an
 * error for a listener. query stores the configuration as the shared query settings and fills a
 * URL template with the coordinates, mode and language. It then appends time, traffic, transit,
 * avoid, unit and key parameters and hands the URL to sendRequest. sendRequest adds package and
 * signing-certificate headers and passes the body and status code to handleResponse, which reports
 * either the first route or an error.
 */
package com.quadarix.googlemaps.services.directions

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Build
import com.quadarix.core.MPDebugLog
import com.quadarix.core.MPDirectionsConfig
import com.quadarix.core.MPDirectionsServiceExternalInterface
import com.quadarix.core.MPJsonParser
import com.quadarix.core.MPPoint
import com.quadarix.core.MPRouteResult
import com.quadarix.core.MPSharedConfig
import com.quadarix.core.MPUriTemplate
import com.quadarix.core.OnRouteResultListener
import com.quadarix.core.errors.MIError
import com.quadarix.googlemaps.services.HttpClient
import com.quadarix.googlemaps.services.HttpResultListener
import com.google.gson.JsonSyntaxException
import java.io.IOException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Locale
import okhttp3.Request
import okhttp3.Response
import okhttp3.OkHttpClient

class DirectionsService(
        val key: String?,
        private val mContext: Context,
) : MPDirectionsServiceExternalInterface {

    companion object {
        /**
         * Held in the companion object, so every DirectionsService instance reads and overwrites
         * the same settings, and each query replaces them from its own configuration.
         */
        var sQuerySettings = DirectionsQuerySettings.Builder().build() // default valued query setting
    }

    private val logTag = "DirectionsService"

    /**
     * MPUriTemplate fills the placeholders in braces inside query; the optional parameters are
     * appended after the template is generated.
     */
    private val urlTemplate =
            MPSharedConfig.googleApisURL + "/maps/api/directions/json?" +
                    "origin={fromLat},{fromLng}&" +
                    "destination={toLat},{toLng}&" +
                    "mode={mode}&" +
                    "language={language}"
    private var client: OkHttpClient? = null

    private fun sendRequest(url: String, listener: HttpResultListener) {
        client = HttpClient.getClient()
        val requestBuilder = Request.Builder()
        // Pipe characters, which separate transit modes and avoid values, are percent-encoded as
        // %7C before the URL is parsed.
        requestBuilder.url(url.replace("|", "%7C"))
        // The package name and, when it can be read, the SHA-1 of the signing certificate let the
        // service match the request against an API key restricted to this Android app.
        requestBuilder.header("X-Android-Package", mContext.packageName)
        val sig: String? = getSigningCertificateHash(mContext.packageManager, mContext.packageName)
        if (sig != null) {
            requestBuilder.header("X-Android-Cert", sig)
        }
        val request = requestBuilder.build()
        // The blocking execute call runs on a new thread, so the listener, and through it the
        // route listener, is invoked on that thread rather than on the caller's.
        val thread = object : Thread() {
            override fun run() {
                var response: Response? = null
                try {
                    val call = client?.newCall(request)
                    response = call?.execute()
                } catch (e: IOException) {
                }

                // A connection or timeout IOException leaves response null, and that case is
                // reported as status 400 with no body.
                if ((response != null)) {
                    response?.use { response ->
                        MPDebugLog.LogI(logTag, "Response from: " + response.request.url + " ResponseCode : " + response.code)
                        val body = response.body
                        val bodyString = try {
                            body?.string()
                        } catch (e: IOException) {
                            // A failure while reading the body is reported the same way as a
                            // failed request, with no body and status 400.
                            listener.onResult(null, 400)
                            return@use
                        }
                        listener.onResult(bodyString, response.code)
                    }
                } else {
                    listener.onResult(null, 400)
                }
            }
        }
        thread.start()
    }

    /**
     * Reads the first signer of the installed package using the API that suits the device level,
     * and returns its SHA-1 hex. It returns null when the package is not found or has no
     * certificate.
     */
    private fun getSigningCertificateHash(manager: PackageManager, packageName: String): String? {
        var sig: String? = null
        try {
            val signature: Signature
            val signatures: Array<Signature> = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                val packageInfo = manager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(PackageManager.GET_SIGNING_CERTIFICATES.toLong()))
                if (packageInfo.signingInfo == null || packageInfo.signingInfo!!.apkContentsSigners[0] == null) { // No certificates exist in APK
                    return null
                }
                packageInfo.signingInfo!!.apkContentsSigners
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val packageInfo = manager.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES)
                if (packageInfo?.signingInfo == null || packageInfo.signingInfo!!.apkContentsSigners[0] == null) { //No certificates exist in APK
                    return null
                }
                packageInfo.signingInfo!!.apkContentsSigners
            } else {
                // Below API 28 only the older signatures array is available; an empty array means
                // there is no certificate.
                val packageInfo = manager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
                if (packageInfo?.signatures == null || packageInfo.signatures!!.isEmpty()) {
                    return null
                }
                packageInfo.signatures!!
            }
            // Only the first entry is hashed; with several signers, the others are ignored.
            signature = signatures[0]
            if (signature != null) {
                sig = toSha1Hex(signature)
            }
        } catch (e: PackageManager.NameNotFoundException) {
        }
        return sig
    }

    /**
     * Hashes the certificate bytes with SHA-1 and writes each digest byte as two lowercase hex
     * digits, so the 20-byte digest gives a 40-character string. It returns null only if SHA-1 is
     * unavailable.
     */
    private fun toSha1Hex(signature: Signature): String? {
        val sig = signature.toByteArray()
        try {
            val md = MessageDigest.getInstance("SHA1")
            val digest = md.digest(sig)
            val sb = StringBuilder()
            for (b in digest) {
                // Java's formatter treats a negative Byte as unsigned for %x, so -1 becomes ff
                // rather than a sign-extended value.
                sb.append(String.format("%02x", b))
            }
            return sb.toString()
        } catch (e: NoSuchAlgorithmException) {
            return null
        }
    }

    /**
     * Locale.ROOT keeps a dot as the decimal separator whatever the device locale, and eight
     * decimals are written, so 55.6761 becomes 55.67610000.
     */
    private fun formatCoordinate(coord: Double): String {
        return String.format(java.util.Locale.ROOT, "%.8f", coord)
    }

    /**
     * Maps a status code and body to one listener call: a route on success, otherwise an MIError
     * carrying a numeric code.
     */
    internal fun handleResponse(responseString: String?, response: Int, onRouteResultListener: OnRouteResultListener) {
        if (response == 200 && responseString != null && responseString.isNotEmpty()) {
            var result: MPRouteResult? = null
            try {
                // A body that is not valid JSON gives error 3009 with the parser message; if that
                // message is null, the listener gets neither a route nor an error.
                result = MPJsonParser.parse(responseString, MPRouteResult::class.java)
            } catch (ex: JsonSyntaxException) {
                onRouteResultListener.onRouteResult(null, ex.message?.let { MIError(3009, it) })
                return
            }

            val status = result?.status
            // A null result makes status null, which does not equal OK, so it falls to the error
            // branch with the text "null : null".
            if (status.equals("OK", ignoreCase = true)) {
                if (result?.routes != null && result.routes.isNotEmpty()) {
                    // Only the first route is returned, and any alternatives in the reply are
                    // dropped.
                    val route = result.routes[0]

                    // we need to replace the geometry with the polyline
                    for (leg in route.legs) {
                        for (step in leg.steps) {
                            step.replaceGeometryWithPolyline()
                        }
                    }

                    onRouteResultListener.onRouteResult(route, null)
                } else {
                    // A successful status with no routes is reported as 3006.
                    val error = MIError(3006)
                    onRouteResultListener.onRouteResult(null, error)
                }
            } else {
                // Other statuses are passed on with their text, for example "ZERO_RESULTS : null"
                // when errorMessage is null.
                val errorMessage = "$status : ${result?.errorMessage}"
                onRouteResultListener.onRouteResult(null, MIError(3001, errorMessage))
            }
        } else {
            // A non-200 code, or a missing or empty body, gives 3001 with the numeric code, such
            // as 400 after a network failure.
            onRouteResultListener.onRouteResult(null, MIError(3001, response))
        }
    }

    override fun query(origin: MPPoint, destination: MPPoint, mpDirectionsConfig: MPDirectionsConfig, onRouteResultListener: OnRouteResultListener) {
        // Make sure that the query settings match the configuration
        setQuerySettings(mpDirectionsConfig)
        // querySettings reads back the shared companion value that the line above has just
        // replaced, so the URL reflects this configuration.
        val querySettings = querySettings // Grab the configured query settings

        val map = HashMap<String, String>(10)
        map["fromLat"] = formatCoordinate(origin.lat)
        map["fromLng"] = formatCoordinate(origin.lng)
        map["toLat"] = formatCoordinate(destination.lat)
        map["toLng"] = formatCoordinate(destination.lng)
        // Enum names are lowercased with Locale.ROOT, so a mode named DRIVING is sent as driving.
        map["mode"] = querySettings.getTravelMode().name.lowercase(Locale.ROOT)
        map["language"] = querySettings.getLanguage()

        val template = MPUriTemplate(urlTemplate)
        val url = StringBuilder(template.generate(map))

        // Construct departure and arrival times string (either one, or none can be set)
        // These can not be set in the same query, so "now" is used if neither is set
        val departureDate = querySettings.getDeparture()
        // A missing departure becomes the string "null", a past departure becomes "now", and a
        // future one becomes Unix seconds; for example, 1700000000123 ms gives 1700000000.
        val departure_time = if (departureDate != null) (if ((departureDate.before(Date()))) "now" else "${departureDate?.time?.div(1000)}") else "${departureDate?.time}"

        val arrivalDate = querySettings.getArrival()
        // Likewise, a missing arrival gives "null" and a set one gives whole seconds; unlike
        // departure, a past arrival is not replaced with now.
        val arrival_time = "${arrivalDate?.time?.div(1000)}"

        // Either one should be null
        if (!(departure_time == "null" || arrival_time == "null")) throw IllegalStateException("Both departure and arrival times were set on route query!")

        if (departure_time != "null") url.append("&departure_time=").append(departure_time)
        if (arrival_time != "null") url.append("&arrival_time=").append(arrival_time)
        if (arrival_time == "null" && departure_time == "null") url.append("&departure_time=").append("now")

        // Each optional parameter is appended only when its setting is non-null.
        if ((querySettings.getTrafficModel() != null)) url.append("&traffic_model=").append(querySettings.getTrafficModel().name.lowercase(Locale.ROOT))
        if ((querySettings.getTransitRoutingPreference() != null)) url.append("&transit_routing_preference=").append(querySettings.getTransitRoutingPreference()?.name?.lowercase(Locale.ROOT))

        // Transit modes are lowercased and joined with pipes, so BUS and RAIL give
        // transit_mode=bus|rail, which sendRequest later encodes as bus%7Crail.
        if (!querySettings.getTransitModes().isEmpty()) {
            val codes = ArrayList<String>()
            for (mode in querySettings.getTransitModes()) {
                codes.add(mode.name.lowercase(Locale.ROOT))
            }
            url.append("&transit_mode=").append(joinWithPipe(codes, "|"))
        }

        if (!querySettings.getAvoid().isEmpty()) {
            val codes = ArrayList<String>()
            for (avoid in querySettings.getAvoid()) {
                codes.add(avoid.name.lowercase(Locale.ROOT))
            }
            url.append("&avoid=").append(joinWithPipe(codes, "|"))
        }

        // Units and the key are appended on every query.
        url.append("&units=").append(querySettings.getUnit().name.lowercase(Locale.ROOT))
        url.append("&key=").append(key)

        // The reply reaches handleResponse on the request thread, together with this call's route
        // listener.
        sendRequest(url.toString()) { responseString, response -> handleResponse(responseString, response, onRouteResultListener) }
    }

    /**
     * Replaces the companion settings for all instances, not just this one.
     */
    fun setQuerySettings(mpDirectionsConfig: MPDirectionsConfig) {
        sQuerySettings = DirectionsQuerySettings.Builder(mpDirectionsConfig).build()
    }

    val querySettings: DirectionsQuerySettings
        get() = sQuerySettings

    /**
     * Prepends the delimiter to every item and then drops the first character, so [bus, rail]
     * folds to |bus|rail and returns bus|rail. An empty list gives an empty string.
     */
    private fun joinWithPipe(items: List<String>, delimiter: String): String {
        return items.fold("") { s, s2 -> s.plus(delimiter).plus(s2) }.drop(1)
    }

    /**
     * Public entry that passes a given body and code straight to handleResponse, with no network
     * request.
     */
    fun testHandleResponse(responseString: String?, response: Int, listener: OnRouteResultListener) {
        handleResponse(responseString, response, listener)
    }
}
