package com.cyveno.sysmanage.security.spi;

import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.ProductOrder;

import java.sql.Connection;

/**
 * Read-only queries on product order records.
 */
public interface ProductOrderHandler {

    /**
     * One record is identified by the domain number and the product number together.
     */
    ProductOrder loadByNo(int domainNo, int productNo, Connection conn)
        throws FLException;

    ProductOrder[] getAllOrderProducts(int domainNo, Connection conn)
        throws FLException;

    /**
     * The effective-only counterpart of getAllOrderProducts.
     */
    ProductOrder[] getAllEffOrderProducts(int domainNo, Connection conn)
        throws FLException;
}
