/*
 * Runs as a java.util.TimerTask that asks the injected security cache handler for a full refresh,
 * updateCache(true), on each tick. setSecurityCacheHandler must be called before the task is
 * scheduled.
 */
package com.cyveno.sysmanage.security.spi.impl;

import com.cyveno.log.Log;
import com.cyveno.log.LogConfig;
import com.cyveno.sysmanage.security.spi.SecurityCacheHandler;
import com.cyveno.sysmanage.security.spi.SecurityCacheUpdateHandler;

import java.util.TimerTask;

public class SecurityCacheFullUpdateHandlerImpl extends TimerTask implements SecurityCacheUpdateHandler {
    private static final Log LOG  = LogConfig.getLog(SecurityCacheFullUpdateHandlerImpl.class);
    private SecurityCacheHandler securityCacheHandler;

    public SecurityCacheFullUpdateHandlerImpl() {

    }

    public void setSecurityCacheHandler(SecurityCacheHandler securityCacheHandler) {
        this.securityCacheHandler = securityCacheHandler;
    }

    public void run() {
        // Any exception is caught and printed, because one escaping run would stop the Timer
        // thread and every later refresh.
        try {
            securityCacheHandler.updateCache(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void cancle(){
        System.out.println("......................cancle.........................");
        super.cancel();
    }

}
