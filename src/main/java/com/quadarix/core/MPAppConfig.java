/*
 * Holds app configuration read by Gson from JSON: a log configuration, free-form string settings,
 * menu entries grouped under a menu name, translations and venue images, each taken from its
 * SerializedName key. The getters return the stored maps and lists themselves, so edits a caller
 * makes to them change this configuration.
 */
package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

public class MPAppConfig {
    public static final String APP_SETTING_COUNTRY_CODE = "phoneCountryCode";
    public static final String APP_SETTING_DEFAULT_VENUE = "defaultVenue";
    public static final String APP_SETTING_FEED_BACK_URL = "feedbackUrl";
    public static final String APP_SETTING_HIDE_FAB_BUTTON = "hideFabMenu";
    public static final String APP_SETTING_HIDE_TRAVEL_MODE_SELECTOR = "hideTravelModeSelector";
    public static final String APP_SETTING_TITLE = "title";
    public static final String APP_SETTING_POSITIONING_DISABLED = "positioningDisabled";
    public static final String MENU_INFO_FAB_MENU = "fabmenu";
    public static final String MENU_INFO_MAIN_MENU = "mainmenu";

    @SerializedName("logConfig")
    private LogConfig logConfig;

    @SerializedName("appSettings")
    private HashMap<String, String> appSettings;

    @SerializedName("menuInfo")
    private HashMap<String, ArrayList<MPMenuInfo>> menuInfo;

    @SerializedName("translations")
    private HashMap<String, String> translations;

    @SerializedName("venueImages")
    private HashMap<String, String> venueImages;

    LogConfig getLogConfig() {
        return logConfig;
    }

    public HashMap<String, String> getAppSettings() {
        return appSettings;
    }

    /**
     * A null type returns null without reading the map; any other type returns the list stored
     * under that key, or null when the key is absent.
     */
    public ArrayList<MPMenuInfo> getMenuInfo(String type) {
        return type != null ? menuInfo.get(type) : null;
    }

    public HashMap<String, String> getTranslations() {
        return translations;
    }

    public HashMap<String, String> getVenueImages() {
        return venueImages;
    }
}
