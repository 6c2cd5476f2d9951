/*
 * Turns the integer start-up state codes -1 through 7 into fixed names for log output; any other
 * value still yields readable text.
 */
package com.quadarix.core;

/**
 * Names of the SDK's start-up states, for the log.
 */
final class StateNames {

    static String nameOf(int state) {
        switch (state) {
            case -1: return "DATA_SYNCHRONIZATION_ERROR";
            case 0: return "NOT_INITIALIZED";
            case 1: return "INITIALIZING";
            case 2: return "INITIALIZING_DATA";
            case 3: return "SYNC_REQUESTED";
            case 4: return "INITIALIZED";
            case 5: return "USER_ROLES_CHANGING";
            case 6: return "DATA_SYNCHRONIZING";
            case 7: return "READY";
            // For example nameOf(9) returns UNKNOWN(9), so an unlisted state prints its number
            // instead of failing.
            default: return "UNKNOWN(" + state + ")";
        }
    }

    private StateNames() {}
}
