/*
 * Pairs getConn, which returns a Connection, with an argument-free freeConn.
 */
package com.cyveno.sysmanage.security.spi;

import com.cyveno.pub.base.FLException;

import java.sql.Connection;

public interface PersistentConnHandler {

    Connection getConn()
        throws FLException;

    void freeConn()
        throws FLException;
}
