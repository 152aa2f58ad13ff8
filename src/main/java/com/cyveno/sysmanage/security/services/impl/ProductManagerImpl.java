/*
 * Checks the arguments for adding, deleting, updating and querying products, then delegates to an
 * injected ProductHandler using the caller's Connection. Add, delete and update write a BizLog
 * success record on the same connection once the handler returns. The record's target names both
 * the product table and the product-location table. The query methods only check their arguments
 * and return the handler's arrays or object.
 */
package com.cyveno.sysmanage.security.services.impl;

import com.cyveno.log.BizLog;
import com.cyveno.pub.base.AppException;
import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.Product;
import com.cyveno.sysmanage.security.productdef.ProductDefine;
import com.cyveno.sysmanage.security.services.ProductManager;
import com.cyveno.sysmanage.security.spi.ProductHandler;

import java.sql.Connection;

/**
 * 产品管理Manager实现
 */
public class ProductManagerImpl implements ProductManager {

	/**
	 * 产品Handler对象
	 */
	private ProductHandler productHandler;

    /**
     * 设置产品Handler对象.
     * @param productHandler 产品Handler对象.
     */
	public void setProductHandler(ProductHandler productHandler) {
		// Each method that passes its checks calls through this field.
		this.productHandler = productHandler;
	}

	/*
     * 登记产品
	 * @param operatorNo 操作员工号
	 * @param insertProduct 需要增加的产品对象
	 * @param connection 数据库连接
     * @exception FLException 
     */
	@Override
	public void addProduct(int operatorNo, Product insertProduct,
			Connection connection) throws FLException {
		// Only zero counts as a missing operator number.
		if (operatorNo == 0)
			throw new AppException("未正确传入操作员工号");
		// Adding requires a non-null name, version and URL. Empty strings pass, and the product
		// number is not checked here.
		if (null == insertProduct || insertProduct.getProductName() == null
				|| insertProduct.getVersion() == null
				|| insertProduct.getUrl() == null)
			throw new AppException("未正确传入产品对象");
		if (connection == null)
			throw new AppException("未正确传入数据库连接");
		// If the handler throws, the log below is skipped.
		productHandler.addProduct(insertProduct, connection);
		BizLog log = new BizLog(String.valueOf(operatorNo), null, null, null);
		log.setProductNo(String.valueOf(ProductDefine.getInstance().getProductNo()));
		// The product number is read after addProduct, so the text reflects whatever number the
		// object holds once the handler returns.
		log.setDescription("增加产品" + insertProduct.getProductNo() + "成功");
		log.setTargetId("TAB_PRODUCT,TAB_PRODUCT_LOCATION");
		log.logSucc(connection);
	}

	/*
     * 删除产品功能
	 * @param operatorNo 操作员工号
	 * @param deleteProductNo 需要删除的产品编号
	 * @param connection 数据库连接
     * @exception FLException 
     */
	@Override
	public void deleteProduct(int operatorNo, int deleteProductNo,
			Connection connection) throws FLException {
		if (operatorNo == 0)
			throw new AppException("未正确传入操作员工号");
		// Only zero is rejected, so a negative product number reaches the handler.
		if (deleteProductNo == 0)
			throw new AppException("未正确传入产品编号");
		if (connection == null)
			throw new AppException("未正确传入数据库连接");
		productHandler.deleteProduct(deleteProductNo, connection);
		BizLog log = new BizLog(String.valueOf(operatorNo), null, null, null);
		log.setProductNo(String.valueOf(ProductDefine.getInstance().getProductNo()));
		log.setDescription("删除产品" + deleteProductNo + "成功");
		log.setTargetId("TAB_PRODUCT,TAB_PRODUCT_LOCATION");
		// The target lists two tables, matching the add and update logs.
		log.logSucc(connection);
	}

	/*
     * 按产品编号加载产品
	 * @param productNo 产品编号
	 * @param connection 数据库连接
	 * @return 返回查询到的产品对象
     * @exception FLException 
     */
	@Override
	public Product loadByNo(int productNo, Connection connection)
			throws FLException {
		// Zero is treated as a missing product number.
		if (productNo == 0)
			throw new AppException("未正确传入产品编号");
		if (connection == null)
			throw new AppException("未正确传入数据库连接");
		return productHandler.loadByNo(productNo, connection);
	}

	/*
     * 更新产品功能 
	 * @param operatorNo 操作员工号
	 * @param updateProduct 需要更新的产品对象
	 * @param connection 数据库连接
     * @exception FLException 
     */
	@Override
	public void updateProduct(int operatorNo, Product updateProduct,
			Connection connection) throws FLException {
		if (operatorNo == 0)
			throw new AppException("未正确传入操作员工号");
		// Update only requires a nonzero product number; the name, version and URL that add
		// insists on are not checked here.
		if (null == updateProduct || updateProduct.getProductNo() == 0)
			throw new AppException("未正确传入产品对象");
		if (connection == null)
			throw new AppException("未正确传入数据库连接");
		// The update runs before the log, so a failure here leaves no success record.
		productHandler.updateProduct(updateProduct, connection);
		BizLog log = new BizLog(String.valueOf(operatorNo), null, null, null);
		log.setProductNo(String.valueOf(ProductDefine.getInstance().getProductNo()));
		log.setDescription("更新产品" + updateProduct.getProductNo() + "成功");
		log.setTargetId("TAB_PRODUCT,TAB_PRODUCT_LOCATION");
		log.logSucc(connection);
	}

	/*
     * 返回所有产品
	 * @param connection 数据库连接
	 * @return 返回查询到的所有的产品对象数组
     * @exception FLException 
     */
	@Override
	public Product[] getAllProducts(Connection connection)
			throws FLException {
		if (connection == null)
			throw new AppException("未正确传入数据库连接");
		// Only the connection is checked before the handler is called.
		return productHandler.getAllProducts(connection);
	}

	/*
     * 返回指定产品类型的有效产品
	 * @param productType 产品类型
	 * @param connection 数据库连接
	 * @return 返回该产品类型有效状态的所有产品对象数组
     * @exception FLException 
     */
	@Override
	public Product[] getEffProductsByType(String productType,
			Connection connection) throws FLException {
		// A null product type and a null connection are rejected by the same check; an empty type
		// string passes.
		if (productType == null || connection == null)
			throw new AppException("未正确传入数据库连接");
		return productHandler.getEffProductsByType(productType,
				connection);
	}

	/*
     * 返回所有有效状态下的产品
	 * @param connection 数据库连接
	 * @return 返回所有有效状态的所有产品对象数组
     * @exception FLException 
     */
	@Override
	public Product[] getAllEffProducts(Connection connection)
			throws FLException {
		if (connection == null)
			throw new AppException("未正确传入数据库连接");
		// The result is the handler's array, returned unchanged.
		return productHandler.getAllEffProducts(connection);
	}
}
