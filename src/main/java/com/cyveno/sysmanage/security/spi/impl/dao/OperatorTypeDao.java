package com.cyveno.sysmanage.security.spi.impl.dao;

import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.OperatorType;

import java.sql.Connection;

/**
 * Operator type storage. Unlike the operator role DAOs, it throws FLException rather than
 * SysException, and it takes the caller's Connection.
 */
public interface OperatorTypeDao {
	/**
	 * 增加操作员类型记录
	 * @param operatorType
	 * @throws FLException
	 */
	public void insert(OperatorType operatorType, Connection conn) throws FLException;

	/**
	 * 更新操作员类型记录
	 * @param operatorType
	 * @throws FLException
	 */
	public void update(OperatorType operatorType, Connection conn) throws FLException;

	/**
	 * 删除操作员类型,相应的操作员信息不能再包含这个操作员类型
	 * @param no
	 * @throws FLException
	 */
	public void delete(int no, Connection conn) throws FLException;

	/**
	 * 根据编号获得操作员类型
	 * @param no
	 * @return
	 * @throws FLException
	 */
	public OperatorType loadByNo(int no, Connection conn) throws FLException;

	/**
	 * 根据名称获得操作员类型
	 * @param name
	 * @return
	 * @throws FLException
	 */
	public OperatorType loadByName(String name, Connection conn) throws FLException;

	/**
	 * 获得所有操作员类型
	 * @return
	 * @throws FLException
	 */
	public OperatorType[] queryAll(Connection conn) throws FLException;
}
