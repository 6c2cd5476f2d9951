package com.quadarix.core;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.quadarix.core.models.MPLatLng;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This object represents one step of the directions in an {@link MPRoute}.
 */
@SuppressWarnings("unused")
public class MPRouteStep {

    /**
     * Path caches built from geometry and cleared whenever geometry changes through the setters.
     */
    private List<MPPoint> cachedPoints;

    private List<MPLatLng> cachedLatLngs;

    /**
     * Endpoint caches cleared when a location changes through its setter.
     */
    private MPPoint startPoint;

    private MPPoint endPoint;

    private MPLatLng startGLatLng;
    private MPLatLng endGLatLng;

    @SerializedName("distance")
    private MPRouteProperty distance;

    @SerializedName("duration")
    private MPRouteProperty duration;

    @SerializedName("start_location")
    public MPRouteCoordinate startLocation;

    @SerializedName("end_location")
    public MPRouteCoordinate endLocation;

    /** The geometry is a list of {@link MPRouteCoordinate}s that defines the path of the step */
    @SerializedName("geometry")
    private List<MPRouteCoordinate> geometry = new ArrayList<>();

    @SerializedName("highway")
    private String highway;

    @SerializedName("abutters")
    private String abutters;

    @SerializedName("html_instructions")
    private String htmlInstructions;

    @SerializedName("maneuver")
    private String maneuver;

    @SerializedName("travel_mode")
    private String travelMode;

    @SerializedName("polyline")
    private MPRoutePolyline polyline;

    @SerializedName("steps")
    private List<MPRouteStep> steps = new ArrayList<>();

    @SerializedName("transit_details")
    private MPTransitDetails transitDetails;

    @SerializedName("available_travel_modes")
    private List<String> availableTravelModes = new ArrayList<>();

    /**
     * In these three fields -1 means not yet derived; the getters fill them on first use.
     */
    private int locality = -1;

    private int highwayCode = -1;

    private int travelModeVehicle = -1;

    /**
     * Keys are maneuver strings; both U-turn directions share one text. Any other key looks up as
     * null.
     */
    private static final Map<String, String> instructionsByManeuver = new HashMap<String, String>() {{
        put("straight", "Continue straight ahead");
        put("turn-left", "Turn left");
        put("turn-right", "Turn right");
        put("turn-sharp-left", "Turn sharp left");
        put("turn-sharp-right", "Turn sharp right");
        put("turn-slight-left", "Turn slight left");
        put("turn-slight-right", "Turn slight right");
        put("uturn-left", "Turn around");
        put("uturn-right", "Turn around");
    }};

