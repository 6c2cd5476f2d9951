/*
 * Shows one leg of a route at a time on the map control and lets the user step between legs.
 * setRoute, nextLeg, previousLeg and selectLegIndex replace the shared RouteSelection, post a
 * floor change to the main looper, then schedule showSelectedLeg on a worker pool. showSelectedLeg
 * builds the start and end marker models off the main thread and then posts drawLegPolyline to the
 * main looper. When nearby locations are enabled, it first blocks on a latch while
 * resolveEndMarker queries the location service on the location pool. Floor updates from the map
 * control re-run the render for the new floor, and marker clicks carrying the start or end tag
 * step back or forward one leg.
 */
package com.quadarix.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import com.quadarix.core.models.MPLatLng;
import com.quadarix.core.models.MPLatLngBounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 *  The MPDirectionsRenderer is responsible for rendering and redrawing
 *  routes on the MPMapControl. You can customize the route look by setting its colors.
 */
final public class MPDirectionsRenderer
{
    /**
     * This event tag will be dispatched when a user click the step leg marker
     * associated with different leg position indexes.
     */
    public final static String ROUTE_START_TAG = "START_MARKER";
    /**
     * This event tag will be dispatched when a user click the action leg marker
     * associated with the same leg index.
     */
    public final static String ROUTE_END_TAG   = "END_MARKER";

    /**
     * Matched case-insensitively against the highway of the next leg's first step; the matching
     * index also picks the drawable in actionIcons, so both arrays must keep the same order and
     * length.
     */
    public final static String[] ACTION_NAMES = {"elevator", "escalator", "steps", "travelator", "ramp", "wheelchairlift", "wheelchairramp", "ladder"};

    private final Context context;
    private final MapControl mapControl;
    private final MPIRouteRenderer routeRenderer;

    /**
     * Parallel to ACTION_NAMES: entry i is the icon for ACTION_NAMES[i], both eight entries long.
     */
    private final int[] actionIcons = new int[]{
            R.drawable.misdk_level_elevator, R.drawable.misdk_level_escalator, R.drawable.misdk_level_stairs,
            R.drawable.misdk_level_travelator, R.drawable.misdk_level_ramp, R.drawable.misdk_level_wheelchairlift,
            R.drawable.misdk_level_wheelchairramp, R.drawable.misdk_level_ladder
    };

    /**
     * legFloorLabelFormat has two positional slots, current floor then next floor, filled by
     * formatFloorLabel; nextLabel is the text used when no floor change applies.
     */
    private final String legFloorLabelFormat, nextLabel;
    private final Bitmap stepBitmap;
    /**
     * Returned by getSelectedLegFloorIndex while no route is selected.
     */
    private final int INVALID_INDEX = Integer.MAX_VALUE;

    private int polylineColor;
    private int polylineBackgroundColor;

    private MPDirectionsLabel label;

    /**
     * Always replaced as a whole new object, and every reader copies it into a local first, so one
     * task sees a single route and leg index even if another call swaps the field meanwhile.
     */
    private RouteSelection routeSelection;
    private OnLegSelectedListener legSelectedListener;

    /**
     * Kept in step with contextualInfoSettings by useContentOfNearbyLocations: true exactly when
     * the settings are non-null.
     */
    private boolean nearbyLocationsEnabled = false;
    private MPContextualInfoSettings contextualInfoSettings;

    private int polylineAnimationDuration = 6000;
    private boolean polylineAnimated = true;
    /**
     * Passed to the route renderer as the direction argument of the polyline animation.
     */
    private boolean polylineAnimationFlag = true;

    /**
     * These camera settings are used only when a render was requested with moveCamera set, which
     * is true for route and leg changes and false for floor updates.
     */
    private MPCameraViewFitMode cameraViewFitMode = MPCameraViewFitMode.FIRST_STEP_ALIGNED;
    private float cameraViewTilt = 0.0f;
    private int cameraAnimationDuration = 1000; // Milliseconds
    private boolean cameraAnimationEnabled = true;
    private boolean routeLegButtonsShown = true;

