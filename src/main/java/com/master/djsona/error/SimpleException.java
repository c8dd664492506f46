/*
 * A checked exception with only an optional message and no cause.
 */
package com.master.djsona.error;

public class SimpleException extends Exception {
    public SimpleException() {
        super();
    }

    public SimpleException(String message) {
        super(message);
    }
}
