package com.cyveno.sysmanage.security.spi.impl.dao;

import com.cyveno.pub.base.SysException;
import com.cyveno.sysmanage.security.om.EnumAuditFlag;
import com.cyveno.sysmanage.security.om.InternalPermission;
import com.cyveno.sysmanage.security.om.RolePermission;
import com.cyveno.sysmanage.security.om.RolePrincipal;

import java.sql.Connection;
import java.util.Date;

/**
 * Both transfer methods take an audit flag, which selects the records moved into history.
 * getAllDeleteRolePermission takes only a begin time, like
 * RolePermissionDao.getAllUpdateRolePermission. Together the two report deleted and updated
 * permissions since the same moment.
 */
public interface RolePermissionHistoryDao {
	/**
	 *
	 * @param rolePermission RolePermission
	 * @throws SysException
	 */
	public void insert(RolePermission rolePermission, Connection conn) throws SysException;

	/**
	 * 将权限转入到历史数据库中
	 * @param role RolePrincipal
	 * @param permission InternalPermission
	 * @param conn Connection
	 * @throws SysException
	 */
	public void transferPermissionToHistory(RolePrincipal role,
			InternalPermission permission, EnumAuditFlag auditFlag, Connection conn)
			throws SysException;

	/**
	 * 将权限转入到历史数据库中
	 * @param role RolePrincipal
	 * @param conn Connection
	 * @throws SysException
	 */
	public void transferPermissionToHistoryByRole(RolePrincipal role, EnumAuditFlag auditFlag, Connection conn)
			throws SysException;

	/**
	 * 得到所有已删除的权限
	 * @param beginTime Date
	 * @param conn Connection
	 * @throws SysException
	 */
	public RolePermission[] getAllDeleteRolePermission(Date beginTime, Connection conn) throws SysException;

}
