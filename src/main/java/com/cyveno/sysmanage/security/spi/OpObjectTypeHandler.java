/*
 * Declares load, list, add, update and delete for OpObjectType records, plus links between a type
 * number and operation numbers. Each call uses the caller's Connection and throws FLException.
 */
package com.cyveno.sysmanage.security.spi;

import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.OpObjectType;

import java.sql.Connection;

public interface OpObjectTypeHandler {

    OpObjectType loadByNo (int typeNo, Connection conn)
        throws FLException;

    OpObjectType loadByName (String name, Connection conn)
        throws FLException;

    OpObjectType[] queryAll (Connection conn)
        throws FLException;

    void addOpObjectType (OpObjectType opObjectType, Connection conn)
        throws FLException;

    void updateOpObjectType (OpObjectType opObjectType, Connection conn)
        throws FLException;

    void deleteOpObjectType (int typeNo, Connection conn)
        throws FLException;

    /**
     * Links an operation number to a type, with an auth name.
     */
    void addOpObjTypeAuth (int typeNo, int operationNo, String authName, Connection conn)
        throws FLException;

    /**
     * Removes one type and operation pair; deleteOpObjectTypeAllAuth below takes only the type
     * number and covers every link of that type.
     */
    void deleteOpObjectTypeAuth (int typeNo, int operationNo, Connection conn)
        throws FLException;

    void deleteOpObjectTypeAllAuth (int typeNo, Connection conn)
        throws FLException;
}
