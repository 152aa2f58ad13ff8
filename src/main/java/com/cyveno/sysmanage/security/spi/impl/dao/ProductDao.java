package com.cyveno.sysmanage.security.spi.impl.dao;

import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.Product;

import java.sql.Connection;

/**
 * This interface has no delete. Per its Javadoc, a product is made ineffective through
 * setProductIneff instead. loadByName returns null when no product matches, so callers must check
 * for null.
 */
public interface ProductDao {
	/**
	 * 增加产品记录
	 * @param product
	 * @throws FLException
	 */
	public void addProduct(Product product, Connection conn) throws FLException;

	/**
	 * 更新产品记录
	 * @param product
	 * @throws FLException
	 */
	public void updateProduct(Product product, Connection conn) throws FLException;

	/**
	 * 使一个产品失效
	 * @param no
	 * @throws FLException
	 */
	public void setProductIneff(int no, Connection conn) throws FLException;

	/**
	 * 根据编号获得产品
	 * @param no
	 * @return
	 * @throws FLException
	 */
	public Product loadByNo(int no, Connection conn) throws FLException;

	/**
	 * 根据名称获得产品
	 * @param name
	 * @return 如果产品不存在,则返回null
	 * @throws FLException
	 */
	public Product loadByName(String name, Connection conn) throws FLException;

	/**
	 * Unfiltered list. getAllEffProducts and getEffProductsByType narrow it to effective products.
	 */
	public Product[] getAllProducts(Connection conn) throws FLException;

	public Product[] getAllEffProducts(Connection conn) throws FLException;

	/**
	 * 根据类型获得所有生效的产品
	 * Product.TYPE_COMMERCIAL
	 * Product.TYPE_DEBT_CENTER
	 * @param type
	 * @return
	 * @throws FLException
	 */
	public Product[] getEffProductsByType(String type, Connection conn) throws FLException;
}