    /**
     * Reads each member by hand so the setters' side effects run: setAbutters fills locality, and
     * setHighway and setTravelMode fill their codes. Absent or JSON-null members are skipped and
     * keep the constructor's defaults: zero distance and duration, and empty lists.
     */
    static class CustomDeserializer implements JsonDeserializer<MPRouteStep> {
        @Override
        public MPRouteStep deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
        {
            JsonObject jsonObject = json.getAsJsonObject();
            MPRouteStep obj = new MPRouteStep();

            JsonElement distanceJE = jsonObject.get("distance");
            if (distanceJE != null && !distanceJE.isJsonNull())
                obj.setDistanceProperty(context.deserialize(distanceJE, MPRouteProperty.class));

            JsonElement durationJE = jsonObject.get("duration");
            if (durationJE != null && !durationJE.isJsonNull())
                obj.setDurationProperty(context.deserialize(durationJE, MPRouteProperty.class));

            JsonElement startLocationJE = jsonObject.get("start_location");
            if (startLocationJE != null && !startLocationJE.isJsonNull())
                obj.setStartLocation(context.deserialize(startLocationJE, MPRouteCoordinate.class));

            JsonElement endLocationJE = jsonObject.get("end_location");
            if (endLocationJE != null && !endLocationJE.isJsonNull())
                obj.setEndLocation(context.deserialize(endLocationJE, MPRouteCoordinate.class));

            // When geometry is absent the field stays an empty list, not null. getPoints and
            // getLatLngs then return empty lists rather than the start/end pair.
            JsonElement geometryJE = jsonObject.get("geometry");
            if (geometryJE != null && !geometryJE.isJsonNull()) {
                List<MPRouteCoordinate> geometryList = new ArrayList<>();
                for (JsonElement jsonElement : geometryJE.getAsJsonArray())
                    geometryList.add(context.deserialize(jsonElement, MPRouteCoordinate.class));

                obj.setGeometry(geometryList);
            }

            JsonElement highwayJE = jsonObject.get("highway");
            if (highwayJE != null && !highwayJE.isJsonNull())
                obj.setHighway(highwayJE.getAsString());

            JsonElement abuttersJE = jsonObject.get("abutters");
            if (abuttersJE != null && !abuttersJE.isJsonNull())
                obj.setAbutters(abuttersJE.getAsString());

            JsonElement maneuverJE = jsonObject.get("maneuver");
            if (maneuverJE != null && !maneuverJE.isJsonNull())
                obj.setManeuver(maneuverJE.getAsString());

            // This must stay after maneuver, highway and end_location are read, because the
            // fallback text is built from them. With a stairs or elevator highway the fallback
            // reads the end floor name, so end_location must be present in that case.
            JsonElement htmlInstructionsJE = jsonObject.get("html_instructions");
            obj.setHtmlInstructions(htmlInstructionsJE != null && !htmlInstructionsJE.isJsonNull()
                    ? htmlInstructionsJE.getAsString() : obj.constructHtmlInstructions()
            );

            JsonElement travelModeJE = jsonObject.get("travel_mode");
            if (travelModeJE != null && !travelModeJE.isJsonNull())
                obj.setTravelMode(jsonObject.get("travel_mode").getAsString());

            JsonElement polylineJE = jsonObject.get("polyline");
            if (polylineJE != null && !polylineJE.isJsonNull())
                obj.setPolyline(context.deserialize(polylineJE, MPRoutePolyline.class));

            // Sub-steps go through assignSteps rather than setSteps. The parent therefore keeps
            // its own distance, duration, geometry and endpoints from the JSON instead of sums
            // rebuilt from the children.
            JsonElement subStepsJE = jsonObject.get("steps");
            if (subStepsJE != null && !subStepsJE.isJsonNull()) {
                List<MPRouteStep> stepsList = new ArrayList<>();
                for (JsonElement jsonElement : subStepsJE.getAsJsonArray())
                    stepsList.add(context.deserialize(jsonElement, MPRouteStep.class));

                assignSteps(obj, stepsList);
            }

            JsonElement transitDetailsJE = jsonObject.get("transit_details");
            if (transitDetailsJE != null && !transitDetailsJE.isJsonNull())
                obj.setTransitDetails(context.deserialize(transitDetailsJE, MPTransitDetails.class));

            JsonElement availableTravelModesJE = jsonObject.get("available_travel_modes");
            if (availableTravelModesJE != null && !availableTravelModesJE.isJsonNull()) {
                List<String> modesList = new ArrayList<>();
                for (JsonElement jsonElement : availableTravelModesJE.getAsJsonArray())
                    modesList.add(jsonElement.getAsString());

                obj.setAvailableTravelModes(modesList);
            }

            return obj;
        }
    }


    /**
     * Retrieve a string describing the different parties bordering the step.
     * Can be e.g. 'OutsideOnVenue' or 'InsideBuilding'
     *
     * @return String describing the different parties bordering the step
     */
    public String getAbutters() {
        if(abutters == null)
            return "";
        return abutters;
    }

    /** @return A list of available travel modes for this step */
    public List<String> getAvailableTravelModes() {
        return availableTravelModes;
    }

    /**
     * Get the length of a path associated with a {@link MPRouteStep}
     * @return the distance value
     */
    public float getDistance() {
        // A missing distance is replaced with a zero property, so getDistanceProperty is non-null
        // after this call even if it was null before.
        if (distance == null)
            distance = new MPRouteProperty(0.0f);
        return distance.getValue();
    }

