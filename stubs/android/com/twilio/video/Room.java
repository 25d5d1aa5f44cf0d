// Stand-in for Twilio Video's Room (no media cloud here): rooms are kept by name on this device; remote
// participants are added to a room by name and reach every connected Room's listener.
package com.twilio.video;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Room {

    public enum State { CONNECTING, CONNECTED, DISCONNECTED }

    /**
     * This stub has five callbacks; Twilio Video's Room.Listener also has reconnecting,
     * reconnected and recording started and stopped callbacks.
     */
    public interface Listener {
        void onConnected(Room room);

        void onConnectFailure(Room room, TwilioException twilioException);

        void onDisconnected(Room room, TwilioException twilioException);

        void onParticipantConnected(Room room, RemoteParticipant remoteParticipant);

        void onParticipantDisconnected(Room room, RemoteParticipant remoteParticipant);
    }

    /** Who is in each room, by room name. */
    private static final Map<String, List<RemoteParticipant>> PRESENT = new HashMap<>();
    private static final List<Room> CONNECTED = new ArrayList<>();

    private final String name;
    private final String accessToken;
    private final Listener listener;
    private final LocalParticipant localParticipant;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile State state = State.CONNECTING;

    Room(ConnectOptions options, Listener listener) {
        this.name = options.roomName;
        this.accessToken = options.accessToken;
        this.listener = listener;
        this.localParticipant = new LocalParticipant(options.audioTracks, options.videoTracks);
    }

    void connect() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state != State.CONNECTING) {
                    return;
                }
                if (accessToken == null || accessToken.trim().isEmpty()) {
                    state = State.DISCONNECTED;
                    listener.onConnectFailure(Room.this, new TwilioException(
                            TwilioException.ACCESS_TOKEN_INVALID_EXCEPTION, "Invalid Access Token"));
                    return;
                }
                synchronized (Room.class) {
                    state = State.CONNECTED;
                    CONNECTED.add(Room.this);
                }
                listener.onConnected(Room.this);
            }
        });
    }

    public State getState() {
        return state;
    }

    public LocalParticipant getLocalParticipant() {
        return state == State.CONNECTED ? localParticipant : null;
    }

    public List<RemoteParticipant> getRemoteParticipants() {
        synchronized (Room.class) {
            List<RemoteParticipant> present = PRESENT.get(name);
            return present == null ? new ArrayList<RemoteParticipant>() : new ArrayList<>(present);
        }
    }

    public void disconnect() {
        synchronized (Room.class) {
            if (state == State.DISCONNECTED) {
                return;
            }
            state = State.DISCONNECTED;
            CONNECTED.remove(this);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDisconnected(Room.this, null);
            }
        });
    }

    /** Stand-in only: someone joins the room of this name; connected Rooms of that name hear of it. */
    public static RemoteParticipant addRemoteParticipant(String roomName, String identity) {
        RemoteParticipant participant = new RemoteParticipant(identity);
        synchronized (Room.class) {
            List<RemoteParticipant> present = PRESENT.get(roomName);
            if (present == null) {
                present = new ArrayList<>();
                PRESENT.put(roomName, present);
            }
            present.add(participant);
        }
        tell(roomName, participant, true);
        return participant;
    }

    /** Stand-in only: that participant leaves the room of this name. */
    public static void removeRemoteParticipant(String roomName, RemoteParticipant participant) {
        synchronized (Room.class) {
            List<RemoteParticipant> present = PRESENT.get(roomName);
            if (present == null || !present.remove(participant)) {
                return;
            }
        }
        tell(roomName, participant, false);
    }

    private static void tell(String roomName, final RemoteParticipant participant, final boolean joined) {
        List<Room> rooms = new ArrayList<>();
        synchronized (Room.class) {
            for (Room r : CONNECTED) {
                if (r.name != null && r.name.equals(roomName)) {
                    rooms.add(r);
                }
            }
        }
        for (final Room r : rooms) {
            r.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (r.getState() != State.CONNECTED) {
                        return;
                    }
                    if (joined) {
                        r.listener.onParticipantConnected(r, participant);
                    } else {
                        r.listener.onParticipantDisconnected(r, participant);
                    }
                }
            });
        }
    }
}