    /**
     * Without a map provider, routeRenderer stays null, and every clear and draw below checks for
     * that and does nothing.
     */
    public MPDirectionsRenderer(MapControl mapControl) {
        this.mapControl = mapControl;
        context = mapControl.getContext();
        // For example, with the level string "Level", the format becomes "Level %1$s -> Level
        // %2$s", and the floors "1" and "2" give "Level 1 -> Level 2".
        legFloorLabelFormat = context.getString(R.string.misdk_level) + " %1$s -> " + context.getString(R.string.misdk_level) + " %2$s";
        nextLabel = context.getString(R.string.misdk_next);
        polylineColor = ContextCompat.getColor(context, R.color.misdk_directionsLegColor);
        polylineBackgroundColor = ContextCompat.getColor(context, R.color.misdk_directionsBackgroundLegColor);
        // Every floor change on the map control triggers a new render for that floor.
        mapControl.addOnFloorUpdateListener(this::onFloorUpdated);
        stepBitmap = BitmapHelper.loadResourceBitmap(R.drawable.misdk_step, 0, DisplayScale.scaleDimension(20), DisplayScale.scaleDimension(20), false, true);
        label = new MPDirectionsLabel.Builder().build();
        if (mapControl.getMapProvider() != null) {
            routeRenderer = mapControl.getMapProvider().getRouteRenderer();
            routeRenderer.setOnRouteMarkerClickedListener(this::onRouteMarkerClicked);
        } else {
            routeRenderer = null;
        }
    }

    /**
     * Ascending order by distance from source, so the nearest location sorts first.
     */
    private static int compareByDistance(MPPoint source, MPLocation first, MPLocation second)  {

        double distanceA = first.getPoint().distanceTo(source);
        double distanceB = second.getPoint().distanceTo(source);

        return Double.compare(distanceA , distanceB);
    }

    private void onFloorUpdated(MPBuilding b, int floorIndex) {
        // moveCamera is false, so changing floors redraws or clears the leg without moving the
        // camera.
        renderLegAsync(floorIndex, false);
    }

    /**
     * Nulling the selection first makes any render already queued clear the map instead of drawing
     * the old route.
     */
    public void clear() {
        this.routeSelection = null;
        if(routeRenderer != null) {
            ThreadPools.postMainLooper(routeRenderer::clear);
        }
    }

    public void setLabel(MPDirectionsLabel label) {
        this.label = label;
    }

    /**
     * Always starts at leg 0; the floor selection is posted to the main looper before the render
     * is queued on the worker pool.
     */
    public void setRoute(MPRoute route) {
        this.routeSelection = new RouteSelection(route, 0);

        // Make sure the floor of the selected leg is selected first, before any routing-specific stuff happens.
        ThreadPools.postMainLooper(this::onRouteFloor);

        // ...then render the selected leg
        renderLegAsync(routeSelection.getFloorIndex(), true);
    }

    public void setOnLegSelectedListener(OnLegSelectedListener legSelectedListener) {
        this.legSelectedListener = legSelectedListener;
    }

    /**
     * Reads the field when it runs on the main looper, so if the selection changed after posting,
     * the newer leg's floor is selected.
     */
    private void onRouteFloor() {

        RouteSelection routeSelection = this.routeSelection;
        if(routeSelection != null) {
            mapControl.selectFloor(routeSelection.getFloorIndex());
        }
    }


    /**
     * Sets in which way the directions route should fit to the view
     * or sets the leg index that should be aligned to the view.
     * Default: {@code MPCameraViewFitMode.FIRST_STEP_ALIGNED}
     * @param mode The view fit mode.
     */
    public void setCameraViewFitMode (MPCameraViewFitMode mode) {
        this.cameraViewFitMode = mode;
    }

    /**
     * Sets the camera tilt used when showing the route.
     * @param tilt The route view tilt
     */
    public void setCameraViewTilt (float tilt) { this.cameraViewTilt = tilt; }

    /**
     * Sets the camera animation time in milliseconds between leg state changes.
     * @param timeMS Duration in milliseconds; zero or less disables the animation.
     */
    public void setCameraAnimationDuration (int timeMS) {
        // A duration of zero or less turns camera animation off but is still stored and passed on,
        // e.g. 0 gives enabled false, duration 0.
        this.cameraAnimationEnabled = (timeMS > 0);
        this.cameraAnimationDuration = timeMS;
    }

