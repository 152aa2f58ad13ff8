package com.cyveno.sysmanage.security.services.impl;

import com.cyveno.pub.base.AppException;
import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.ProductOrder;
import com.cyveno.sysmanage.security.services.ProductOrderManager;
import com.cyveno.sysmanage.security.spi.ProductOrderHandler;

import java.sql.Connection;

/**
 * 产品订购归属关系Manager实现
 */
public class ProductOrderManagerImpl implements ProductOrderManager {
	/**
	 * 订购的产品的Handler对象
	 */
	private ProductOrderHandler productOrderHandler;

    /**
     * 设置订购的产品的Handler对象.
     * @param productOrderHandler 订购的产品的Handler对象.
     */
	public void setProductOrderHandler(ProductOrderHandler productOrderHandler) {
		// Must be set before any method is called, because every lookup delegates to this handler.
		this.productOrderHandler = productOrderHandler;
	}

	/*
     * 依据订购产品加载订购产品与产品订购对象
	 * @param domainNo 域编号
	 * @param productNo 订购产品的编号
	 * @param connection 数据库连接
	 * @return 返回查询到的订购产品归属关系对象
     * @exception FLException 
     */
	@Override
	public ProductOrder loadByNo(int domainNo, int productNo,
			Connection connection) throws FLException {
		// Only domainNo is checked. A zero productNo reaches the handler unchanged.
		if (domainNo == 0)
			throw new AppException("未正确传入产品编号");
		if (connection == null)
			throw new AppException("未正确传入数据库连接");
		return productOrderHandler.loadByNo(domainNo, productNo, connection);
	}

	/*
     * 依据域编号获得订购的产品
	 * @param domainNo 域编号
	 * @param connection 数据库连接
	 * @return 返回查询到的所有订购产品关系表对象
     * @exception FLException 
     */
	@Override
	public ProductOrder[] getAllOrderProducts(int domainNo,
			Connection connection) throws FLException {
		// Only the connection is checked here, so a domainNo of zero reaches the handler.
		if (connection == null)
			throw new AppException("未正确传入数据库连接");
		return productOrderHandler.getAllOrderProducts(domainNo, connection);
	}

	/*
     * 根据域编号查询有效的产品订购关系
	 * @param domainNo 域编号
	 * @param connection 数据库连接
	 * @return 返回查询到的所有有效的订购产品归属关系对象
     * @exception FLException 
     */
	@Override
	public ProductOrder[] getAllEffOrderProducts(int domainNo,
			Connection connection) throws FLException {
		// Only the connection is checked, as in getAllOrderProducts, so any domainNo is passed
		// through.
		if (connection == null)
			throw new AppException("未正确传入数据库连接");
		return productOrderHandler.getAllEffOrderProducts(domainNo, connection);
	}
}
