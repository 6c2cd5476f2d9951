package com.quadarix.core;

/**
 * The class of an HTTP status code: its hundreds digit, so 2 for 2xx and 5 for 5xx.
 */
final class ResponseCategory {

    static int categorize(int responseCode) {
        return responseCode / 100;
    }

    private ResponseCategory() {}
}
