/*
 * Receives an HTTP response as a stream, with status code and error text.
 */
package com.quadarix.core;

import java.io.InputStream;

interface StreamResultCallback
{
    void onResponse( HttpRequest request, InputStream value, int status, String errorStr );
}
