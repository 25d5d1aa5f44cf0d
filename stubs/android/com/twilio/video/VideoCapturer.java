// Stand-in for Twilio Video's VideoCapturer (no media engine here): the source a LocalVideoTrack is made from.
package com.twilio.video;

public interface VideoCapturer {
}
