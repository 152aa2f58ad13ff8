/*
 * Product maintenance for the security module; each method passes its arguments and the caller's
 * Connection unchanged to the injected ProductDao and returns its result.
 */
package com.cyveno.sysmanage.security.spi.impl;

import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.Product;
import com.cyveno.sysmanage.security.spi.ProductHandler;
import com.cyveno.sysmanage.security.spi.impl.dao.ProductDao;

import java.sql.Connection;

/**
 * 连接服务 产品管理接口实现
 * 
 */
public class ProductHandlerImpl implements ProductHandler{
	
	/**
	 * Must be set through setProductDao before any method runs, since none checks it for null.
	 */
	private ProductDao productDao;

	public void setProductDao(ProductDao productDao) {
		this.productDao = productDao;
	}
	
	/**
	 * @see com.cyveno.sysmanage.security.spi.ProductHandler#addProduct(Product product, Connection conn)
	 */
	public void addProduct(Product product, Connection conn) throws FLException {
		this.productDao.addProduct(product, conn);	
	}

	/**
	 * @see com.cyveno.sysmanage.security.spi.ProductHandler#deleteProduct(int productNo, Connection conn)
	 */
	public void deleteProduct(int productNo, Connection conn) throws FLException {
		// Deletion is routed to the DAO's setProductIneff call rather than to a removal method, so
		// its effect on the stored product is decided there.
		this.productDao.setProductIneff(productNo, conn);
	}

	/**
	 * @see com.cyveno.sysmanage.security.spi.ProductHandler#loadByNo(int productNo, Connection conn)
	 */
	public Product loadByNo(int productNo, Connection conn) throws FLException {
		return this.productDao.loadByNo(productNo, conn);
	}
	
	/**
	 * @see com.cyveno.sysmanage.security.spi.ProductHandler#updateProduct(Product product, Connection conn)
	 */
	public void updateProduct(Product product, Connection conn) throws FLException {
		this.productDao.updateProduct(product, conn);
	}

	/**
	 * @see com.cyveno.sysmanage.security.spi.ProductHandler#getAllProducts(Connection conn)
	 */
	public Product[] getAllProducts(Connection conn) throws FLException {
		// The three listing methods differ only in which DAO query each reaches: all products, the
		// Eff products, and the Eff products of one type.
		return this.productDao.getAllProducts(conn);
	}

	/**
	 * @see com.cyveno.sysmanage.security.spi.ProductHandler#getAllEffProducts(Connection conn)
	 */
	public Product[] getAllEffProducts(Connection conn) throws FLException {
		return this.productDao.getAllEffProducts(conn);
	}

	/**
	 * @see com.cyveno.sysmanage.security.spi.ProductHandler#getEffProductsByType(String type,Connection conn)
	 */
	public Product[] getEffProductsByType(String type,Connection conn) throws FLException {
		return this.productDao.getEffProductsByType(type,conn);
	}
}
