package com.quadarix.core;

/**
 * Told after the SDK's language has changed.
 */
interface PostChangeListener {
    void onPostChange(String newLanguage, String previousLanguage);
}
