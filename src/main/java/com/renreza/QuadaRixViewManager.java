package com.renreza;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.google.android.gms.maps.MapView;

/**
 * Makes the one map view the package draws on. When its map is ready, the map goes to the package,
 * which hands it to MapControlModule.
 */
public class QuadaRixViewManager extends SimpleViewManager<MapView> {

    private final ReactApplicationContext reactContext;
    private final QuadaRixPackage quadaRixPackage;
    private MapView mapView;

    public QuadaRixViewManager(ReactApplicationContext reactContext, QuadaRixPackage quadaRixPackage) {
        this.reactContext = reactContext;
        this.quadaRixPackage = quadaRixPackage;
    }

    @Override
    public String getName() {
        return "QuadaRixMapView";
    }

    @Override
    protected MapView createViewInstance(ThemedReactContext themedReactContext) {
        return getView();
    }

    /**
     * The view is made on the first call and returned again on later ones, so the package finds the
     * same view the map belongs to.
     */
    public MapView getView() {
        if (mapView == null) {
            mapView = new MapView(reactContext);
            mapView.onCreate(null);
            mapView.getMapAsync(quadaRixPackage);
        }
        return mapView;
    }
}