    /**
     * Get the {@link MPRouteProperty} associated with the distance of an {@link MPRouteStep}
     * @return An {@link MPRouteProperty} object containing information about the distance
     */
    public MPRouteProperty getDistanceProperty() { return distance; }

    /**
     * Get the estimated duration for an {@link MPRouteStep}
     * @return the duration value
     */
    public float getDuration() {
        // A missing duration is replaced with a zero property, so getDurationProperty is non-null
        // afterwards.
        if (duration == null)
            duration = new MPRouteProperty(0.0f);
        return duration.getValue();
    }

    /**
     * Get the {@link MPRouteProperty} associated with the duration of an {@link MPRouteStep}
     * @return An {@link MPRouteProperty} containing information about the duration
     */
    public MPRouteProperty getDurationProperty() {
        return duration;
    }

    /**
     * Get the floor name of the end location of the step.
     * @return the floor name of the end point
     */
    public String getEndFloorName(){
        return this.endLocation.getFloorName();
    }

    /**
     * Get the {@link MPLatLng} that represents the end point of the {@link MPRouteStep} path.
     * @return The end point of the {@link MPRouteStep} in the form of an {@link MPLatLng}.
     */
    public MPLatLng getEndGLatLng() {
        // Reads endLocation directly with no geometry fallback, so endLocation must already be
        // set.
        if (endGLatLng == null)
            endGLatLng = new MPLatLng(endLocation.getLat(), endLocation.getLng());
        return endGLatLng;
    }

    /**
     * Get the {@link MPRouteCoordinate} describing the end point of the step
     * @return {@link MPRouteCoordinate} coordinate
     */
    public MPRouteCoordinate getEndLocation() { return endLocation; }

    /**
     * Get the end point of the {@link MPRouteStep} path.
     * @return An {@link MPPoint} representing the end point of the {@link MPRouteStep}.
     */
    public MPPoint getEndPoint() {
        // Needs endLocation or at least one geometry coordinate. When endLocation is missing, the
        // last coordinate is stored back as endLocation, so later getEndLocation calls return it
        // too.
        if (endPoint == null) {
            if (endLocation == null)
                endLocation = geometry.get(geometry.size() - 1);

            endPoint = new MPPoint(
                    endLocation.getLat(),
                    endLocation.getLng(),
                    endLocation.getFloorIndex()
            );
        }
        return endPoint;
    }

    /**
     * Get the geometry associated with the {@link MPRouteStep}
     * @return A list of {@link MPRouteCoordinate} describing the route geometry.
     */
    public List<MPRouteCoordinate> getGeometry() {
        return geometry;
    }

    /**
     * Get the highway travel mode of an {@link MPRouteStep}
     * @return A string that represents the travel type of the {@link MPRouteStep}.
     */
    public String getHighway() {
        if(highway == null)
            return "";
        return highway;
    }

    /**
     * Get the highway code of the {@link MPRouteStep}
     * @return {@link MPHighway} code.
     */
    public int getHighwayCode() {
        // A negative value means not yet derived; setHighway fills it at once. If toCode itself
        // gives a negative code, it is recomputed on every call.
        if (this.highwayCode < 0)
            highwayCode = MPHighway.toCode(highway);

        return highwayCode;
    }

    /**
     * Get the verbal instructions.
     * @return Verbal instructions in HTML format.
     */
    public String getHtmlInstructions(){
        return htmlInstructions;
    }

    /**
     * Get a list of {@link MPLatLng} representing the path of an {@link MPRouteStep}.
     * @return {@link MPLatLng} representing the path of an {@link MPRouteStep}
     */
    public List<MPLatLng> getLatLngs() {
        // The start/end pair is used only when geometry is null, which happens after
        // setGeometry(null); an empty list gives an empty result. The list stays cached until
        // setGeometry, addGeometry, setSteps or replaceGeometryWithPolyline clears it.
        if (cachedLatLngs == null) {
            cachedLatLngs = new ArrayList<>(geometry != null ? geometry.size() : 2);
            if (geometry != null) {
                for (MPRouteCoordinate geometryPoint : geometry)
                    cachedLatLngs.add(new MPLatLng(geometryPoint.getLat(), geometryPoint.getLng()));
            }
            else {
                cachedLatLngs.add(new MPLatLng(startLocation.getLat(), startLocation.getLng()));
                cachedLatLngs.add(new MPLatLng(endLocation.getLat(), endLocation.getLng()));
            }
        }
        return cachedLatLngs;
    }

