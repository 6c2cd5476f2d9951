package com.quadarix.core;

import androidx.annotation.Nullable;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * One request for HttpClient2: the URL, how it is sent (type 1 and 3 queued, 2 run at once), the
 * HTTP method (1 GET, 2 POST, 3 DELETE), an optional body, the If-Modified-Since date and the
 * file its response is cached in.
 */
class HttpRequest {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final String url;
    private final int type;
    private final int method;
    private final String body;
    private final String ifModifiedSince;
    private final File cacheFile;
    private final MPBookingAuthConfig authConfig;
    private String baseUrl;

    private HttpRequest(RequestBuilder builder) {
        url = builder.url;
        type = builder.type;
        method = builder.method;
        body = builder.body;
        ifModifiedSince = builder.ifModifiedSince;
        authConfig = builder.authConfig;
        cacheFile = builder.cacheFileName != null ? FileCache2.resolveFile(builder.cacheFileName, builder.cacheFolder) : null;
        baseUrl = builder.baseUrl != null ? builder.baseUrl : MPSharedConfig.syncURL;
    }

    String getUrl() {
        return url;
    }

    int getType() {
        return type;
    }

    String getBaseUrl() {
        return baseUrl;
    }

    @Nullable
    File getCacheFile() {
        return cacheFile;
    }

    /**
     * A resolved gateway with backend URLs serves what is asked of the sync host, and its base URL
     * becomes this request's. The auth token set on QuadaRix, else the gateway's session token, is
     * sent as a bearer token.
     */
    Request buildRequest(@Nullable Gateway gateway) {
        String requestUrl = url;
        if (gateway != null && gateway.hasBackendUrl() && requestUrl.startsWith(MPSharedConfig.syncURL)) {
            baseUrl = gateway.getFirstBackendUrl();
            requestUrl = baseUrl + requestUrl.substring(MPSharedConfig.syncURL.length());
        }

        Request.Builder builder = new Request.Builder().url(requestUrl);

        String token = QuadaRix.getAuthToken();
        if (token == null && gateway != null) {
            token = gateway.getSessionToken();
        }
        if (token != null) {
            builder.header("Authorization", "Bearer " + token);
        }
        if (ifModifiedSince != null) {
            builder.header("If-Modified-Since", ifModifiedSince);
        }
        if (authConfig != null && authConfig.getAccessToken() != null) {
            builder.header("Authorization", "Bearer " + authConfig.getAccessToken());
        }

        RequestBody requestBody = RequestBody.create(body != null ? body : "", JSON);
        if (method == 2) {
            builder.post(requestBody);
        } else if (method == 3) {
            builder.delete(body != null ? requestBody : null);
        }
        return builder.build();
    }

    static class RequestBuilder {
        private final String url;
        private int type = 1;
        private int method = 1;
        private String body;
        private String ifModifiedSince;
        private String cacheFileName;
        private String cacheFolder;
        private String baseUrl;
        private MPBookingAuthConfig authConfig;

        RequestBuilder(String url) {
            this.url = url;
        }

        RequestBuilder setIfModifiedSince(String date) {
            this.ifModifiedSince = date;
            return this;
        }

        /**
         * The response is cached in fileName under folder, both relative to the SDK's files folder.
         */
        RequestBuilder setCacheFile(String fileName, @Nullable String folder) {
            this.cacheFileName = fileName;
            this.cacheFolder = folder;
            return this;
        }

        RequestBuilder setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        RequestBuilder setOperation(int type) {
            this.type = type;
            return this;
        }

        RequestBuilder setMethod(int method) {
            this.method = method;
            return this;
        }

        RequestBuilder setBody(String body) {
            this.body = body;
            return this;
        }

        RequestBuilder setAuthConfig(MPBookingAuthConfig authConfig) {
            this.authConfig = authConfig;
            return this;
        }

        HttpRequest build() {
            return new HttpRequest(this);
        }
    }
}
