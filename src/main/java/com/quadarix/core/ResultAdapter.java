package com.quadarix.core;

import java.util.ArrayList;

/**
 * Fixes the adapted type as ArrayList<MPUserRole>.
 */
class ResultAdapter extends com.google.gson.reflect.TypeToken<ArrayList<MPUserRole>>{

    ResultAdapter(UserRoleLoader parser) {
    }
}
