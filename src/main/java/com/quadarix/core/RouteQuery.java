/*
 * Requests a route between two points from a remote directions service and reports the first
 * route, or an error code, to the listener. queryRoute first checks a single-entry cache of the
 * last successful result. On a miss it fills a URL template with the points, graph id, travel mode
 * and language, appends avoid, exclude, user-role and transit-time parameters, and sends the
 * request. handleResponse parses the reply, caches the whole result and delivers route 0. The
 * setters for avoid, exclusion and departure time clear the cache, and so does a real change of
 * travel mode, since the cache check compares only the points and the graph id.
 */
package com.quadarix.core;

import com.quadarix.core.errors.MIError;

import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

final class RouteQuery
{
    /**
     * Reused by each query: cleared and refilled in queryRoute rather than reallocated.
     */
    private final HashMap<String, String>                           params       = new HashMap<String, String>( 10 );
    private final StringBuilder                                     urlBuilder   = new StringBuilder();
    private CachedRoute                                                 cache;
    private String graphId;
    private String travelMode = "WALKING";
    private Date departureTime;
    private boolean isDeparture;
    private final String language;
    OnRouteResultListener listener;
    /**
     * User roles are read once, when this object is created, and sent with every request.
     */
    private final List<MPUserRole> userRoles = QuadaRix.getAppliedUserRoles();
    private final List<String> avoidList = new ArrayList<>();
    private final List<String> excludeList = new ArrayList<>();
    private final MPDistanceMatrixServiceInterface distanceMatrixService;

    public RouteQuery(String language, MPDistanceMatrixServiceInterface distanceMatrixService)
    {
        this.language = language;
        this.distanceMatrixService = distanceMatrixService;
    }

    /**
     * Queries a route between two points and notifies the listener.
     * @param from          The start point
     * @param to            The end point
     * @param graphId       The graphId the route should be computed on
     */
    public void queryRoute( MPPoint from, MPPoint to, String graphId )
    {
        // Besides the debug assertions, the explicit check below still reports error 3007 to the
        // listener for a null point.
        MPDebugLog.Assert( from != null, "from != null" );
        MPDebugLog.Assert( to != null, "to != null" );

        if ( from == null || to == null )
        {
            if ( listener != null )
            {
                listener.onRouteResult( null, new MIError( 3007 ) );
            }
            return;
        }

        //Check cache
        if ( cache != null && from.equals( cache.getFrom() ) && to.equals( cache.getTo() ) && Objects.equals( graphId, cache.getGraphId() ) )
        {
            //Check if cache has expired (if travelmode is TRANSIT)
            boolean departureSet = ( cache.getDate() == null );
            boolean travelModeTransit = ( cache.getTravelMode().equalsIgnoreCase( "TRANSIT" ) );

            // The cached entry only expires when its date is null, its mode is TRANSIT and it is
            // at least 60000 ms old; e.g. a transit route without a date cached 61 s ago triggers
            // a new request, while a walking route is reused until a setter clears the cache.
            boolean cacheValid = ( !( departureSet && travelModeTransit && System.currentTimeMillis() - cache.getTimestamp() >= 60000 ) );

            if ( cacheValid )
            {
                MPDebugLog.LogD( "v1", "Routing query(): Returning a cached value" );
                final MPRouteResult cachedResult = cache.getResult();
                if ( cachedResult != null && cachedResult.getRoutes() != null && cachedResult.getRoutes().size() > 0 )
                {
                    final MPRoute route = cachedResult.getRoutes().get( 0 );

                    if ( listener != null && route != null )
                    {
                        // The current avoid list is written onto the cached route before delivery;
                        // a cached result without routes yields error 3006.
                        route.setRestrictions( avoidList.toArray(new String[0] ) );

                        listener.onRouteResult( route, null );
                    }

                }
                else if ( listener != null )
                {
                    listener.onRouteResult( null, new MIError( 3006 ) );
                }
                return;
            }
        }


        // Stored so handleResponse can put the graph id in the new cache entry.
        this.graphId = graphId;
        final MPUriTemplate directionsPathTemplate = new MPUriTemplate( MPSharedConfig.directionsURL + "/{solutionId}/api/directions/{graphId}?origin={fromLat},{fromLng},{fromLevel}&destination={toLat},{toLng},{toLevel}&mode={mode}&language={language}" );

        // Set up the query parameters map
        params.clear();
        final Map<String,String> parameters = this.params;

        parameters.put( "solutionId", QuadaRix.getCurrentDataKey() );
        parameters.put( "graphId", graphId );

        parameters.put( "fromLat", MapUtils.formatCoordinate( from.getLat() ) );
        parameters.put( "fromLng", MapUtils.formatCoordinate( from.getLng() ) );
        // Floor indexes are rounded to a whole level, e.g. 1.6 becomes 2.
        parameters.put( "fromLevel", Integer.toString( Math.round( from.getFloorIndex() ) ) );

        parameters.put( "toLat", MapUtils.formatCoordinate( to.getLat() ) );
        parameters.put( "toLng", MapUtils.formatCoordinate( to.getLng() ) );
        parameters.put( "toLevel", Integer.toString( Math.round( to.getFloorIndex() ) ) );

        // Locale.ROOT keeps the lower-casing independent of the device locale, so WALKING always
        // becomes walking.
        parameters.put( "mode", travelMode.toLowerCase( Locale.ROOT ) );
        parameters.put( "language", language );

        // Emptying the shared builder first keeps the previous query's URL out of this one.
        urlBuilder.setLength( 0 );
        StringBuilder urlBuilder = this.urlBuilder.append( directionsPathTemplate.generate( parameters ) );
        if(!avoidList.isEmpty()){
            // Ids are comma-joined, e.g. a and b give &avoid=a,b.
            urlBuilder.append("&avoid=").append(String.join(",", avoidList));
        }
        if(!excludeList.isEmpty()){
            urlBuilder.append("&exclude=").append(String.join(",", excludeList));
        }
        // Role keys are comma-joined in list order.
        if(userRoles != null && userRoles.size() > 0)
        {
            StringBuilder sb = new StringBuilder();

            sb.append(userRoles.get(0).getKey());
            for(int i = 1, l = userRoles.size(); i < l; ++i)
            {
                sb.append(',').append(userRoles.get(i).getKey());
            }

            urlBuilder.append("&appUserRoleIds=").append(sb.toString());
        }

        // The time is only sent for transit; a past time is moved to now and stored back into the
        // field, then sent as milliseconds since the epoch, as departure or arrival time depending
        // on isDeparture.
        if ( travelMode.equalsIgnoreCase( "TRANSIT" ) && this.departureTime != null )
        {
            final Date now = new Date( System.currentTimeMillis() );

            if ( this.departureTime.before( now ) )
            {
                this.departureTime = now;
            }

            final String departureTimeString = Long.toString( departureTime.getTime() );

            urlBuilder.append( isDeparture ? "&departure_time=" : "&arrival_time=" )
                      .append( departureTimeString );
        }

        urlBuilder.append("&v=6");

        final HttpRequest request = new HttpRequest.RequestBuilder( urlBuilder.toString() ).build();
        // The reply arrives through the callback; the original from and to are passed along to key
        // the new cache entry.
        HttpClient2.execute( request, (ResponseCallback) ( request1, result, status, errorMsg ) -> handleResponse( request, from, to, request1, result, status, errorMsg ) );
    }

