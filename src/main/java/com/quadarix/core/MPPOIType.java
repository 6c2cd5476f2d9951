/*
 * Describes a point-of-interest type read through Gson: name, translated name, icon, display rule,
 * search keys, data fields and location settings. Each field starts with a non-null default, so
 * keys missing from the JSON leave an empty value instead of null. The getters return the stored
 * objects directly.
 */
package com.quadarix.core;

import java.util.HashMap;
import java.util.Locale;

import com.google.gson.annotations.SerializedName;

public class MPPOIType {

    @SerializedName("name")
    String                     name = "";
    @SerializedName("translatedName")
    String                     translatedName = "";
    @SerializedName("icon")
    String                     icon = "";
    @SerializedName("displayRule")
    MPImmutableDisplayRule     displayRule = new MPImmutableDisplayRule();
    /**
     * The JSON key is all lower case, unlike the field name.
     */
    @SerializedName("searchkeys")
    String[]                   searchKeys = new String[0];
    @SerializedName("fields")
    HashMap<String, MPDataField> fields =new HashMap<>(16);
    @SerializedName("locationSettings")
    MPLocationSettings         locationSettings = new MPLocationSettings(null);

    public MPPOIType() {
    }

    public MPImmutableDisplayRule getDisplayRule() {
        return displayRule;
    }

    /**
     * Returns the specific field,
     * or null if no field with this name could be found
     * @param fieldName String
     * @return MPDataField
     */
    public MPDataField getField(String fieldName) {
        // A null map or a null name gives null rather than an exception.
        if (fields != null && fieldName != null) {
            return fields.get(fieldName);
        } else {
            return null;
        }
    }

    /**
     * A map of data fields.
     * @return HashMap &lt;String, MPDataField&gt;
     */
    public HashMap<String, MPDataField> getFields() {
        return fields;
    }

    public String getIcon() {
        return icon;
    }

    public MPLocationSettings getLocationSettings() {
        return locationSettings;
    }

    public String getName() {
        // Locale.ROOT keeps the lowering independent of the device locale, so comparisons of type
        // names behave the same everywhere.
        return name.toLowerCase(Locale.ROOT);
    }

    public String [] getSearchKeys() {
        return searchKeys;
    }

    public String getTranslatedName() {
        return translatedName;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
