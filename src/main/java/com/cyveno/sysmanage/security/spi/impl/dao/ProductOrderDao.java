package com.cyveno.sysmanage.security.spi.impl.dao;

import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.ProductOrder;

import java.sql.Connection;

/**
 * 产品订购信息DAO
 *
 */
public interface ProductOrderDao {
	/**
	 * An order is looked up by domain number together with product number, so the product number
	 * alone is not the key here.
	 */
	public ProductOrder loadByNo(int domainNo, int productNo, Connection conn) throws FLException;

	/**
	 * 根据域编号获得所有产品订购信息
	 * @param domainNo
	 * @return
	 * @throws FLException
	 */
	public ProductOrder[] getAllOrderProducts(int domainNo, Connection conn) throws FLException;

	/**
	 * 根据域编号获得所有目前有效的产品订购信息
	 * @param domainNo
	 * @return
	 * @throws FLException
	 */
	public ProductOrder[] getAllEffOrderProducts(int domainNo, Connection conn) throws FLException;
}
