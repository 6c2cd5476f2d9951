package com.quadarix.core;

/**
 * The state of an {@link MPLocationSource}.
 */
public enum MPLocationSourceStatus {
    AVAILABLE,
    INITIALISING,
    NOT_INITIALIZED,
    UNAVAILABLE
}
