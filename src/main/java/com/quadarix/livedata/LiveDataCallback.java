package com.quadarix.livedata;

import com.quadarix.core.MPDebugLog;
import com.quadarix.core.errors.MIError;

import java.io.IOException;
import java.util.List;

import qi.b0_2;
import qi.d0_2;
import qi.e_2;
import qi.f_2;

/**
 * This mirrors the anonymous callback in LiveDataClient.fetchLiveUpdates. Keep both in step so
 * listeners get the same results and error codes.
 */
class LiveDataCallback implements f_2 {

	final LiveDataClient owner;
	final LiveUpdatesListener listener;
	final b0_2 request;

	LiveDataCallback(LiveDataClient owner, LiveUpdatesListener listener, b0_2 request) {
		this.owner = owner;
		this.listener = listener;
		this.request = request;
	}

	@Override
	public void onFailure(e_2 call, IOException e) {
		int method_Req = LiveDataClient.NONE;
		MPDebugLog.LogE( "d", "Call failed - " + call.toString());
		MIError error = new MIError( 6005 );
		listener.onResult( null, error );
	}

	@Override
	public void onResponse(e_2 call, d0_2 response) {
		if (response.Z0()) {
			// the resource was found and the server returned some data
			List<LiveUpdate> liveUpdates = owner.parseLiveUpdates(response.a().L());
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
			// Statuses other than these three are only logged, and the listener gets no call.
			switch( response.r() ) {
				case 403:
					error = new MIError( 100, response.r() );
					break;
				case 304:
					error = new MIError( 6004, "Live data not modified" );
					break;
				case 400:
					error = new MIError( 20, "Topics sent to server was invalid" );
					break;
				default:
					// noop
			}
			if( error != null )
				listener.onResult( null, error );
		}

		// Closed after the listener has been notified, on both branches.
		response.close();
	}
}
