// Stand-in for Twilio Video's LocalParticipant (no media cloud here): this device in a room and the tracks it publishes.
package com.twilio.video;

import java.util.ArrayList;
import java.util.List;

public class LocalParticipant {
    private final List<LocalVideoTrack> videoTracks = new ArrayList<>();
    private final List<LocalAudioTrack> audioTracks = new ArrayList<>();

    LocalParticipant(List<LocalAudioTrack> audio, List<LocalVideoTrack> video) {
        audioTracks.addAll(audio);
        videoTracks.addAll(video);
    }

    public synchronized boolean publishTrack(LocalVideoTrack track) {
        if (track == null || videoTracks.contains(track)) {
            return false;
        }
        return videoTracks.add(track);
    }

    public synchronized boolean unpublishTrack(LocalAudioTrack track) {
        return audioTracks.remove(track);
    }
}
