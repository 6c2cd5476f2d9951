/*
 * Holds solution-wide map configuration whose fields are filled from JSON by their serialized
 * names. Package-level accessors return defaults when a field is absent. The constructor creates
 * 3D settings and location settings up front, while the boxed Boolean and object fields stay null
 * until set; the OrDefault getters and isSelectable treat that null as unset.
 */
package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class MPSolutionConfig {

    /**
     * Boxed Boolean so an absent value stays null, which getEnableClusteringOrDefault turns into
     * false.
     */
    @SerializedName("enableClustering")
    private Boolean enableClustering;

    @SerializedName("collisionHandling")
    private MPCollisionHandling collisionHandling;

    @SerializedName("mainDisplayRule")
    private MPImmutableDisplayRule mainDisplayRule;

    @SerializedName("buildingHighlightDisplayRule")
    private MPImmutableDisplayRule buildingHighlightDisplayRule;

    @SerializedName("stateDisplayRules")
    private DisplayRuleOverrides stateDisplayRules;

    @SerializedName("solutionId")
    private String solutionId;

    @SerializedName("id")
    private String id;

    /**
     * Final, so in code only the constructor assigns it; getSettings3D returns this same instance,
     * and callers change opacities in place through its setters.
     */
    @SerializedName("settings3D")
    private final MPSettings3D settings3D;

    @SerializedName("locationSettings")
    private MPLocationSettings locationSettings;

    /**
     * Has no serialized name, so it starts as true and changes only through setNewSelection.
     */
    private boolean newSelection = true;

    /* package */ MPSolutionConfig(){
        settings3D = new MPSettings3D();
        locationSettings = new MPLocationSettings(true);
    }

    /* package */ MPImmutableDisplayRule getBuildingHighlightDisplayRule() { return buildingHighlightDisplayRule; }

    /* package */ MPImmutableDisplayRule getStateBuildingHighlightDisplayRule() { return stateDisplayRules != null ? stateDisplayRules.highlight : null; }

    /* package */ MPImmutableDisplayRule getMainDisplayRule() { return mainDisplayRule; }

    /* package */ MPImmutableDisplayRule getStateMainDisplayRule() { return stateDisplayRules != null ? stateDisplayRules.selection : null; }

    /* package */ MPCollisionHandling getCollisionHandlingOrDefault(){ return collisionHandling == null ? CollisionHandlingDefaults.DEFAULT : collisionHandling; }

    /* package */ Boolean getEnableClusteringOrDefault(){ return enableClustering == null ? false : enableClustering; }

    /* package */ Boolean isSelectable() {
        // A null locationSettings is replaced before it is read, so a missing settings object or a
        // null selectable flag both end with true.
        if (locationSettings == null)
            locationSettings = new MPLocationSettings(null);
        if (locationSettings.getSelectable() != null)
            return locationSettings.getSelectable();
        return true;
    }

    public MPCollisionHandling getCollisionHandling() { return collisionHandling; }

    public Boolean getEnableClustering() { return enableClustering; }

    public MPSettings3D getSettings3D() {
        return settings3D;
    }

    public boolean isNewSelection() { return newSelection; }

    /**
     * Set the MPCollisionHandling of this configuration
     *
     * @param ch MPCollisionHandling
     */
    public void setCollisionHandling(MPCollisionHandling ch) {
        collisionHandling = ch;
    }

    /**
     * Set if this configuration clusters locations
     * @param enabled true if clustering is enabled
     */
    public void setEnableClustering(boolean enabled) {
        // Stores a non-null value, so getEnableClusteringOrDefault then returns it instead of its
        // false default.
        enableClustering = enabled;
    }

    /**
     * Set the newSelection flag on the configuration
     *
     * @param newSelection the new value of the flag
     */
    public void setNewSelection(boolean newSelection) {
        this.newSelection = newSelection;
    }
}
