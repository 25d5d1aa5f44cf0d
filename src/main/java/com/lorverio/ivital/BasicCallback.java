/*
 * Logs PubNub success, connect and error events under the "PUBNUB" tag and does nothing else. Each
 * handler calls toString on its argument, so a null response, message or error throws.
 */
package com.lorverio.ivital;

import android.util.Log;

import com.pubnub.api.Callback;
import com.pubnub.api.PubnubError;

public class BasicCallback extends Callback {
    @Override
    public void successCallback(String channel, Object response) {
        Log.d("PUBNUB", "Success: " + response.toString());
    }

    @Override
    public void connectCallback(String channel, Object message) {
        Log.d("PUBNUB", "Connect: " + message.toString());
    }
    @Override
    public void errorCallback(final String channel, final PubnubError error) {
        Log.d("PUBNUB", "Error: " + error.toString());
    }

}
