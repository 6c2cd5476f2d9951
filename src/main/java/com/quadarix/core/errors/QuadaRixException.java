package com.quadarix.core.errors;

/**
 * Thrown when the SDK is used in a way or at a time it does not allow.
 */
public class QuadaRixException extends RuntimeException {
    public QuadaRixException(String message) {
        super(message);
    }
}
