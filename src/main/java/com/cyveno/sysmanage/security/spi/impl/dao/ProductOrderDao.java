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
	 * An order is looked up by operator number together with order number, so the order number
	 * alone is not the key here.
	 */
	public ProductOrder loadByNo(int operatorNo, int productOrderNo, Connection conn) throws FLException;

	/**
	 * 根据操作员编号获得所有产品订购信息
	 * @param operatorNo
	 * @return
	 * @throws FLException
	 */
	public ProductOrder[] getAllOrderProducts(int operatorNo, Connection conn) throws FLException;

	/**
	 * 根据操作员编号获得所有目前有效的产品订购信息
	 * @param operatorNo
	 * @return
	 * @throws FLException
	 */
	public ProductOrder[] getAllEffOrderProducts(int operatorNo, Connection conn) throws FLException;
}
