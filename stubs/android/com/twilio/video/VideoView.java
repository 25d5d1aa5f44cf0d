// Stand-in for Twilio Video's VideoView (no media engine here): a plain View that a video track is attached to.
package com.twilio.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class VideoView extends View implements VideoSink {
    private boolean mirror;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
        setScaleX(mirror ? -1f : 1f);
    }

    public boolean getMirror() {
        return mirror;
    }
}
