/*
 * Declares the storage operations for OperatorRole records, which link an OperatorPrincipal to a
 * RolePrincipal. Lookups and deletions are keyed by operator, role, a date and often an
 * EnumAuditFlag. Every method takes its JDBC Connection from the caller instead of opening one, so
 * several calls can run on one connection and share its transaction. Failures surface as
 * SysException.
 */
package com.cyveno.sysmanage.security.spi.impl.dao;

import com.cyveno.pub.base.SysException;
import com.cyveno.sysmanage.security.om.EnumAuditFlag;
import com.cyveno.sysmanage.security.om.OperatorPrincipal;
import com.cyveno.sysmanage.security.om.OperatorRole;
import com.cyveno.sysmanage.security.om.RolePrincipal;

import java.sql.Connection;
import java.util.Date;

public interface OperatorRoleDao {
	/**
	 * 插入操作员角色委派
	 * @param operatorRole
	 * @throws SysException
	 */
	public int insert(OperatorRole operatorRole, Connection conn) throws SysException;

	/**
	 * 更新操作员角色委派
	 * @param operatorRole
	 * @throws SysException
	 */
	public void update(OperatorRole operatorRole, Connection conn) throws SysException;

	/**
	 * Returns only a boolean, so callers that need the matching OperatorRole objects must use one
	 * of the array-returning queries.
	 */
	public boolean hasGranted(OperatorPrincipal operator, RolePrincipal role, Date authDate, Connection conn) throws SysException;

	/**
	 * Unlike hasGranted, this also takes an EnumAuditFlag, so the check can be narrowed to a
	 * single audit state.
	 */
	public boolean isExistTheSameRecord(OperatorPrincipal operator, RolePrincipal role, Date validDate, EnumAuditFlag auditFlag, Connection conn) throws SysException;

	public void deleteInactiveRecord(OperatorPrincipal operator, RolePrincipal role,
			Date authDate, EnumAuditFlag auditFlag, Connection conn) throws SysException;

	public void deleteTransferdRecord(OperatorPrincipal operator, RolePrincipal role,
			Date effDate, EnumAuditFlag auditFlag, Connection conn) throws SysException;

	/**
	 * delete, loadByNo, audit and mergeAudit address one record by its int number rather than by
	 * operator and role.
	 */
	public void delete(int operatorRoleNo, Connection conn) throws SysException;

	public OperatorRole loadByNo(int opearatorRoleNo, Connection conn) throws SysException;

	public OperatorRole[] getAuditedRecords(OperatorPrincipal operator, RolePrincipal role, Date validDate, Connection conn) throws SysException;

	public void audit(int operatorRoleNo, String auditor, Date auditDate, Connection conn) throws SysException;

	/**
	 * Unlike audit, this also receives an effDate and an ineffDate along with the auditor and
	 * audit date.
	 */
	public void mergeAudit(int operatorRoleNo, String auditor,
			Date effDate, Date ineffDate, Date auditDate, Connection conn) throws SysException;

	public void deleteInactive(Date date, Connection conn) throws SysException;

	public OperatorRole[] getOperatorRole(OperatorPrincipal operator, RolePrincipal role, EnumAuditFlag auditFlag,
			Date effDate, Connection conn) throws SysException;

	public void deleteUnAuditedRecord(OperatorPrincipal operator, RolePrincipal role, Connection conn)  throws SysException;

	/**
	 * These overloads differ only in scope: domain and operator-container numbers here, a product
	 * number added in getProductAllEffOperatorRole, and no such filter in the Date-only form.
	 */
	public OperatorRole[] getAllEffOperatorRole(int domainNo, int operatorContainerNo, Date effDate, Connection conn) throws SysException;

	public OperatorRole[] getProductAllEffOperatorRole(int domainNo, int operatorContainerNo, int productNo, Date date, Connection conn) throws SysException;

	public OperatorRole[] getAllEffOperatorRole(Date effDate, Connection conn) throws SysException;

	/**
	 * Takes a lastUpdateTime in addition to the query date, unlike the other bulk queries.
	 */
	public OperatorRole[] getAllUpdateOperatorRole(Date queryDate, Date lastUpdateTime, Connection conn) throws SysException;

	/**
	 * Overload without a RolePrincipal, for querying all of one operator's records at a given
	 * audit state and date.
	 */
	public OperatorRole[] getOperatorRole(OperatorPrincipal operator, EnumAuditFlag auditFlag, Date effDate, Connection conn) throws SysException;

}
