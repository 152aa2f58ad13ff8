/*
 * Declares operations that copy OperatorRoleGroup records into history, addressed either by
 * operator, group, date and EnumAuditFlag or by a record number. All calls run on the caller's
 * Connection.
 */
package com.cyveno.sysmanage.security.spi.impl.dao;

import com.cyveno.pub.base.SysException;
import com.cyveno.sysmanage.security.om.EnumAuditFlag;
import com.cyveno.sysmanage.security.om.OperatorPrincipal;
import com.cyveno.sysmanage.security.om.OperatorRoleGroup;
import com.cyveno.sysmanage.security.om.RoleGroup;

import java.sql.Connection;
import java.util.Date;

/**
 * Both transferToHistory overloads share one name, so the argument types decide which one runs:
 * keys or a record number.
 */
public interface OperatorRoleGroupHistoryDao {
	/**
	 * The only method here that takes a whole OperatorRoleGroup object rather than keys.
	 */
	public void insert(OperatorRoleGroup operatorRoleEventGroup, Connection conn) throws SysException;

	//insert record,and delete the record
	public void transferToHistory(OperatorPrincipal operator,
			RoleGroup roleEventGroup, Date date, EnumAuditFlag auditFlag, Connection conn) throws SysException;

	//insert delete record and delete the record
	public void deleteToHistory(int operatorRoleEventGroupNo, Connection conn)  throws SysException;

	//insert audit record
	public void auditToHistory(int operatorRoleEventGroupNo, EnumAuditFlag auditFlag, String auditor,
			Date auditDate, Connection conn) throws SysException;

	//insert update record
	public void transferToHistory(int operatorRoleEventGroupNo, Connection conn) throws SysException;

	/**
	 * Takes only a date, matching the signature of OperatorRoleGroupDao.deleteInactive.
	 */
	public void insertInactive(Date date, Connection conn)  throws SysException;
}
