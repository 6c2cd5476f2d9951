/*
 * Fetches a distance matrix from the Google Maps web service and reports it to an
 * OnDistanceMatrixResultListener. getMatrix fills the URL template with the formatted origin and
 * destination points, then adds any matching avoid codes and the API key. sendRequest attaches
 * package-name and signing-certificate headers and runs the call on a new thread. The body and
 * status code come back through an HttpResultListener into parseResponse, which converts the JSON
 * or builds an MIError, so the final listener runs on that background thread. The client field is
 * replaced with the shared HttpClient instance on each request.
 */
package com.quadarix.googlemaps.services.distancematrix;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import androidx.annotation.NonNull;

import com.quadarix.core.MPDebugLog;
import com.quadarix.core.MPDistanceMatrixServiceInterface;
import com.quadarix.core.MPJsonParser;
import com.quadarix.core.MPPoint;
import com.quadarix.core.MPSharedConfig;
import com.quadarix.core.MPUriTemplate;
import com.quadarix.core.OnDistanceMatrixResultListener;
import com.quadarix.core.errors.MIError;
import com.quadarix.googlemaps.services.HttpClient;
import com.quadarix.googlemaps.services.HttpResultListener;
import com.quadarix.googlemaps.services.directions.enums.Avoid;

import com.google.gson.JsonSyntaxException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@SuppressWarnings({"WeakerAccess", "RedundantSuppression"})
public final
class DistanceMatrixService implements MPDistanceMatrixServiceInterface {

    private final String apiKey;

    private OkHttpClient client;

    private final Context mContext;

    private final String tag;

    private final String urlTemplate;

    public
    DistanceMatrixService(String apiKey, Context mContext) {
        this.apiKey = apiKey;
        this.mContext = mContext;
        this.tag = DistanceMatrixService.class.getSimpleName();
        // The language is fixed to English here; the placeholders in braces are filled by
        // MPUriTemplate in getMatrix.
        this.urlTemplate = MPSharedConfig.googleApisURL + "/maps/api/distancematrix/json?origins={origins}&destinations={destinations}" +
                "&language=en";
    }

    private String formatLatLng(double lat, double lng) {
        // Locale.ROOT keeps the decimal separator a dot whatever the device locale; for example
        // 55.6761 and 12.5683 become "55.67610000,12.56830000".
        return String.format(Locale.ROOT,"%.8f,%.8f", lat, lng);
    }