    /**
     * Setting the polyline animation during route state changes.
     * @param animated If the polyline should be animated.
     */
    public void setAnimatedPolyline (boolean animated, boolean direction, int duration) {
        // direction and duration are stored as given and passed to the route renderer with each
        // draw.
        this.polylineAnimated = animated;
        this.polylineAnimationFlag = direction;
        this.polylineAnimationDuration = duration;
    }


    /**
      * Sets the polyline colors for the leg depending on the level
     * @param lineColor Polyline color on selected floor.
     * @param backgroundLineColor Polyline color on other floors than the selected.
     */
    public void setPolylineColors(int lineColor, int backgroundLineColor) {
        polylineColor = lineColor;
        polylineBackgroundColor = backgroundLineColor;
    }


    /**
     * When enables, nearby locations will be analyzed to be displayed within the tooltip of the next step marker.
     * e.g. "Vending machine".
     * NOTE: This might have a negative impact on performance.
     *
     * @param contextualInfoSettings Settings for the nearby location lookup, or {@code null} to disable it.
     */
    public void useContentOfNearbyLocations(MPContextualInfoSettings contextualInfoSettings) {

        // Passing null turns the nearby lookup off, and showSelectedLeg falls back to the action
        // or step label.
        this.contextualInfoSettings = contextualInfoSettings;
        nearbyLocationsEnabled = contextualInfoSettings != null;
    }

    /**
     * Enables/Disables the next and previous leg arrows shown on the route
     */
    public void showRouteLegButtons (boolean enabled) {
        this.routeLegButtonsShown = enabled;
    }

    /**
     * Gets if the next and previous leg arrows shown on the route is enabled
     */
    public boolean isRouteLegButtonsShown () {
        return routeLegButtonsShown;
    }

    /**
     * Renders the next leg on the current route.
     * NOTE: If the current leg is the last leg of the route,
     * the selected leg index does not change.
     *
     */
    public void nextLeg() {

        // Without a route there is nothing to advance, so no render and no listener call happen.
        RouteSelection currentRoute = this.routeSelection;
        if(currentRoute == null) {
            return;
        }

        int nextLegIndex = currentRoute.legIndex + 1;

        // Clamped to the last leg: with three legs at index 2, the index stays 2, but the leg is
        // still re-rendered and the listener is called again with 2.
        nextLegIndex = Math.min(nextLegIndex, currentRoute.route.getLegs().size() - 1);
        this.routeSelection = new RouteSelection(currentRoute.route, nextLegIndex);

        // The floor is selected on the main looper while the render runs on a worker; the render
        // compares its floor with the selection's floor and clears when they differ.
        ThreadPools.postMainLooper(this::onNextLegFloor);

        renderLegAsync(this.routeSelection.getFloorIndex(), true);

        if(legSelectedListener != null) {
            legSelectedListener.onLegSelected(this.routeSelection.legIndex);
        }
    }

    private void onNextLegFloor() {
        RouteSelection routeSelection = this.routeSelection;
        if(routeSelection != null) {
            mapControl.selectFloor(routeSelection.getFloorIndex());
        }
    }
    /**
     * Renders the previous leg on the current route.
     * NOTE: if previous leg index is lower then 0 no changes will occur.
     *
     */
    public void previousLeg() {

        RouteSelection currentRoute = this.routeSelection;
        if(currentRoute == null) {
            return;
        }

        int previousLegIndex = currentRoute.legIndex - 1;

        // Clamped at 0: at the first leg, the leg is re-rendered and the listener receives 0
        // again.
        previousLegIndex = Math.max(previousLegIndex, 0);
        this.routeSelection = new RouteSelection(currentRoute.route, previousLegIndex);

        ThreadPools.postMainLooper(this::onPreviousLegFloor);

        renderLegAsync(this.routeSelection.getFloorIndex(), true);

        if(legSelectedListener != null) {
            legSelectedListener.onLegSelected(this.routeSelection.legIndex);
        }
    }

    private void onPreviousLegFloor() {
        RouteSelection selection = routeSelection;
        if(selection != null) {
            mapControl.selectFloor(selection.getFloorIndex());
        }
    }

