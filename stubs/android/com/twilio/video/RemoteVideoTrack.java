// Stand-in for Twilio Video's RemoteVideoTrack (no media engine here): a remote participant's video track.
package com.twilio.video;

public class RemoteVideoTrack extends VideoTrack {
    RemoteVideoTrack(String name) {
        super(name, true);
    }
}
