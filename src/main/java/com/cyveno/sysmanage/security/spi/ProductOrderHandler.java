package com.cyveno.sysmanage.security.spi;

import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.ProductOrder;

import java.sql.Connection;

/**
 * Read-only queries on product order records.
 */
public interface ProductOrderHandler {

    /**
     * One record is identified by the order number and the product number together.
     */
    ProductOrder loadByNo(int orderNo, int productNo, Connection conn)
        throws FLException;

    ProductOrder[] getAllOrderProducts(int orderNo, Connection conn)
        throws FLException;

    /**
     * The effective-only counterpart of getAllOrderProducts.
     */
    ProductOrder[] getAllEffOrderProducts(int orderNo, Connection conn)
        throws FLException;
}
