package com.quadarix.core

import hb.c_2

/** This data class describes if a specific location can be selected by a user */
data class MPLocationSettings(
    @c_2("selectable")
    var selectable: Boolean?
) {
}
