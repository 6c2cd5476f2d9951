package com.quadarix.livedata;

import com.quadarix.core.MPDebugLog;
import com.quadarix.core.MPJsonParser;

import gb.j_2;
import gb.r_2;

import java.io.IOException;

import qi.d0_2;
import qi.e_2;
import qi.f_2;

/**
 * Each outcome calls the listener once. Null stands for network failure, HTTP error, a too-short
 * body or a parse error alike.
 */
class ActiveLiveDataCallback implements f_2 {

    final LiveDataClient client;
    final OnActiveLiveDataResultListener listener;

    ActiveLiveDataCallback(LiveDataClient client, OnActiveLiveDataResultListener listener) {

        this.client = client;
        this.listener = listener;
    }

    @Override
    public void onFailure( e_2 call, IOException ex ) {
        listener.onDataReceived( null );
    }

    @Override
    public void onResponse( e_2 call, d0_2 response ) {
        ActiveLiveDataModel model = null;
        if ( response.Z0() ) {
            String data = response.a().L();
            // This uses the same two-character minimum as LiveDataClient.parseLiveUpdates.
            if ( data != null && data.length() >= 2 ) {
                data = pb.a_2.v( data );
                try {
                    model = MPJsonParser.parse( data, ActiveLiveDataModel.class );
                } catch ( j_2 | r_2 e ) {
                    MPDebugLog.LogE( "d", e.getMessage() );
                }
            }
        }
        listener.onDataReceived( model );
    }
}
