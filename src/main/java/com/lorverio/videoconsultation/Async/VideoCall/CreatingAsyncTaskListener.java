/*
 * Callback receiving a room-creation response body, a passed-through value and the HTTP status.
 */
package com.lorverio.videoconsultation.Async.VideoCall;

public interface CreatingAsyncTaskListener<String> {

    void onCreatingRoomCompleteListener(String result,String startvideo,int statusCode);

}
