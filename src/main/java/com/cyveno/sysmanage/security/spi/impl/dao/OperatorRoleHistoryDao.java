/*
 * Declares history operations for operator-to-role records. They match OperatorRoleGroupHistoryDao
 * with RolePrincipal in place of RoleGroup, but there is no insert of a whole record. Every call
 * runs on the caller's Connection and throws SysException.
 */
package com.cyveno.sysmanage.security.spi.impl.dao;

import com.cyveno.pub.base.SysException;
import com.cyveno.sysmanage.security.om.EnumAuditFlag;
import com.cyveno.sysmanage.security.om.OperatorPrincipal;
import com.cyveno.sysmanage.security.om.RolePrincipal;

import java.sql.Connection;
import java.util.Date;

public interface OperatorRoleHistoryDao {
	//insert record,and delete the record
	public void transferToHistory(OperatorPrincipal operator,
			RolePrincipal role, Date date, EnumAuditFlag auditFlag, Connection conn) throws SysException;

	//insert delete record and delete the record
	public void deleteToHistory(int operatorRoleNo, Connection conn)  throws SysException;

	//insert audit record
	public void auditToHistory(int operatorRoleNo, EnumAuditFlag auditFlag, String auditor,
			Date auditDate, Connection conn) throws SysException;

	//insert update record
	public void transferToHistory(int operatorRoleNo, Connection conn) throws SysException;

	/**
	 * Takes only a date, matching the signature of OperatorRoleDao.deleteInactive.
	 */
	public void insertInactive(Date date, Connection conn)  throws SysException;
}
