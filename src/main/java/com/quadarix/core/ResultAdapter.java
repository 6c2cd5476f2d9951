package com.quadarix.core;

import java.util.ArrayList;

/**
 * Fixes the adapted type as ArrayList<String>.
 */
class ResultAdapter extends nb.a_2<ArrayList<String>>{

    ResultAdapter(ResultParser parser) {
    }
}
