package com.quadarix.core;

/**
 * Told whether an operation, such as applying a filter, succeeded.
 */
public interface MPSuccessListener {
    void onSuccess();

    void onFailure();
}
