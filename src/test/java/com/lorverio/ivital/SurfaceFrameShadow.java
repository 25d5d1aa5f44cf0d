package com.lorverio.ivital;

import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Robolectric's SurfaceView holder answers getSurfaceFrame() with null, where a device gives an
 * empty frame until the surface exists (views.Wave reads it when built): this holder does as the
 * device does. Registered for every test in robolectric.properties.
 */
@Implements(SurfaceView.class)
public class SurfaceFrameShadow extends ShadowSurfaceView {

    private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
        @Override
        public Rect getSurfaceFrame() {
            return new Rect();
        }
    };

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }
}
