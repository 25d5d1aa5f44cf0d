// Stand-in for Twilio Video's RemoteParticipant (no media cloud here): another party in a room, with its video tracks.
package com.twilio.video;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class RemoteParticipant {

    /**
     * Only video subscribe and unsubscribe are reported in this stub; Twilio Video's
     * RemoteParticipant.Listener also reports audio and data tracks and publish, unpublish and
     * enable events.
     */
    public interface Listener {
        void onVideoTrackSubscribed(RemoteParticipant remoteParticipant,
                                    RemoteVideoTrackPublication remoteVideoTrackPublication,
                                    RemoteVideoTrack remoteVideoTrack);

        void onVideoTrackUnsubscribed(RemoteParticipant remoteParticipant,
                                      RemoteVideoTrackPublication remoteVideoTrackPublication,
                                      RemoteVideoTrack remoteVideoTrack);
    }

    private final String identity;
    private final String sid = "PA" + UUID.randomUUID().toString().replace("-", "");
    private final List<RemoteVideoTrackPublication> videoTracks = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Listener listener;

    RemoteParticipant(String identity) {
        this.identity = identity;
    }

    public String getIdentity() {
        return identity;
    }

    public String getSid() {
        return sid;
    }

    public synchronized List<RemoteVideoTrackPublication> getRemoteVideoTracks() {
        return new ArrayList<>(videoTracks);
    }

    public synchronized void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Stand-in only: this participant publishes a video track; the listener hears it subscribed. */
    public RemoteVideoTrack addVideoTrack(String name) {
        final RemoteVideoTrack track = new RemoteVideoTrack(name);
        final RemoteVideoTrackPublication publication = new RemoteVideoTrackPublication(track);
        synchronized (this) {
            videoTracks.add(publication);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                Listener l = listener;
                if (l != null) {
                    l.onVideoTrackSubscribed(RemoteParticipant.this, publication, track);
                }
            }
        });
        return track;
    }

    /** Stand-in only: this participant stops publishing a video track. */
    public void removeVideoTrack(final RemoteVideoTrack track) {
        RemoteVideoTrackPublication found = null;
        synchronized (this) {
            for (RemoteVideoTrackPublication p : videoTracks) {
                if (p.getRemoteVideoTrack() == track) {
                    found = p;
                }
            }
            videoTracks.remove(found);
        }
        if (found == null) {
            return;
        }
        final RemoteVideoTrackPublication publication = found;
        handler.post(new Runnable() {
            @Override
            public void run() {
                Listener l = listener;
                if (l != null) {
                    l.onVideoTrackUnsubscribed(RemoteParticipant.this, publication, track);
                }
            }
        });
    }
}
