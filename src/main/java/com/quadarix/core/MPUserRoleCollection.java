/*
 * Holds the solution's app user roles in the list passed to the constructor; getUserRoles returns
 * that same list object.
 */
package com.quadarix.core;

import java.util.ArrayList;
import java.util.List;

/**
 * The solution's app user roles.
 */
public class MPUserRoleCollection {
    private final List<MPUserRole> userRoles;

    MPUserRoleCollection(ArrayList<MPUserRole> userRoles) {
        this.userRoles = userRoles;
    }

    public List<MPUserRole> getUserRoles() {
        return userRoles;
    }
}
