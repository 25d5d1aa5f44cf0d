// Stand-in for Twilio Video's VideoTrack (no media engine here): a named track and the sinks it is shown in.
package com.twilio.video;

import java.util.ArrayList;
import java.util.List;

public abstract class VideoTrack {
    private final String name;
    boolean enabled;
    final List<VideoSink> sinks = new ArrayList<>();

    VideoTrack(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public synchronized void addSink(VideoSink sink) {
        if (!sinks.contains(sink)) {
            sinks.add(sink);
        }
    }

    public synchronized void removeSink(VideoSink sink) {
        sinks.remove(sink);
    }

    public synchronized List<VideoSink> getSinks() {
        return new ArrayList<>(sinks);
    }
}
