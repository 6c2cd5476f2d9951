/*
 * Requests a venue's distance matrix over HTTP and hands the parsed response, an error, or both to
 * a listener. The constructor stores the venue id and fetches the applied user roles once, not per
 * request. getMatrix fills a URL template, using buildPointsParam for the origin and destination
 * lists. It then appends the optional avoid, exclude and role parameters and a fixed version. In
 * the response callback it decides the error before calling the listener exactly once.
 */
package com.quadarix.core;

import com.quadarix.core.errors.MIError;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementation of MPDistanceMatrixServiceInterface.
 *
 */
final class DistanceMatrixService implements MPDistanceMatrixServiceInterface
{
    private final String venueId;
    private final List<MPUserRole> userRoles;

    /**
     * Joins the points with '|', for example three points give "a|b|c". The list must not be
     * empty, since get(0) runs unconditionally. getMatrix always passes false, so its path uses
     * toFormattedString.
     */
    private String buildPointsParam( List<MPPoint> points, boolean useFloat)
    {
        StringBuilder pointsBuilder = new StringBuilder();

        int size;

        if( useFloat )
        {
            MPPoint p = points.get( 0 );
            pointsBuilder.append(MapUtils.formatLatLng( p.getLat(), p.getLng()));

            size = points.size();
            for( int i = 1; i < size; ++i )
            {
                p = points.get( i );
                pointsBuilder.append('|');
                pointsBuilder.append(MapUtils.formatLatLng( p.getLat(), p.getLng()));
            }
        }
        else
        {
            pointsBuilder.append(points.get( 0 ).toFormattedString());

            size = points.size();
            for( int i = 1; i < size; ++i )
            {
                pointsBuilder.append('|');
                pointsBuilder.append(points.get( i ).toFormattedString());
            }
        }

        return pointsBuilder.toString();
    }

    DistanceMatrixService(String venueId )
    {
        this.venueId = venueId;
        userRoles = QuadaRix.getAppliedUserRoles();
    }

    @Override
    public void getMatrix( List<MPPoint> origins, List<MPPoint> destinations, List<String> avoids, List<String> excludes, boolean isOriginFirst, OnDistanceMatrixResultListener listener )
    {
        // Only solutionId, graphId, origins and destinations appear in the template; graphId takes
        // the venue id.
        MPUriTemplate uriTemplate = new MPUriTemplate(MPSharedConfig.distanceMatrixURL + "/{solutionId}/api/distancematrix/?graphId={graphId}&origins={origins}&destinations={destinations}");
        Map<String, String> values = new HashMap<>( 10 );
        values.put( "venue", venueId );
        values.put( "graphId", venueId );

        values.put("origins", buildPointsParam( origins, false ));
        values.put("destinations", buildPointsParam( destinations, false ));

        values.put( "solutionId", QuadaRix.getCurrentDataKey() );
        String url = uriTemplate.generate( values );

        // Avoid, exclude and role values are appended as plain text after template generation.
        // Both avoids and excludes must be non-null because isEmpty is called on them.
        StringBuilder urlBuilder = new StringBuilder(url);

        if( !avoids.isEmpty() )
        {
            // For example, avoids ["a", "b"] adds "&avoid=a,b"; an empty list adds nothing.
            String avoidParam = String.join(",", avoids);
            urlBuilder.append("&avoid=");
            urlBuilder.append(avoidParam);
        }

        if( !excludes.isEmpty() )
        {
            String excludeParam = String.join(",", excludes);
            urlBuilder.append("&exclude=");
            urlBuilder.append(excludeParam);
        }

        // Role keys are comma-joined in list order; a null or empty role list leaves out
        // appUserRoleIds entirely.
        if( userRoles != null && !userRoles.isEmpty() )
        {
            StringBuilder appUserRoleIds = new StringBuilder();
            appUserRoleIds.append(userRoles.get(0).getKey());
            for (int i = 1, s = userRoles.size(); i < s; ++i)
            {
                MPUserRole role = userRoles.get(i);
                appUserRoleIds.append(',');
                appUserRoleIds.append(role.getKey());
            }

            urlBuilder.append("&appUserRoleIds=");
            urlBuilder.append(appUserRoleIds);
        }

        urlBuilder.append("&v=6");

        HttpClient2.execute( new HttpRequest.RequestBuilder( urlBuilder.toString() ).build(), (ResponseCallback) (request, value, status, errorStr) ->
        {
            // Error 3002 stays unless a successful, non-empty body parses with status "OK" and has
            // at least one row. Even then the parsed result is passed to the listener alongside
            // any error.
            MIError error = new MIError( 3002 );
            MPDistanceMatrixResponse result = null;

            // Any status below 300 counts as success here.
            if( status < HttpURLConnection.HTTP_MULT_CHOICE && value != null && !value.isEmpty() )
            {
                result = MPJsonParser.parse( value, MPDistanceMatrixResponse.class );

                if( result != null && result.getStatus().equalsIgnoreCase("OK") )
                {
                    List<MPDistanceMatrixResponse.Row> rows = result.getRows();

                    if( rows != null && rows.size() > 0 )
                    {
                        // Counts every element across all rows, skipping rows whose element list
                        // is null. Example: two rows of three elements with one "OK" gives 6 and
                        // 1, so the error is cleared. Zero "OK" elements gives error 3006.
                        int elements = 0;
                        int elementStatusOk = 0;
                        for (MPDistanceMatrixResponse.Row row : rows)
                        {
                            List<MPDistanceMatrixResponse.DistanceMatrixElement> ee = row.getElements();
                            if (ee != null)
                            {
                                for (MPDistanceMatrixResponse.DistanceMatrixElement e : ee)
                                {
                                    ++elements;
                                    if (e.getStatus().equalsIgnoreCase("OK"))
                                    {
                                        ++elementStatusOk;
                                    }
                                }
                            }
                        }

                        if( elements > 0 && elementStatusOk > 0 )
                        {
                            error = null;
                        }
                        else
                        {
                            error = new MIError( 3006 );
                        }
                    }
                }
            }

            // A 403 status overrides everything above: the listener gets a null result and error
            // 100 carrying the 403 code.
            if( status == HttpURLConnection.HTTP_FORBIDDEN )
            {
                listener.onDistanceMatrixResult( null, new MIError( 100, HttpURLConnection.HTTP_FORBIDDEN) );
            }
            else
            {
                listener.onDistanceMatrixResult( result, error );
            }
        } );
    }
}