    /**
     * Selects the leg on the current route with the provided {@code legIndex}.
     * NOTE: an out of bounds index is clamped to the first or last leg.
     *
     */
    public void selectLegIndex(int legIndex) {

        RouteSelection currentRoute = this.routeSelection;
        if(currentRoute == null) {
            return;
        }


        // The index is passed on unclamped; RouteSelection throws in developer mode, otherwise it
        // clamps, e.g. with 5 legs, 9 becomes 4 and -2 becomes 0.
        this.routeSelection = new RouteSelection(currentRoute.route, legIndex);

        ThreadPools.postMainLooper(this::onSelectedLegFloor);

        renderLegAsync(this.routeSelection.getFloorIndex(), true);

        if(legSelectedListener != null) {
            legSelectedListener.onLegSelected(this.routeSelection.legIndex);
        }
    }

    private void onSelectedLegFloor() {

        RouteSelection selection = routeSelection;
        if(selection != null ) {
            mapControl.selectFloor(selection.getFloorIndex());
        }
    }

    /**
     * Runs showSelectedLeg on a pool thread so the nearby lookup and bitmap work stay off the main
     * thread.
     */
    private void renderLegAsync(final int floorIndex, final boolean moveCamera) {

        ThreadPools.execute(() -> showSelectedLeg(floorIndex, moveCamera));
    }


