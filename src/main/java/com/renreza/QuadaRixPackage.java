/*
 * Registers the native modules and the single view manager with React Native, and connects the map
 * to MapControlModule once the map is ready. createNativeModules must run before onMapReady,
 * because it creates the MapControlModule that onMapReady hands a FloorBridge. createViewManagers
 * must also have run, since onMapReady reads the view manager's view. The view manager is
 * constructed with this package, which implements OnMapReadyCallback.
 */
package com.renreza;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.renreza.core.DirectionsRendererModule;
import com.renreza.core.DirectionsServiceModule;
import com.renreza.core.MPDisplayRuleModule;
import com.renreza.core.MapControlModule;
import com.renreza.core.QuadaRixModule;
import com.renreza.core.UtilsModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

public class QuadaRixPackage implements ReactPackage, OnMapReadyCallback {
    
    private QuadaRixViewManager viewManager;

    private MapControlModule mapControlModule;
    
    public QuadaRixPackage() {
        
    }
    
    @Override
    public List createNativeModules( ReactApplicationContext reactContext ) {
        
        // The one MapControlModule instance is kept in a field and shared with
        // DirectionsRendererModule, so directions rendering and onMapReady act on the same map
        // control.
        mapControlModule = new MapControlModule(reactContext);
        
        return Arrays.<NativeModule>asList(
                new QuadaRixModule(reactContext),
                mapControlModule,
                new DirectionsServiceModule(reactContext),
                new DirectionsRendererModule(reactContext, mapControlModule),
                new MPDisplayRuleModule(reactContext),
                new UtilsModule(reactContext)
        );
    }
    
    @Override
    public List createViewManagers( ReactApplicationContext reactContext ) {
        
        // The field is kept so that onMapReady can fetch the view to pair with the map.
        viewManager = new QuadaRixViewManager( reactContext, this );
        return Collections.singletonList( viewManager );
    }

    @Override
    public void onMapReady(GoogleMap reactContext) {
        
        // Update MapControl to be ready for use.
        mapControlModule.setView( new FloorBridge(reactContext, viewManager.getView()) );
    }
}
