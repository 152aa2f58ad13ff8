/*
 * Declares lookup and maintenance for OpObjectContainer records, addressed by int container number
 * or by String name, plus listings of all containers or of one product's containers. Each call
 * runs on a Connection the caller passes in and fails with FLException.
 */
package com.cyveno.sysmanage.security.spi;

import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.OpObject;
import com.cyveno.sysmanage.security.om.OpObjectContainer;

import java.sql.Connection;

public interface OpObjectContainerHandler {

    OpObjectContainer loadByNo (int containerNo, Connection conn)
        throws FLException;

    OpObjectContainer loadByName (String name, Connection conn)
        throws FLException;

    OpObjectContainer[] queryAll (Connection conn)
        throws FLException;

    OpObjectContainer[] queryProductOpObjContainer (int productNo, Connection conn)
        throws FLException;

    void add (OpObjectContainer container, Connection conn)
        throws FLException;

    void update (OpObjectContainer container, Connection conn)
        throws FLException;

    /**
     * Deletion takes only the number, while add and update take the whole container object.
     */
    void delete (int containerNo, Connection conn)
        throws FLException;

    /**
     * Lists the OpObject entries for one container number and domain number together.
     */
    OpObject[] getAllOpObject(int containerNo, int domainNo, Connection conn)
        throws FLException;
}
