package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

/**
 * The labels of one graph node, e.g. {"en": "Main entrance"}.
 */
final class LabelEntry {
    @SerializedName("index")
    int index;
    @SerializedName("labels")
    HashMap<String, String> labels;
}
