/*
 * Declares add, update, delete and load by number for Product records, plus listings of all
 * products, effective products, and effective products of one String type, all on a
 * caller-supplied Connection.
 */
package com.cyveno.sysmanage.security.spi;

import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.Product;

import java.sql.Connection;

public interface ProductHandler {

    void addProduct(Product product, Connection conn)
        throws FLException;

    void updateProduct(Product product, Connection conn)
        throws FLException;

    void deleteProduct(int productNo, Connection conn)
        throws FLException;

    Product loadByNo(int productNo, Connection conn)
        throws FLException;

    Product[] getAllProducts(Connection conn)
        throws FLException;

    Product[] getAllEffProducts(Connection conn)
        throws FLException;

    Product[] getEffProductsByType(String type, Connection conn)
        throws FLException;
}