    /**
     * Get the locality of this step, possible values are: {@link #IS_OUTSIDE_VENUE}, {@link #IS_OUTSIDE_ON_VENUE}, {@link #IS_INSIDE}
     * @return {@link #IS_OUTSIDE_VENUE}, {@link #IS_OUTSIDE_ON_VENUE}, {@link #IS_INSIDE}
     */
    public @Locality
    int getLocality() {
        // -1 marks "not yet computed". computeLocality never returns a negative value, so later
        // calls reuse the cached result, and setAbutters refreshes it.
        if (this.locality < 0)
            locality = computeLocality();
        return locality;
    }

    public String getManeuver(){
        return maneuver;
    }

    /**
     * Get a list of {@link MPPoint} representing the path of an {@link MPRouteStep}.
     * @return {@link MPPoint} representing the path of an {@link MPRouteStep}.
     */
    public List<MPPoint> getPoints() {
        // Follows the same rules as getLatLngs, but each point also carries its floor index.
        if (cachedPoints == null) {
            cachedPoints = new ArrayList<>(geometry != null ? geometry.size() : 2);
            if (geometry != null) {
                for (MPRouteCoordinate geometryPoint : geometry)
                    cachedPoints.add(new MPPoint(geometryPoint.getLat(), geometryPoint.getLng(), geometryPoint.getFloorIndex()));
            }
            else {
                cachedPoints.add(new MPPoint(startLocation.getLat(), startLocation.getLng(), startLocation.getFloorIndex()));
                cachedPoints.add(new MPPoint(endLocation.getLat(), endLocation.getLng(), endLocation.getFloorIndex()));
            }
        }
        return cachedPoints;
    }

    /**
     * Get the polyline associated with the step
     * @return An {@link MPRoutePolyline} representing the path of an {@link MPRouteStep}.
     */
    public MPRoutePolyline getPolyline() {
        return polyline;
    }

    /**
     * Get the floor name of the start location of the step.
     * @return the floor name of the start point
     */
    public String getStartFloorName(){
        return this.startLocation.getFloorName();
    }

    /**
     * Get the start point of the {@link MPRouteStep} path.
     * @return An {@link MPLatLng} representing the start point of the {@link MPRouteStep}.
     */
    public MPLatLng getStartGLatLng() {
        // Reads startLocation directly with no geometry fallback, so startLocation must already be
        // set by JSON, the setter or getStartPoint.
        if (startGLatLng == null)
            startGLatLng = new MPLatLng(startLocation.getLat(), startLocation.getLng());
        return startGLatLng;
    }

    /** @return the {@link MPRouteCoordinate} describing the starting point of the step */
    public MPRouteCoordinate getStartLocation() { return startLocation; }

    /**
     * Get the start point of the {@link MPRouteStep} path.
     * @return An {@link MPPoint} representing the start point of the {@link MPRouteStep}.
     */
    public MPPoint getStartPoint() {
        // Needs startLocation or at least one coordinate. When startLocation is missing, the first
        // coordinate is stored back as startLocation.
        if (startPoint == null) {
            if (startLocation == null)
                startLocation = geometry.get(0);
            startPoint = new MPPoint(
                    startLocation.getLat(),
                    startLocation.getLng(),
                    startLocation.getFloorIndex()
            );
        }
        return startPoint;
    }

    /** @return A list of {@link MPRouteStep} that describe the step further using the same concepts as the parent step */
    public List<MPRouteStep> getSteps() {
        return steps;
    }

