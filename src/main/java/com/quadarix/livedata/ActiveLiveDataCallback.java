/*
 * Turns the asynchronous HTTP result of an active-live-data request into an ActiveLiveDataModel
 * for the listener. A transport failure, a non-success status, a body shorter than two characters
 * or a JSON error each end with the listener receiving null.
 */
package com.quadarix.livedata;

import com.quadarix.core.MPDebugLog;
import com.quadarix.core.MPJsonParser;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

class ActiveLiveDataCallback implements Callback {

    final LiveDataClient client;
    final OnActiveLiveDataResultListener listener;

    ActiveLiveDataCallback(LiveDataClient client, OnActiveLiveDataResultListener listener) {

        this.client = client;
        this.listener = listener;
    }

    @Override
    public void onFailure( Call call, IOException ex ) {
        listener.onDataReceived( null );
    }

    @Override
    public void onResponse( Call call, Response response ) throws IOException {
        ActiveLiveDataModel model = null;
        if ( response.isSuccessful() ) {
            String data = response.body().string();
            // A body shorter than two characters cannot hold a JSON object or array. In that case
            // parsing is skipped and the model stays null.
            if ( data != null && data.length() >= 2 ) {
                try {
                    model = MPJsonParser.parse( data, ActiveLiveDataModel.class );
                } catch ( JsonIOException | JsonSyntaxException e ) {
                    MPDebugLog.LogE( "d", e.getMessage() );
                }
            }
        } else {
            response.close();
        }
        listener.onDataReceived( model );
    }
}
