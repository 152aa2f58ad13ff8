/*
 * Implements the MAC check as a no-op: check() returns at once and never throws.
 */
package com.cyveno.sysmanage.security.spi.impl;

import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.spi.CheckMacHandler;

public class CheckMacHandlerImpl implements CheckMacHandler {

     @Override
     public void check() throws FLException {
          // 不做 MAC 校验
     }
}
