package com.cyveno.sysmanage.security.spi.impl.dao;

import com.cyveno.pub.base.SysException;
import com.cyveno.sysmanage.security.om.EnumAuditFlag;
import com.cyveno.sysmanage.security.om.InternalPermission;
import com.cyveno.sysmanage.security.om.OpObject;
import com.cyveno.sysmanage.security.om.Operation;
import com.cyveno.sysmanage.security.om.RolePermission;
import com.cyveno.sysmanage.security.om.RolePrincipal;

import java.sql.Connection;
import java.util.Date;

/**
 * Most queries and deletes take an EnumAuditFlag that selects which audit state they touch.
 * hasGranted, isDeny, getByNo and the delete by number take none. Records are addressed either by
 * a role with an InternalPermission or by a record number, which getByNo, audit and delete accept.
 * The Javadoc separates three existence checks. isExistsRecord covers the role and permission
 * itself. isExistsRecordWithAllRole covers a permission held over all roles.
 * isExistsRecordWithAllOpObjectOfContainer covers a permission over every object under a
 * container, including nested ones. getRolePermissionIncludeDenyAndGrant returns both deny and
 * grant entries. The domain and product overload of getRolePermission, by its Javadoc, leaves
 * granted entries out. getAllUpdateRolePermission takes only a start time, so it reports every
 * change from then on. getAllEffRolePermission has three overloads: by domain, product and number,
 * by number alone, and with no filter. Callers must choose the one whose scope they mean.
 */
public interface RolePermissionDao {
	/**
	 * 得到对应角色，对应的操作对象的所有操作
	 * @param role
	 * @param opObject
	 * @return
	 * @throws SysException
	 */
	public Operation[] getOperationsForRole(RolePrincipal role, OpObject opObject, Connection conn)
		throws SysException;

	/**
	 *
	 * @param rolePermission RolePermission
	 * @throws SysException
	 */
	public int insert(RolePermission rolePermission, Connection conn) throws SysException;

	/**
	 * 得到角色权限
	 * @param no
	 * @return
	 * @throws SysException
	 */
	public RolePermission getByNo(int no, Connection conn) throws SysException;

	/**
	 *
	 * @param role RolePrincipal
	 * @param permission InternalPermission
	 * @param conn Connection
	 * @throws SysException
	 */
	public void deleteInActivePermission(RolePrincipal role,
			InternalPermission permission, Connection conn) throws SysException;

	/**
	 *
	 * @param role RolePrincipal
	 * @param conn Connection
	 * @throws SysException
	 */
	public void deleteByRole(RolePrincipal role, EnumAuditFlag auditFlag,
			Connection conn) throws SysException;

	/**
	 *
	 * @param role 源角色
	 * @param permission 权限对象
	 * @return 如果能够查询到一条记录则返回true,否则返回false
	 */
	public boolean hasGranted(RolePrincipal role,
			InternalPermission permission, Connection conn) throws SysException;

	/**
	 * 判断一个角色是否禁止了一个权限
	 * @param role
	 * @param permission
	 * @param conn
	 * @throws SysException
	 */
	public boolean isDeny(RolePrincipal role,
			InternalPermission permission, Connection conn) throws SysException;

	/**
	 *
	 * @param role RolePrincipal
	 * @param permission InternalPermission
	 * @param auditFlag EnumAuditFlag
	 * @throws SysException
	 */
	public void delete(RolePrincipal role, InternalPermission permission, EnumAuditFlag auditFlag,
			Connection conn) throws SysException;

	/**
	 *
	 * @param rolePermissionNo int
	 * @throws SysException
	 */
	public void delete(int rolePermissionNo, Connection conn) throws SysException;

	/**
	 * 是否存在源角色,权限对应的的记录
	 * @param role
	 * @param permission
	 * @return
	 */
	public boolean isExistsRecord(RolePrincipal role, InternalPermission permission, EnumAuditFlag auditFlag,
			Connection conn) throws SysException;

