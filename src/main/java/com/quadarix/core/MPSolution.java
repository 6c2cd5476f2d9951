package com.quadarix.core;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;

/**
 * Contains metadata regarding the current solution.
 */
@SuppressWarnings("unused")
public class MPSolution {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("customerId")
    private String customerId;

    @SerializedName("availableLanguages")
    private List<String> availableLanguages;

    @SerializedName("defaultLanguage")
    private String defaultLanguage;

    @SerializedName("solutionConfig")
    private MPSolutionConfig config;

    @SerializedName("types")
    private List<MPPOIType> types;

    @SerializedName("locationTemplate")
    private String locationTemplate;

    @SerializedName("mapClientUrl")
    private String mapClientUrl;

    @SerializedName("modules")
    private List<String> modules;

    @SerializedName("expirationDate")
    private String expirationDate;

    @SerializedName("implementationType")
    private String implementationType;

    /**
     * When absent from the JSON, whitelabel stays false and minimumVersion stays 0.
     */
    @SerializedName("whitelabel")
    private boolean whitelabel;

    @SerializedName("minimumVersion")
    private int minimumVersion;

    @SerializedName("positionProviderConfigs")
    private PositioningConfig positionProviderConfigs;

    /* package */ MPSolution() {}

    /* package */ boolean isWhitelabel() {
        return whitelabel;
    }

    /**
     * Retrieve a list of the available languages in the solution.
     *
     * @return List of available languages
     */
    public List<String> getAvailableLanguages() { return availableLanguages; }

    /**
     * Get an {@linkplain MPCiscoDNAConfig object} for configuration parameters
     * for Cisco DNA Spaces.
     *
     * @return MPCiscoDNAConfig
     */
    public MPCiscoDNAConfig getCiscoDNAConfig() {
        // Null when the solution has no positioning configs. The same holds for
        // getIndoorAtlasConfig.
        return positionProviderConfigs != null ? positionProviderConfigs.getCiscoDNAConfig() : null;
    }

    /**
     * Retrieve the configuration object found in the "solutionConfig" attribute of the solution.
     *
     * @return Solution configuration object
     */
    public MPSolutionConfig getConfig() { return config; }

    /**
     * Retrieve the id for the solution owner (customer).
     *
     * @return The customer id
     */
    public String getCustomerId() {
        return this.customerId;
    }

    /**
     * Get the default language for the solution.
     *
     * @return Default language for the solution
     * @see #getAvailableLanguages()
     */
    public String getDefaultLanguage() { return defaultLanguage; }

    /**
     * Retrieve the id of the solution
     *
     * @return Id for the solution
     */
    public String getId() {
        return id;
    }

    /**
     * Set the {@link MPSolution} id.
     *
     * @param ID The solution ID.
     */
    /* package */ void setId(String ID){
        id = ID;
    }

    /**
     * Get an {@linkplain MPIndoorAtlasConfig object} for configuration parameters
     * for IndoorAtlas positioning.
     *
     * @return MPIndoorAtlasConfig
     */
    public MPIndoorAtlasConfig getIndoorAtlasConfig() {
        return positionProviderConfigs != null ? positionProviderConfigs.getIndoorAtlasConfig() : null;
    }

    /**
     * Get the global location template configured for this solution.
     *
     * @return A String containing the location template
     */
    public String getLocationTemplate() {
        return locationTemplate;
    }

    /**
     * Retrieve the URL template for using the QuadaRix Map Client.
     *
     * @return Map client URL template
     */
    public String getMapClientUrl() { return mapClientUrl; }

    /**
     * Get the name of the solution.
     *
     * @return The name of the solution
     */
    public String getName() {
        return name;
    }

    /**
     * Retrieve the list of {@link MPPOIType}s associated to the solution
     *
     * @return List of types.
     */
    public List<MPPOIType> getTypes() {
        return types;
    }

    /**
     * Check if a given language is supported by this solution.
     *
     * @param lang language code
     * @return True if the language is available in this solution, otherwise false
     * @see #getAvailableLanguages()
     */
    public boolean hasLanguage(String lang){

        // A null language gives false, but availableLanguages must be non-null or contains throws.
        if(lang == null)
            return false;

        return availableLanguages.contains(lang);
    }

    /**
     * Check if the "2D Maps Walls" feature module is enabled for this solution.
     *
     * @return True if "2D Maps Walls" are enabled, otherwise false
     */
    public boolean is2DWallsEnabled(){
        // The module checks need modules to be non-null. Each feature is keyed by one of these
        // strings, for example "floorplan" for 2D walls.
        return modules.contains("floorplan");
    }

    /**
     * Check if the "3D Maps Extrusions" feature module is enabled for this solution.
     *
     * @return True if "3D Maps Extrusions" are enabled, otherwise false
     */
    public boolean is3DExtrusionsEnabled(){return modules.contains("3dextrusions");}

    /**
     * Check if the "3D Maps Walls" feature module is enabled for this solution.
     *
     * @return True if "3D Maps Walls" are enabled, otherwise false
     */
    public boolean is3DWallsEnabled(){ return modules.contains("3dwalls");}

    /**
     * Check if the "Mapbox Maps" feature module is enabled for this solution.<br/>
     *
     * @return True if "Mapbox Maps" are enabled, otherwise false
     */
    public boolean isMapboxEnabled(){ return modules.contains("mapbox");}

    /**
     * Check if the "Zoom past 22" feature module is enabled for this solution.
     *
     * @return True if "Zoom past 22" are enabled, otherwise false
     */
    public boolean isZoom22Enabled() { return modules.contains("z22"); }

    /**
     * Parse a URL for the QuadaRix Map Client from the UriTemplate stored in {@link #getMapClientUrl()}.
     *
     * @param venueId QuadaRix ID of the venue to load in MapClient
     * @param buildingId QuadaRix ID inserted as the locationId template parameter
     * @return A string containing the URL for the Map Client
     * @see #getMapClientUrl()
     */
    public String parseMapClientUrl(String venueId, String buildingId){

        // Returns null when the template is missing or either id is null or empty;
        // TextUtils.isEmpty covers both cases.
        if(this.mapClientUrl == null || TextUtils.isEmpty(venueId) || TextUtils.isEmpty(buildingId))
            return null;

        MPUriTemplate template = new MPUriTemplate(this.mapClientUrl);

        HashMap<String, String> params = new HashMap<>(2);
        params.put("venueId", venueId);
        // The building id fills the template's locationId parameter.
        params.put("locationId", buildingId);

        return template.generate(params);
    }


    /* package private*/ @Deprecated(since = "4.1.0")
    MPSolutionInfo toSolutionInfo(){
        // Passes the same language list, not a copy.
        return new MPSolutionInfo(name, defaultLanguage, availableLanguages);
    }
}
