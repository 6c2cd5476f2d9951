package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

/**
 * Menu information: category key, name, menu image URL and icon URL.
 */
public class MPMenuInfo {
    /**
     * Filled only from the JSON keys named here; there are no setters.
     */
    @SerializedName("iconUrl") private String iconUrl;
    @SerializedName("categoryKey") private String categoryKey;
    @SerializedName("menuImageUrl") private String menuImageUrl;
    @SerializedName("name") private String name;

    /**
     * @return A string identifying the type of category this menu info has been tagged with, if any. It is the responsibility of class consumers to interpret this parameter.
     */
    public String getCategoryKey() {
        return categoryKey;
    }

    /**
     * @return The Url to the icon associated with this menu info.
     */
    public String getIconUrl() { return iconUrl; }

    /**
     * @return The Url to the menu image.
     */
    public String getMenuImageUrl() { return menuImageUrl; }

    /**
     * @return The displayable name of this menu info.
     */
    public String getName() { return name; }

    @Override
    public String toString() {
        // Keeps Object's identity-based text, not the field values.
        return super.toString();
    }
}
