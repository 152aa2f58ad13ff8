// Stand-in for the maker's com.cyveno.pub library (not served by any registry): the checked base exception.
package com.cyveno.pub.base;

public class FLException extends Exception {

    public FLException(String message) {
        super(message);
    }

    public FLException(String message, Throwable cause) {
        super(message, cause);
    }
}
