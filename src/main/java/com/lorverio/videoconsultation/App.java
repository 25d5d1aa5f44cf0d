package com.lorverio.videoconsultation;

/**
 * The video-consultation module's Application; com.lorverio.ivital.Application extends it.
 */
public class App extends android.app.Application {
}
