// Stand-in for Twilio Video's entry point (no media cloud here): connects to a Room kept on this device.
package com.twilio.video;

import android.content.Context;

public abstract class Video {
    /** The listener hears onConnected (or onConnectFailure for a missing token) on the main thread. */
    public static Room connect(Context context, ConnectOptions options, Room.Listener listener) {
        Room room = new Room(options, listener);
        room.connect();
        return room;
    }
}
