/*
 * Declares the operations on operation-object containers: registering, updating and deleting them,
 * looking them up by number, by name or by product, and listing the objects a container holds in
 * one domain. Every method works on a Connection the caller passes in and reports failure as
 * FLException, so the caller owns the connection and any transaction that spans several calls.
 * Deletion takes an array of container numbers, so one call can remove several containers.
 */
package com.cyveno.sysmanage.security.services;

import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.OpObject;
import com.cyveno.sysmanage.security.om.OpObjectContainer;

import java.sql.Connection;

public interface OpObjectContainerManager {
    // register an operation-object container
    public void registerOpObjectContainer(int operatorNo,
                                          OpObjectContainer container,
                                          Connection conn) throws FLException;

    // update an operation-object container
    public void updateOpObjectContainer(int operatorNo,
                                        OpObjectContainer container,
                                        Connection conn) throws FLException;

    // delete operation-object container
    public void deleteOpObjectContainer(int operatorNo,
                                        int[] containerNos,
                                        Connection conn) throws FLException;

    // load an operation-object container
    public OpObjectContainer loadByNo(int containerNo,
                                      Connection conn) throws FLException;

    /**
     * Looks a container up by its name where loadByNo uses its number; the other lookups return
     * arrays.
     */
    public OpObjectContainer loadByName(String containerName,
                                        Connection conn) throws FLException;

    // get all operation-object container
    public OpObjectContainer[] getAllOpObjectContainer(Connection conn) throws
            FLException;

    /**
     * Narrows the listing to one product number, where getAllOpObjectContainer applies no filter.
     */
    public OpObjectContainer[] getProductOpObjectContainer(int productNo,
                                                           Connection conn) throws FLException;

    /**
     * containerNo comes before domainNo; both are plain ints, so a swapped call still compiles.
     */
    public OpObject[] getAllOpObject(int containerNo, int domainNo,
                                     Connection conn) throws FLException;
}
