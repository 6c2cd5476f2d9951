package example;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.quadarix.core.MPFloor;
import com.quadarix.core.MPLocation;
import com.quadarix.core.MapControl;
import com.quadarix.core.QuadaRix;
import com.quadarix.googlemaps.MPMapConfig;

import java.util.Set;
import java.util.TreeSet;

/**
 * The SDK's start, as an app writes it: load QuadaRix with the solution key, make the MapControl on
 * the activity's map and, once it is ready, print what it drew. The key is the sample solution's
 * ("demo") unless the system property example.key names another.
 */
public class StartActivity extends Activity {

    /** Set once the example has printed its result. */
    public volatile boolean done;

    private MapView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mapView = new MapView(this);
        mapView.onCreate(savedInstanceState);
        setContentView(mapView);

        QuadaRix.load(getApplication(), System.getProperty("example.key", "demo"), error -> {
            if (error != null) {
                print("QuadaRix did not start: error " + error.code + ": " + error.message);
                done = true;
            } else {
                print("QuadaRix ready: solution " + QuadaRix.getSolution().getId());
            }
        });

        mapView.getMapAsync(googleMap -> {
            MPMapConfig config = new MPMapConfig.Builder(this, googleMap, "", mapView).build();
            MapControl.create(config, (mapControl, error) -> {
                if (error != null) {
                    print("MapControl did not start: error " + error.code + ": " + error.message);
                    done = true;
                } else {
                    mapControl.goTo(QuadaRix.getVenues().getDefaultVenue());
                    printWhenDrawn(mapControl, googleMap);
                }
            });
        });
    }

    /** The map is drawn from background threads: look again on the next frames until it shows locations. */
    private void printWhenDrawn(MapControl mapControl, GoogleMap googleMap) {
        String drawn = describeDrawing(mapControl, googleMap);
        if (drawn == null) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> printWhenDrawn(mapControl, googleMap), 50);
            return;
        }
        print(drawn);
        done = true;
    }

    /** What the MapControl shows on the map (venue, building, floor, locations), or null while it shows no location. */
    static String describeDrawing(MapControl mapControl, GoogleMap googleMap) {
        Set<String> shown = new TreeSet<>();
        for (Marker marker : googleMap.getMarkers()) {
            if (marker.isVisible() && marker.getTag() instanceof String) {
                MPLocation location = QuadaRix.getLocationById((String) marker.getTag());
                if (location != null) {
                    shown.add(location.getName());
                }
            }
        }
        if (shown.isEmpty()) {
            return null;
        }
        MPFloor floor = mapControl.getCurrentBuildingFloor();
        return "MapControl ready: " + mapControl.getCurrentVenue().getVenueInfo().getName()
                + ", building " + mapControl.getCurrentBuilding().getName()
                + ", floor " + mapControl.getCurrentFloorIndex() + (floor != null ? " (" + floor.getDisplayName() + ")" : "")
                + "\nLocations on the map (" + shown.size() + "): " + String.join(", ", shown);
    }

    static void print(String line) {
        System.out.println(line);
    }
}
