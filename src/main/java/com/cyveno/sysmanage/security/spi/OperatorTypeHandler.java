/*
 * Declares load by number or name, list, add, update and delete for OperatorType records, each
 * using the caller's Connection and throwing FLException.
 */
package com.cyveno.sysmanage.security.spi;

import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.OperatorType;

import java.sql.Connection;

public interface OperatorTypeHandler {

    OperatorType loadByNo (int typeNo, Connection conn)
        throws FLException;

    OperatorType loadByName (String name, Connection conn)
        throws FLException;

    OperatorType[] queryAll (Connection conn)
        throws FLException;

    void add (OperatorType operatorType, Connection conn)
        throws FLException;

    void update (OperatorType operatorType, Connection conn)
        throws FLException;

    /**
     * Deletion takes only the type number.
     */
    void delete (int typeNo, Connection conn)
        throws FLException;
}