	/**
	 * 角色对所有角色权限
	 * @param role
	 * @param permission
	 * @param auditFlag
	 * @param conn
	 * @return
	 * @throws SysException
	 */
	public boolean isExistsRecordWithAllRole(RolePrincipal role,
			InternalPermission permission, EnumAuditFlag auditFlag, Connection conn)
			throws SysException;

	/**
	 * 角色对所有操作对象权限(包含容器下的所有子对象的操作对象)
	 * @param role
	 * @param permission
	 * @param auditFlag
	 * @param conn
	 * @return
	 * @throws SysException
	 */
	public boolean isExistsRecordWithAllOpObjectOfContainer(RolePrincipal role,
			InternalPermission permission, EnumAuditFlag auditFlag, Connection conn)
			throws SysException;

	/**
	 * 审核权限
	 * @param no
	 * @param auditFlag
	 * @param operator
	 * @param auditTime
	 * @param conn
	 * @throws SysException
	 */
	public void audit(int no, EnumAuditFlag auditFlag, String operator,
			Date auditTime, Connection conn) throws SysException;

	/**
	 * 角色权限,过滤审核状态
	 * @param role
	 * @param permission
	 * @param auditFlag
	 * @param conn
	 * @return
	 * @throws SysException
	 */
	public RolePermission getRolePermission(RolePrincipal role,
			InternalPermission permission, EnumAuditFlag auditFlag, Connection conn)
			throws SysException;

	/**
	 * 得到指定审核状态的所有角色权限
	 * @param role
	 * @return
	 * @throws SysException
	 */
	public RolePermission[] getRolePermission(RolePrincipal role,
			EnumAuditFlag auditFlag, Connection conn)
			throws SysException;

	/**
	 *
	 * @param role RolePrincipal
	 * @param opObject OpObject
	 * @param conn Connection
	 * @throws SysException
	 * @return RolePermission[]
	 */
	public RolePermission[] getRolePermission(RolePrincipal role,
			OpObject opObject, EnumAuditFlag auditFlag, Connection conn)
			throws SysException;

	/**
	 * 得到某一角色的所有事件初始权限
	 * @param domainNo
	 * @param opObjectContainerNo
	 * @return
	 * @throws SysException
	 *
	 */
	public RolePermission[] getAllEffRolePermission(int domainNo, int opObjectContainerNo, int auth, Connection conn) throws SysException;

	/**
	 * 得到某一角色的所有权限
	 * @param domainNo
	 * @param conn
	 * @return
	 * @throws SysException
	 */
	public RolePermission[] getAllEffRolePermission(int domainNo, Connection conn) throws SysException;

	/**
	 * 得到角色权限的最新变化情况
	 * @param beginTime
	 * @param conn
	 * @return
	 * @throws SysException
	 */
	public RolePermission[] getAllUpdateRolePermission(Date beginTime, Connection conn) throws SysException;

	/**
	 * 获得所有角色权限
	 * @param conn
	 * @return
	 * @throws SysException
	 */
	public RolePermission[] getAllEffRolePermission(Connection conn) throws SysException;

	/**
	 * 得到所有角色对应的所有（除granted之外的其他）权限
	 * @param role
	 * @param opObjectContainerNo
	 * @param auth
	 * @param conn
	 * @return
	 * @throws SysException
	 */
	public RolePermission[] getRolePermission(RolePrincipal role, int opObjectContainerNo, int auth,
			EnumAuditFlag auditFlag, Connection conn)
		throws SysException;

	/**
	 * 得到角色对应的所有权限（包含禁止和授予）
	 * @param role
	 * @param opObjectContainerNo
	 * @param auth
	 * @param conn
	 * @return
	 * @throws SysException
	 */
	public RolePermission[] getRolePermissionIncludeDenyAndGrant(RolePrincipal role, int opObjectContainerNo, int auth,
			EnumAuditFlag auditFlag, Connection conn)
		throws SysException;

}
