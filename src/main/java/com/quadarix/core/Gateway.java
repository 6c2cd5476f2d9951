/*
 * Gson-mapped gateway configuration holding backend URLs, auth settings and a session token. Check
 * hasBackendUrl before calling getFirstBackendUrl, which indexes the array directly. toAuthDetails
 * copies the three auth fields into a new MPAuthDetails, and toString prints only the URLs and the
 * token.
 */
package com.quadarix.core;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.List;

class Gateway {

    @SerializedName("backendUrls")
    private String[] backendUrls;

    @SerializedName("authIssuer")
    private String authIssuer;

    @SerializedName("authClients")
    private List<Object> authClients;

    @SerializedName("authRequired")
    private boolean authRequired;

    @SerializedName("sessionToken")
    private String sessionToken;

    boolean hasBackendUrl() {
        return backendUrls != null && backendUrls.length > 0;
    }

    String getFirstBackendUrl(){
        // Throws if backendUrls is null or empty, so guard the call with hasBackendUrl.
        return backendUrls[0];
    }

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
        return "MPGateway{" +
                "mBackendUrls=" + Arrays.toString(backendUrls) +
                ", mSessionToken='" + sessionToken + '\'' +
                '}';
    }

}
