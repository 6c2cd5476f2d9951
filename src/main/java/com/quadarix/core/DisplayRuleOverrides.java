/*
 * Holds, via Gson, the display rules read from the "selection" and "highlight" JSON keys.
 */
package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

class DisplayRuleOverrides {

    @SerializedName("selection")
    MPImmutableDisplayRule selection;

    @SerializedName("highlight")
    MPImmutableDisplayRule highlight;
}
