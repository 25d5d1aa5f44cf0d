/*
 * Callback that receives the end-call reply body and its HTTP status code.
 */
package com.lorverio.videoconsultation.Async.VideoCall;

public interface EndingVideoCallListener<T> {
    void onEndingVideoCallCompleteListener(T result, int statusCode);
}
