/*
 * Stacks a full-size VideoView and two text badges in a FrameLayout: the name at bottom-start and
 * the muted mark at top-end, both drawn over the video because they are added after it. The mark's
 * visibility is the only mute state kept, and showBadge decides whether a non-empty name is shown.
 */
package com.lorverio.videoconsultation.videoroom;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorverio.videoconsultation.R;
import com.twilio.video.VideoView;

/**
 * One participant's video with a name badge and a "muted" mark over it. Used as the large view of
 * a call and, made in code, as each thumbnail.
 */
public class ParticipantPrimaryView extends FrameLayout {

    private final VideoView videoView;
    private final TextView identityBadge;
    private final TextView mutedBadge;
    /**
     * Cleared for thumbnails; setIdentity consults it each time.
     */
    private boolean showBadge = true;

    public ParticipantPrimaryView(Context context) {
        this(context, null);
    }

    public ParticipantPrimaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);

        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        identityBadge = badge(context, Gravity.BOTTOM | Gravity.START);
        mutedBadge = badge(context, Gravity.TOP | Gravity.END);
        mutedBadge.setText(R.string.vcroom_audio_muted);
        mutedBadge.setVisibility(GONE);
    }

    private TextView badge(Context context, int gravity) {
        TextView tv = new TextView(context);
        tv.setTextColor(Color.WHITE);
        tv.setBackgroundColor(0x99000000);
        // 6 dp base: e.g. at density 2, 12 px left and right, 6 px top and bottom, and 12 px
        // margins.
        int pad = (int) (6 * getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad / 2, pad, pad / 2);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity);
        lp.setMargins(pad, pad, pad, pad);
        addView(tv, lp);
        return tv;
    }

    public VideoView getVideoView() {
        return videoView;
    }

    public void setIdentity(String identity) {
        identityBadge.setText(identity);
        // A null or empty name hides the badge.
        identityBadge.setVisibility(showBadge && identity != null && identity.length() > 0 ? VISIBLE : GONE);
    }

    public CharSequence getIdentity() {
        return identityBadge.getText();
    }

    public void showIdentityBadge(boolean show) {
        showBadge = show;
        // Reapplies the current text so the new flag takes effect at once.
        setIdentity(identityBadge.getText().toString());
    }

    public void setMuted(boolean muted) {
        mutedBadge.setVisibility(muted ? VISIBLE : GONE);
    }

    public boolean isMuted() {
        // Mute state is read back from the mark's visibility.
        return mutedBadge.getVisibility() == VISIBLE;
    }

    public void setMirror(boolean mirror) {
        videoView.setMirror(mirror);
    }

    /** The video area is shown only while a video track is rendered into it. */
    void setVideoShown(boolean shown) {
        // INVISIBLE, not GONE, keeps the video area's size in the layout.
        videoView.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
    }
}
