/*
 * Read-only lookups of product orders for a domain; each forwards its arguments and the caller's
 * Connection to the injected ProductOrderDao.
 */
package com.cyveno.sysmanage.security.spi.impl;

import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.ProductOrder;
import com.cyveno.sysmanage.security.spi.ProductOrderHandler;
import com.cyveno.sysmanage.security.spi.impl.dao.ProductOrderDao;

import java.sql.Connection;

/**
 * 连接服务 产品订购管理接口实现
 * 
 */
public class ProductOrderHandlerImpl implements ProductOrderHandler{
	
	/**
	 * Set through setProductOrderDao before use; no method checks it for null.
	 */
	private ProductOrderDao productOrderDao;

	public void setProductOrderDao(ProductOrderDao productOrderDao) {
		this.productOrderDao = productOrderDao;
	}

	/**
	 * An order is looked up by domain number and product number together.
	 */
	public ProductOrder loadByNo(int domainNo, int productNo, Connection conn)
			throws FLException {
		return this.productOrderDao.loadByNo(domainNo, productNo, conn);
	}

	/**
	 * Both listings are keyed by domain number alone and differ only in which DAO query they call.
	 */
	public ProductOrder[] getAllOrderProducts(int domainNo, Connection conn)
			throws FLException {
		return this.productOrderDao.getAllOrderProducts(domainNo, conn);
	}

	public ProductOrder[] getAllEffOrderProducts(int domainNo, Connection conn)
			throws FLException {
		return this.productOrderDao.getAllEffOrderProducts(domainNo, conn);
	}
	
}
