// Stand-in for the maker's com.cyveno.log library (not served by any registry).
package com.cyveno.log;

import org.apache.commons.logging.LogFactory;

public class LogConfig {

    public static Log getLog(Class clazz) {
        return new Log(LogFactory.getLog(clazz));
    }
}
