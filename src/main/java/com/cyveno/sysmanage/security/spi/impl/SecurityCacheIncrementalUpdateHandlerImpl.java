/*
 * Timer task that, each time it runs, asks the injected cache handler for an update with the flag
 * false; cancle prints a marker line and then cancels itself through TimerTask.
 */
package com.cyveno.sysmanage.security.spi.impl;

import com.cyveno.log.Log;
import com.cyveno.log.LogConfig;
import com.cyveno.sysmanage.security.spi.SecurityCacheHandler;
import com.cyveno.sysmanage.security.spi.SecurityCacheUpdateHandler;

import java.util.TimerTask;

public class SecurityCacheIncrementalUpdateHandlerImpl extends TimerTask implements
		SecurityCacheUpdateHandler {

	private final static Log LOG = LogConfig
			.getLog(SecurityCacheIncrementalUpdateHandlerImpl.class);

	private SecurityCacheHandler securityCacheHandler;

	public void setSecurityCacheHandler(SecurityCacheHandler securityCacheHandler) {
		this.securityCacheHandler = securityCacheHandler;
	}

	public void run() {
		try {
			securityCacheHandler.updateCache(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void cancle(){
		System.out.println("......................cancle.........................");
		super.cancel();
	}
}
