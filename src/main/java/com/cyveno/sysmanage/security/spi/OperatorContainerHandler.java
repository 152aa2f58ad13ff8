/*
 * Declares load by number or name, list, add, update and delete for OperatorContainer records,
 * each on a Connection the caller owns.
 */
package com.cyveno.sysmanage.security.spi;

import com.cyveno.pub.base.FLException;
import com.cyveno.pub.base.SysException;
import com.cyveno.sysmanage.security.om.OperatorContainer;
import com.cyveno.sysmanage.security.om.OperatorPrincipal;

import java.sql.Connection;

public interface OperatorContainerHandler {

    OperatorContainer loadByNo (int containerNo, Connection conn)
        throws FLException;

    OperatorContainer loadByName (String name, Connection conn)
        throws FLException;

    OperatorContainer[] queryAll (Connection conn)
        throws FLException;

    /**
     * 获取容器以及容器内部容器的所有操作员
     * @param container
     * @param domainNo
     * @param conn
     * @return
     * @throws SysException
     */
    OperatorPrincipal[] getAllOperators (OperatorContainer container, int domainNo,
        Connection conn) throws SysException;

    /**
     * Unlike the rest of this interface, getAllOperators above declares SysException instead of
     * FLException, so callers need a catch for that type.
     */
    void add (OperatorContainer container, Connection conn)
        throws FLException;

    void update (OperatorContainer container, Connection conn)
        throws FLException;

    /**
     * Deletion takes only the container number, while add and update take the whole object.
     */
    void delete (int containerNo, Connection conn)
        throws FLException;
}
