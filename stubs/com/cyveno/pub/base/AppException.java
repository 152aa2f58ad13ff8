// Stand-in for the maker's com.cyveno.pub library (not served by any registry).
package com.cyveno.pub.base;

public class AppException extends FLException {

    public AppException(String message) {
        super(message);
    }

    public AppException(String message, Throwable cause) {
        super(message, cause);
    }
}
