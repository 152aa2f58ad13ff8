/*
 * Declares the storage operations for OperatorRoleGroup records, which link an OperatorPrincipal
 * to a RoleGroup. Most operations match those of OperatorRoleDao, with RoleGroup in place of
 * RolePrincipal. On top of these it adds a record count and several queries that return bare role
 * group numbers as int arrays. It has no counterpart to isExistTheSameRecord or to the per-product
 * query. Every call runs on the caller's Connection and reports failure as SysException.
 */
package com.cyveno.sysmanage.security.spi.impl.dao;

import com.cyveno.pub.base.SysException;
import com.cyveno.sysmanage.security.om.EnumAuditFlag;
import com.cyveno.sysmanage.security.om.OperatorPrincipal;
import com.cyveno.sysmanage.security.om.OperatorRoleGroup;
import com.cyveno.sysmanage.security.om.RoleGroup;

import java.sql.Connection;
import java.util.Date;

public interface OperatorRoleGroupDao {
	/**
	 * 插入操作员角色事件委派
	 * @param operatorRoleEventGroup
	 * @throws SysException
	 */
	public int insert(OperatorRoleGroup operatorRoleEventGroup, Connection conn) throws SysException;

	/**
	 * 更新操作员角色事件委派
	 * @param operatorRoleEventGroup
	 * @throws SysException
	 */
	public void update(OperatorRoleGroup operatorRoleEventGroup, Connection conn) throws SysException;

	/**
	 * Returns a count rather than hasGranted's boolean and also filters by EnumAuditFlag; zero
	 * means no record matched.
	 */
	public int getGrantedRecordCount(OperatorPrincipal operator, RoleGroup roleEventGroup,
			Date date, EnumAuditFlag auditFlag, Connection conn) throws SysException;

	public boolean hasGranted(OperatorPrincipal operator, RoleGroup roleEventGroup,
			Date date, Connection conn) throws SysException;

	/**
	 * Returns only role group numbers, so callers that need the groups themselves must load each
	 * number, for example through RoleGroupDao.loadByNo.
	 */
	public int[] getRoleGroupNosByOperator(OperatorPrincipal operator, Date date, Connection conn) throws SysException;

	/**
	 * Keyed by a domain number instead of an OperatorPrincipal.
	 */
	public int[] getRoleGroupNosOfAllOperator(int domainNo, Date date, Connection conn) throws SysException;

	/**
	 * Three methods share this exact operator-and-date signature, so a call to the wrong name
	 * still compiles; only the name tells them apart.
	 */
	public int[] getRoleGroupNosByOperatorOfAllRoleGroup(OperatorPrincipal operator, Date date, Connection conn) throws SysException;

	/**
	 * Keyed by a domain number instead of an operator.
	 */
	public int[] getRoleGroupNosOfAllOperatorAndRoleGroup(int domainNo, Date date, Connection conn) throws SysException;

	public int[] getAllRoleGroupNosByOperator(OperatorPrincipal operator, Date date, Connection conn) throws SysException;

	/**
	 * Takes the same operator, group, date and audit-flag arguments as deleteInactiveRecord and as
	 * the keyed OperatorRoleGroupHistoryDao.transferToHistory.
	 */
	public void deleteTransferdRecord(OperatorPrincipal operator,
			RoleGroup roleEventGroup, Date date, EnumAuditFlag auditFlag, Connection conn) throws SysException;

	public void deleteInactiveRecord(OperatorPrincipal operator,
			RoleGroup roleEventGroup, Date date, EnumAuditFlag auditFlag, Connection conn) throws SysException;

	/**
	 * delete, loadByNo, audit and mergeAudit address one record by its int number rather than by
	 * operator and group.
	 */
	public void delete(int operatorRoleEventGroupNo, Connection conn) throws SysException;

	public OperatorRoleGroup loadByNo(int opearatorRoleEventGroupNo, Connection conn) throws SysException;

	public OperatorRoleGroup[] getAuditedRecords(OperatorPrincipal operator, RoleGroup roleEventGroup, Date date, Connection conn) throws SysException;

	public void audit(int operatorRoleEventGroupNo, String auditor, Date auditDate, Connection conn) throws SysException;

	/**
	 * Unlike audit, this also receives new effective and ineffective dates.
	 */
	public void mergeAudit(int operatorRoleEventGroupNo, String auditor,
			Date effDate, Date ineffDate, Date auditDate, Connection conn) throws SysException;

	public void deleteInactive(Date date, Connection conn) throws SysException;

	public OperatorRoleGroup[] getOperatorRoleGroup(OperatorPrincipal operator, RoleGroup roleEventGroup,
			EnumAuditFlag auditFlag, Date effDate, Connection conn) throws SysException;

	/**
	 * Takes no date or audit flag, unlike the other delete methods that are keyed by operator and
	 * group.
	 */
	public void deleteUnAuditedRecord(OperatorPrincipal operator, RoleGroup roleEventGroup, Connection conn)  throws SysException;

	/**
	 * The domain and operator-container overload narrows the results by those numbers; the
	 * Date-only overload takes no such filter.
	 */
	public OperatorRoleGroup[] getAllEffOperatorRoleGroup(int domainNo, int operatorContainerNo, Date effDate, Connection conn) throws SysException;

	public OperatorRoleGroup[] getAllEffOperatorRoleGroup(Date effDate, Connection conn) throws SysException;

	/**
	 * queryDate and lastUpdateTime bound the window of updated records that is returned.
	 */
	public OperatorRoleGroup[] getAllUpdateOperatorRoleGroup(Date queryDate, Date lastUpdateTime, Connection conn) throws SysException;

	/**
	 * Overload without a RoleGroup, for querying all of one operator's group records at a given
	 * audit state and date.
	 */
	public OperatorRoleGroup[] getOperatorRoleGroup(OperatorPrincipal operator, EnumAuditFlag auditFlag, Date effDate, Connection conn) throws SysException;

}
