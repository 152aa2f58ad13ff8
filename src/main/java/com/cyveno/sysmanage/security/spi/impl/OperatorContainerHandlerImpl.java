/*
 * Manages operator containers by passing create, update, delete and lookup calls to
 * OperatorContainerDao, and lists a container's operators through OperatorPrincipalDao. Both DAOs
 * are injected by setter and must be set before use. Every method runs on the connection the
 * caller supplies and does no transaction handling of its own.
 */
package com.cyveno.sysmanage.security.spi.impl;

import com.cyveno.pub.base.FLException;
import com.cyveno.pub.base.SysException;
import com.cyveno.sysmanage.security.om.OperatorContainer;
import com.cyveno.sysmanage.security.om.OperatorPrincipal;
import com.cyveno.sysmanage.security.spi.OperatorContainerHandler;
import com.cyveno.sysmanage.security.spi.impl.dao.OperatorContainerDao;
import com.cyveno.sysmanage.security.spi.impl.dao.OperatorPrincipalDao;

import java.sql.Connection;

public class OperatorContainerHandlerImpl implements OperatorContainerHandler{
	private OperatorContainerDao operatorContainerDao;
	/**
	 * Only getAllOperators uses this DAO; the container insert, update, delete and lookups never
	 * touch it.
	 */
	private OperatorPrincipalDao operatorPrincipalDao;

	public void setOperatorContainerDao(
			OperatorContainerDao operatorContainerDao) {
		this.operatorContainerDao = operatorContainerDao;
	}

	public void setOperatorPrincipalDao(OperatorPrincipalDao operatorPrincipalDao) {
		this.operatorPrincipalDao = operatorPrincipalDao;
	}

	public void add(OperatorContainer operatorContainer, Connection connection)
			throws FLException {
		operatorContainerDao.insert(operatorContainer, connection);
	}

	public void update(OperatorContainer operatorContainer, Connection connection)
			throws FLException {
		operatorContainerDao.update(operatorContainer, connection);
	}

	public void delete(int operatorContainerNo, Connection connection)
			throws FLException {
		// Deletes by container number alone; nothing here removes or checks the operators that
		// belong to the container.
		operatorContainerDao.delete(operatorContainerNo, connection);
	}
	
	public OperatorContainer[] queryAll(Connection connection)
			throws FLException {
		return operatorContainerDao.queryAll(connection);
	}
	
	public OperatorContainer loadByNo(int operatorContainerNo,Connection connection)throws FLException{
		// There is no null check, so whether an unknown number returns null or throws is up to the
		// DAO; OperatorPermissionHandlerImpl.loadByNo, by contrast, throws on a missing row.
		return operatorContainerDao.loadByNo(operatorContainerNo,connection);
	}
	
	public OperatorContainer loadByName(String name,Connection connection)throws FLException{
		return operatorContainerDao.loadByName(name,connection);
	}
	
	/**
	 * This declares SysException rather than FLException, unlike the other methods. The domainNo
	 * argument is passed to the DAO unchanged.
	 */
	public OperatorPrincipal[] getAllOperators(OperatorContainer operatorContainer, int domainNo,
			Connection conn)throws SysException{
		return operatorPrincipalDao.getAllOperator(operatorContainer, domainNo,conn);
	}
	

}
