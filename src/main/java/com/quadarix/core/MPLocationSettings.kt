package com.quadarix.core

import com.google.gson.annotations.SerializedName

/** This data class describes if a specific location can be selected by a user */
data class MPLocationSettings(
    @SerializedName("selectable")
    var selectable: Boolean?
) {
}
