/*
 * Data-access contract for operator containers: writes take a whole OperatorContainer, or just its
 * number for delete, and reads find one by number or name or return all, each on a caller-supplied
 * Connection and reporting failure as FLException.
 */
package com.cyveno.sysmanage.security.spi.impl.dao;

import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.OperatorContainer;

import java.sql.Connection;

public interface OperatorContainerDao {

    public void insert(OperatorContainer operatorContainer,Connection conn) throws FLException;

	public void update(OperatorContainer operatorContainer,Connection conn) throws FLException;

	public void delete(int operatorContainerNo,Connection conn) throws FLException;


	public OperatorContainer loadByNo(int operatorContainerNo,Connection conn) throws FLException;


	public OperatorContainer loadByName(String operatorContainerName,Connection conn) throws FLException;
	
	public OperatorContainer[] queryAll(Connection conn) throws FLException;
}
