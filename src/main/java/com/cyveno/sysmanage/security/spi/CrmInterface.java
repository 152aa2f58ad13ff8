package com.cyveno.sysmanage.security.spi;

import com.cyveno.pub.base.FLException;

import java.sql.Connection;

/**
 * Subscription lookup for one domain and product, run on the caller's Connection.
 */
public interface CrmInterface {
    /**
     * The argument order is domainNo then productNo.
     */
    boolean isSubscribe (int domainNo, int productNo, Connection conn)throws FLException;
}
