package com.quadarix.core;

/**
 * Sorts a status class into how a loader handles it: 1 success, 2 redirection, 3 client error,
 * 4 server error, 0 anything else.
 */
final class ErrorClassifier {

    enum ResponseClass {
        Unknown,
        Success,
        Redirection,
        ClientError,
        ServerError
    }

    /**
     * @param category the hundreds digit of a status code, see {@link ResponseCategory#categorize}
     */
    static int classify(int category) {
        return category >= 2 && category <= 5 ? category - 1 : 0;
    }

    static int categoryOf(StatusCodes statusClass) {
        return classify(statusClass.ordinal());
    }

    static ResponseClass classify(StatusCodes statusClass) {
        return ResponseClass.values()[categoryOf(statusClass)];
    }

    private ErrorClassifier() {}
}