    /**
     * Get the details relating to the public transit for the {@link MPRouteStep}
     * @return An {@link MPTransitDetails} object describing the transit details of the {@link MPRouteStep}.
     */
    public MPTransitDetails getTransitDetails(){
        return transitDetails;
    }


    /**
     * Get the travel mode of the step,
     * WALKING by default
     * @return string with the travel mode
     */
    public String getTravelMode(){
        if(travelMode == null)
            return "WALKING";
        return travelMode;
    }

    /**
     * Get the vehicle type code of this step, derived from its travel mode.
     * @return Vehicle type code
     */
    public int getTravelModeVehicle() {
        // Uses the raw field, so a null travelMode reaches toVehicle as null, not as the "WALKING"
        // that getTravelMode reports.
        if (this.travelModeVehicle < 0)
            travelModeVehicle = MPTravelMode.toVehicle(travelMode);
        return travelModeVehicle;
    }

    /** @return Whether this step is inside a building */
    public boolean isInsideBuilding() {
        // Uses the same lazy fill as getLocality, so these checks work on a step that never went
        // through setAbutters.
        if (locality < 0)
            locality = computeLocality();
        return locality == IS_INSIDE;
    }

    /** @return Whether this step is on a venue but outside a building */
    public boolean isOutsideOnVenue() {
        if (locality < 0)
            locality = computeLocality();
        return locality == IS_OUTSIDE_ON_VENUE;
    }

    /** @return Whether this step is outside a venue */
    public boolean isOutsideVenue() {
        if (locality < 0)
            locality = computeLocality();
        return locality == IS_OUTSIDE_VENUE;
    }

    /**
     * Starts with zero distance and duration so getDistance and getDuration return 0 when no JSON
     * values arrive.
     */
    public MPRouteStep(){
        distance = new MPRouteProperty(0.0f, null, null);
        duration = new MPRouteProperty(0.0f, null, null);
    }

    /**
     * Assigns the sub-steps directly, without recomputing geometry, endpoints, distance or duration.
     */
    static void assignSteps(MPRouteStep step, List<MPRouteStep> steps) {
        step.steps = steps;
    }

    /**
     * Copies references, not contents: the geometry, steps and travel mode lists and the
     * coordinate objects are shared with the source. Derived codes and locality are recomputed at
     * once, while the point caches start null and are rebuilt on first use.
     */
    public MPRouteStep(MPRouteStep other) {
        distance = other.getDistanceProperty();
        duration = other.getDurationProperty();
        startLocation = other.getStartLocation();
        endLocation = other.getEndLocation();
        geometry = other.getGeometry();
        highway = other.getHighway();
        abutters = other.getAbutters();
        htmlInstructions = other.getHtmlInstructions();
        maneuver = other.getManeuver();
        // getTravelMode turns null into "WALKING", so the copy holds "WALKING" where the source
        // held null. Likewise getAbutters gives "" for a null abutters, which computeLocality maps
        // to IS_OUTSIDE_VENUE.
        travelMode = other.getTravelMode();
        polyline = other.getPolyline();
        steps = other.getSteps();
        transitDetails = other.getTransitDetails();
        availableTravelModes = other.getAvailableTravelModes();
        travelModeVehicle = MPTravelMode.toVehicle(travelMode);
        highwayCode = MPHighway.toCode(highway);
        locality = computeLocality();
    }

    /**
     * Add a single MPRouteCoordinate element into the geometry
     * @param routeCoordinate The step geometry element
     * @hidden
     */
    public void addGeometry(MPRouteCoordinate routeCoordinate){
        // Geometry can be null after setGeometry(null), so it is recreated before adding. Only the
        // path caches are cleared; the endpoint caches keep their values.
        if(geometry == null)
            geometry = new ArrayList<>(1);
        geometry.add(routeCoordinate);
        clearCachedPaths();
    }

    /**
     * Add a list of MPRouteCoordinate elements to the geometry
     * @param routeCoordinate The step geometry elements
     * @hidden
     */
    public void addGeometry(List<MPRouteCoordinate> routeCoordinate){
        if(geometry == null)
            geometry = new ArrayList<>(1);
        geometry.addAll(routeCoordinate);
        clearCachedPaths();
    }

