/*
 * Declares one argument-free check that signals failure only by throwing FLException.
 */
package com.cyveno.sysmanage.security.spi;

import com.cyveno.pub.base.FLException;

public interface CheckMacHandler {
    void check() throws FLException;
}
