/*
 * Gson TypeToken for VenueLabelsResult; the constructor argument is ignored.
 */
package com.quadarix.core;

class LabelTaskAdapter extends com.google.gson.reflect.TypeToken<VenueLabelsResult>{

    LabelTaskAdapter(LocationsLoader locationsLoader) {

    }
}