    /**
     * HTML instructions for this step
     * @hidden
     */
    protected String constructHtmlInstructions() {
        // A null or empty maneuver gives "". Stairs and elevator highways override the maneuver
        // text, and maneuvers not in the table give null.
        if(this.getManeuver() != null && this.getManeuver().length() > 0) {
            String maneuver = this.getManeuver();
            // Special case of stair
            if(this.getHighway().equals("steps")) {
                return "Take stairs to level " + this.getEndFloorName();
            }
            else if(this.getHighway().equals("elevator")){
                return "Take elevator to " + this.getEndFloorName();
            }

            return instructionsByManeuver.get(maneuver);
        }

        return "";
    }


    private void clearCachedEndpoints() {
        startPoint = null;
        endPoint = null;
        startGLatLng = null;
        endGLatLng = null;
    }

    private void clearCachedPaths() {
        cachedPoints = null;
        cachedLatLngs = null;
    }

    /**
     * Matching ignores case. Null or empty means outside the venue; any other unrecognised value
     * trips the debug assert and is then treated as inside.
     */
    private int computeLocality() {
        if (abutters == null || abutters.isEmpty()) {
            return IS_OUTSIDE_VENUE;
        }
        else if (abutters.equalsIgnoreCase("OutsideOnVenue")) {
            return IS_OUTSIDE_ON_VENUE;
        }
        else if (abutters.equalsIgnoreCase("InsideBuilding")) {
            return IS_INSIDE;
        }
        else {
            MPDebugLog.Assert(false, "Unknown abutters value");
            return IS_INSIDE;
        }
    }

    /**
     * Set the abutters string
     * @param abutters The abutters string.
     * @hidden
     */
    public void setAbutters(String abutters) {
        this.abutters = abutters;
        // Locality is recomputed here so the cached value follows the new abutters.
        locality = computeLocality();
    }

    /**
     * Set the available travel modes for this step
     * @param modes for this step
     * @hidden
     */
    public void setAvailableTravelModes(List<String> modes) {
        this.availableTravelModes = modes;
    }

    /**
     * Set the {@link MPRouteProperty} describing the distance of an {@link MPRouteStep}.
     * @param distance The distance.
     * @hidden
     */
    public void setDistanceProperty(MPRouteProperty distance){
        this.distance = distance;
    }

    /**
     * Set the {@link MPRouteProperty} describing the duration of an {@link MPRouteStep}.
     * @param duration The duration.
     * @hidden
     */
    public void setDurationProperty(MPRouteProperty duration){
        this.duration = duration;
    }

    /**
     * Set the step end location
     * @param endLocation The {@link MPRouteCoordinate} representing the end location
     * @hidden
     */
    public void setEndLocation(MPRouteCoordinate endLocation){
        this.endLocation = endLocation;
        // Clears the endpoint caches so the next getter rebuilds them from the new location.
        clearCachedEndpoints();
    }

    /**
     * Set the step geometry to a list of MPRouteCoordinate
     * @param geometry The step geometry
     * @hidden
     */
    public void setGeometry(List<MPRouteCoordinate> geometry){
        this.geometry = geometry;
        // Clears the path caches so points and lat/lngs follow the new geometry.
        clearCachedPaths();
    }

    /**
     * Set the highway type from which the {@link MPRouteStep#getHighwayCode} is derived
     * @param highway The highway type
     * @hidden
     */
    public void setHighway(String highway){
        this.highway = highway;
        // Updated at once, so getHighwayCode matches the new highway without waiting for a lazy
        // fill.
        highwayCode = MPHighway.toCode(highway);
    }

    /**
     * HTML instructions for this step
     * @param htmlInstructions The HTML instructions for this step
     * @hidden
     */
    public void setHtmlInstructions(String htmlInstructions) {
        this.htmlInstructions = htmlInstructions;
    }

    /**
     * Maneuver type for this step
     * @param maneuver The maneuver type
     * @hidden
     */
    public void setManeuver(String maneuver){
        this.maneuver = maneuver;
    }

