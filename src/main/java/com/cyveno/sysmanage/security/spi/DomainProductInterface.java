package com.cyveno.sysmanage.security.spi;

import com.cyveno.pub.base.FLException;

import java.sql.Connection;

/**
 * Product permission check for a domain, run on the caller's Connection.
 */
public interface DomainProductInterface {

    /**
     * The argument order is productNo then domainNo, the reverse of CrmInterface.isSubscribe.
     */
    boolean checkIfDomainHasProductPermission (int productNo, int domainNo, Connection conn) throws FLException;
}
