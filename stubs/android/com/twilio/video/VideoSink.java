// Stand-in for Twilio Video's VideoSink (no media engine here): what a VideoTrack is rendered into; no frames flow.
package com.twilio.video;

public interface VideoSink {
}
