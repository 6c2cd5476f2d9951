/*
 * Builds live-data URLs from the configured liveDataApi base and sends asynchronous OkHttp
 * requests. fetchActiveLiveData hands its result to ActiveLiveDataCallback. fetchLiveUpdates uses
 * an inline callback that maps HTTP statuses to MIError codes and parses bodies through
 * parseLiveUpdates. Each fetch builds its own OkHttpClient with 100-second call and read timeouts,
 * so results arrive on OkHttp's dispatcher threads, not the caller's.
 */
package com.quadarix.livedata;

import com.quadarix.core.MPDebugLog;
import com.quadarix.core.MPJsonParser;
import com.quadarix.core.MPSharedConfig;
import com.quadarix.core.MPUriTemplate;
import com.quadarix.core.PathUtils;
import com.quadarix.core.errors.MIError;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;

class LiveDataClient {

	public final static int NONE                        = 0;
	
	/**
	 * The templates are rebuilt on every call, so a changed MPSharedConfig.liveDataApi applies to
	 * the next request.
	 */
	private static String stateUrlTemplate() { return PathUtils.join( new StringBuilder(), MPSharedConfig.liveDataApi, "/api/state?topic={topic}" ) ; }
	private static String activeLiveDataUrlTemplate() { return PathUtils.join( new StringBuilder(), MPSharedConfig.liveDataApi, "/api/activelivedata?datasetId={datasetId}" ) ; }

    /**
     * Parses a JSON array of live updates. It returns null for null input, for input shorter than
     * two characters and when Gson rejects the JSON, so callers treat null as failure.
     */
    List<LiveUpdate> parseLiveUpdates(String data) {

        boolean invalidInput = (data == null || data.length() < 2);
        if (invalidInput) {
            return null;
        }


        List<LiveUpdate> liveQueryParsedResponse = null;
        try {
            // The anonymous TypeToken subclass keeps the generic List<LiveUpdate> type, which a
            // plain class literal would lose to erasure.
            liveQueryParsedResponse = MPJsonParser.parse(data, new com.google.gson.reflect.TypeToken<List<LiveUpdate>>() {}.getType());
        } catch (JsonIOException | JsonSyntaxException e) {
            MPDebugLog.LogE("d", e.getMessage());
        }

        return liveQueryParsedResponse;
    }


	void fetchActiveLiveData( String datasetId, OnActiveLiveDataResultListener listener ) {

		HashMap<String, String> urlTemplateParms = new HashMap<>(1);
		urlTemplateParms.put("datasetId", datasetId );
		MPUriTemplate uriTemplate = new MPUriTemplate( activeLiveDataUrlTemplate() );

		Request request = new Request.Builder()
				.url( uriTemplate.generate(urlTemplateParms) )
				.build();

		OkHttpClient httpClient = new OkHttpClient.Builder()
				.callTimeout(100, TimeUnit.SECONDS)
				.readTimeout(100, TimeUnit.SECONDS)
				.build()
				;

		// enqueue returns at once; the callback later gets this client and the listener and
		// reports the parsed model.
		httpClient.newCall( request ).enqueue( new ActiveLiveDataCallback( this, listener ) );
	}

	/**
	 * A null onlyModifiedSince requests the full state. A non-null value asks the server only for
	 * changes since that value.
	 */
	void fetchLiveUpdates( String topic, String onlyModifiedSince, LiveUpdatesListener listener ) {

		String urlTemplate = stateUrlTemplate();

		HashMap<String, String> urlTemplateParms = new HashMap<>(2);		
		MPUriTemplate uriTemplate = new MPUriTemplate();

		// if (modifiedSince is defined) use it
		if( onlyModifiedSince != null ) {
			// The extra placeholder is appended before setTemplate, so both the topic and
			// onlyModifiedSince are filled by the single generate call below.
			urlTemplate += "&onlyModifiedSince={onlyModifiedSince}";
			urlTemplateParms.put("onlyModifiedSince", onlyModifiedSince );
		}

		String encodedTopic = "";
		// The topic is URL-encoded as UTF-8 before substitution; for example, "a b/c" becomes
		// "a+b%2Fc".
		try { encodedTopic = URLEncoder.encode( topic, StandardCharsets.UTF_8.displayName() ); } catch ( Exception e ) { e.printStackTrace(); }
		urlTemplateParms.put("topic", encodedTopic );

		uriTemplate.setTemplate( urlTemplate );
		String fullURL = uriTemplate.generate(urlTemplateParms);

		Request request = new Request.Builder()
				.url( fullURL )
				.build();
		
		OkHttpClient httpClient = new OkHttpClient.Builder()
				.callTimeout(100, TimeUnit.SECONDS)
				.readTimeout(100, TimeUnit.SECONDS)
				.build()
				;
		
		Call call = httpClient.newCall( request ) ;
		
		// This inline callback follows the same status mapping as LiveDataCallback but calls this
		// instance's parseLiveUpdates and logs the locally built request's URL.
		call.enqueue( new Callback() {

			@Override
			public void onFailure( Call call, IOException ex ) {
				int method_Req = LiveDataClient.NONE;
				MPDebugLog.LogE( "d", "Call failed - " + call);
				MIError error = new MIError( 6005 );
				listener.onResult( null, error );
			}

			@Override
			public void onResponse( Call call, Response response ) throws IOException {
				if (response.isSuccessful()) {
					// the resource was found and the server returned some data
					List<LiveUpdate> liveUpdates = parseLiveUpdates(response.body().string());
					if( liveUpdates != null ) {
						listener.onResult( liveUpdates, null );
					} else {
						MIError error = new MIError( 6005 );
						listener.onResult(null, error);
					}
				} else {
					// request resulted in http error
					int method_Req = LiveDataClient.NONE;
					MPDebugLog.LogE( "d", "HTTP Error: " + response.code() + "url: " + request.url() );
					MIError error = null;
					// 403, 304 and 400 get their own errors. Any other non-success status is
					// reported to the listener as a general failure.
					switch( response.code() ) {
						case 403:
							error = new MIError( 100, response.code() );
							break;
						// A 304 answers an onlyModifiedSince request and is passed on as error
						// 6004 rather than as data.
						case 304:
							error = new MIError( 6004, "Live data not modified" );
							break;
						case 400:
							error = new MIError( 20, "Topic sent to server was invalid" );
							break;
						default:
							error = new MIError( 6005 );
					}
					if( error != null )
						listener.onResult( null, error );
				}
				// Closing here covers both the parsed-success and HTTP-error branches.
				response.close();
			}
		});

	}

}
