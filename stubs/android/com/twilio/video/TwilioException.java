// Stand-in for Twilio Video's TwilioException (no media cloud here): why a room failed or closed.
package com.twilio.video;

public class TwilioException extends Exception {
    public static final int ACCESS_TOKEN_INVALID_EXCEPTION = 20101;

    public TwilioException(int code, String message) {
        super(code + ": " + message);
    }
}
