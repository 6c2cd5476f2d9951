package com.quadarix.core;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

/**
 * <h2>MPVenueInfo</h2>
 * <h3>Introduction</h3>
 * MPVenueInfo encapsulates information/fields about a venue
 * <h3>Available methods</h3>
 * <code>HashMap&lt;String, MPDataField&gt; getFields();</code><br>
 * Get the fields of the venue.<br><br>
 * <code>MPDataField getField(String fieldName);</code><br>
 * Get a MPDataField based on its key.
 */
public class MPVenueInfo {

    @SerializedName("name")
    String name;
    @SerializedName("aliases")
    String[] aliases;
    @SerializedName("language")
    String language;
    @SerializedName("fields")
    HashMap<String, MPDataField> fields;

    public String[] getAliases() {

        return aliases;
    }

    public MPDataField getField(String key) {

        // Returns null when the field map is absent or the key is null, rather than throwing.
        return (null != fields && null != key) ? fields.get(key) : null;
    }

    /**
     * Returns the internal map itself, so changes made to it affect this object.
     */
    public HashMap<String, MPDataField> getFields() {

        return fields;
    }

    public String getLanguage() {

        return language;
    }

    public String getName() {

        return name;
    }
}
