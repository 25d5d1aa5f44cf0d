/*
 * Binds participants' video tracks to views: one Item is rendered into the fixed primary view, the
 * others each get a new thumbnail view in the row, kept by sid in insertion order. show sets an
 * Item's badge, mute mark and mirroring and adds its track as a sink; replacing or removing an
 * Item takes the old track's sink off first.
 */
package com.lorverio.videoconsultation.videoroom;

import android.widget.LinearLayout;

import com.twilio.video.VideoTrack;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Decides where each participant's video is shown: one participant in the large primary view, the
 * others as thumbnails in the given row. Participants are known by their sid.
 */
public class ParticipantController {

    /**
     * For a thumbnail, view stays null when there is no thumbnail row; the Item is still kept so
     * update can change its state.
     */
    private static class Item {
        String sid;
        String identity;
        VideoTrack videoTrack;
        boolean audioMuted;
        boolean mirror;
        ParticipantPrimaryView view;
    }

    private final LinearLayout thumbsView;
    private final ParticipantPrimaryView primaryView;
    private Item primary;
    /**
     * Keeps thumbnails in the order they were added.
     */
    private final Map<String, Item> thumbs = new LinkedHashMap<>();

    /** thumbsView may be null (a screen with no thumbnails); thumbnails are then not shown. */
    public ParticipantController(LinearLayout thumbsView, ParticipantPrimaryView primaryView) {
        this.thumbsView = thumbsView;
        this.primaryView = primaryView;
    }

    public void renderAsPrimary(String sid, String identity, VideoTrack videoTrack,
                                boolean audioMuted, boolean mirror) {
        // The same track passed again stays attached; a different old track is detached so it
        // stops drawing into the primary view.
        if (primary != null && primary.videoTrack != null && primary.videoTrack != videoTrack) {
            primary.videoTrack.removeSink(primaryView.getVideoView());
        }
        primary = item(sid, identity, videoTrack, audioMuted, mirror);
        primary.view = primaryView;
        show(primary);
    }

    public void addThumb(String sid, String identity, VideoTrack videoTrack,
                         boolean audioMuted, boolean mirror) {
        // Removing first makes a repeated sid replace its thumbnail instead of adding a second
        // view.
        removeThumb(sid);
        Item thumb = item(sid, identity, videoTrack, audioMuted, mirror);
        if (thumbsView != null) {
            thumb.view = new ParticipantPrimaryView(thumbsView.getContext());
            thumb.view.showIdentityBadge(false);
            float density = thumbsView.getResources().getDisplayMetrics().density;
            // Each thumbnail is 96 x 128 dp, e.g. 192 x 256 px at density 2.
            thumbsView.addView(thumb.view, new LinearLayout.LayoutParams(
                    (int) (96 * density), (int) (128 * density)));
            show(thumb);
        }
        thumbs.put(sid, thumb);
    }

    public void removeThumb(String sid) {
        Item thumb = thumbs.remove(sid);
        if (thumb != null && thumb.view != null) {
            if (thumb.videoTrack != null) {
                thumb.videoTrack.removeSink(thumb.view.getVideoView());
            }
            thumbsView.removeView(thumb.view);
        }
    }

    /** New mute mark and mirroring for the participant, wherever it is shown. */
    public void update(String sid, boolean audioMuted, boolean mirror) {
        // The primary is matched first, so a sid that is both large and a thumbnail is updated
        // only in the primary view.
        Item it = primary != null && primary.sid.equals(sid) ? primary : thumbs.get(sid);
        if (it != null) {
            it.audioMuted = audioMuted;
            it.mirror = mirror;
            if (it.view != null) {
                show(it);
            }
        }
    }

    /** Takes every video out of its view, e.g. when the call ends. */
    public void removeAll() {
        // Keys are copied first because removeThumb changes the map during the loop.
        for (String sid : thumbs.keySet().toArray(new String[0])) {
            removeThumb(sid);
        }
        if (primary != null && primary.videoTrack != null) {
            primary.videoTrack.removeSink(primaryView.getVideoView());
        }
        primary = null;
    }

    private static Item item(String sid, String identity, VideoTrack videoTrack,
                             boolean audioMuted, boolean mirror) {
        Item it = new Item();
        // A null sid becomes "" so the equals in update cannot fail on it.
        it.sid = sid == null ? "" : sid;
        it.identity = identity;
        it.videoTrack = videoTrack;
        it.audioMuted = audioMuted;
        it.mirror = mirror;
        return it;
    }

    private static void show(Item it) {
        it.view.setIdentity(it.identity);
        it.view.setMuted(it.audioMuted);
        it.view.setMirror(it.mirror);
        if (it.videoTrack != null) {
            it.videoTrack.addSink(it.view.getVideoView());
        }
        // Without a track the video area is hidden and the view's background shows through.
        it.view.setVideoShown(it.videoTrack != null);
    }
}
