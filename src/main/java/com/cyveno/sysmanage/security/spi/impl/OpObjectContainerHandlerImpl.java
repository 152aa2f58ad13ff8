/*
 * Creates, updates, deletes and looks up operation-object containers by delegating to a container
 * DAO, and lists a container's operation objects through OpObjectDao. getAllOpObject is the one
 * method that uses both: it first resolves the container number to a container through loadByNo,
 * then asks the object DAO for that container's objects in a domain. Both DAOs are set through
 * setters and are used with the caller's connection.
 */
package com.cyveno.sysmanage.security.spi.impl;

import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.OpObject;
import com.cyveno.sysmanage.security.om.OpObjectContainer;
import com.cyveno.sysmanage.security.spi.OpObjectContainerHandler;
import com.cyveno.sysmanage.security.spi.impl.dao.OpObjectContainerDao;
import com.cyveno.sysmanage.security.spi.impl.dao.OpObjectDao;

import java.sql.Connection;

public class OpObjectContainerHandlerImpl implements OpObjectContainerHandler {

     /**
      * The field has the same name as its type, so inside this class OpObjectContainerDao.x refers
      * to this field, not to a static member of the type.
      */
     private OpObjectContainerDao OpObjectContainerDao;
     private OpObjectDao opObjectDao;

     public void setOpObjectContainerDao(OpObjectContainerDao OpObjectContainerDao) {
          this.OpObjectContainerDao = OpObjectContainerDao;
     }

     public void setOpObjectDao(OpObjectDao opObjectDao) {
          this.opObjectDao = opObjectDao;
     }

     @Override
     public void add(OpObjectContainer oc, Connection conn) throws FLException {
          OpObjectContainerDao.insert(oc, conn);
     }

     @Override
     public void update(OpObjectContainer oc, Connection conn) throws FLException {
          OpObjectContainerDao.update(oc, conn);
     }

     @Override
     public void delete(int no, Connection conn) throws FLException {
          OpObjectContainerDao.delete(no, conn);
     }

     @Override
     public OpObjectContainer loadByNo(int no, Connection conn) throws FLException {
          return OpObjectContainerDao.loadByNo(no, conn);
     }

     @Override
     public OpObjectContainer loadByName(String name, Connection conn) throws FLException {

          return OpObjectContainerDao.loadByName(name, conn);
     }

     @Override
     public OpObjectContainer[] queryAll(Connection conn) throws FLException {
          return OpObjectContainerDao.queryAllOpObjContainer(conn);
     }
     
     @Override
     public OpObjectContainer[] queryProductOpObjContainer(int productNo ,Connection conn) throws FLException{
          return OpObjectContainerDao.queryProductOpObjContainer(productNo, conn);
     } 

     @Override
     public OpObject[] getAllOpObject(int containerNo,int domainNo, Connection conn) throws FLException {

          // The container comes from this class's own loadByNo and is passed on to opObjectDao
          // without a null check.
          OpObjectContainer container = loadByNo(containerNo, conn);

          return opObjectDao.getAllOpObject(container, domainNo, conn);
     }

}
