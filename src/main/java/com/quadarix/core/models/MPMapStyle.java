package com.quadarix.core.models;

import com.quadarix.core.MPDebugLog;

import com.google.gson.annotations.SerializedName;

/**
 * Defines a style for the map.
 */
public class MPMapStyle {

    /**
     * The folder where the files of this map style are located.
     */
    @SerializedName("folder")
    private String folder;

    /**
     * The display name of this map style.
     */
    @SerializedName("displayName")
    private String displayName;

    /**
     * Create a new map style with two parameters
     *
     * @param folder        the folder where the files of this map style are located.
     * @param displayName   the display name of this map style.
     *
     */
    public MPMapStyle(final String folder, final String displayName) {
        // Both values are stored as given, with no check for null or empty text.
        this.folder = folder;
        this.displayName = displayName;
    }

    /**
     * Compares two MPMapStyles for equality. Two MPMapStyles are considered equal if the folder and displayName are equal.
     *
     * @param object The object to be compared with this MPMapStyle
     * @return true if the specified object is equal to this MPMapStyle, otherwise false
     */
    @Override
    public boolean equals(Object object) {
        // Both folder and displayName are compared ignoring case, so "Dark" and "dark" count as
        // equal. Any object that is not an MPMapStyle is never equal.
        return object instanceof MPMapStyle && folder.equalsIgnoreCase(((MPMapStyle) object).folder) && displayName.equalsIgnoreCase(((MPMapStyle) object).displayName);
    }

    /**
     * Returns a hash code that ignores case, matching {@link #equals(Object)}.
     *
     * @return the hash code of this MPMapStyle
     */
    @Override
    public int hashCode() {
        return 31 * caseInsensitiveHash(folder) + caseInsensitiveHash(displayName);
    }

    private static int caseInsensitiveHash(String value) {
        if (value == null) {
            return 0;
        }
        int hash = 0;
        for (int i = 0; i < value.length(); i++) {
            hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(value.charAt(i)));
        }
        return hash;
    }

    /**
     * Getter for displayName.
     *
     * @return the displayName of this MPMapStyle.
     */
    public String getDisplayName() {
        return this.displayName;
    }

    /**
     * Getter for folder.
     *
     * @return the folder of this MPMapStyle.
     */
    public String getFolder() {
        return this.folder;
    }

    /**
     * Sets the new display name for MPMapStyle.
     *
     * @param displayName The new display name of MPMapStyle.
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Sets the new folder for MPMapStyle.
     *
     * @param folder The new folder for MPMapStyle.
     */
    public void setFolder(String folder) {
        this.folder = folder;
    }


    /**
     * Returns the toString output for the model
     * @return the toString value for this model, for debugging only shown in developer mode
     */
    @Override
    public String toString() {
        // Field values are shown only in developer mode. Otherwise the default object text is
        // returned, so the folder and name do not appear in log output.
        if( MPDebugLog.isDeveloperMode() ) {
            return new StringBuilder("displayName: ").append(displayName).append(", folder: ").append(folder).toString();
        }
        return super.toString();
    }
}
