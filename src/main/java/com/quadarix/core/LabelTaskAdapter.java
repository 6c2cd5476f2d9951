package com.quadarix.core;

class LabelTaskAdapter extends nb.a_2<VenueLabelsResult>{

    /**
     * The loader argument is not stored. This adapter keeps no state.
     */
    LabelTaskAdapter(LocationsLoader locationsLoader) {

    }
}
