package com.quadarix.core;

import android.content.Context;

import com.quadarix.core.errors.MIError;
import com.quadarix.core.errors.MIErrorEnum;
import com.quadarix.core.errors.QuadaRixException;
import com.quadarix.core.models.MPIMapProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A directions API for calculating shortest routes between two points. The route calculation and information:
 * <ul>
 * <li>Multiple travel modes are available: {@link MPTravelMode#WALKING WALKING}, {@link MPTravelMode#BICYCLING BICYCLING}, {@link MPTravelMode#PUBLIC_TRANSPORT PUBLIC_TRANSPORT}, {@link MPTravelMode#DRIVING DRIVING}</li>
 * <li>The calculation of the route can be customized: {@link MPDirectionsService#addAvoidWayType(String) Avoid}, {@link MPDirectionsService#time departure/arrival time}</li>
 * <li>Routes can use indoor, outdoor or both road network data</li>
 * <li>Calculated routes include information such as step descriptions</li>
 * </ul>
 * Details about the query can be found here: {@link #query(MPPoint, MPPoint)}
 * <pre><code>
 * MPDirectionsService directionsService = new MPDirectionsService();
 * // Set up the service with parameters
 * directionsService.setTravelMode(MPTravelMode.DRIVING);
 * directionsService.setIsDeparture(true);
 * // Register a listener that handles route result
 * directionsService.setRouteResultListener((mpRoute, miError) -> {
 *  if (mpRoute != null) {
 *      // Handle route result
 *  }
 * });
 * // Start the query
 * directionsService.query(fromPoint, toPoint);
 * </code></pre>
 */
public final class MPDirectionsService implements MPDirectionsServiceInterface {

    /**
     * Always "en", and queryRoute and buildConfig pass it on.
     */
    private final String language;
    /**
     * Static and shared by all instances; set through the static setters.
     */
    private static GraphCollection graphCollection;
    private static RouteLayerSet layerSet;
    /**
     * Static, so every instance shares this one lock along with the static graph data. Fairness
     * makes waiting matrix and route callbacks take it in arrival order. Because it is reentrant,
     * a route callback that reaches finishRoute on the thread already holding it inside
     * handleMatrixResponse does not block.
     */
    private static final Lock lock = new ReentrantLock(true); //needs to be fair!
    /**
     * Entry point whose label is put on the start of graph legs and whose type decides leg joining
     * in mergeLegs.
     */
    EntryPoint pendingResult;
    private OnRouteResultListener routeResultListener;
    /**
     * Entry cap per venue. The short cap is used when both points lie in venues, where the A-to-B
     * matrix grows with the product; the long cap when only one does.
     */
    int shortEntryLimit = 10;
    int longEntryLimit = 25;
    private final List<String> avoidedWayTypes = new ArrayList<>();
    private final List<String> excludedWayTypes = new ArrayList<>();
    /**
     * <code>false</code> to set the time specified in <code>time</code> field as
     * the <b>arrival</b> time.
     */
    private boolean isDeparture = true;
    /** Time to use when requesting a route. <br/>
     *  <code>null</code> by default. */
    private Date time = null;
    private String travelMode = "WALKING";
    private List<MPUserRole> userRoles = QuadaRix.getAppliedUserRoles();

    /**
     * Partial leg results, filled by finishRoute and emptied once joined.
     */
    private MPRoute firstRoute;
    private MPRoute secondRoute;
    private MPRoute thirdRoute;
    /**
     * Partial matrix results, filled by handleMatrixResponse and cleared at the start of each
     * query.
     */
    private MPDistanceMatrixResponse firstMatrix;
    private MPDistanceMatrixResponse secondMatrix;
    private MPDistanceMatrixResponse thirdMatrix;
    private String originGraphId;
    private String destinationGraphId;
    /**
     * 0 when only one point lies in a venue graph, 1 when both lie in different graphs.
     */
    private int queryMode;

    private MPIMapProvider mapProvider;

    /**
     * MPDirectionsService's constructor.
     */
    public MPDirectionsService()
    {
        language = "en";
    }

    /**
     * @param ctx Application context
     * @deprecated The {@link Context} argument is not used anymore, please use {@link #MPDirectionsService()} instead
     */
    @Deprecated(since = "4.1.0")
    public MPDirectionsService(final Context ctx)
    {
        this();
    }

    /**
     * Method that handles the responses when the matrix works are received. It applies a logic on top of the responses, in order to filter the
     * long entry point into a short one, and then requesting a route with the short entry points.
     * @param matrix                        The received MPDistanceMatrixResponse.
     * @param internal                      When this distance matrix request is for an internal point
     * @param origin                        The original origin point for the first leg of the trip.
     * @param destination                   The final destination of the last leg of the trip.
     * @param destinationIsNearestEntryPoint  When the destination for this distance matrix is an entry point found locally
     * @return status,                      0 on success, otherwise a non-zero code identifying the failure.
     */
    private int handleMatrixResponse(final MPDistanceMatrixResponse matrix, final boolean internal, final MPPoint origin, final MPPoint destination, final boolean destinationIsNearestEntryPoint)
    {
        // Every return below must unlock first. The method has nine early exits plus the final
        // one.
        lock.lock();
        try {
        // decide which queries should be performed based on the matrix request and the mixed request mode
        List<EntryPoint> entryPoints = destinationIsNearestEntryPoint ?
                getEntryPoints(originGraphId, travelMode, destination, longEntryLimit) :
                getEntryPoints(originGraphId, travelMode, origin, longEntryLimit);

        // we don't have endpoints, no further investigation needed. Bail out
        if (MapUtils.isNullOrEmpty(entryPoints))
        {
            MPDebugLog.LogW(MPDirectionsService.class.getSimpleName(), "No entry points found! Not able to give a response from matrixResultReceiver");
            lock.unlock();
            return 1;
        }

        // Slot by source: in mode 0 the graph matrix goes to firstMatrix. In mode 1 the
        // origin-venue matrix (outside flag true) goes to firstMatrix and the destination-venue
        // matrix to thirdMatrix. A provider matrix always goes to secondMatrix. Callbacks arrive
        // in any order. Work starts once every slot of the mode is filled, and until then this
        // returns 0.
        if (internal)
        {
            if ((queryMode != 0) && !destinationIsNearestEntryPoint)
            {
                thirdMatrix = matrix;
            }
            else
            {
                firstMatrix = matrix;
            }
        }
        else
        {
            secondMatrix = matrix;
        }

        // the logic:
        // -------------
        // Take the matrix from the origin (firstMatrix in this logic) and select the entry point, that has the smallest ETA
        if ((queryMode == 0) && (secondMatrix != null) && (firstMatrix != null))
        {

            // Initialize:
            // firstRows: internal queries
            // secondRows: external query
            final List<MPDistanceMatrixResponse.Row> firstRows  = firstMatrix.getRows();
            final List<MPDistanceMatrixResponse.Row> secondRows = secondMatrix.getRows();

            // ensure we have the right matrix response to do this
            if ((firstRows == null || firstRows.size() == 0 || firstRows.get(0).getElements() == null || firstRows.get(0).getElements().size() == 0))
            {
                if (MPDebugLog.isDeveloperMode())
                {
                    final boolean internMatrixRowsIsNull = firstRows == null;
                    final boolean internMatrixRowsSizeIsZero = internMatrixRowsIsNull || firstRows.size() == 0;
                    final boolean internMatrixRowsFirstElementElementsIsNull = internMatrixRowsSizeIsZero || firstRows.get(0).getElements() == null;
                    final boolean internMatrixRowsFirstElementElementsSizeIsZero = internMatrixRowsFirstElementElementsIsNull || firstRows.get(0).getElements().size() == 0;
                    MPDebugLog.LogW(MPDirectionsService.class.getSimpleName(), "Unable to parse the given venue matrix. Not able to give a proper response from matrixResultReceiver" +
                            "\n-- internMatrixRowsIsNull: " + internMatrixRowsIsNull +
                            "\n-- internMatrixRowsSizeIsZero: " + internMatrixRowsSizeIsZero +
                            "\n-- internMatrixRowsFirstElementElementsIsNull: " + internMatrixRowsFirstElementElementsIsNull +
                            "\n-- internMatrixRowsFirstElementElementsSizeIsZero: " + internMatrixRowsFirstElementElementsSizeIsZero);
                }

                lock.unlock();
                return 2;
            }
            if (secondRows == null || secondRows.size() == 0 || secondRows.get(0).getElements() == null || secondRows.get(0).getElements().size() == 0)
            {
                MPDebugLog.LogW(MPDirectionsService.class.getSimpleName(), "Unable to parse the given external matrix. Not able to give a proper response from matrixResultReceiver");
                lock.unlock();
                return 3;
            }

            // In mode 0 one matrix has a single row with an element per entry, and the other has a
            // row per entry with the far point in element 0. Outside-to-inside, firstRows is per
            // entry and secondElements is per entry; inside-to-outside, it is the reverse.
            final int firstSize = firstRows.size();
            final int secondSize = secondRows.size();
            final List<MPDistanceMatrixResponse.DistanceMatrixElement> firstElements= firstRows.get(0).getElements();
            final List<MPDistanceMatrixResponse.DistanceMatrixElement> secondElements = secondRows.get(0).getElements();

            final int currentLength = entryPoints.size();
            double currentMin = Double.MAX_VALUE;
            double currentMin_one = Double.MAX_VALUE;
            double currentMin_two = Double.MAX_VALUE;
            int currentIndex = -1;

            for (int i = 0; i < currentLength; ++i)
            {

                currentMin_one = -1; //ensures that if either are -1, we don't use them.
                currentMin_two = -1;

                if (!destinationIsNearestEntryPoint)
                {
                    //we are starting at origin, so we want to find the nearest entry ...
                    if ((firstSize > i) && firstRows.get(i).getElements().get(0).getStatus().equalsIgnoreCase("OK"))
                    {
                        currentMin_one = firstRows.get(i).getElements().get(0).getDuration();
                    }

                    if ((secondElements.size() > i) && secondElements.get(i).getStatus().equalsIgnoreCase("OK"))
                    {
                        currentMin_two = secondElements.get(i).getDuration();
                    }
                }
                else
                {
                    //we are ending at destination, so we want to find the nearest entry ...
                    if (firstElements.size() > i && firstElements.get(i).getStatus().equalsIgnoreCase("OK"))
                    {
                        currentMin_one = firstElements.get(i).getDuration();
                    }

                    if ((secondSize > i) && secondRows.get(i).getElements().get(0).getStatus().equalsIgnoreCase("OK"))
                    {
                        currentMin_two = secondRows.get(i).getElements().get(0).getDuration();
                    }
                }

                // The entry with the smallest sum of both legs wins, e.g. entry 0 at 120 + 300 =
                // 420 loses to entry 1 at 200 + 180 = 380. An entry with either leg missing is
                // skipped.
                if ((currentMin_one >= 0) && (currentMin_two >= 0))
                {

                    final double sum = currentMin_one + currentMin_two;
                    if (sum < currentMin)
                    {
                        currentMin = sum;
                        currentIndex = i;
                    }
                }
            }

            if (currentIndex >= 0)
            {
                //we got a minimum distance ... now request route
                firstMatrix = null;
                secondMatrix = null;
                final MPPoint entryPt = entryPoints.get(currentIndex).point;

                pendingResult = null;

                final EntryPoint entry = entryPoints.get(currentIndex);
                // make sure we can get out/in the right way for the scenario where the entry point is the same point, but graphs are not the same
                if (destinationIsNearestEntryPoint)
                {
                    // Inside-to-outside: the graph leg goes first with outsideStart true, then the
                    // provider leg. finishRoute joins them with beginning set.
                    queryRouteInternal(origin,        entryPt,     originGraphId, true);
                    queryRouteInternal(entryPt,    destination,    null,       true);
                }
                else
                {
                    // Outside-to-inside: the chosen entry becomes pendingResult, so the graph
                    // leg's start gets its label and mergeLegs can read its type. It was reset
                    // above, so the other direction leaves it null.
                    pendingResult = entry;
                    queryRouteInternal(origin,         entryPt,     null,       false);
                    queryRouteInternal(entryPt,     destination,    originGraphId, false);
                }
            }
            else
            {
                MPDebugLog.LogW(MPDirectionsService.class.getSimpleName(), "Unable to parse the given matrices. Not able to give a proper response from matrixResultReceiver");
                lock.unlock();
                return 4;
            }
        }
        else if (queryMode == 1 && secondMatrix != null && firstMatrix != null && thirdMatrix != null)
        {

            List<MPDistanceMatrixResponse.Row> listOne   = firstMatrix.getRows();
            List<MPDistanceMatrixResponse.Row> listTwo   = secondMatrix.getRows();
            List<MPDistanceMatrixResponse.Row> listThree = thirdMatrix.getRows();

            if ( listOne == null || listOne.size() == 0 || listOne.get(0).getElements() == null || listOne.get(0).getElements().size() == 0)
            {
                MPDebugLog.LogW(MPDirectionsService.class.getSimpleName(), "Unable to parse the given origin venue matrix. Not able to give a proper response from matrixResultReceiver");
                lock.unlock();
                return 5;
            }
            if (listThree == null || listThree.size() == 0 || listThree.get(0).getElements() == null || listThree.get(0).getElements().size() == 0)
            {
                MPDebugLog.LogW(MPDirectionsService.class.getSimpleName(), "Unable to parse the given destination venue matrix. Not able to give a proper response from matrixResultReceiver");
                lock.unlock();
                return 6;
            }
            if (listTwo == null || listTwo.size() == 0 || listTwo.get(0).getElements() == null || listTwo.get(0).getElements().size() == 0)
            {
                MPDebugLog.LogW(MPDirectionsService.class.getSimpleName(), "Unable to parse the given external matrix. Not able to give a proper response from matrixResultReceiver");
                lock.unlock();
                return 7;
            }

            // Same arguments as entryPointsA and entryPointsB in query(), so j indexes
            // origin-venue entries and k destination-venue entries. listOne has one row with an
            // element per A entry, listTwo has a row per A entry with an element per B entry, and
            // listThree has a row per B entry with the destination in element 0. With the default
            // limits that is up to 10 × 10 = 100 A-to-B pairs.
            List<EntryPoint> internalEntries1 = getEntryPoints(originGraphId, travelMode, destination, shortEntryLimit);
            List<EntryPoint> internalEntries2 = getEntryPoints(destinationGraphId, travelMode, origin, shortEntryLimit);

            if (internalEntries1 == null || internalEntries2 == null)
            {
                MPDebugLog.LogW(MPDirectionsService.class.getSimpleName(), "Entrypoints not found. Not able to give a proper response from matrixResultReceiver");
                lock.unlock();
                return 8;
            }

            int internalEntries1Size    = internalEntries1.size();
            int internalEntries2Size    = internalEntries2.size();
            double currentMinLegA       = -1;
            double currentMinLegB       = -1;
            double currentMin_one       = -1;
            double currentMin_two       = -1;
            int currentIndex_one        = -1;
            int currentIndex_two        = -1;
            int legIndexA               = -1;
            int legIndexB               = -1;
            double currentMin           = Double.MAX_VALUE;

            final List<MPDistanceMatrixResponse.DistanceMatrixElement> firstElements = listOne.get(0).getElements();

            // legA tracks the fastest origin-to-A duration seen so far and legB the fastest
            // B-to-destination duration. legB already covers every k after the first outer pass,
            // so only legA still changes with j.
            for (int j = 0; j < internalEntries1Size; ++j)
            {

                for (int k = 0; k < internalEntries2Size; ++k)
                {
                    currentMin_one = -1; //ensures that if either are -1, we don't use them.
                    currentMin_two = -1;

                    if (firstElements.size() > j && firstElements.get(j).getStatus().equals("OK"))
                    {
                        currentMin_one = firstElements.get(j).getDuration();
                    }

                    if (currentMin_one != -1 && (currentMin_one < currentMinLegA || currentMinLegA == -1))
                    {
                        // use the mpInternalQuery, since it's adjacent to origin!
                        legIndexA = j;
                        currentMinLegA = currentMin_one;
                    }

                    if (listTwo.size() > j)
                    {
                        List<MPDistanceMatrixResponse.DistanceMatrixElement> elements = listTwo.get(j).getElements();
                        if (elements != null && (elements.size() > k && elements.get(k).getStatus().equals("OK") ))
                        {
                            elements.get(k).getDuration();
                        }
                    }

                    if (listThree.size() > k && listThree.get(k).getElements().get(0).getStatus().equals("OK") )
                    {
                        currentMin_two = listThree.get(k).getElements().get(0).getDuration();
                    }

                    // fall back to the other elements of the destination venue row
                    if (currentMin_two == -1 && listThree.size() > k)
                    {
                        for (MPDistanceMatrixResponse.DistanceMatrixElement el : listThree.get(k).getElements())
                        {
                            if (el.getStatus().equals("OK") && currentMin_two > el.getDuration())
                            {
                                currentMin_two = el.getDuration();
                            }
                        }
                    }
                    if (currentMin_two != -1 && (currentMin_two < currentMinLegB || currentMinLegB == -1))
                    {
                        currentMinLegB      = currentMin_two;
                        legIndexB           = k;
                    }

                }

                // after each origin-venue entry, the best pair so far is compared with the best
                // total found before
                if ((currentMinLegA >= 0) && (currentMinLegB >= 0))
                {
                    // determine the cheapest way to get from entrypoint one to two by rest of distance
                    double currentLegC = -1;
                    if (listTwo.size() > legIndexA)
                    {
                        List<MPDistanceMatrixResponse.DistanceMatrixElement> elements = listTwo.get(legIndexA).getElements();
                        if (elements != null && (elements.size() > legIndexB && elements.get(legIndexB).getStatus().equals("OK") ))
                        {
                            currentLegC = elements.get(legIndexB).getDuration();
                        }
                    }

                    // The total is origin to A, plus A to B, plus B to destination, e.g. 60 +
                    // 400 + 45 = 505.
                    double currentSum = (currentMinLegB + currentLegC) + currentMinLegA;
                    if (currentSum < currentMin)
                    {
                        currentMin = currentSum;
                        currentIndex_one = legIndexA;
                        currentIndex_two = legIndexB;
                    }
                }
            }

            if ((currentIndex_one >= 0) && (currentIndex_two >= 0))
            {
                //we got a minimum distance ... now request route
                EntryPoint firstEntryPoint = internalEntries1.get(currentIndex_one);

                // The exit entry in the destination venue becomes pendingResult; its type decides
                // in mergeLegs whether legs are joined.
                this.pendingResult = internalEntries2.get(currentIndex_two);

                MPPoint lastStartPt = internalEntries1.get(currentIndex_one).point;
                MPPoint lastEndPt = internalEntries2.get(currentIndex_two).point;

                // Three legs fill three slots. The origin-venue leg (outsideStart true) goes to
                // firstRoute, the provider leg between the entries to secondRoute, and the
                // destination-venue leg to thirdRoute. finishRoute waits for all three.
                queryRouteInternal(origin,            lastStartPt,  originGraphId,       true);
                queryRouteInternal(lastStartPt,        lastEndPt,    null,                false);
                queryRouteInternal(lastEndPt,          destination,  destinationGraphId,  false);

            }
            else
            {
                MPDebugLog.LogW(MPDirectionsService.class.getSimpleName(), "Unable to parse the given matrices. Not able to give a proper response from matrixResultReceiver");
                lock.unlock();
                return 9;
            }
        }

        // A result of 0 also covers the case where other matrices are still outstanding.
        lock.unlock();

        return 0;
        } catch (final RuntimeException e) {
            lock.unlock();
            throw e;
        }
    }

    /**
     * Lists are joined by commas with the trailing comma removed, e.g. "a" and "b" give "a,b". The
     * size check guarantees there is a comma to delete. This also refreshes the userRoles field.
     */
    private void logDirectionsPerformed()
    {
        LogEvent logEvent = LogEvent.create(LogDomain.DIRECTIONS, Event.DIRECTIONS_PERFORMED);
        logEvent.addParameter("provider", "google");
        logEvent.addParameter("travel_modes", this.travelMode);
        if (avoidedWayTypes.size() != 0) {
            StringBuilder avoidList = new StringBuilder();
            for (String avoid : avoidedWayTypes) {
                avoidList.append(avoid + ",");
            }
            avoidList.deleteCharAt(avoidList.length() - 1);
            logEvent.addParameter("avoids", avoidList.toString());
        }
        if (excludedWayTypes.size() != 0) {
            StringBuilder excludeList = new StringBuilder();
            for (String exclude : excludedWayTypes) {
                excludeList.append(exclude + ",");
            }
            excludeList.deleteCharAt(excludeList.length() - 1);
            logEvent.addParameter("excludes", excludeList.toString());
        }
        userRoles = QuadaRix.getAppliedUserRoles();
        if (userRoles != null && userRoles.size() != 0) {
            StringBuilder userRoleList = new StringBuilder();
            for (MPUserRole role : userRoles) {
                userRoleList.append(role.getKey() + ",");
            }
            userRoleList.deleteCharAt(userRoleList.length() - 1);
            logEvent.addParameter("user_roles", userRoleList.toString());
        }
        Analytics.getInstance().track(logEvent);
    }

    static boolean hasGraphCollection()
    {
        return graphCollection != null;
    }

    static boolean hasLayerSet()
    {
        return layerSet != null;
    }

    MPIMapProvider resolveMapProvider()
    {
        // The provider is cached after the first success. Without a MapControl, each call posts
        // error 20 to the listener and returns null, and callers then stop.
        if (mapProvider == null)
        {
            final MapControl map = QuadaRix.getInstance().getFirstMapControl();

            if (map == null)
            {
                MPDebugLog.LogE(MPDirectionsService.class.getSimpleName(), "MPDirectionsService requires a running mapControl instance");
                postRouteResult(null, new MIError(20,"Cannot create external route, MapControl has not been initialized"));
                return null;
            }

            mapProvider = map.getMapProvider();
        }

        return mapProvider;
    }

    /**
     * The cast truncates the difference, so distances less than one unit apart compare as equal
     * and keep the finder's order, since Collections.sort is stable. For example, 12.9 against
     * 12.2 gives (int) 0.7 = 0.
     */
    private static int compareByDistance(final MPPoint myLocation, final EntryPoint t1, final EntryPoint t2) {
        return (int) (t1.point.distanceTo(myLocation) - t2.point.distanceTo(myLocation));
    }

    /**
     * Each result is delivered on a new thread, never on the caller's thread. With no listener
     * registered, the result is dropped.
     */
    void postRouteResult(final MPRoute route, final MIError error) {
        if (routeResultListener != null) {
            final Thread thread = new Thread(() -> deliverRouteResult(route, error));

            thread.start();
        }
    }

    private void onMatrixResult(
            boolean usedExternalGraph,
            final MPPoint origin,
            final MPPoint destination,
            boolean inverse,
            MPDistanceMatrixResponse result, MIError error) {
        // a missing result without an error is reported as an invalid response
        if (error == null && result == null) {
            error = new MIError(3008);
        }
        if (error != null) {
            postRouteResult(null, error);
            return;
        }
        // inverse carries the outside flag given to requestMatrix and becomes
        // destinationIsNearestEntryPoint.
        final int status = handleMatrixResponse(result, usedExternalGraph, origin, destination, inverse);
        // Query failed
        if (status != 0) {
            // A non-zero status reaches the listener as neither a route nor an error.
            postRouteResult(null, null);
        }
    }

    MPDirectionsConfig buildConfig()
    {
        final MPDirectionsConfig.Builder builder = new MPDirectionsConfig.Builder();
        for (String avoid : avoidedWayTypes)
        {
            builder.addAvoidedWayType(avoid);
        }
        for (String exclude : excludedWayTypes)
        {
            builder.addAvoidedWayType(exclude);
        }
        builder.setTravelMode(travelMode);
        // The time is sent as either departure or arrival, never both. A null time is passed on as
        // is.
        if (isDeparture)
        {
            builder.setDepartureTime(time);
        }
        else
        {
            builder.setArrivalTime(time);
        }

        builder.setLanguage(language);

        return builder.build();
    }

    private void onSingleRouteResult(final boolean usedExternalGraph, final String graphId, final MPRoute route, final MIError error) {
        // This flag receives outsideStart, so only legs queried with outsideStart false get
        // pendingResult's label. Exceptions from a null route, null pendingResult or empty legs
        // are swallowed. The error argument is not forwarded; a null route is reported by
        // finishRoute as a parse error.
        if (!usedExternalGraph) {
            // label the start of the route with the pending entry point
            try {
                route.getLegs()
                        .get(0)
                        .getSteps()
                        .get(0)
                        .getStartLocation().label = pendingResult.label;
            } catch (final Exception ignored) {
            }
        }
        finishRoute(route, graphId, usedExternalGraph);
    }

    /**
     * Returns the first graph whose area contains the point and whose id maps to a known venue.
     * Returns null for a null point, for no match, or, outside developer mode, when graph data is
     * missing.
     */
    String getGraphId(final MPPoint location) {
        if (location != null) {
            if (graphCollection == null) {
                if (MPDebugLog.isDeveloperMode()) {
                    throw new QuadaRixException("MPDirectionsService.getGraphId(): Graph data hasn't been set");
                }
            }
            else {
                final GraphData[] graphs = graphCollection.getGraphs();
                if (graphs == null) {
                    if (MPDebugLog.isDeveloperMode()) {
                        throw new QuadaRixException("MPDirectionsService.getGraphId(): Graph data hasn't been set");
                    }
                }
                else {
                    final MPVenueCollection venues = QuadaRix.getVenues();
                    for (final GraphData graph : graphs) {
                        if (graph.isInsideArea(location)) {
                            final String graphId = graph.getGraphId();
                            if (venues != null && venues.getVenueByGraphId(graphId) != null) {
                                return graphId;
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Returns null when graphId is null or the graph has no entry list. Entries are sorted by
     * distance to location only for vehicle codes 0 and 1; other modes keep the finder's order.
     * The list is capped at limit: 30 found with limit 25 gives the first 25, and 10 found gives
     * all 10.
     */
    List<EntryPoint> getEntryPoints(final String graphId, final String travelMode, final MPPoint location, final int limit) {
        final LocalRouteQuery query = new LocalRouteQuery();
        query.setGraphCollection(graphCollection);
        query.setLayerSet(layerSet);

        if (graphId != null) {
            final List<EntryPoint> entryPoints = query.findEntryPoints(graphId, travelMode);
            if (entryPoints != null) {
                final int vehicle = MPTravelMode.toVehicle(travelMode);
                if (vehicle == 0 || vehicle == 1)
                {
                    // Sort the entry candidates by distance to the location
                    Collections.sort(entryPoints,
                            (t1, t2) -> compareByDistance(location, t1, t2));
                }

                if (entryPoints.size() < limit)
                {
                    return entryPoints;
                }

                // subList is a view backed by the sorted list, not a copy.
                return entryPoints.subList(0, limit);
            }
        }

        return null;
    }

    private List<MPPoint> toPoints(final List<EntryPoint> entryPoints) {
        final ArrayList<MPPoint> points = new ArrayList<>();
        for (final EntryPoint entry : entryPoints) {
            points.add(entry.point);
        }
        return points;
    }

    /**
     * Joins two leg lists at their boundary. The result holds every leg of the first list but its
     * last, then the joined boundary leg (or both boundary legs when they are not joined), then
     * the rest of the second list. For example, 3 + 2 legs give 4 legs when joined and 5
     * otherwise. An empty list returns the other list itself.
     */
    private List<MPRouteLeg> mergeLegs(
            final List<MPRouteLeg> firstLegs,
            final List<MPRouteLeg> secondLegs,
            final boolean beginning,
            final boolean isMixed) {
        final ArrayList<MPRouteLeg> legs = new ArrayList<>();
        boolean merge = false;

        if (MapUtils.isNullOrEmpty(firstLegs)) {
            return secondLegs;
        }
        if (MapUtils.isNullOrEmpty(secondLegs)) {
            return firstLegs;
        }

        final int firstSize = firstLegs.size();
        for (int i = 0; i < firstSize - 1; ++i) {
            legs.add(firstLegs.get(i));
        }

        final MPRouteLeg legA = firstLegs.get(firstSize - 1);
        final MPRouteLeg legB = secondLegs.get(0);

        // The joined totals are sums, e.g. 120 + 80 = 200 distance and 90 + 60 = 150 duration.
        final float distance = legA.getDistance() + legB.getDistance();
        final float duration = legA.getDuration() + legB.getDuration();

        MPRouteStep stepA = legA.getSteps().get(legA.getSteps().size() - 1);
        MPRouteStep stepB = legB.getSteps().get(0);

        if (!isMixed)
        {
            // Outside transit mode the two legs are joined into one leg
            final boolean isTransitExit = pendingResult != null && (pendingResult.type == 1);
            // Outside mixed mode the legs are joined when starting from the graph side
            // (beginning), for vehicle code 0, or when the pending entry has type 1.
            if (beginning || MPTravelMode.toVehicle(travelMode) == 0 || isTransitExit) {
                merge = true;
                final List<MPRouteStep> steps = new ArrayList<>();
                // Only legA's steps are rewritten to the query's travel mode with abutters and
                // highway cleared; legB's steps keep theirs.
                for (final MPRouteStep step : legA.getSteps()) {
                    step.setTravelMode(travelMode);
                    step.setAbutters("");
                    step.setHighway("");
                }
                steps.addAll(legA.getSteps());
                steps.addAll(legB.getSteps());

                final MPRouteLeg leg = new MPRouteLeg(distance, duration, legA.getStartPoint(), legB.getEndPoint(), steps);

                // The joined leg starts with the label of the second list's start, which for graph
                // legs is the entry label set in onSingleRouteResult.
                leg.getSteps()
                        .get(0)
                        .getStartLocation().label = secondLegs.get(0).getSteps().get(0).getStartLocation().label;

                legs.add(leg);
            }

        } else {
            // In transit mode, the legs are joined only when both boundary steps have vehicle code
            // 0. The first leg's steps are then nested as sub-steps of one step instead of being
            // listed flat.
            if (stepA.getTravelModeVehicle() == 0 &&
                    stepB.getTravelModeVehicle() == 0) {
                merge = true;
                final List<MPRouteStep> steps = new ArrayList<>();
                MPRouteStep route = new MPRouteStep();
                if (beginning) {
                    route.setManeuver(stepA.getManeuver());
                    route.setAbutters(stepA.getAbutters());
                    route.setHighway(travelMode);

                    List<MPRouteStep> remoteSteps = stepB.getSteps();
                    if (remoteSteps == null)
                    {
                        route.setTravelMode("WALKING");
                        route.setSteps(legA.getSteps());
                        stepB = route;
                    }
                    else {
                        int size = legA.getSteps().size();
                        for (int i = 0; i < size; ++i) {
                            // Inserting at i keeps legA's steps in order ahead of stepB's own
                            // sub-steps. This changes stepB's sub-step list in place.
                            remoteSteps.add(i, legA.getSteps().get(i));
                        }
                        stepB.setSteps(remoteSteps);
                    }

                    steps.add(stepB);

                    final List<MPRouteStep> localSteps = legB.getSteps();
                    final int size = localSteps.size();
                    // Starts at 1 because legB's first step was already added as stepB.
                    for (int i = 1; i < size; ++i) {
                        steps.add(localSteps.get(i));
                    }

                } else {
                    final List<MPRouteStep> locSteps = legA.getSteps();
                    final int size = locSteps.size();
                    // Stops before the last step, which is added below as stepA.
                    for (int i = 0; i < size - 1; ++i) {
                        steps.add(locSteps.get(i));
                    }

                    route.setManeuver(stepB.getManeuver());
                    route.setAbutters(stepB.getAbutters());
                    route.setHighway(travelMode);

                    List<MPRouteStep> mSteps = stepA.getSteps();

                    if (mSteps == null) {
                        route.setTravelMode("WALKING");
                        route.setSteps(legB.getSteps());
                        stepA = route;
                    } else {
                        mSteps.addAll(legB.getSteps());
                        stepA.setSteps(mSteps);
                    }

                    steps.add(stepA);
                }

                final MPRouteLeg leg = new MPRouteLeg(distance, duration, legA.getStartPoint(), legB.getEndPoint(), steps);

                leg.getSteps()
                        .get(0)
                        .getStartLocation().label = secondLegs.get(0).getSteps().get(0).getStartLocation().label;

                legs.add(leg);
            }
        }

        if (!merge) {
            legs.add(legA);
            legs.add(legB);
        }

        for (int i = 1; i < secondLegs.size(); ++i) {
            legs.add(secondLegs.get(i));
        }

        return legs;
    }

    /**
     * Compute a route from {@code origin} to {@code destination}.
     * <p>
     * With a graph id the route is calculated within that graph, otherwise the map provider's directions service is used.
     * The result is delivered to the registered {@link OnRouteResultListener}.
     *
     * @param origin      the starting point of the journey
     * @param destination the final point that the journey will navigate to
     * @param usedGraphId the graph to route within, or <code>null</code>
     */
    void queryRoute(final MPPoint origin, final MPPoint destination, final String usedGraphId) {
        final MPIMapProvider mapProvider = resolveMapProvider();
        if (mapProvider == null)
        {
            return;
        }
        // A route from this method goes straight to the listener without passing through
        // finishRoute, so it serves single-leg queries only.
        final RouteQuery gQuery = new RouteQuery(this.language, mapProvider.getDistanceMatrixService());
        final LocalRouteQuery lQuery = new LocalRouteQuery();
        if (usedGraphId != null) {
            // Offline, the local graph query is forced to walking and ignores travelMode and time.
            if (ConnectivityChecker.isOnline(null)) {
                gQuery.setTravelMode(travelMode);
                if (time != null) {
                    gQuery.setDepartureTime(time, isDeparture);
                }
                for (String avoid : avoidedWayTypes) {
                    gQuery.addAvoid(avoid);
                }
                for (String exclude : excludedWayTypes) {
                    gQuery.addExclusion(exclude);
                }
                gQuery.listener = this::postRouteResult;
                gQuery.queryRoute(origin, destination, usedGraphId);
            }
            else {
                lQuery.setGraphCollection(graphCollection);
                lQuery.setLayerSet(layerSet);
                lQuery.setTravelMode("WALKING");
                for (String avoid : avoidedWayTypes) {
                    lQuery.addAvoid(avoid);
                }
                for (String exclude : excludedWayTypes) {
                    lQuery.addExclusion(exclude);
                }
                lQuery.setResultListener(this::postRouteResult);
                lQuery.queryRoute(origin, destination, usedGraphId);
            }
        }
        else if (ConnectivityChecker.isOnline(null)) {
            mapProvider.getDirectionsService().query(origin, destination, buildConfig(), this::postRouteResult);
        }
    }

    /**
     * Like queryRoute, but each result goes through finishRoute to fill a route slot. outsideStart
     * becomes finishRoute's outside flag, and for graph routes it also decides whether
     * pendingResult's label is applied.
     */
    void queryRouteInternal(final MPPoint origin, final MPPoint destination, final String usedGraphId, final boolean outsideStart) {
        final MPIMapProvider mapProvider = resolveMapProvider();
        if (mapProvider == null)
        {
            return;
        }
        final RouteQuery gQuery = new RouteQuery("en", mapProvider.getDistanceMatrixService());
        final LocalRouteQuery lQuery = new LocalRouteQuery();
        if (usedGraphId != null) {
            if (ConnectivityChecker.isOnline(null)) {
                gQuery.setTravelMode(travelMode);
                if (time != null) {
                    gQuery.setDepartureTime(time, isDeparture);
                }
                for (String avoid : avoidedWayTypes) {
                    gQuery.addAvoid(avoid);
                }
                for (String exclude : excludedWayTypes) {
                    gQuery.addExclusion(exclude);
                }
                gQuery.listener = (mpRoute, mpError) -> onSingleRouteResultCopy(outsideStart, usedGraphId, mpRoute, mpError);
                gQuery.queryRoute(origin, destination, usedGraphId);
            }
            else {
                lQuery.setGraphCollection(graphCollection);
                lQuery.setLayerSet(layerSet);
                lQuery.setTravelMode("WALKING");
                for (String avoid : avoidedWayTypes) {
                    lQuery.addAvoid(avoid);
                }
                for (String exclude : excludedWayTypes) {
                    lQuery.addExclusion(exclude);
                }
                lQuery.setResultListener((mpRoute, mpError) -> onSingleRouteResult(outsideStart, usedGraphId, mpRoute, mpError));
                lQuery.queryRoute(origin, destination, usedGraphId);
            }
        }
        else if (ConnectivityChecker.isOnline(null)) {
            mapProvider.getDirectionsService().query(origin, destination, buildConfig(), (route, error) -> onExternalRouteResult(usedGraphId, outsideStart, route, error));
        } else {
            MPDebugLog.LogE(MPDirectionsService.class.getSimpleName(), "Could not resolve directions!");
        }
    }

    /**
     * Runs on the thread started by postRouteResult. It rewrites the instruction of the step where
     * an indoor leg meets an outdoor neighbour. Only a neighbour's first step decides whether that
     * neighbour counts as outdoor.
     */
    private void deliverRouteResult(final MPRoute route, final MIError error) {
        //update restrictions ...
        if (route != null) {
            // The restrictions record only the avoided way types, as a new array.
            route.setRestrictions(avoidedWayTypes.toArray(new String[0]));

            for (int i = 0; i < route.getLegs().size(); ++i) {
                MPRouteLeg location = route.getLegs().get(i);

                if (!location.getSteps().isEmpty() && location.getSteps().get(0).isInsideBuilding())
                {
                    if (i != 0) {
                        MPRouteLeg tmpLocation = route.getLegs().get(i - 1);
                        if (tmpLocation.getSteps().get(0).isOutsideOnVenue() || tmpLocation.getSteps().get(0).isOutsideVenue())
                        {
                            location.getSteps().get(0).setHtmlInstructions("Walk inside building");
                        }
                    }

                    if (i != route.getLegs().size() - 1) {
                        MPRouteLeg tmpLocation = route.getLegs().get(i + 1);
                        if (tmpLocation.getSteps().get(0).isOutsideVenue() || tmpLocation.getSteps().get(0).isOutsideOnVenue())
                        {
                            location.getSteps().get(location.getSteps().size() - 1).setHtmlInstructions("Walk outside");
                        }
                    }
                }
            }
        }
        routeResultListener.onRouteResult(route, error);
    }

    /**
     * Stores a leg result in its slot and joins the legs once every slot of the current mode is
     * filled. Graph routes (non-null graphId) go to firstRoute, except in mode 1, where outside
     * false puts them in thirdRoute. Provider routes go to secondRoute.
     */
    void finishRoute(final MPRoute route, final String graphId, final boolean outside) {
        lock.lock();

        // Flags determining the need for local routing and google directions routing within a graph system
        final boolean mixedMode = travelMode.equalsIgnoreCase("TRANSIT");
        final boolean useLocalDirections = (graphId != null);

        if (route == null) {
            lock.unlock();
            postRouteResult(null, new MIError(MIErrorEnum.ROUTING_ROUTE_RESULT_PARSE_ERROR));
            return;
        }
        else {
            if (useLocalDirections) {
                for (MPRouteLeg mpRouteLeg : route.getLegs()) {
                    mpRouteLeg.setQuadaRix(true);
                }
                if (queryMode != 0 && !outside) {
                    thirdRoute = route;
                }
                else {
                    firstRoute = route;
                }
            }
            else {
                secondRoute = route;
                for (MPRouteLeg mpRouteLeg : route.getLegs()) {
                    mpRouteLeg.setQuadaRix(false);
                }
            }

            if (queryMode == 0 && firstRoute != null && secondRoute != null) {
                MPRoute mpRoute = null; // Just to initialize

                // Both legs of a mode 0 query carry the same outside flag, so it does not matter
                // which one arrives last. When true, the graph leg from the origin comes first,
                // then the provider leg; otherwise the order is reversed.
                if (outside) {
                    List<MPRouteLeg> newLegs = mergeLegs(firstRoute.getLegs(), secondRoute.getLegs(), true, mixedMode);
                    mpRoute = new MPRoute(newLegs, firstRoute, secondRoute);
                }
                else {
                    List<MPRouteLeg> newLegs = mergeLegs(secondRoute.getLegs(), firstRoute.getLegs(), false, mixedMode);
                    mpRoute = new MPRoute(newLegs, secondRoute, firstRoute);
                }

                // Emptying the slots keeps a later query from joining with this result. The lock
                // is released before posting.
                firstRoute = null;
                secondRoute = null;

                lock.unlock();
                postRouteResult(mpRoute, null);
                return;
            }
            else if (queryMode == 1 && firstRoute != null && secondRoute != null && thirdRoute != null) {
                // First joins the origin-venue leg with the provider leg, then joins that result
                // with the destination-venue leg.
                List<MPRouteLeg> newLegs = mergeLegs(firstRoute.getLegs(), secondRoute.getLegs(), true, mixedMode);
                MPRoute mpRoute = new MPRoute(newLegs, firstRoute, secondRoute);

                newLegs = mergeLegs(newLegs, thirdRoute.getLegs(), false, mixedMode);
                mpRoute = new MPRoute(newLegs, mpRoute, thirdRoute);

                firstRoute = null;
                secondRoute = null;
                thirdRoute = null;

                lock.unlock();
                postRouteResult(mpRoute, null);
                return;
            }
        }
        lock.unlock();
    }

    private static void notifyMatrixListener(final OnDistanceMatrixResultListener listener, final MPDistanceMatrixResponse result, MIError error) {
        // a missing result without an error is reported as an invalid response
        if (error == null && result == null) {
            error = new MIError(3008);
        }
        listener.onDistanceMatrixResult(result, error);
    }

    /**
     * Sets the {@link RouteLayerSet}. NOTE: This method is only for internal use.
     *
     * @param set {@link RouteLayerSet}
     */
    static void setLayerSet(final RouteLayerSet set) {
        layerSet = set;
    }

    /**
     * Sets the {@link GraphCollection}. NOTE: This method is only for internal use.
     *
     * @param collection {@link GraphCollection}
     */
    static void setGraphCollection(final GraphCollection collection) {
        graphCollection = collection;
    }

    private void onExternalRouteResult(final String graphId, final boolean outside, final MPRoute route, final MIError error) {
        if (error != null) {
            MPDebugLog.LogE(MPDirectionsService.class.getSimpleName(), "Could not resolve external directions");
            postRouteResult(null, error);
            return;
        }
        finishRoute(route, graphId, outside);
    }

    private void requestMatrix(final List<MPPoint> originPoints, final List<MPPoint> destinationPoints, final MPPoint origin, final MPPoint destination, final String graphId, final boolean outside) {
        // Offline, each matrix request posts its own error, so a query with two or three requests
        // can report the error more than once.
        if (!ConnectivityChecker.isOnline(null))
        {
            postRouteResult(null, new MIError(MIErrorEnum.ROUTING_DISTANCE_MATRIX_RESPONSE_ERROR));
            return;
        }

        // True when a venue graph is given, which selects DistanceMatrixQuery. Without a graph,
        // the map provider's matrix service is used.
        final boolean usedExternalGraph = (graphId != null);
        if (usedExternalGraph)
        {
            DistanceMatrixService matrixService = new DistanceMatrixService(graphId);
            matrixService.getMatrix(originPoints, destinationPoints, avoidedWayTypes, excludedWayTypes, outside,
                    (result, error) ->
                            onMatrixResultCopy(usedExternalGraph, origin, destination, outside, result, error));
        } else {
            final MPIMapProvider mapProvider = resolveMapProvider();
            if (mapProvider == null)
            {
                return;
            }
            mapProvider.getDistanceMatrixService().getMatrix(originPoints, destinationPoints, avoidedWayTypes, excludedWayTypes, outside,
                    (result, error) ->
                            onMatrixResult(usedExternalGraph, origin, destination, outside, result, error));
        }
    }

    private void onMatrixResultCopy(
            boolean usedExternalGraph,
            final MPPoint origin,
            final MPPoint destination,
            boolean inverse,
            MPDistanceMatrixResponse result, MIError error) {
        // a missing result without an error is reported as an invalid response
        if (error == null && result == null) {
            error = new MIError(3008);
        }
        if (error != null) {
            postRouteResult(null, error);
            return;
        }
        final int status = handleMatrixResponse(result, usedExternalGraph, origin, destination, inverse);
        // Query failed
        if (status != 0) {
            postRouteResult(null, null);
        }
    }

    private void onSingleRouteResultCopy(final boolean usedExternalGraph, final String graphId, final MPRoute route, final MIError error) {
        if (!usedExternalGraph) {
            // label the start of the route with the pending entry point
            try {
                route.getLegs()
                        .get(0)
                        .getSteps()
                        .get(0)
                        .getStartLocation().label = pendingResult.label;
            } catch (final Exception ignored) {
            }
        }
        finishRoute(route, graphId, usedExternalGraph);
    }

    /**
     * Add way type that the route should avoid.
     *
     * @param avoid way type that the route should avoid
     */
    public void addAvoidWayType(String avoid) {
        avoidedWayTypes.add(avoid);
    }

    /**
     * Add way type that the route should exclude.
     *
     * @param exclude way type that the route should exclude
     */
    public void addExcludeWayType(String exclude) {
        excludedWayTypes.add(exclude);
    }

    /**
     * Deletes way type that the route should avoid.
     */
    public void clearAvoidWayType() {
        avoidedWayTypes.clear();
    }

    /**
     * Deletes way type that the route should exclude.
     */
    public void clearExcludeWayType() {
        excludedWayTypes.clear();
    }

    /**
     * Method to clear the way types that this class uses to calculate the {@link MPRoute}.
     *
     * @deprecated Use {@link #clearAvoidWayType()} instead
     */
    @Deprecated
    public void clearWayType() {
        clearAvoidWayType();
    }

    /**
     * Get the distance matrix between the given origins and destinations, respecting the avoided and excluded way types.
     * The result will be sent as an {@link OnDistanceMatrixResultListener} callback.
     *
     * @param origin      List of starting points of the calculation
     * @param destination List of finish points of the calculation
     * @param graphId     The externalId of the target venue, in case we walk outside or a graph exists inside the building
     *                    parameter should be null if not needed
     * @param callback    Implement the {@link OnDistanceMatrixResultListener} interface to provide a callback
     */
    public void getMatrix(List<MPPoint> origin, List<MPPoint> destination, String graphId, OnDistanceMatrixResultListener callback)
    {
        final DistanceMatrixService matrixService = new DistanceMatrixService(graphId);
        matrixService.getMatrix(origin, destination,
                avoidedWayTypes,
                excludedWayTypes, false,
                (result, error) -> notifyMatrixListener(callback, result, error));
    }

    /**
     * Compute a route from origin to destination.
     * <p>
     * By route we mean straight lines or paths between the two points but also information concerning turn by turn navigation instructions
     * <p>
     * It uses indoor, outdoor or a combination of both road network data depending on the points and your settings
     * <p>
     * Avoided and excluded way types are respected. The onRouteResult(MPRoute, MIError) method will be called with the route.
     *
     * @param origin      the starting point of the journey
     * @param destination the final point that the journey will navigate to
     */
    @Override
    public void query(MPPoint origin, MPPoint destination)
    {
        this.firstRoute = null;
        this.secondRoute = null;
        this.thirdRoute = null;

        this.firstMatrix = null;
        this.secondMatrix = null;
        this.thirdMatrix = null;

        // getGraphId may throw in developer mode when graph data has not been set.
        final String originGraphId = getGraphId(origin);
        final String destinationGraphId = getGraphId(destination);
        final boolean originHasGraph = (originGraphId != null);
        final boolean destinationHasGraph = (destinationGraphId != null);

        // Neither point is inside a venue graph. Use the map provider's directions.
        if (!originHasGraph && !destinationHasGraph)
        {
            queryRoute(origin, destination, null);
            return;
        }

        MIError error = null;
        // Determine the way we should perform the query.
        if (originHasGraph && destinationHasGraph) {
            // Both the start and end points belong to the same graph, no need making a distance matrix query
            if (originGraphId.equalsIgnoreCase(destinationGraphId)) {
                logDirectionsPerformed();
                queryRoute(origin, destination, originGraphId);
                return;
            }

            // Mode 1 issues three matrix requests, and all three are needed before
            // handleMatrixResponse picks an entry pair.
            queryMode = 1; // Most complex queryMode. Multiple routes and a distance matrix request.

            this.originGraphId = originGraphId;
            this.destinationGraphId = destinationGraphId;

            // A is sorted by distance to the destination and B by distance to the origin, both
            // capped at shortEntryLimit.
            final List<EntryPoint> entryPointsA = getEntryPoints(originGraphId, travelMode, destination, shortEntryLimit);
            final List<EntryPoint> entryPointsB = getEntryPoints(destinationGraphId, travelMode, origin, shortEntryLimit);

            // we don't have endpoints, no further investigation needed. Bail out
            if (entryPointsA == null || entryPointsA.isEmpty() || entryPointsB == null || entryPointsB.isEmpty())
            {
                error = new MIError(3011);
                postRouteResult(null, error);
                return;
            }

            // Origin to A entries in the origin venue (outside true, lands in firstMatrix); B
            // entries to destination in the destination venue (thirdMatrix); A to B through the
            // map provider (secondMatrix).
            requestMatrix(Collections.singletonList(origin), toPoints(entryPointsA), origin, destination,
                    this.originGraphId, true);

            requestMatrix(toPoints(entryPointsB), Collections.singletonList(destination), origin,
                    destination, this.destinationGraphId, false);

            requestMatrix(toPoints(entryPointsA), toPoints(entryPointsB), origin, destination,
                    null, false);

        } else {
            // Mode 0 uses longEntryLimit, so each matrix holds at most 25 entries: 1 × 25 and 25 ×
            // 1.
            queryMode = 0; // Only one of the points is inside a venue graph.

            List<MPPoint> fromList = new ArrayList<>();
            fromList.add(origin);
            List<MPPoint> toList = new ArrayList<>();
            toList.add(destination);

            // Case: From Outside ---> To Inside
            // We are outside, navigating to a location inside a venue ...
            if (originGraphId == null) {
                // originGraphId holds the one venue graph involved, even when it is the
                // destination's, because handleMatrixResponse and finishRoute read the entries
                // through it.
                this.originGraphId = destinationGraphId;

                List<EntryPoint> entryPoints = getEntryPoints(destinationGraphId, travelMode, origin, longEntryLimit);
                if (entryPoints == null || entryPoints.size() == 0) {
                    error = new MIError(3011);
                    postRouteResult(null, error);
                    return;
                }
                requestMatrix(fromList, toPoints(entryPoints), origin, destination, null, false);
                requestMatrix(toPoints(entryPoints), toList, origin, destination, this.originGraphId, false);

                // Case: From Inside ---> To Outside
                // We are inside a venue, navigating to a location outside the venue ...
            } else {
                this.originGraphId = originGraphId;

                List<EntryPoint> entryPoints = getEntryPoints(originGraphId, travelMode, destination, longEntryLimit);
                if (entryPoints == null || entryPoints.size() == 0) {
                    error = new MIError(3011);
                    postRouteResult(null, error);
                    return;
                }
                requestMatrix(fromList, toPoints(entryPoints), origin, destination, this.originGraphId, true);
                requestMatrix(toPoints(entryPoints), toList, origin, destination, null, true);
            }
        }
        // Logged only after the matrix requests are issued. Early failures and queries with no
        // venue graph are not logged.
        logDirectionsPerformed();
    }

    /**
     * Sets time to be used for directions. Must be used with {@link #setIsDeparture(boolean)}
     * together.
     *
     * @param isDeparture <code>true</code> for the set time to be used as
     *                    departure time, <code>false</code> for arrival time
     */
    public void setIsDeparture(boolean isDeparture) {
        this.isDeparture = isDeparture;
    }

    /**
     * Register a {@link OnRouteResultListener} as callback for route result. <b>Do not change, or instantiate a new Listener for each
     * query</b>
     * <pre><code>
     * MPDirectionsService directionsService = new MPDirectionsService();
     * directionsService.setRouteResultListener((route, error) -> {
     *     // Do your own work here
     * });
     * </code></pre>
     * @param listener {@link OnRouteResultListener}
     */
    public void setRouteResultListener(OnRouteResultListener listener) {
        this.routeResultListener = listener;
    }

    /**
     * Sets time to be used for directions. Must be used with {@link #setIsDeparture(boolean)}
     * together.
     *
     * @param time a Date object referring the set time.
     */
    public void setTime(Date time) {
        this.time = time;
    }

    /**
     * Provide what transportation method should be used for navigation. The travel mode needs to be selected prior to any calls to 'query'
     *
     * @param mode any of the following modes can be chosen: {@link MPTravelMode#WALKING WALKING}, {@link MPTravelMode#BICYCLING BICYCLING}, {@link MPTravelMode#PUBLIC_TRANSPORT PUBLIC_TRANSPORT}, {@link MPTravelMode#DRIVING DRIVING}
     */
    public void setTravelMode(final String mode) {
        this.travelMode = mode;
    }
}
