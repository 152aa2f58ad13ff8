/*
 * Checks the arguments for registering, updating, deleting and looking up operator types, then
 * hands each call to an injected OperatorTypeHandler along with the caller's Connection. Register,
 * update and delete write a BizLog success record on that same connection, and only after the
 * handler call returns. Each record carries the acting operator number, the product number from
 * ProductDefine and the operator-type table name as its target. Lookups only check their arguments
 * and return what the handler gives back. The handler must be injected before any call that passes
 * its checks.
 */
package com.cyveno.sysmanage.security.services.impl;

import com.cyveno.log.BizLog;
import com.cyveno.pub.base.AppException;
import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.OperatorType;
import com.cyveno.sysmanage.security.productdef.ProductDefine;
import com.cyveno.sysmanage.security.services.OperatorTypeManager;
import com.cyveno.sysmanage.security.spi.OperatorTypeHandler;

import java.sql.Connection;

/**
 * 操作员类型管理Manager实现
 */
public class OperatorTypeManagerImpl implements OperatorTypeManager {
	/**
	 * 操作员类型管理Handler
	 */
	private OperatorTypeHandler operatorTypeHandler;

    /**
     * 设置操作员类型管理Handler.
     * @param operatorTypeHandler 操作员类型管理Handler.
     */
	public void setOperatorTypeHandler(OperatorTypeHandler operatorTypeHandler) {
		// Every operation that passes its argument checks calls through this field.
		this.operatorTypeHandler = operatorTypeHandler;
	}

	/*
     * 注册操作员类型
	 * @param operatorNo 操作员工号
	 * @param insertOT 需要增加的操作员类型对象
	 * @param connection 数据库连接
     * @exception FLException 
     */
	@Override
	public void registerOperatorType(int operatorNo,
			OperatorType insertOT, Connection connection) throws FLException {
		// Only zero counts as a missing operator number, so negative numbers pass this check.
		if (operatorNo == 0)
			throw new AppException("未正确传入操作员工号");
		if (null == insertOT)
			throw new AppException("操作员类型对象引用为空");
		// An empty name is rejected, but a name made only of spaces passes, because only its
		// length is tested.
		if (null == insertOT.getName() || insertOT.getName().length() <= 0)
			throw new AppException("未正确传入操作员类型名称");
		if (connection == null)
			throw new AppException("数据库连接为空");
		// The add runs before the log is built, so if the handler throws, no success record is
		// written.
		operatorTypeHandler.add(insertOT, connection);
		// The operator number becomes the log's first argument as text, so 1001 becomes "1001";
		// the other three arguments are null.
		BizLog log = new BizLog(String.valueOf(operatorNo), null, null, null);
		log.setProductNo(String.valueOf(ProductDefine.getInstance().getProductNo()));
		// The number is read after the handler's add returns, so the text shows whatever number
		// the object holds at that point.
		log.setDescription("注册操作员类型" + insertOT.getNo() + "成功");
		log.setTargetId("TABF_OPERATOR_TYPE");
		// The log is written on the caller's connection, so it is committed or rolled back
		// together with the change itself.
		log.logSucc(connection);
	}

	/*
     * 更新操作员类型功能
	 * @param operatorNo 操作员工号
	 * @param updateOT 需要更新的操作员类型对象
	 * @param connection 数据库连接
     * @exception FLException 
     */
	@Override
	public void updateOperatorType(int operatorNo,
			OperatorType updateOT, Connection connection)
			throws FLException {
		if (operatorNo == 0)
			throw new AppException("未正确传入操作员工号");
		if (null == updateOT)
			throw new AppException("操作员类型对象引用为空");
		// Unlike register, update requires a nonzero operator-type number.
		if (updateOT.getNo() == 0)
			throw new AppException("未正确传入操作员类型编号");
		if (null == updateOT.getName() || updateOT.getName().length() <= 0)
			throw new AppException("未正确传入操作员类型名称");
		if (connection == null)
			throw new AppException("数据库连接为空");
		operatorTypeHandler.update(updateOT, connection);
		BizLog log = new BizLog(String.valueOf(operatorNo), null, null, null);
		log.setProductNo(String.valueOf(ProductDefine.getInstance().getProductNo()));
		log.setDescription("修改操作员类型" + updateOT.getNo() + "成功");
		log.setTargetId("TABF_OPERATOR_TYPE");
		log.logSucc(connection);
	}

	/*
     * 删除操作员类型功能
	 * @param operatorNo 操作员工号
	 * @param deleteNos 需要删除的操作员类型的编号
	 * @param connection 数据库连接
     * @exception FLException 
     */
	@Override
	public void deleteOperatorType(int operatorNo, int[] deleteNos,
			Connection connection) throws FLException {
		if (operatorNo == 0)
			throw new AppException("未正确操作员工号");
		// A null array and an empty array are both rejected before any deletion happens.
		if (deleteNos == null || deleteNos.length <= 0)
			throw new AppException("未正确传入操作员类型编号");
		if (connection == null)
			throw new AppException("数据库连接为空");
		// Each number is deleted and then logged before the next one. If the third of five deletes
		// throws, the first two deletes and their logs have already been issued and nothing
		// further runs. A repeated number is passed to the handler again.
		for (int i = 0; i < deleteNos.length; i++) {
			operatorTypeHandler.delete(deleteNos[i], connection);
			BizLog log = new BizLog(String.valueOf(operatorNo), null, null, null);
			log.setProductNo(String.valueOf(ProductDefine.getInstance().getProductNo()));
			log.setDescription("删除操作员类型" + deleteNos[i] + "成功");
			log.setTargetId("TABF_OPERATOR_TYPE");
			log.logSucc(connection);
		}

	}

	/*
     * 按操作员类型编号加载操作员类型
	 * @param operatorTypeNo 操作员类型编号
	 * @param connection 数据库连接
	 * @return 返回查询到的操作员类型对象
     * @exception FLException 
     */
	@Override
	public OperatorType loadByNo(int operatorTypeNo,
			Connection connection) throws FLException {
		// Zero is treated as a missing operator-type number.
		if (operatorTypeNo == 0)
			throw new AppException("未正确传入操作员类型编号");
		if (connection == null)
			throw new AppException("数据库连接为空");
		return operatorTypeHandler.loadByNo(operatorTypeNo, connection);
	}

	/*
     * 按操作员类型名称加载操作员类型
	 * @param operatorTypeName 操作员类型名称
	 * @param connection 数据库连接
	 * @return 返回查询到的操作员类型对象
     * @exception FLException 
     */
	@Override
	public OperatorType loadByName(String operatorTypeName,
			Connection connection) throws FLException {
		if (operatorTypeName == null || operatorTypeName.length() <= 0)
			throw new AppException("未正确传入操作员类型名称");
		if (connection == null)
			throw new AppException("数据库连接为空");
		return operatorTypeHandler.loadByName(operatorTypeName,
				connection);
	}

	/*
     * 返回当前系统已经定义的所有操作员类型
	 * @param connection 数据库连接
	 * @return 返回当前查询到的所有操作员类型对象数组
     * @exception FLException 
     */
	@Override
	public OperatorType[] getAllOperatorType(Connection connection)
			throws FLException {
		if (connection == null)
			throw new AppException("数据库连接为空");
		// Only the connection is checked; the handler's array is returned as it is.
		return operatorTypeHandler.queryAll(connection);
	}

}
