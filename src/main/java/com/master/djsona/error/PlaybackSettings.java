package com.master.djsona.error;

/**
 * An error code with its message, carried by CodedException.
 */
public class PlaybackSettings {
    public final int code;
    private final String message;

    public PlaybackSettings(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
