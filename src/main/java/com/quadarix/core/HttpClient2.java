/*
 * Static HTTP layer over OkHttp that sends requests asynchronously and reports status, body and a
 * validated Last-Modified header to callbacks. execute checks the URL, hops onto ThreadPools, and
 * sendRequest enqueues an OkHttp call whose reply is reduced to an input stream plus status. For
 * ResponseCallback users, onStreamResponse may first copy that stream to the request's cache file,
 * then reads it as text and notifies on another pool task. The class holds shared state: one
 * lazily built client guarded by the class monitor, network options that invalidate it, and a
 * gateway object set by resolveGateway and passed to every request. fetchBytes is a blocking
 * variant that returns the whole body as bytes.
 */
package com.quadarix.core;

import android.webkit.URLUtil;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quadarix.core.errors.MIError;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class HttpClient2 {

    /**
     * Shared by readText and the cache-file write in onStreamResponse, so a body copy and any text
     * read never overlap across threads. This is a different monitor from the class lock taken by
     * the static synchronized methods.
     */
    private static final Object lock = new Object();

    /**
     * Replaced only by parseGateway after a successful resolveGateway; until then null is passed
     * to every buildRequest.
     */
    private static Gateway gateway;
    private static MPNetworkOptions options;
    private static okhttp3.OkHttpClient client;

    public static final int defaultCode = 0;

    /**
     * Reads the stream line by line and concatenates without separators, so "a\nb" becomes "ab". A
     * null stream or an IOException yields null.
     */
    private static java.lang.String readText(InputStream inputStream) {
        String result = null;

        synchronized (lock) {
            if( inputStream != null ) {
                try {
                    StringBuilder stringBuilder = new StringBuilder();

                    BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
                    java.lang.String line;
                    while ((line = rd.readLine()) != null) {
                        stringBuilder.append(line);
                    }

                    inputStream.close();

                    result = stringBuilder.toString();
                } catch( IOException ex ) {
                    result = null;
                }
            }
        }

        return result;
    }

    static Gateway getGateway() {
        return gateway;
    }

    static MPNetworkOptions getNetworkOptions() {
        return options;
    }

    /**
     * Builds an OkHttp builder whose TLS uses the platform's default trust store, via a null
     * KeyStore in init, and whose host check goes through verifyHost. Any setup exception is
     * rethrown unchecked.
     */
    private static okhttp3.OkHttpClient.Builder createClientBuilder() {
        try {
            // Platform default certificate validation
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustManagers, new SecureRandom());
            SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            okhttp3.OkHttpClient.Builder builder = new okhttp3.OkHttpClient.Builder();
            builder.sslSocketFactory(sslSocketFactory, (X509TrustManager) trustManagers[0]);
            builder.hostnameVerifier((hostname, session) -> verifyHost(hostname, session));

            return builder;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Cancels queued and running calls and drops pooled connections; the next getClient call
     * builds a fresh client.
     */
    static synchronized void releaseClient() {
        if( client != null ) {
            client.dispatcher().cancelAll();
            client.connectionPool().evictAll();
        }
        client = null;
    }

    private static void performAsync(final HttpRequest request, ResponseCallback callback) {
        ThreadPools.execute(() -> HttpClient2.performRequest(request, callback));
    }

    /**
     * Built once and reused until setNetworkOptions or releaseClient clears it. Creation and reads
     * share the class monitor, so concurrent callers get the same instance.
     */
    static synchronized okhttp3.OkHttpClient getClient() {
        if (client == null) {

            okhttp3.OkHttpClient.Builder builder = new okhttp3.OkHttpClient.Builder();
            if (options != null) {
                // Options are read in milliseconds; without options both timeouts default to 60
                // seconds.
                builder.connectTimeout(options.getConnectionTimeout(), TimeUnit.MILLISECONDS);
                builder.readTimeout(options.getReadTimeout(), TimeUnit.MILLISECONDS);
            } else {
                builder.connectTimeout(60L, TimeUnit.SECONDS);
                builder.readTimeout(60L, TimeUnit.SECONDS);
            }

            client = builder.build();

            // Caps concurrent calls at 50 overall and 10 per host; further enqueued calls wait in
            // the dispatcher.
            client.dispatcher().setMaxRequests(50);
            client.dispatcher().setMaxRequestsPerHost(10);
        }
        return client;
    }

    /**
     * dispatchRequest and performRequest both lead straight to sendRequest, so request types 1/3
     * and 2 differ only in name once on the pool.
     */
    private static void dispatchRequest(final HttpRequest request, final ResponseCallback callback) {
        sendRequest(request, callback);
    }

    private static void performRequest(HttpRequest request, ResponseCallback resultCallback) {
        sendRequest(request, resultCallback);
    }

    /**
     * Adapts a text callback into a stream callback. The outer request, not request2, is what
     * onStreamResponse uses for the cache file and URL checks.
     */
    private static void sendRequest(HttpRequest request, final ResponseCallback callback) {
        StreamResultCallback streamCallback = (HttpRequest request2, InputStream inputStream, int responseCode, @Nullable java.lang.String lastModified) ->
            onStreamResponse(request, callback, request2, inputStream, responseCode, lastModified);

        sendRequest(request, streamCallback);
    }

    static void execute(HttpRequest request, ResponseCallback resultCallback) {
        // An invalid URL, or a type other than 1, 2 or 3, returns without ever invoking the
        // callback, so callers waiting on it get no reply.
        if( !URLUtil.isValidUrl(request.getUrl()) ) { return; }

        if( request.getType() == 1 || request.getType() == 3 )
            dispatchAsync(request, resultCallback);
        else if( request.getType() == 2 )
            performAsync(request, resultCallback);
    }

    private static void performAsync(final HttpRequest request, StreamResultCallback callback) {
        ThreadPools.execute(() -> HttpClient2.performRequest(request, callback));
    }

    /**
     * Only drops the reference; calls already running on the old client continue, and the next
     * getClient applies the new timeouts.
     */
    static synchronized void setNetworkOptions(MPNetworkOptions options) {
        HttpClient2.options = options;
        client = null;
    }

    private static void dispatchRequest(final HttpRequest request, final StreamResultCallback callback) {
        sendRequest(request, callback);
    }

    private static void performRequest(HttpRequest request, StreamResultCallback resultCallback) {
        sendRequest(request, resultCallback);
    }

    private static void sendRequest(final HttpRequest request, final StreamResultCallback callback) {
        // The request is built with the gateway as it is at send time, which may be null before
        // resolveGateway completes.
        okhttp3.Request okHttpRequest = request.buildRequest(gateway);

        try {
            // enqueue returns at once; onFailure and onResponse run later on OkHttp's dispatcher
            // threads.
            HttpClient2.getClient().newCall(okHttpRequest).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(@NonNull okhttp3.Call call, @NonNull IOException e) {
                    java.lang.String msg;
                    int responseCode = HttpURLConnection.HTTP_BAD_REQUEST;
                    // Exact class comparison, so subclasses of UnknownHostException fall through
                    // to the generic case and report 400.
                    if(e.getClass() == UnknownHostException.class) {
                        msg = "UnknownHostException for " + request.getUrl();
                        responseCode = HttpURLConnection.HTTP_NOT_FOUND;
                    }
                    else if("timeout".equals(e.getMessage())) {
                        msg = "Connection timed out : " + request.getUrl();
                        responseCode = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
                    }
                    else
                        msg = "Unknown error: " + e.getMessage();

                    MPDebugLog.LogE("v4", msg);

                    if( callback != null )
                        callback.onResponse(request, null, responseCode, null );
                }

                @Override
                public void onResponse(@NonNull okhttp3.Call call, @NonNull okhttp3.Response response) throws IOException {
                    InputStream inputStream = null;
                    final int responseCode = response.code();
                    java.lang.String lastModified = null;
                    int responseCategory = ResponseCategory.categorize(responseCode);

                    // Only this response category gets a body stream and Last-Modified; other
                    // categories reach the callback with a null stream.
                    if( responseCategory == 2 ) {
                        final java.lang.String contentEncoding = response.header("Content-Encoding");
                        okhttp3.ResponseBody body = response.body();
                        if (body != null) {
                            inputStream = new BufferedInputStream(body.source().inputStream());
                        }
                        boolean isZip = false;
                        if (contentEncoding != null && contentEncoding.toLowerCase(Locale.ROOT).contains("gzip"))
                            isZip = true;

                        // Gzip is detected from the header alone and unwrapped here, so callbacks
                        // always read decoded bytes.
                        if (isZip)
                            inputStream = new GZIPInputStream(inputStream);

                        lastModified = response.header("Last-Modified");
                        // An unparsable Last-Modified is dropped, so callbacks receive either a
                        // parsable date string or null.
                        if (DateUtils.parseDate(lastModified) == null)
                            lastModified = null;

                        MPDebugLog.LogI("v4", "Response from: " + request.getUrl() + " ResponseCode : " + responseCode);
                    }

                    // The body is closed as soon as the callback returns, so the callback must
                    // finish reading the stream before returning; onStreamResponse does this by
                    // copying or reading it fully.
                    if (callback != null)
                        callback.onResponse(request, inputStream, responseCode, lastModified);

                    if(response.body() != null)
                        response.body().close();
                }
            });
        }
        catch( Exception ex ) {
            MPDebugLog.LogE("v4", ex.getMessage());
            // Failures while building or enqueuing the call, such as a client setup error, are
            // reported as 503 with no body.
            if( callback != null )
                callback.onResponse(request, null, HttpURLConnection.HTTP_UNAVAILABLE, null );
        }
    }

    static void execute(HttpRequest request, StreamResultCallback resultCallback) {
        if( !URLUtil.isValidUrl(request.getUrl()) ) { return; }

        if( request.getType() == 1 || request.getType() == 3 )
            dispatchAsync(request, resultCallback);
        else if( request.getType() == 2 )
            performAsync(request, resultCallback);
    }

    /**
     * Only a null body produces MIError 8001. A body that parses to null leaves the previous
     * gateway in place, and the listener is still told error is null.
     */
    private static void parseGateway(OnResultReadyListener resultReadyListener, HttpRequest request, @Nullable java.lang.String responseData, int responseCode, @Nullable java.lang.String lastModified) {
        MIError error = null;
        if(responseData != null) {
            Gateway newGateway = MPJsonParser.parse(responseData, Gateway.class);
            if( newGateway != null ) {
                MPDebugLog.LogD("v4", "Setting new MPGateway for UrlClient");
                gateway = newGateway;
            }
            else {
                MPDebugLog.LogW("v4", "Error in gateway resolving");
            }
        }
        else {
            error = new MIError(8001);
        }

        resultReadyListener.onResultReady(error);
    }

    private static void dispatchAsync(final HttpRequest request, ResponseCallback resultCallback) {
        ThreadPools.execute(() -> dispatchRequest(request, resultCallback));
    }

    /**
     * Consumes the stream fully on the OkHttp thread, so sendRequest can close the body
     * afterwards. When the request names a cache file, the body is written there first and the
     * text is then read back from that file.
     */
    private static void onStreamResponse(final HttpRequest request, final ResponseCallback callback, HttpRequest request2, InputStream inputStream, int responseCode, @Nullable java.lang.String lastModified) {
        boolean wroteToDisk = false;

        int responseCategory = ResponseCategory.categorize(responseCode);
        if( responseCategory == 2 ) {

            // Responses for specific app user roles are not cached from the gateway
            boolean cacheAllowed = request.getBaseUrl().equals(MPSharedConfig.gatewayURL) ? !request.getUrl().contains("&appUserRoleIds=") : true;

            // Writing also needs a live stream and permission from the rule above; otherwise the
            // text is read directly from the stream.
            if (request.getCacheFile() != null && inputStream != null && cacheAllowed) {

                File cacheFile = request.getCacheFile();
                // Missing parent folders are created so the copy does not fail on a fresh
                // namespace.
                if (cacheFile.getParentFile() != null && !cacheFile.getParentFile().exists()) {
                    cacheFile.getParentFile().mkdirs();
                }

                File checkFile;
                synchronized (lock) {
                    // Copy and timestamp update run under the shared lock, so readText on another
                    // thread cannot read a half-written file.
                    checkFile = FileCache2.copyStreamToFile(cacheFile, inputStream);
                    if (checkFile != null && lastModified != null && checkFile.exists()) {
                        long lastModifiedTime = 0;
                        Date date = DateUtils.parseDate(lastModified);
                        if (date != null) {
                            lastModifiedTime = date.getTime();
                        }
                        // Example: a header parsing to a positive epoch time stamps the file with
                        // it; a non-positive result stamps 0.
                        if (lastModifiedTime > 0) {
                            checkFile.setLastModified(lastModifiedTime);
                        } else {
                            checkFile.setLastModified(0);
                        }
                    }
                }
                // Once a write was attempted, the original code is replaced: 200 if the copy
                // returned a file, 404 if it did not.
                responseCode = (checkFile != null) ? HttpURLConnection.HTTP_OK : HttpURLConnection.HTTP_NOT_FOUND;

                wroteToDisk = true;
            }

            java.lang.String serialized;
            if( !wroteToDisk ) {
                serialized = readText(inputStream);
            } else {
                try {
                    // After a failed copy the file may be absent; the read then yields null text
                    // alongside the 404 set above.
                    serialized = readText(new FileInputStream(request.getCacheFile()));
                } catch( FileNotFoundException ex ) {
                    ex.printStackTrace();
                    serialized = null;
                }
            }

            if (callback != null) {
                String finalSerialized = serialized;
                int finalResponseCode = responseCode;
                // Effectively-final copies are needed for the lambda, and the callback runs on a
                // separate pool task rather than on the OkHttp thread.
                ThreadPools.execute(() -> notifyResponse(callback, request, finalSerialized, finalResponseCode, lastModified));
            }
        } else if (callback != null) {
            int finalResponseCode = responseCode;
            // Outside this category the callback gets a null body with the original code.
            ThreadPools.execute(() -> notifyResponse(callback, request, finalResponseCode, lastModified));
        }

        MPDebugLog.LogI("v4", "Response from: " + request.getUrl() + " ResponseCode : " + responseCode + " WrittenToDisk: " + wroteToDisk);
    }

    private static void dispatchAsync(final HttpRequest request, StreamResultCallback resultCallback) {
        ThreadPools.execute(() -> dispatchRequest(request, resultCallback));
    }

    private static void notifyResponse(ResponseCallback resultCallback, HttpRequest request, int responseCode, @Nullable java.lang.String lastModified) {
        (resultCallback).onResponse(request, null, responseCode, lastModified );
    }

    private static void notifyResponse(ResponseCallback resultCallback, HttpRequest request, @Nullable java.lang.String reply, int responseCode, @Nullable java.lang.String lastModified) {
        (resultCallback).onResponse(request, reply, responseCode, lastModified );
    }

    /**
     * Example: solutionId "abc" expands the template to gatewayURL + "/abc/api". Base and full URL
     * are the same, and no cache file is set, so the reply is never written to disk.
     */
    static void resolveGateway(final java.lang.String solutionId, final OnResultReadyListener listener) {
        HashMap<java.lang.String, java.lang.String> map = new HashMap<>(1);
        map.put("solutionId", solutionId);
        MPUriTemplate t = new MPUriTemplate();
        t.setTemplate(MPSharedConfig.gatewayURL + "/{solutionId}/api");
        java.lang.String parsed = t.generate(map);

        HttpRequest.RequestBuilder requestBuilder = new HttpRequest.RequestBuilder(parsed)
            .setBaseUrl(parsed);

        HttpClient2.execute(requestBuilder.build(), (ResponseCallback) (request, response, responseCode, lastModified) ->
            parseGateway( listener, request, response, responseCode, lastModified ));
    }

    /**
     * Defers to the platform's default HTTPS hostname verifier.
     */
    private static boolean verifyHost(java.lang.String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }

    /**
     * Runs the call synchronously, so it blocks the calling thread. Only a 200 produces bytes; any
     * other code, an IOException, or a missing body returns null.
     */
    static byte[] fetchBytes(HttpRequest request, int bufferSize) {
        InputStream inputStream = null;
        okhttp3.Response response = null;
        try {
            okhttp3.Request okHttpRequest = request.buildRequest(gateway);
            response = HttpClient2.getClient().newCall(okHttpRequest).execute();
            final int responseCode = response.code();
            // Non-200 bodies are closed at once since nothing reads them.
            if( responseCode == HttpURLConnection.HTTP_OK ) {
                final java.lang.String contentEncoding = response.header("Content-Encoding");
                okhttp3.ResponseBody body = response.body();
                if (body != null) {
                    inputStream = new BufferedInputStream(body.source().inputStream());
                }
                boolean isZip = false;
                if (contentEncoding != null && contentEncoding.toLowerCase(Locale.ROOT).contains("gzip"))
                    isZip = true;

                if( isZip )
                    inputStream = new GZIPInputStream(inputStream);
            } else if (response.body() != null) {
                response.body().close();
            }
        } catch (final IOException e) {
            e.printStackTrace();
            inputStream = null;
            if (response != null && response.body() != null)
                response.body().close();
        }
        if( inputStream == null ) {
            return null;
        } else {
            try {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();

                int len;

                // bufferSize sets both the stream buffer and the read chunk, so it must be
                // positive or BufferedInputStream throws.
                BufferedInputStream streamCast = new BufferedInputStream(inputStream, bufferSize);
                byte[] buf = new byte[bufferSize];

                while( (len = streamCast.read(buf)) != -1 )
                    buffer.write(buf, 0, len);

                buffer.flush();
                buffer.close();

                streamCast.close();

                return buffer.toByteArray();

            } catch (IOException e) {
                e.printStackTrace();
                if (response != null && response.body() != null)
                    response.body().close();
                return null;
            }
        }
    }

    /**
     * Private constructor: the class is used only through its static members.
     */
    private HttpClient2() {}
}
