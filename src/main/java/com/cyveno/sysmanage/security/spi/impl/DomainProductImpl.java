package com.cyveno.sysmanage.security.spi.impl;

import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.spi.DomainProductInterface;
import com.cyveno.sysmanage.security.spi.impl.dao.impl.mysql.DBUtilImpl;
import com.cyveno.sysmanage.security.spi.impl.dao.impl.mysql.DomainProductDaoImpl;
import com.cyveno.sysmanage.security.utils.DBUtilFactory;

import java.sql.Connection;

/**
 * 由 DomainProductDaoImpl 判断域是否拥有该产品的权限
 */
public class DomainProductImpl implements DomainProductInterface {

     @Override
     public boolean checkIfDomainHasProductPermission(int domainNo, int productNo, Connection conn)
               throws FLException {
          // A new DAO instance is created on every call rather than injected, so it cannot be
          // replaced through a setter. It is the one of the database DBUtilFactory chose (db_type).
          return (DBUtilFactory.getIntance().getDBUtilImpl() instanceof DBUtilImpl
                    ? new DomainProductDaoImpl()
                    : new com.cyveno.sysmanage.security.spi.impl.dao.impl.DomainProductDaoImpl())
                    .checkIfDomainHasProductPermission(domainNo, productNo, conn);
     }

}