    // Reads the app's first signer with the API the device level offers: signingInfo with a flags
    // object from Android 13, signingInfo with int flags from Android 9, and the older signatures
    // array below that. Returns null when the package or a signer cannot be found, and the request
    // then goes out without the certificate header.
    private String getSigningCertSha1(PackageManager pm, String packageName) {
        try {
            Signature sig = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(PackageManager.GET_SIGNING_CERTIFICATES));
                if (packageInfo.signingInfo != null && packageInfo.signingInfo.getApkContentsSigners()[0] != null) {
                    sig = packageInfo.signingInfo.getApkContentsSigners()[0];
                } else {
                    return null;
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);
                if (packageInfo == null || packageInfo.signingInfo == null || packageInfo.signingInfo.getApkContentsSigners()[0] == null) {
                    return null;
                }
                sig = packageInfo.signingInfo.getApkContentsSigners()[0];
            } else {
                PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                if (packageInfo == null || packageInfo.signatures == null || packageInfo.signatures.length == 0 || packageInfo.signatures[0] == null) {
                    return null;
                }
                sig = packageInfo.signatures[0];
            }
            return sha1Hex(sig);
        } catch (PackageManager.NameNotFoundException ignored) {
            return null;
        }
    }

    private String sha1Hex(Signature sig) {
        byte[] signature = sig.toByteArray();
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] digest = md.digest(signature);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // For a Byte argument, %02x formats the value as unsigned, so -1 becomes "ff"; the
                // 20-byte SHA-1 digest yields 40 lower-case hex characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException ignored) {
            return null;
        }
    }

    // Joins the points with '|' after the first, so two points give "lat1,lng1|lat2,lng2". The
    // list must hold at least one point, since get(0) runs unconditionally.
    private String formatPoints(List<? extends MPPoint> pois) {
        StringBuilder sb = new StringBuilder();
        MPPoint poi = pois.get(0);
        sb.append(formatLatLng(poi.getLat(), poi.getLng()));
        for (int i = 1, l = pois.size(); i < l; i++) {
            poi = pois.get(i);
            sb.append('|');
            sb.append(formatLatLng(poi.getLat(), poi.getLng()));
        }

        return sb.toString();
    }

    // Turns the status code and body into exactly one listener call. Error 3010 carries the JSON
    // syntax message. Error 3008 covers a status other than OK and a matrix in which no element
    // succeeded, besides the transport cases below.
    private void
    parseResponse(String responseString, int responseCode, OnDistanceMatrixResultListener listener) {

        DistanceMatrixResponse response     = null;
        MIError                mpErrorObj = null;

        // A response code of 300 or higher, or an empty body, skips parsing. The listener then
        // gets a null result and error 3008.
        if (responseCode < 300 && !(responseString == null || responseString.length() == 0)) {
            try {
                response = MPJsonParser.parse(responseString, DistanceMatrixResponse.class);
            } catch (JsonSyntaxException e) {
                String error = e.getMessage();
                // When the exception has no message, no MIError is made, so the listener receives
                // null for both the result and the error.
                if (error != null) {
                    mpErrorObj = new MIError(3010, error);
                }
                listener.onDistanceMatrixResult(null, mpErrorObj);
                return;
            }

            if (response != null) {
                // Validate response:
                int total = 0;
                int succeeded = 0;
                String status = response.getStatus();
                // The status comparison ignores case; the error text joins the status with the
                // top-level error_message, and that part reads "null" when the reply had none.
                if (!"OK".equalsIgnoreCase(status)) {
                    mpErrorObj = new MIError(3008, status +
                            ": " + response.getErrorMessage());
                } else {
                    StringBuilder errorBuilder = null;
                    List<DistanceMatrixResponse.Row> rows = response.getRows();
                    // With status OK but no rows, nothing is counted and no error is set, so the
                    // converted response is passed on.
                    if (rows != null && !rows.isEmpty()) {
                        for (DistanceMatrixResponse.Row row : rows) {
                            for (DistanceMatrixResponse.DistanceMatrixElement e : row.getElements()) {
                                total++;
                                // Each failed element adds one line with its own status and the
                                // top-level message to the error text.
                                if ("OK".equalsIgnoreCase(e.getStatus())) {
                                    succeeded++;
                                } else {
                                    if (errorBuilder == null) {
                                        errorBuilder = new StringBuilder();
                                    }
                                    errorBuilder.append(e.getStatus());
                                    errorBuilder.append(": ");
                                    errorBuilder.append(response.getErrorMessage());
                                    errorBuilder.append('\n');
                                }
                            }
                        }
                        // One OK element is enough to accept the whole matrix. With one OK and one
                        // failed element, succeeded is 1 and no error is raised, while two
                        // failures give 3008 with two lines of text. total can be 0 only when
                        // every row had an empty elements list.
                        if (total <= 0 || succeeded <= 0) {
                            mpErrorObj =
                                    (errorBuilder != null) ? new MIError(3008, errorBuilder.toString()) :
                                            new MIError(3008);
                        }
                    }
                }
            }
        } else {
            mpErrorObj = new MIError(3008);
        }
        // The converted response is only passed on when there is no error
        listener.onDistanceMatrixResult(
                (mpErrorObj != null || response == null) ? null : response.toMPDistanceMatrixResponse(),
                mpErrorObj
        );
    }

    private void
    sendRequest(final String  url, final HttpResultListener listener) {

        // The request, including the package-manager lookup for the certificate hash, is built on
        // the calling thread; only the network call runs on the new thread.
        client = HttpClient.INSTANCE.getClient();
        final Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.addHeader("X-Android-Package", mContext.getPackageName());
        PackageManager pm = mContext.getPackageManager();
        String sha1 = getSigningCertSha1(pm, mContext.getPackageName());
        if (null != sha1) {
            builder.addHeader("X-Android-Cert", sha1);
        }
        final Request request = builder.build();

        new Thread(() -> {
            Response response = null;
            try {
                // An IOException from execute, or a missing client or call, leaves response null;
                // this is reported as code 400 with a null body, which parseResponse turns into
                // error 3008.
                if (client != null) {
                    Call call = client.newCall(request);
                    if(call != null) {
                        response = call.execute();
                    }
                }
            } catch (IOException ignored) { }

            if (response != null) {
                try {
                    MPDebugLog.LogI(tag, "Response from: " + response.request().url() + " ResponseCode : " + response.code());
                    ResponseBody body = response.body();
                    String responseStr = null;
                    if (body != null) {
                        responseStr = body.string();
                    }
                    // The body is read fully before the callback, and the finally block closes the
                    // response whether reading succeeded or not.
                    listener.onResult(responseStr, response.code());
                } catch (IOException e) {
                    listener.onResult(null, 400);
                } finally {
                    response.close();
                }
            } else {
                listener.onResult(null, 400);
            }
        }).start();

    }

    @Override
    public void getMatrix(List<MPPoint> origins, List<MPPoint> destinations, List<String> avoids, List<String> excludes, boolean optimize, OnDistanceMatrixResultListener listener) {


        MPUriTemplate             template  = new MPUriTemplate(this.urlTemplate);
        Map<String, String>       data      = new HashMap<>();

        data.put("origins", formatPoints(origins));
        data.put("destinations", formatPoints(destinations));

        // Avoid codes are checked against both lists in the enum's declaration order, so each code
        // appears once however often it is listed; two matches a and b give "&avoid=a%7Cb".
        StringBuilder queryUrl = new StringBuilder(template.generate(data));
        // As in a directions request, avoided and excluded way types that name a Google avoid
        // (e.g. "tolls") are passed on, joined by an encoded pipe; the others are indoor way types.
        List<String> codes = new ArrayList<>();
        for (Avoid value : Avoid.values()) {
            String code = value.name().toLowerCase(Locale.ROOT);
            if (avoids.contains(code) || excludes.contains(code)) {
                codes.add(code);
            }
        }
        if (!codes.isEmpty()) {
            queryUrl.append("&avoid=").append(String.join("%7C", codes));
        }
        // The key is appended last and unchanged, after the template has been generated.
        queryUrl.append("&key=");
        queryUrl.append(apiKey);

        sendRequest(queryUrl.toString(), (resultString, responseCode) -> parseResponse(resultString, responseCode, listener));
    }

    public final String getTAG() {
        return tag;
    }

    // Runs parseResponse directly on the caller's thread with a given body and code, with no
    // network call.
    public final void testHandleResponse(String responseString, int responseCode, @NonNull OnDistanceMatrixResultListener listener) {
        parseResponse(responseString, responseCode, listener);
    }
}
