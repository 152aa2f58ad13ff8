/*
 * Service handler for operator types: each call (load by number or name, list all, add, update,
 * delete) goes straight to the injected OperatorTypeDao using the caller's connection.
 * setOperatorTypeDao must run before any other call. The handler opens, commits and closes
 * nothing, so connection and transaction handling stay with the caller.
 */
package com.cyveno.sysmanage.security.spi.impl;

import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.OperatorType;
import com.cyveno.sysmanage.security.spi.OperatorTypeHandler;
import com.cyveno.sysmanage.security.spi.impl.dao.OperatorTypeDao;

import java.sql.Connection;

public class OperatorTypeHandlerImpl implements OperatorTypeHandler{

	/**
	 * Stays null until setOperatorTypeDao is called; every method depends on it.
	 */
	private OperatorTypeDao operatorTypeDao;
	public void setOperatorTypeDao(OperatorTypeDao operatorTypeDao) {
		this.operatorTypeDao = operatorTypeDao;
	}

	public OperatorType loadByNo(final int typeNo, final Connection con) throws FLException {
		return operatorTypeDao.loadByNo(typeNo, con);
	}

	public OperatorType[] queryAll(final Connection con) throws FLException {
		return operatorTypeDao.queryAll(con);
	}

	/**
	 * The handler's add maps onto the DAO's insert.
	 */
	public void add(final OperatorType  operatorType, final Connection con) throws FLException {
		operatorTypeDao.insert(operatorType, con);
	}

	public void update(final OperatorType operatorType, final Connection con) throws FLException {
		operatorTypeDao.update(operatorType, con);
	}

	public void delete(final int typeNo, final Connection con) throws FLException {
		operatorTypeDao.delete(typeNo,con);
	}

	public OperatorType loadByName(final String name, final Connection con) throws FLException {
		return operatorTypeDao.loadByName(name, con);
	}
}