    /**
     * Each id is appended, duplicates kept, and the cache is dropped because it was built without
     * that id.
     */
    public void addAvoid(String id){
        avoidList.add(id);
        cache = null;
    }

    public void addExclusion(String id){
        excludeList.add(id);
        cache = null;
    }

    /**
     * A null time removes the time parameter from later transit requests.
     */
    public void setDepartureTime( Date time, boolean departure )
    {
        this.departureTime = time;
        this.isDeparture = departure;
        cache = null;
    }

    /// Handles the directions service response and notifies the listener.
    private void handleResponse( HttpRequest request, final MPPoint from, final MPPoint to, final HttpRequest responseRequest, final String result, int status, String errorMsg )
    {
        // A non-200 status or an empty body gives error 3001 carrying the status.
        if ( status != 200 || result == null || result.isEmpty() )
        {
            //Log the error
            MPDebugLog.LogE( "v1", "query() - ERROR -> result: " + result + ", status: " + status );

            //Notify the listener that no result could be delivered
            if ( listener != null )
            {
                listener.onRouteResult( null, new MIError( 3001, status ) );
            }
        }
        else
        {
            // Parse JSON
            MPRouteResult mpRouteResult = null;

            try {
                // Malformed JSON gives error 3009 with the parser's message.
                mpRouteResult = MPJsonParser.parse( result, MPRouteResult.class );
            }
            catch ( JsonSyntaxException jse )
            {
                if (listener != null)
                {
                    listener.onRouteResult(null, new MIError(3009, jse.getMessage()));
                }
                return;
            }

            final String resultStatus = mpRouteResult.getStatus();

            // The status is compared case-insensitively.
            if ( resultStatus.equalsIgnoreCase( "OK" ) )
            {
                List<MPRoute> routes = mpRouteResult.getRoutes();

                if ( routes.size() > 0 )
                {
                    MPRoute r = routes.get( 0 );
                    // The whole result is cached with the current travel mode and graph id, even
                    // when no listener is set.
                    cache = new CachedRoute( mpRouteResult, from, to, System.currentTimeMillis(), travelMode, graphId );


                    if ( listener != null )
                    {
                        if (r != null)
                        {
                            r.setRestrictions(avoidList.toArray(new String[0]));
                        }

                        // Each leg gets setQuadaRix(true) before the route is delivered.
                        for ( MPRouteLeg leg : r.getLegs() )
                        {
                            leg.setQuadaRix( true );
                        }

                        // Send route to the delegate
                        listener.onRouteResult( r, null );
                    }
                }
                else if ( listener != null )
                {
                    listener.onRouteResult( null, new MIError( 3006 ) );
                }
            }
            else if ( listener != null )
            {
                // Any other status gives error 3001 with the status and the service's message
                // joined by ": ".
                final String delegateMsg = resultStatus + ": " + mpRouteResult.errorMessage;
                listener.onRouteResult( null, new MIError( 3001, delegateMsg ) );
            }
        }

        return;
    }

    public void setTravelMode( String mode )
    {
        // A null mode is ignored, and a change only in letter case, e.g. WALKING to walking, keeps
        // both the stored mode and the cache; any other mode replaces it and clears the cache.
        if ( mode != null && !travelMode.equalsIgnoreCase( mode ) )
        {
            travelMode = mode;
            cache = null;
        }
    }
}
