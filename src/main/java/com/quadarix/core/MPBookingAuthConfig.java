package com.quadarix.core;

/**
 * Authentication for the booking service: the access token is sent with every booking request
 * as a bearer token.
 */
public class MPBookingAuthConfig {
    private final String accessToken;

    public MPBookingAuthConfig(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
