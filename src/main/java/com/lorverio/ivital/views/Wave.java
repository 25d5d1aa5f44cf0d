/*
 * Draws a scrolling line graph of amplitude samples directly onto a SurfaceView. Callers feed
 * values through addAmp, which buffers them until mBufferSize have arrived. It then locks only the
 * strip just ahead of the previous point, repaints that strip with the background colour and joins
 * the new samples with segments pointStep pixels apart, wrapping to the left edge when the width
 * runs out. Surface callbacks and visibility changes toggle isRunning, and addAmp ignores samples
 * while it is false. The buffer, its index, the last point, mMaxValue and mBufferSize are static,
 * so every Wave instance shares them.
 */
package com.lorverio.ivital.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.lorverio.ivital.R;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Wave extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    private Paint mPaint = null;
    public float[] points;
    protected Paint paint;
    public static int mDataBufferIndex = 0;
    /**
     * Holds samples waiting to be drawn; addAmp uses only the first mBufferSize slots.
     */
    public static int[] mDataBuffer;
    private final LinkedList<Short> pointList = new LinkedList<Short>();
    private SurfaceHolder mHolder;

    private int  mWidth            = 0;
    private int  mHeight           = 0;
    private int  mCenterY          = 0;
    private short[] mWaveData;

    private float mLineWidth;
    /**
     * Horizontal distance in pixels between consecutive samples.
     */
    private float     pointStep    ;

    /**
     * The sample value that maps to the top edge; 0 maps to the bottom.
     */
    public static int mMaxValue       ;
    public static int mBufferSize     ;
    protected int mGridColor = Color.parseColor("#D7D7D7");
    /**
     * End of the last drawn segment. When it is null, the next sample only sets a new starting
     * point at x = 0.
     */
    public static Point mLastPoint = null;

    private boolean   isRunning    = false;
    private boolean   isDraw       = false;

    List<Short> nativeDatas = null;
    private ExecutorService mDrawWaveThread = Executors.newSingleThreadExecutor();
    volatile ThreadPoolExecutor singleThreadExecutor;

    public Wave(Context context) {
        this(context, null);
    }

    public Wave(Context context, AttributeSet attrs) {
        super(context, attrs);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.WaveformView,
                0, 0
        );
        int mLineColor;
        int mbg;
        // Attributes are read by index in R.styleable.WaveformView: 0 is the background colour
        // (default black), 1 the buffer size (5), 2 the line width (2dp), 3 the max value (128), 4
        // the point step (1.4dp) and 5 the line colour.
        mLineColor = typedArray.getColor(5, getResources().getColor(R.color.waveform_background));
        mLineWidth = typedArray.getDimension(2, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.F, metrics));
        pointStep = typedArray.getDimension(4,TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.4f, metrics));
        mBufferSize = typedArray.getInt(1, 5);
        mMaxValue = typedArray.getInteger(3, 128);

        // Must run after mBufferSize is read, because initView sizes mDataBuffer from it.
        initView();
        mPaint = new Paint();
        mPaint.setColor(mLineColor);
        mPaint.setStrokeWidth(mLineWidth);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeCap(Paint.Cap.ROUND); // set the paint round cap
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mbg=typedArray.getColor(0, Color.parseColor("#000000"));
        typedArray.recycle();
        paint = new Paint();
        paint.setColor(mbg);
    }

    private void initView() {
        // The holder and callback are set up only once, so later calls from surfaceCreated don't
        // register the callback twice.
        if (mHolder == null) {
            mHolder = getHolder();
            mHolder.addCallback(this);
            setZOrderOnTop(false);
            mHolder.setFormat(PixelFormat.TRANSLUCENT);
        }
        // Before the surface exists this frame can be empty, which gives a zero-length points
        // array; surfaceCreated calls initView again once the surface exists.
        Rect rect = mHolder.getSurfaceFrame();
        mHeight = rect.height();
        mCenterY = rect.centerY();
        mWidth = rect.width();
        mDataBuffer = new int[mBufferSize*2];
        // Resets the trace so the next sample starts a new line at the left edge.
        mDataBufferIndex=0;
        mLastPoint = null;
        points = new float[mWidth*4];
    }

    public void addAmp(int amp) {

        Log.d("point", String.valueOf(amp));
        // While stopped, incoming samples are dropped and any partly filled buffer is discarded.
        if (!isRunning) {
            mDataBufferIndex = 0;
            Log.d("points10", String.valueOf(amp)+" - "+String.valueOf(mDataBufferIndex)+" - "+mBufferSize+" - "+mLastPoint);
            return;

        }
        Log.d("points0", String.valueOf(amp)+" - "+String.valueOf(mDataBufferIndex)+" - "+mBufferSize);
        if (mLastPoint == null) {
            Log.d("points1", String.valueOf(amp));
            mLastPoint = new Point();
            mLastPoint.x = 0;
            // Maps an amplitude to a y value that grows downward. With mHeight 200 and mMaxValue
            // 128, amp 64 gives 200 - 1.5625 * 64 = 100; amp 0 gives the bottom row, amp 128 the
            // top, and larger amps land above the view.
            mLastPoint.y = (int) (mHeight - (float) mHeight / mMaxValue * amp);

            return;
        }
        mDataBuffer[mDataBufferIndex++] = amp;
        if (mDataBufferIndex >= mBufferSize) {
            try {
                Log.d("points2", String.valueOf(amp));
                mDataBufferIndex = 0;
                int DrawStartIndex = 0;
                // Counts the steps that still fit before the right edge, capped at the buffer
                // size. For example, width 300, x 294 and step 1.4 give 4.
                int Points = (int) ((mWidth - mLastPoint.x) / pointStep);
                if (Points > mBufferSize) {
                    Points = mBufferSize;
                }
                int lastPointx = (int) (mLastPoint.x + (pointStep * (Points)));
                Canvas canvas = null;
                // Locks only the strip from the last point to two steps past the new end, at full
                // height plus the line width, so the rest of the old trace stays on screen.
                canvas = mHolder.lockCanvas(new Rect(mLastPoint.x, 0, (int)(lastPointx + pointStep*2), (int) (mHeight + mLineWidth)));
                if (canvas==null){
                    // With no canvas to draw on, the buffered samples are discarded, because the
                    // index was already reset to 0.
                    return;
                }
                // Painting the strip with the background colour erases the older trace just ahead
                // of the new segments.
                canvas.drawRect(new Rect(mLastPoint.x, 0, (int)(lastPointx + pointStep*2), (int) (mHeight + mLineWidth)),paint);
                while (DrawStartIndex < Points) {
                    Log.d("points3", String.valueOf(amp));
                    Point p0 = new Point();
                    p0.x = (int) (mLastPoint.x + pointStep);
                    p0.y = (int) (mHeight - (float) mHeight / mMaxValue * mDataBuffer[DrawStartIndex]);
                    canvas.drawLine(mLastPoint.x, mLastPoint.y, p0.x, p0.y, mPaint);
                    mLastPoint = p0;
                    DrawStartIndex++;
                }
                mHolder.unlockCanvasAndPost(canvas);
                postInvalidate();
                // If less than one step of room is left, the next segment starts at x = 0 and
                // keeps the last y.
                int lastRoundPoint = (int) ((mWidth - mLastPoint.x) / pointStep);
                if (lastRoundPoint < 1) {
                    Log.d("points4", String.valueOf(amp));
                    mLastPoint.x = 0;
                }
                // if not all buffered points fit, keep the rest for the next round
                int overSized = Points;
                if (overSized < mBufferSize) {
                    Log.d("points5", String.valueOf(amp));
                    Log.e("<<<wave>>>", "addAmp: "+overSized );
                    // Samples that didn't fit are moved to the front of the buffer, and drawing
                    // restarts from the left edge. In the example above with buffer size 5, 4
                    // samples are drawn and 1 is kept.
                    mDataBufferIndex = mBufferSize - overSized;
                    for (int index = 0; index < mDataBufferIndex; index++) {
                        Log.d("points6", String.valueOf(amp));
                        mDataBuffer[index] = mDataBuffer[overSized + index];
                    }
                    mLastPoint.x = 0;
                    Log.e("<<<wave>>>", "drawLine mDataBufferIndex:" + mDataBufferIndex + " Points:" + overSized);
                }else {
                    Log.d("points7", String.valueOf(amp));
                    Log.d("wave","Entered into else partt");
                }

            } catch (Exception e) {
                // On any exception the round is abandoned, with the index already 0.
                Log.d("points8", String.valueOf(amp));
                Log.d("wave",String.valueOf(e.getMessage()));
                return;
            }

        } else {
            // The buffer is not full yet, so nothing is drawn.
            Log.d("points9", String.valueOf(amp));
            Log.d("wave","Entered into else part");
        }
    }

    /**
     * sets the surface state of the wave to top-level or below its regular form over other views.
     */
    public void setSurfaceState(boolean isOnTop) {
        setZOrderOnTop(isOnTop);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // Only VISIBLE and INVISIBLE change the state; GONE leaves isRunning as it was.
        if (visibility == VISIBLE) {
            isRunning = true;
        } else if (visibility == INVISIBLE) {
            isRunning = false;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Updates the sizes that addAmp uses but does not resize points or mDataBuffer.
        mHeight = h;
        mWidth = w;
        mCenterY = h / 2;
    }



    @Override
    public void run() {
        // Loops while isRunning is true, only copying isDraw into a local.
        while (isRunning) {
            boolean isDraw = this.isDraw;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Re-reads the surface size and resets the trace before drawing is enabled.
        initView();
        isRunning = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Stops addAmp from locking a canvas on a surface that is going away.
        isRunning = false;
    }

    private void startSingleThreadExecutor() {

        // Any earlier executor is shut down at once before a new one-thread executor replaces it.
        // The new one queues up to 10 tasks and rejects more while a task is running.
        if (singleThreadExecutor != null && !singleThreadExecutor.isShutdown()) {
            singleThreadExecutor.shutdownNow();
        }

        singleThreadExecutor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
                new ArrayBlockingQueue<Runnable>(10));
    }

    /**
     * clear previous data from collections
     */
    public void clearDatas() {

        // Empties the point lists, sets isDraw and reallocates points for the current width; the
        // sample buffer and mLastPoint are left as they are.
        if (pointList != null) {
            pointList.clear();
        }
        if (nativeDatas != null) {
            nativeDatas.clear();
        }
        isDraw = true;
        points = new float[mWidth * 4];
    }

}
