/*
 * Handles operator-object types and the authority codes attached to each type, working on whatever
 * connection the caller passes in. The DAO has to be injected through the setter before any other
 * call, because no method checks it for null. Most methods pass straight through to
 * OpObjectTypeDao. deleteOpObjectTypeAllAuth reads the type's authority map and deletes its
 * entries one at a time.
 */
package com.cyveno.sysmanage.security.spi.impl;

import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.OpObjectType;
import com.cyveno.sysmanage.security.spi.OpObjectTypeHandler;
import com.cyveno.sysmanage.security.spi.impl.dao.OpObjectTypeDao;

import java.sql.Connection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class OpObjectTypeHandlerImpl implements OpObjectTypeHandler{
	private OpObjectTypeDao opObjectTypeDao;

	public void setOpObjectTypeDao(OpObjectTypeDao opObjectTypeDao) {
		this.opObjectTypeDao = opObjectTypeDao;
	}

	public OpObjectType loadByName(String name, Connection connection) throws FLException {
		return opObjectTypeDao.loadByName(name, connection);
	}

	public OpObjectType loadByNo(int typeNo, Connection connection) throws FLException {
		return opObjectTypeDao.loadByNo(typeNo, connection);
	}

	public OpObjectType[] queryAll(Connection connection) throws FLException {
		return opObjectTypeDao.queryAll(connection);
	}

	public void addOpObjectType(OpObjectType opobjectType, Connection connection) throws FLException {
		opObjectTypeDao.insertOpObjectType(opobjectType, connection);
	}

	public void updateOpObjectType(OpObjectType opobjectType, Connection connection) throws FLException {
		opObjectTypeDao.updateOpObjectType(opobjectType, connection);
	}

	public void deleteOpObjectType(int opobjectTypeNo, Connection connection) throws FLException {
		opObjectTypeDao.deleteOpObjectType(opobjectTypeNo, connection);
	}
	
	public void addOpObjTypeAuth(int opObjectTypeNo, int auth, String name,
			Connection connection) throws FLException{
		// Stores one authority code and its display name under the given type number.
		opObjectTypeDao.insertOpObjectTypeAuth(opObjectTypeNo, auth,name,connection);
	}

	public void deleteOpObjectTypeAuth(int opObjectTypeNo, int auth,
			Connection connection) throws FLException {
		opObjectTypeDao.deleteOpObjectTypeAuth(opObjectTypeNo, auth,connection);
	}

	public void deleteOpObjectTypeAllAuth(int opObjectTypeNo,
			Connection connection) throws FLException {
		// A null map means the type has no authorities, so nothing is deleted. The map is read a
		// second time for the loop.
		if(opObjectTypeDao.getOpObjAllAuth(opObjectTypeNo,connection)!=null){
			Set entries= opObjectTypeDao.getOpObjAllAuth(opObjectTypeNo,connection).entrySet();
			if(entries!=null){
				for (Iterator it = entries.iterator(); it.hasNext();) {
					Map.Entry entry = (Map.Entry) it.next();
					// Map keys are cast to String and parsed back to int for the DAO. A key that
					// is not a decimal integer makes Integer.parseInt throw NumberFormatException,
					// which stops the loop after the earlier deletes have already been issued on
					// the connection.
					String auth=(String)entry.getKey();
					opObjectTypeDao.deleteOpObjectTypeAuth(opObjectTypeNo, Integer.parseInt(auth),connection);
				}
			}
		}
	}
	
}
