/*
 * Describes whether authentication is required and which issuer and clients apply, filled by Gson
 * or through the package-private setters.
 */
package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MPAuthDetails {

    @SerializedName("authIssuer")
    private String authIssuer;

    @SerializedName("authClients")
    private List<Object> authClients;

    /**
     * A primitive, so it reads false unless the JSON or setAuthRequired sets it.
     */
    @SerializedName("authRequired")
    private boolean authRequired;

    void setAuthIssuer(String authIssuer)
    {
        this.authIssuer = authIssuer;
    }

    void setAuthClients(List<Object> authClients)
    {
        this.authClients = authClients;
    }

    void setAuthRequired(boolean authRequired)
    {
        this.authRequired = authRequired;
    }

    MPAuthDetails() {}

    public List<Object> getAuthClients() {
        return authClients;
    }

    public String getAuthIssuer() {
        return authIssuer;
    }

    public boolean isAuthRequired() {
        return authRequired;
    }
}