    /**
     * Set the actual polyline of this step
     * @param polyline The polyline of this step
     * @hidden
     */
    public void setPolyline(MPRoutePolyline polyline){
        this.polyline = polyline;
    }

    /**
     * Set the step start location
     * @param startLocation The {@link MPRouteCoordinate} representing the start location
     * @hidden
     */
    public void setStartLocation(MPRouteCoordinate startLocation){
        this.startLocation = startLocation;
        clearCachedEndpoints();
    }

    /**
     * Assign the sub-steps of this step
     * @param steps The sub-steps of this step
     * @hidden
     */
    public void setSteps(List<MPRouteStep> steps){

        // A null list leaves the step unchanged. Otherwise the list must be non-empty, since the
        // first and last sub-steps give the new start and end. Steps and geometry are already
        // replaced by the time that read happens.
        if(steps != null) {

            // Caches are cleared first so the endpoint and path getters rebuild from the new
            // locations and geometry.
            clearCachedPaths();
            clearCachedEndpoints();

            this.steps = steps;
            geometry = new ArrayList<>();

            // Totals are floats, matching the step values, so no fraction is lost in the sum.
            float totalDistance = 0, totalDuration = 0;

            for (MPRouteStep step : steps) {
                totalDistance += step.getDistance();
                totalDuration += step.getDuration();
                List<MPRouteCoordinate> dsteps = step.getGeometry();
                if (dsteps != null && dsteps.size() > 0) {
                    geometry.addAll(dsteps);
                }
                else {
                    geometry.add(new MPRouteCoordinate(step.getStartPoint()));
                    geometry.add(new MPRouteCoordinate(step.getEndPoint()));
                }
            }

            MPPoint start = steps.get(0).getStartPoint();
            MPPoint end = steps.get(steps.size() - 1).getEndPoint();

            this.startLocation = new MPRouteCoordinate(start.getLat(), start.getLng(), start.getFloorIndex());
            this.endLocation = new MPRouteCoordinate(end.getLat(), end.getLng(), end.getFloorIndex());

            this.distance = new MPRouteProperty(totalDistance);
            this.duration = new MPRouteProperty(totalDuration);
        }

    }


    /**
     * Replaces the geometry with the points of the polyline, if one is set.
     */
    public void replaceGeometryWithPolyline(){
        // Without a polyline the geometry is left unchanged. Otherwise it becomes a new list
        // holding the polyline's points in order.
        if(polyline != null) {
            MPPoint[] points = polyline.getPoints();
            int lc = points.length;
            geometry = new ArrayList<>(lc);
            for (int i = 0; i < lc; ++i) {
                geometry.add(i, new MPRouteCoordinate(points[i]));
            }
            clearCachedPaths();

        }
    }
    /**
     * Set the transit details for this step
     * @param transitDetails Transit details for this step
     * @hidden
     */
    public void setTransitDetails(MPTransitDetails transitDetails){
        this.transitDetails = transitDetails;
    }

    /**
     * Set the travel mode for this step
     * @param travelMode The travel mode for this step, e.g. "WALKING"
     * @hidden
     */
    public void setTravelMode(String travelMode){
        this.travelMode = travelMode;
        travelModeVehicle = MPTravelMode.toVehicle(travelMode);
    }

    @Override
    public String toString() {

        return super.toString();
    }

    /**
     * Locality of a step; each possible value is one of the locality constants.
     * @see MPRouteStep#getLocality()
     * @see MPRouteStep#IS_OUTSIDE_ON_VENUE
     * @see MPRouteStep#IS_OUTSIDE_VENUE
     * @see MPRouteStep#IS_INSIDE
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Locality {
    }

    /** Indicates that the step is outside a venue. */
    public static final int IS_OUTSIDE_VENUE = 0;
    /** Indicates that the step is on a venue but outside a building. */
    public static final int IS_OUTSIDE_ON_VENUE = 1;
    /** Indicates that the step is inside a building. */
    public static final int IS_INSIDE = 2;
}
