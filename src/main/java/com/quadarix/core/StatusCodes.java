/*
 * Sorts an HTTP status code into one of six classes by its hundreds digit, which ResponseCategory
 * works out.
 */
package com.quadarix.core;

/**
 * The classes of HTTP status codes.
 */
enum StatusCodes {
    UNKNOWN,
    INFORMATIONAL,
    SUCCESS,
    REDIRECTION,
    CLIENT_ERROR,
    SERVER_ERROR;

    static StatusCodes fromCode(int statusCode) {
        switch (ResponseCategory.categorize(statusCode)) {
            case 1: return INFORMATIONAL;
            case 2: return SUCCESS;
            case 3: return REDIRECTION;
            case 4: return CLIENT_ERROR;
            case 5: return SERVER_ERROR;
            // Codes outside 100 to 599 land here: 600 gives 6, 0 gives 0, and -1 also gives 0 by
            // integer division.
            default: return UNKNOWN;
        }
    }

    /**
     * Gives exactly the same result as fromCode.
     */
    static StatusCodes category(int statusCode) {
        return fromCode(statusCode);
    }
}
