package com.quadarix.core;

import java.util.Arrays;
import java.util.List;

/**
 * Gateway settings read from JSON.
 */
class Gateway {

    @hb.c_2("backendUrls")
    private String[] backendUrls;

    @hb.c_2("authIssuer")
    private String authIssuer;

    @hb.c_2("authClients")
    private List<Object> authClients;

    @hb.c_2("authRequired")
    private boolean authRequired;

    @hb.c_2("sessionToken")
    private String sessionToken;

    /**
     * Throws NullPointerException when backendUrls is absent, and ArrayIndexOutOfBoundsException
     * when it is empty.
     */
    String getFirstBackendUrl(){
        return backendUrls[0];
    }

    /**
     * Carries only the auth fields. Backend URLs and the session token are not included.
     */
    MPAuthDetails toAuthDetails(){
        MPAuthDetails authDetails = new MPAuthDetails();
        authDetails.setAuthClients(authClients);
        authDetails.setAuthIssuer(authIssuer);
        authDetails.setAuthRequired(authRequired);

        return authDetails;
    }

    String getSessionToken() {
        return sessionToken;
    }

    @Override
    public String toString() {
        // Auth issuer, clients and the required flag are left out of this text.
        return "MPGateway{" +
                "mBackendUrls=" + Arrays.toString(backendUrls) +
                ", mSessionToken='" + sessionToken + '\'' +
                '}';
    }

}
