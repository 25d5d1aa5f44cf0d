/*
 * RelativeLayout that hands its touch events to a GestureDetector supplied through
 * setGestureDetector. It reports an event as handled only when that detector does.
 */
package com.lorverio.ivital.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class SwippeableRelativeLayout extends RelativeLayout {


    String TAG="Result";

    public SwippeableRelativeLayout(Context context) {
        super(context);
    }

    public SwippeableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private GestureDetector mGestureDetector;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean onTouchEvent=false;
        try {
            if (event != null){
                // With no detector set, this returns false, so the layout never claims the gesture
                // and touches pass on as usual.
                onTouchEvent = mGestureDetector != null && mGestureDetector.onTouchEvent(event);
            }
        }catch (StackOverflowError e){
            Log.e(TAG,""+e.getMessage());
        }
        return onTouchEvent;
    }


    public void setGestureDetector(GestureDetector detector) {

        this.mGestureDetector = detector;
    }
}
