/*
 * Shared holder for a user role list that starts empty. The setter replaces the stored list
 * reference rather than copying entries.
 */
package com.quadarix.core;

import java.util.ArrayList;
import java.util.List;

class UserRoleStore {

    private static UserRoleStore instance;
    private List<MPUserRole> userRoles;

    UserRoleStore() {
        userRoles = new ArrayList<>();
    }

    List<MPUserRole> getUserRoles() {
        return userRoles;
    }

    void setUserRoles(List<MPUserRole> userRoles) {
        this.userRoles = userRoles;
    }

    /**
     * Creates the shared instance on first call and returns it afterwards.
     */
    static UserRoleStore getInstance() {

        if (instance == null ) {

            instance = new UserRoleStore();
        }

        return instance;
    }

}
