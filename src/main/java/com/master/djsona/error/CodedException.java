/*
 * A checked exception that carries a PlaybackSettings object with a code and a message. Every
 * constructor ends in the two-argument one, which takes the exception message from that object and
 * stores the object.
 */
package com.master.djsona.error;

public class CodedException extends Exception {
    PlaybackSettings error;

    public CodedException(PlaybackSettings error) {
        // Null here means the exception has no cause.
        this(error, null);
    }

    public CodedException(int code, String message) {
        this(new PlaybackSettings(code, message));
    }

    public CodedException(PlaybackSettings error, Exception throwable) {
        // A null error throws NullPointerException here, before the field is set.
        super(error.getMessage(), throwable);
        this.error = error;
    }

    public CodedException(int code, String message, Exception throwable) {
        this(new PlaybackSettings(code, message), throwable);
    }
}
