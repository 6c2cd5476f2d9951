package com.quadarix.core;

/**
 * Told before the SDK's language changes.
 */
interface PreChangeListener {
    void onPreChange(String previousLanguage, String newLanguage);
}
