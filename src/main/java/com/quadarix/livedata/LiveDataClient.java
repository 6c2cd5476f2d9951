package com.quadarix.livedata;

import com.quadarix.core.MPDebugLog;
import com.quadarix.core.MPJsonParser;
import com.quadarix.core.MPSharedConfig;
import com.quadarix.core.MPUriTemplate;
import com.quadarix.core.PathUtils;
import com.quadarix.core.errors.MIError;

import gb.j_2;
import gb.r_2;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import qi.b0_2;
import qi.d0_2;
import qi.e_2;
import qi.f_2;
import qi.z_2;

class LiveDataClient {

	public final static int NONE                        = 0;
	
	private final static String stateUrlTemplate        = PathUtils.join( new StringBuilder(), MPSharedConfig.liveDataApi, "/api/state?topic={topic}" ) ;

    List<LiveUpdate> parseLiveUpdates(String data) {

        // The shortest JSON array, "[]", is two characters, so anything shorter is rejected and
        // null is returned, which callers report as a failure.
        boolean invalidInput = (data == null || data.length() < 2);
        if (invalidInput) {
            return null;
        }

        data = pb.a_2.v(data);

        List<LiveUpdate> liveQueryParsedResponse = null;
        try {
            // A parse failure is only logged. Null is then returned, the same as for invalid
            // input.
            liveQueryParsedResponse = MPJsonParser.parse(data, new nb.a_2<List<LiveUpdate>>() {}.getType());
        } catch (j_2 | r_2 e) {
            MPDebugLog.LogE("d", e.getMessage());
        }

        return liveQueryParsedResponse;
    }


	void fetchLiveUpdates( String topic, String onlyModifiedSince, LiveUpdatesListener listener ) {

		String urlTemplate = stateUrlTemplate;

		HashMap<String, String> urlTemplateParms = new HashMap<>(2);		
		MPUriTemplate uriTemplate = new MPUriTemplate();

		// if (modifiedSince is defined) use it
		if( onlyModifiedSince != null ) {
			// This is appended with "&" because the base template already holds "?topic=". It is
			// added only when a value is given.
			urlTemplate += "&onlyModifiedSince={onlyModifiedSince}";
			urlTemplateParms.put("onlyModifiedSince", onlyModifiedSince );
		}

		String encodedTopic = "";
		// If encoding fails, the request still goes out, with an empty topic.
		try { encodedTopic = URLEncoder.encode( topic, StandardCharsets.UTF_8.displayName() ); } catch ( Exception e ) { e.printStackTrace(); }
		urlTemplateParms.put("topic", encodedTopic );

		uriTemplate.setTemplate( urlTemplate );
		String fullURL = uriTemplate.generate(urlTemplateParms);

		b0_2 request = new b0_2.a_2()
				.v( fullURL )
				.b();
		
		z_2 httpClient = new z_2.a_2()
				.e(100, TimeUnit.SECONDS)
				.S(100, TimeUnit.SECONDS)
				.c()
				;
		
		e_2 call = httpClient.b( request ) ;
		
		call.n( new f_2() {

			@Override
			public void onFailure( e_2 call, IOException ex ) {
				int method_Req = LiveDataClient.NONE;
				MPDebugLog.LogE( "d", "Call failed - " + call);
				MIError error = new MIError( 6005 );
				listener.onResult( null, error );
			}

			@Override
			public void onResponse( e_2 call, d0_2 response ) {
				if (response.Z0()) {
					// the resource was found and the server returned some data
					List<LiveUpdate> liveUpdates = parseLiveUpdates(response.a().L());
					if( liveUpdates != null ) {
						listener.onResult( liveUpdates, null );
					} else {
						MIError error = new MIError( 6005 );
						listener.onResult(null, error);
					}
				} else {
					// request resulted in http error
					int method_Req = LiveDataClient.NONE;
					MPDebugLog.LogE( "d", "HTTP Error: " + response.r() + "url: " + request.l() );
					MIError error = null;
					// Only 403, 304 and 400 reach the listener. Any other non-success status is
					// logged only, and the listener is never called.
					switch( response.r() ) {
						case 403:
							error = new MIError( 100, response.r() );
							break;
						case 304:
							error = new MIError( 6004, "Live data not modified" );
							break;
						case 400:
							error = new MIError( 20, "Topic sent to server was invalid" );
							break;
						default:
							// noop
					}
					if( error != null )
						listener.onResult( null, error );
				}
				// Closed on both paths, after the listener has returned.
				response.close();
			}
		});

	}

}
