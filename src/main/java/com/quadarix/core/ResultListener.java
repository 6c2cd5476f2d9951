package com.quadarix.core;

import com.quadarix.core.errors.MIError;

/**
 * Told the cache key of a finished icon, or the error.
 */
interface ResultListener {
    void onResult(String key, MIError error);
}