    private void showSelectedLeg(int floorIndex, boolean moveCamera) {

        // The selection and the nearby settings are read once, so a clear() or a leg change on
        // another thread meanwhile does not reach this render.
        RouteSelection routeSelection = this.routeSelection;
        MPContextualInfoSettings contextualInfoSettings = this.contextualInfoSettings;

        // No selection, or a floor other than the selected leg's end floor, means nothing of the
        // route is drawn for this floor, so the renderer is cleared on the main looper.
        if (routeSelection == null ||
                floorIndex != routeSelection.getFloorIndex()) {

            if(routeRenderer != null) {
                ThreadPools.postMainLooper(routeRenderer::clear);
            }
            return;
        }

        // This is the selected leg itself; its end floor equals floorIndex after the check above.
        MPRouteLeg legOnCurrentFloor = routeSelection.getCurrentLeg();
        MPLatLng legStartPos = routeSelection.route.getLegs().get(routeSelection.legIndex)
                .getStartLocation().getLatLng();

        // The start marker uses the preloaded step bitmap and carries ROUTE_START_TAG, so clicking
        // it goes to the previous leg.
        MPViewModel startModel = new GeoJsonViewModel(new MPPoint(legStartPos), stepBitmap);
        startModel.propertyData.markerTag = ROUTE_START_TAG;

        MPLatLng legEndPos = routeSelection.route.getLegs().get(routeSelection.legIndex)
                .getEndLocation().getLatLng();

        // A one-element array lets the resolveEndMarker task on the location pool write the end
        // marker for this thread to read after the latch.
        MPViewModel[] endModel = {null};

        // This worker blocks until resolveEndMarker counts down; if interrupted, the trace is
        // printed and drawing continues with whatever endModel holds, possibly null.
        if(nearbyLocationsEnabled && contextualInfoSettings != null) {

            CountDownLatch signal = new CountDownLatch(1);

            ThreadPools.postLocation(() -> resolveEndMarker(routeSelection, contextualInfoSettings, endModel, signal));

            try {
                signal.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }else if(!(routeSelection.legIndex == routeSelection.route.getLegs().size() - 1)) {

            // The last leg gets no end marker on this path; otherwise the next leg's first step
            // tells what connects the two legs.
            MPRouteLeg nextLeg = routeSelection.route.getLegs().get(routeSelection.legIndex + 1);
            String nextLegAction = nextLeg.getSteps().get(0).getHighway();

            // Default action
            for(int i = 0, icon_names_lenght = ACTION_NAMES.length; i < icon_names_lenght; i++)
                if(nextLegAction.equalsIgnoreCase(ACTION_NAMES[i])) {
                    // For a matched action such as an elevator, the label shows the floor change,
                    // e.g. "Level 1 -> Level 2", next to that action's icon.
                    String currentFloorName = legOnCurrentFloor.getEndFloorName();
                    String nextFloorName = nextLeg.getEndFloorName();
                    endModel[0] = createLabelViewModel(
                            drawableToBitmap(actionIcons[i]),
                            new MPPoint(legEndPos),
                            formatFloorLabel(currentFloorName, nextFloorName));
                    break;
                }

            // Final action
            if(endModel[0] == null) {
                // When no action matches, the label's "general" icon is used if set, otherwise the
                // step drawable, both with the next text.
                if (label.hasIcon("general")) {
                    endModel[0] = createLabelViewModel(label.getIcon("general"), new MPPoint(legEndPos), nextLabel);
                } else {
                    endModel[0] = createLabelViewModel(drawableToBitmap(R.drawable.misdk_step), new MPPoint(legEndPos), nextLabel);
                }
            }
        }
        // Tagging the end marker routes its click to nextLeg; it stays null on the last leg or
        // when the nearby lookup produced nothing.
        if(endModel[0]!= null) {
            endModel[0].propertyData.markerTag = ROUTE_END_TAG;
        }
        // Map drawing happens on the main looper with the models built here.
        ThreadPools.postMainLooper(() -> drawLegPolyline(legOnCurrentFloor, startModel, endModel[0], moveCamera));
    }

    /**
     * The caller waits on signal, so every path here must reach countDown. It works on the
     * caller's selection and settings, which a clear() or a settings change does not touch.
     */
    private void resolveEndMarker(RouteSelection routeSelection, MPContextualInfoSettings contextualInfoSettings, MPViewModel[] res, CountDownLatch signal) {

        // The query ranks locations near the current leg's end point, and the filter below limits
        // them.
        MPQuery query = new MPQuery.Builder().setNear(routeSelection.getCurrentLeg().getEndPoint()).build();

        MPPoint endPoint = routeSelection.getCurrentLeg().getEndPoint();
        List<MPLatLng> vertices = new ArrayList<>();

        // Four points at maxDistance from the end point, at 0, 90, 180 and 270, whose bounds form
        // the search extent.
        vertices.add(GeoMath.destinationPoint(endPoint.getLatLng(), contextualInfoSettings.getMaxDistance(), 0));
        vertices.add(GeoMath.destinationPoint(endPoint.getLatLng(), contextualInfoSettings.getMaxDistance(), 90));
        vertices.add(GeoMath.destinationPoint(endPoint.getLatLng(), contextualInfoSettings.getMaxDistance(), 180));
        vertices.add(GeoMath.destinationPoint(endPoint.getLatLng(), contextualInfoSettings.getMaxDistance(), 270));

        MPLatLngBounds.Builder mapExtentBuilder = new MPLatLngBounds.Builder();

        for(MPLatLng latLng : vertices) {
            mapExtentBuilder.include(latLng);
        }

        MPMapExtend mapExtend = new MPMapExtend(mapExtentBuilder.build());

        // Limits candidates to the configured types and categories, the end point's floor and the
        // extent built above.
        MPFilter filter = new MPFilter.Builder().setTypes(
                contextualInfoSettings.getTypes())
                .setCategories(contextualInfoSettings.getCategories())
                .setFloorIndex(
                    routeSelection.getCurrentLeg().getEndPoint().getFloorIndex())
                .setMapExtend(mapExtend).build();

        List<MPLocation> candidates = QuadaRix.getInstance().getLocationService().findLocations(query, filter);

        MPRouteLeg leg = routeSelection.getNextLeg();
        // Null on the last leg, so no action icon or floor label can be chosen.
        String nextLegAction = leg != null ? routeSelection.getNextLeg().getSteps().get(0).getHighway() : null;

        String currentFloorName = null, nextFloorName = null;
        int iconResource = -1;

        // A match sets both floor names and the icon; a non-null currentFloorName is what later
        // code checks to know a match happened.
        if(nextLegAction != null) {
            // Default action
            for(int i = 0, icon_names_lenght = ACTION_NAMES.length; i < icon_names_lenght; i++)
                if(nextLegAction.equalsIgnoreCase(ACTION_NAMES[i])) {
                    currentFloorName = routeSelection.getCurrentLeg().getEndFloorName();
                    nextFloorName = leg.getEndFloorName();
                    iconResource = actionIcons[i];
                    break;
                }
        }

        MPViewModel viewModel = null;

        // Only the nearest candidate is considered, and only if it is strictly closer than
        // maxDistance and has a marker bitmap; otherwise viewModel stays null here.
        if(!candidates.isEmpty()) {

            List<MPLocation> orderedCandidates = sortLocationsByDistance(candidates, endPoint);

            MPLocation firstCandidate = orderedCandidates.get(0);
            Bitmap markerBitmap = firstCandidate.getMarkerBitmap();

            double dist = firstCandidate.getPoint().distanceTo(new MPPoint(endPoint));

            if(dist < contextualInfoSettings.getMaxDistance()) {

                if(markerBitmap != null) {
                    // ICON_NAME shows the candidate's bitmap and name; NAME shows the action icon,
                    // or the step icon without a match, with the name; ICON shows the candidate's
                    // bitmap with the floor label or the next text.
                    switch (contextualInfoSettings.getContextualInfoScope()) {

                        case ICON_NAME: {

                            viewModel = createLabelViewModel(
                                    markerBitmap, new MPPoint(endPoint.getLatLng()),
                                    firstCandidate.getName());
                        } break;

                        case NAME: {
                            if(currentFloorName != null)
                                viewModel = createLabelViewModel(
                                        drawableToBitmap(iconResource), new MPPoint(endPoint.getLatLng()),
                                        firstCandidate.getName());
                            else
                                viewModel = createLabelViewModel(
                                        drawableToBitmap(R.drawable.misdk_step), new MPPoint(endPoint.getLatLng()),
                                        firstCandidate.getName());
                        } break;

                        case ICON: {
                            if(currentFloorName != null)
                                viewModel = createLabelViewModel(
                                        markerBitmap, new MPPoint(endPoint.getLatLng()),
                                        formatFloorLabel(currentFloorName, nextFloorName));
                            else
                                viewModel = createLabelViewModel(
                                        markerBitmap, new MPPoint(endPoint.getLatLng()),
                                        nextLabel);
                        } break;
                    }
                }
            }
        }

        // With no usable candidate, a matched action still yields the floor-change label; with
        // neither, res[0] is null and no end marker is drawn.
        if(viewModel == null && currentFloorName != null) {
            viewModel = createLabelViewModel(
                    drawableToBitmap(iconResource), new MPPoint(endPoint.getLatLng()),
                    formatFloorLabel(currentFloorName, nextFloorName));
        }

        res[0] = viewModel;
        // Must come after res[0] is written, since the waiting thread reads it as soon as the
        // latch opens.
        signal.countDown();
    }

    /**
     * Sorts the given list in place and returns that same list.
     */
    private List<MPLocation> sortLocationsByDistance(List<MPLocation> locations, final MPPoint point) {

        Collections.sort(locations, (lhs, rhs) -> MPDirectionsRenderer.compareByDistance(point, lhs, rhs));

        return locations;
    }

    /**
     * Draws the drawable at its intrinsic size into a new ARGB bitmap; mutate keeps setBounds from
     * touching state shared with other users of the drawable. Returns null if no drawable is
     * found.
     */
    private Bitmap drawableToBitmap(int resource) {

        Drawable drawable = ContextCompat.getDrawable(context, resource);
        if(drawable != null) {
            drawable = drawable.mutate();
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        }
        return null;
    }

    /**
     * Markers are passed only while the leg buttons are shown; the polyline is drawn either way.
     */
    private void drawLegPolyline(MPRouteLeg leg, MPViewModel startModel, MPViewModel endModel, boolean moveCamera) {
        if(routeRenderer != null) {
            routeRenderer.apply(leg.getPoints(), polylineBackgroundColor, polylineColor,
                    8, 5,
                    polylineAnimated, polylineAnimationFlag,
                    polylineAnimationDuration,
                    routeLegButtonsShown ? startModel : null, routeLegButtonsShown ? endModel : null);

            if(moveCamera) {
                // The map's current padding is passed so that the fitted camera view leaves room
                // for it.
                MapPadding padding = mapControl.getMapPaddingControllerInstance().getPadding();
                this.routeRenderer.moveCamera(leg.getPoints(), this.cameraAnimationEnabled, this.cameraAnimationDuration,
                        this.cameraViewTilt, this.cameraViewFitMode, padding.getStart(), padding.getTop(), padding.getEnd(), padding.getBottom());
            }
        }
    }

    /**
     * The property is compared with the two marker tags; any other value is ignored.
     */
    private void onRouteMarkerClicked(String property) {

        switch (property) {
            case ROUTE_START_TAG:
                previousLeg();
                break;

            case ROUTE_END_TAG:
                nextLeg();
                break;

            default:
                break;
        }
    }

    /**
     * Builds a pill-shaped marker: the icon at the left, a background rectangle from the icon's
     * middle, a round right cap of radius height/2, and the text beside the icon. For example,
     * with a 63 px icon and 100 px of text, the bitmap is 63 + 100 + 31.5 = 194.5, truncated to
     * 194 px wide, and the text starts at 63 + 15.75 px.
     */
    private MPViewModel createLabelViewModel(Bitmap markerIcon, MPPoint position, String label) {

        int textSize = DisplayScale.scaleDimension(11);
        int markerIconDimension = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 21f, context.getResources().getDisplayMetrics());

        Bitmap icon = Bitmap.createScaledBitmap(markerIcon, markerIconDimension, markerIconDimension, false);
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(textSize);
        textPaint.setColor(this.label.getTextColor());

        int textWidth = (int) textPaint.measureText(label);
        float markerWidth = icon.getWidth() + textWidth + icon.getHeight() / 2f;
        int markerHeight = icon.getHeight();

        Paint paint = new Paint();
        paint.setColor(this.label.getBackgroundColor());
        Bitmap bitmap = Bitmap.createBitmap((int) markerWidth, markerHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawRect(icon.getWidth() / 2f, 0, markerWidth - markerHeight / 2f, markerHeight, paint);
        canvas.drawCircle(markerWidth - markerHeight / 2f, markerHeight / 2f, markerHeight / 2f, paint);
        canvas.drawBitmap(icon, 0.0f, 0f, new Paint());
        // The text is centred vertically: the baseline sits halfway between the marker height and
        // the text size minus the descent, rounded.
        canvas.drawText(label, icon.getWidth() + icon.getHeight() / 2f / 2f, (markerHeight + Math.round(textSize - textPaint.descent())) / 2f, textPaint);

        return new GeoJsonViewModel(position, bitmap);
    }

    /**
     * Returns the end floor of the selected leg, or INVALID_INDEX without a selection.
     */
    public int getSelectedLegFloorIndex()
    {
        RouteSelection currentRoute = this.routeSelection;
        return currentRoute != null ? currentRoute.getFloorIndex(): INVALID_INDEX;
    }

    private String formatFloorLabel(String currentFloor, String nextFloor) {
        return String.format(legFloorLabelFormat, currentFloor, nextFloor);
    }

    /**
     * Immutable pair of route and leg index; the floor of a selection is the end floor of its leg.
     */
    private static final class RouteSelection {

        private final MPRoute route;
        private final int legIndex;

         int getFloorIndex()
        {
            // The end location's floor index is cast to int.
            return (int) this.route.getLegs().get(legIndex).getEndLocation().getFloorIndex();
        }

        MPRouteLeg getCurrentLeg() {
            return this.route.getLegs().get(legIndex);
        }

        /**
         * Valid indexes are 0 through the number of legs minus one.
         */
        private boolean isValidLegIndex(MPRoute route, int legIndex) {
            return route.getLegs().size() - 1 >= legIndex && legIndex >= 0;
        }

        RouteSelection(MPRoute route, int legIndex) {

            if(route == null) {
                this.route = null;
                throw new IllegalStateException("Invalid route selection! Route is null!");
            }

            // In developer mode an out-of-range index throws; otherwise it is logged and clamped,
            // negatives to 0 and all others to the last leg.
            if(!isValidLegIndex(route, legIndex)) {

                if(MPDebugLog.isDeveloperMode()) {
                    throw new IllegalStateException("Invalid route selection! Selected leg index is out of bounds!");
                } else {
                    MPDebugLog.LogE("MPDirectionsRenderer", "Invalid route selection! Selected leg index is out of bounds!");
                    this.legIndex = legIndex < 0 ? 0 : route.getLegs().size() - 1;
                }

                this.route = route;
            }else {
                this.route = route;
                this.legIndex = legIndex;
            }
        }

        /**
         * Returns null when the selected leg is the last one.
         */
        MPRouteLeg getNextLeg() {
            return this.route.getLegs().size() > legIndex + 1 ? this.route.getLegs().get(legIndex + 1): null;
        }

        @Override
        public boolean equals(Object o) {

            if(!(o instanceof RouteSelection)) {
                return false;
            }

            RouteSelection selection = (RouteSelection)o;

            // Routes are compared by reference, so the same legs in another route object are not
            // equal.
            return this.route == selection.route && this.legIndex == selection.legIndex;
        }
    }
}
