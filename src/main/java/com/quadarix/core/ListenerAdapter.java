/*
 * Gson type token for ArrayList<MPBuilding>; the constructor ignores its argument.
 */
package com.quadarix.core;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class ListenerAdapter extends TypeToken<ArrayList<MPBuilding>> {

    ListenerAdapter(final ViewDataSource viewDataSource) {
        // Intentional blank
    }
}
