package com.quadarix.core;

import nb.a_2;

class ListenerAdapter extends a_2 {

    /**
     * The view data source argument is not stored; this class adds no state of its own.
     */
    ListenerAdapter(final ViewDataSource viewDataSource) {
        // Intentional blank
    }
}
