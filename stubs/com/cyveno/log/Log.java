// Stand-in for the maker's com.cyveno.log library (not served by any registry): hands on to commons-logging.
package com.cyveno.log;

public class Log {

    private final org.apache.commons.logging.Log target;

    Log(org.apache.commons.logging.Log target) {
        this.target = target;
    }

    public boolean isDebugEnabled() {
        return target.isDebugEnabled();
    }

    public void debug(Object message) {
        target.debug(message);
    }

    public void info(Object message) {
        target.info(message);
    }

    public void error(Object message) {
        target.error(message);
    }

    public void error(Object message, Throwable t) {
        target.error(message, t);
    }
}
