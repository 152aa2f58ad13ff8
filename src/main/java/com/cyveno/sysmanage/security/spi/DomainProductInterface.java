/*
 * Declares one boolean query over a domain number and product number pair, run on the caller's
 * Connection.
 */
package com.cyveno.sysmanage.security.spi;

import com.cyveno.pub.base.FLException;

import java.sql.Connection;

public interface DomainProductInterface {

    boolean checkIfDomainHasProductPermission (int domainNo, int productNo, Connection conn) throws FLException;
}
