package com.quadarix.googlemaps

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.view.View
import com.google.android.gms.maps.GoogleMap
import com.quadarix.core.MPClusterIconAdapter
import com.quadarix.core.MPFloorSelectorInterface
import com.quadarix.core.MPIMapConfig
import com.quadarix.core.models.IInfoWindowAdapter
import com.quadarix.core.models.MPIMapProvider
import com.quadarix.googlemaps.internal.MapProvider

/**
 * An instance of a CONCRETE MPMapConfig has to be passed to QuadaRix in order for QuadaRix to know which map-provider it can use. A map config object can be created with a map config builder.<br>
 * Use this to create an MPMapConfig.Builder object with the provider GoogleMaps QuadaRix Provider.<br>
 * This builder takes (in addition to context) a Google Map, a Google map API key and a map view as parameters and can then create an MPMapConfig object.<br>
 * The map config object should be passed to QuadaRix wrapMap method that this map config object is put through.<br>
 * This object can also be used to customise QuadaRix common features!
 */
open class MPMapConfig private constructor(): MPIMapConfig()
{
    /**
     * Holds the Google-specific inputs alongside the base builder settings. Each build call
     * creates a new MapProvider from them.
     */
    class Builder : MPIMapConfig.Builder
    {
    /**
     * Constructor for the Builder.
     * This builder takes (in addition to the activity) a Google Map as parameter and can then create an MPMapConfig object.<br>
     * The map config object should be passed to QuadaRix wrapMap method that this map config object is put through.<br>
     * This object can also be used to customise the QuadaRix common features!
     * @param activity Context in which the QuadaRix SDK is being used.
     * @param googleMap Instance of the Google Android SDK GoogleMap class.
     * @param googleAPIKey The Google map API key. See https://developers.google.com/maps/documentation/android-sdk/get-api-key
     * @param mapView         The mapView to adjust padding for floor selector widget.
     * @param tileFadeIn      If true, fades in each newly added tile.
     */
    @JvmOverloads
    constructor(activity: Activity, googleMap: GoogleMap, googleAPIKey: String, mapView: View, tileFadeIn: Boolean = true): this(activity as Context, googleMap, googleAPIKey, mapView, tileFadeIn)

    /**
     * Constructor for the Builder.
     * This builder takes (in addition to context) a Google Map as parameter and can then create an MPMapConfig object.<br>
     * The map config object should be passed to QuadaRix wrapMap method that this map config object is put through.<br>
     * This object can also be used to customise the QuadaRix common features!
     *
     * @param context      Context in which the QuadaRix SDK is being used.
     * @param googleMap    Instance of the Google Android SDK GoogleMap class.
     * @param googleAPIKey The Google map API key. See https://developers.google.com/maps/documentation/android-sdk/get-api-key
     * @param mapView The mapView to adjust padding for floor selector widget.
     * @param tileFadeIn   If true, fades in each newly added tile.
     */
    @JvmOverloads
    constructor(context:            Context,
                googleMap:          GoogleMap,
                googleAPIKey:       String,
                mapView:            View,
                tileFadeIn:         Boolean = true
    )
            : super(context, mapView)
    {
        // The map and key are stored only for buildProvider, which passes them to MapProvider.
        // They are vals, so they cannot change after construction; tileFadeIn defaults to true
        // and goes to the base settings, where a later setTileFadeInEnabled replaces it.
        this.googleMap      = googleMap
        this.googleAPIKey   = googleAPIKey
        this.tileFadeIn     = tileFadeIn
        super.setTileFadeInEnabled(tileFadeIn)
    }

    /**
     * This method creates and returns a MPMapConfig with everything attached to this Builder object(context, googleMap, QuadaRix settings)<br></br>
     *
     * @return MPMapConfig object
     */
    override fun build(): MPMapConfig
    {
        // provider
        mMap = buildProvider()

        // The private MPMapConfig constructor is reachable here because Builder is nested in it.
        // The cast relies on iBuild returning a config of the type it was given, and throws
        // ClassCastException otherwise.
        return iBuild(MPMapConfig()) as MPMapConfig
    }

    // function overrides that return this Builder instead of the base Builder
    override fun setMapFont(typeface: Typeface)                                     : MPIMapConfig.Builder { return super.setMapFont(typeface)                      as Builder}
    // These overrides narrow the return type to Builder, so chained calls keep this subclass's
    // type, also from Java. Each cast relies on the base setter returning this same builder.
    override fun setMapLabelFont(typeface: Typeface, color: String, isHalo: Boolean)         : Builder  { return super.setMapLabelFont(typeface, color, isHalo)         as Builder}
    override fun setMapLabelTextSize(textsize: Int)                                 : Builder           { return super.setMapLabelTextSize(textsize)                    as Builder}
    override fun setTileFadeInEnabled(enabled: Boolean)                             : Builder           { return super.setTileFadeInEnabled(enabled)                    as Builder}
    override fun setShowFloorSelector(mShowFloorSelector: Boolean)                  : Builder           { return super.setShowFloorSelector(mShowFloorSelector)         as Builder}
    override fun setFloorSelector(customFloorSelector: MPFloorSelectorInterface)    : Builder           { return super.setFloorSelector(customFloorSelector)            as Builder}
    override fun setClusterIconAdapter(imageAdapter: MPClusterIconAdapter)          : Builder           { return super.setClusterIconAdapter(imageAdapter)              as Builder}
    override fun setShowUserPosition(showUserPosition: Boolean)                     : Builder           { return super.setShowUserPosition(showUserPosition)            as Builder}
    override fun setInfoWindowAdapter(adapter: IInfoWindowAdapter)                  : Builder           { return super.setInfoWindowAdapter(adapter)                    as Builder}
    override fun setShowInfoWindowOnLocationClicked(show: Boolean)                  : Builder           { return super.setShowInfoWindowOnLocationClicked(show)         as Builder}

    // IMPL
    override fun buildProvider(): MPIMapProvider
    {
        // mContext is the base builder's context, taken from the context or activity constructor
        // argument. A new provider is created on every call, applying the default map style.
        return MapProvider(googleMap, googleAPIKey, mContext)
    }
    // Map instance
    private val    googleMap    : GoogleMap
    // Google map API key
    private val    googleAPIKey : String
    // Fade in tiles?
    private val    tileFadeIn   : Boolean
    }
}
