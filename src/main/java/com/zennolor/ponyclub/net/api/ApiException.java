package com.zennolor.ponyclub.net.api;

/**
 * A failed server call. The message is what the user is shown: the server's own message for an
 * HTTP error, or a short Chinese text for a network or parse failure.
 */
public class ApiException extends Exception {

    public ApiException(String message) {
        super(message);
    }

    public ApiException(String message, Throwable cause) {
        super(message, cause);
    }
}
