package com.quadarix.core;

import androidx.annotation.Nullable;

/**
 * Receives a request's body as text, with its HTTP status and Last-Modified header.
 */
interface ResponseCallback {
    void onResponse(HttpRequest request, @Nullable String response, int responseCode, @Nullable String lastModified);
}
