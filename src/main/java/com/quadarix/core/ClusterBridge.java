/*
 * Captures the generic type ArrayList<MPUserRole> as a Gson TypeToken for runtime use.
 */
package com.quadarix.core;

class ClusterBridge extends com.google.gson.reflect.TypeToken<java.util.ArrayList<MPUserRole>>
{
    ClusterBridge(UserRoleLoader owner) {}
}
