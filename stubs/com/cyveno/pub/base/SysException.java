// Stand-in for the maker's com.cyveno.pub library (not served by any registry).
package com.cyveno.pub.base;

public class SysException extends FLException {

    public SysException(String message) {
        super(message);
    }

    public SysException(String message, Throwable cause) {
        super(message, cause);
    }
}
