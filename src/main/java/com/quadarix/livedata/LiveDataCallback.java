/*
 * Handles the HTTP result of a live-updates request. A successful body is parsed through the
 * owning LiveDataClient into a list of LiveUpdate, and any other outcome becomes an MIError. The
 * listener gets either the list with a null error, or null with an error. The stored request is
 * used only to log its URL on HTTP errors.
 */
package com.quadarix.livedata;

import com.quadarix.core.MPDebugLog;
import com.quadarix.core.errors.MIError;

import java.io.IOException;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

class LiveDataCallback implements Callback {

	final LiveDataClient owner;
	final LiveUpdatesListener listener;
	final Request request;

	LiveDataCallback(LiveDataClient owner, LiveUpdatesListener listener, Request request) {
		this.owner = owner;
		this.listener = listener;
		this.request = request;
	}

	@Override
	public void onFailure(Call call, IOException e) {
		int method_Req = LiveDataClient.NONE;
		MPDebugLog.LogE( "d", "Call failed - " + call.toString());
		// Transport failures such as timeouts or a lost connection get the same general code 6005
		// as data that cannot be parsed.
		MIError error = new MIError( 6005 );
		listener.onResult( null, error );
	}

	@Override
	public void onResponse(Call call, Response response) throws IOException {
		if (response.isSuccessful()) {
			// the resource was found and the server returned some data
			List<LiveUpdate> liveUpdates = owner.parseLiveUpdates(response.body().string());
			// parseLiveUpdates returns null for short bodies and for rejected JSON, so these are
			// reported like a failed call, with error 6005.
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
			// 403, 304 and 400 get their own errors. Any other non-success status is reported to
			// the listener as a general failure.
			switch( response.code() ) {
				// A 403 keeps the HTTP status inside the error, while 304 and 400 get fixed codes
				// and messages.
				case 403:
					error = new MIError( 100, response.code() );
					break;
				case 304:
					error = new MIError( 6004, "Live data not modified" );
					break;
				case 400:
					error = new MIError( 20, "Topics sent to server was invalid" );
					break;
				default:
					error = new MIError( 6005 );
			}
			if( error != null )
				listener.onResult( null, error );
		}

		// The response is closed on both the success and HTTP-error paths, which releases its
		// connection.
		response.close();
	}
}
