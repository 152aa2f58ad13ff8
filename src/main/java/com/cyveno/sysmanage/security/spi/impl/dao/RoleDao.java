package com.cyveno.sysmanage.security.spi.impl.dao;

import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.InternalPermission;
import com.cyveno.sysmanage.security.om.OperatorPrincipal;
import com.cyveno.sysmanage.security.om.RoleGroup;
import com.cyveno.sysmanage.security.om.RolePrincipal;

import java.sql.Connection;
import java.util.Date;

/**
 * The mutex methods distinguish requested (Prep), effective (Eff) and ineffective (InEff) pairs.
 * setMutexRoles and updatePrepMutexRoleEffTime take a start and an end date.
 * updateEffMutexRolesIneffDate only moves the end date, and setEffMutexRolesIneff ends an
 * effective pair. Per the Javadoc, delete removes subdomain roles outright but only flags other
 * roles as deleted. changeParentRole moves child roles too and must not leave a role mutex with
 * its parent. Every method works on the caller's Connection.
 */
public interface RoleDao {

	/**
	 * 判断两个角色是否互斥
	 * @param roleNo1
	 * @param roleNo2
	 * @param conn
	 * @return
	 * @throws FLException
	 */
	public boolean isExistMutexRoles(int roleNo1, int roleNo2, Connection conn) throws FLException;

	/**
	 * 判断两个角色申请互斥
	 * @param roleNo1
	 * @param roleNo2
	 * @param conn
	 * @return
	 * @throws FLException
	 */
	public boolean isPrepMutexRoles(int roleNo1, int roleNo2, Connection conn) throws FLException;

	/**
	 * 判断两个角色有效互斥
	 * @param roleNo1
	 * @param roleNo2
	 * @param conn
	 * @return
	 * @throws FLException
	 */
	public boolean isEffMutexRoles(int roleNo1, int roleNo2, Connection conn) throws FLException;

	/**
	 * 判断两个角色无效互斥
	 * @param roleNo1
	 * @param roleNo2
	 * @param conn
	 * @return
	 * @throws FLException
	 */
	public boolean isInEffMutexRoles(int roleNo1, int roleNo2, Connection conn) throws FLException;

	/**
	 * 根据编号加载角色信息
	 * @param no
	 * @return
	 * @throws FLException
	 *
	 */
	public RolePrincipal loadByNo(int no, Connection conn) throws FLException;

	/**
	 * The name is matched only together with domainNo and productNo, so all three are needed to
	 * find a role by name.
	 */
	public RolePrincipal loadByName(String name, int productNo, int domainNo, Connection conn) throws FLException;


	/**
	 * 新增角色信息
	 * @param role
	 * @throws FLException
	 *
	 */
	public void insert(RolePrincipal role, Connection conn) throws FLException;

	/**
	 * 更新角色信息
	 * @param role
	 * @throws FLException
	 *
	 */
	public void update(RolePrincipal role, Connection conn) throws FLException;

	/**
	 * 删除角色信息，如果是子域角色则直接删除
	 * 否则仅在逻辑上删除：作一个标志位deleteFlag表明该角色是否已经逻辑删除
	 * 如果改变一个子域角色的爹而这个爹是来源于非源域那么也需要逻辑删除
	 * @param roleNo
	 * @throws FLException
	 *
	 */
	public void delete(int roleNo, Connection conn) throws FLException;

	/**
	 * 调整一个角色的父亲
	 * 如果角色有子角色则一起改变，调整后的角色不能与其父角色互斥
	 * @param role
	 * @throws FLException
	 *
	 */
	public void changeParentRole(RolePrincipal role, Connection conn) throws FLException;

	/**
	 * 调整一个角色及其子角色的full path
	 * @param roleNo
	 * @param newFullPath
	 * @throws FLException
	 *
	 */
	public void changeFullPath(int roleNo, String newFullPath, Connection conn) throws FLException;


	/**
	 * 为一个角色设置互斥角色,该角色可能已经有互斥角色
	 * @param roleNo
	 * @param mutexRoleNo
	 * @throws FLException
	 *
	 */
	public void setMutexRoles(int roleNo, int mutexRoleNo, Date effDate, Date mutexEnd, Connection conn) throws FLException;

	/**
	 * 修改申请互斥角色的生效时间和失效时间
	 * @param roleNo
	 * @param mutexRoleNo
	 * @param mutexDate
	 * @param mutexEnd
	 * @param conn
	 * @throws FLException
	 */
	public void updatePrepMutexRoleEffTime(int roleNo, int mutexRoleNo, Date mutexDate, Date mutexEnd, Connection conn) throws FLException;

	/**
	 * 移除申请互斥角色
	 * @param roleNo
	 * @param mutexRoleNo
	 * @param conn
	 * @throws FLException
	 */
	public void removePrepMutexRole(int roleNo, int mutexRoleNo, Connection conn) throws FLException;

	/**
	 * 延长有效互斥角色的失效时间
	 * @param roleNo
	 * @param mutexRoleNo
	 * @param mutexEnd
	 * @param conn
	 * @throws FLException
	 */
	public void updateEffMutexRolesIneffDate(int roleNo, int mutexRoleNo, Date mutexEnd, Connection conn) throws FLException;

	/**
	 * 解除某一互斥角色
	 * @param roleNo1
	 * @param roleNo2
	 * @throws FLException
	 */
	public void setEffMutexRolesIneff(int roleNo1, int roleNo2, Connection conn) throws FLException;

	/**
	 * 获得一个角色的所有操作员
	 * @param roleNo
	 * @return OperatorPrincipal[]
	 * @throws FLException
	 */
	public OperatorPrincipal[] getRoleOperators(int roleNo, Connection conn) throws FLException;

	/**
	 * 获得一个角色的所有内部权限
	 * @param roleNo
	 * @return InternalPermission[]
	 * @throws FLException
	 */
	public InternalPermission[] getRolePermissions(int roleNo, Connection conn) throws FLException;

	/**
	 * 获得一个角色的自身权限
	 * @param roleNo
	 * @return
	 * @throws FLException
	 */
	public InternalPermission[] getRoleSelfPermissions(int roleNo, Connection conn) throws FLException;

	/**
	 * 获得角色的有效的互斥角色
	 * @param roleNo
	 * @return
	 * @throws FLException
	 */
	public RolePrincipal[] getEffMutexRoles(int roleNo, Connection conn) throws FLException;

	/**
	 * 获得角色的已经失效的互斥角色
	 * @param roleNo
	 * @return
	 * @throws FLException
	 */
	public RolePrincipal[] getIneffMutexRoles(int roleNo, Connection conn) throws FLException;

	/**
	 * 获得该角色所属于角色组
	 * @param roleNo
	 * @return
	 * @throws FLException
	 */
	public RoleGroup[] getRoleGroup(int roleNo, Connection conn) throws FLException;

	/**
	 * 根据域/产品标识获得所有的角色
	 * Role.COMMERCIAL_DOMAIN
	 * Role.DEBTCOLL_DOMAIN
	 * @param domainNo
	 * @param productNo
	 * @return
	 * @throws FLException
	 */
	public RolePrincipal[] getDomainProductRoles(int domainNo, int productNo, Connection conn) throws FLException;

	/**
	 * 根据域标识获得所有的角色
	 * Role.COMMERCIAL_DOMAIN
	 * Role.DEBTCOLL_DOMAIN
	 * @param domain
	 * @return
	 * @throws FLException
	 */
	public RolePrincipal[] queryDomainRoles(int domain, Connection conn) throws FLException;

	/**
	 * Returns roles across every domain, unlike queryDomainRoles and getDomainProductRoles.
	 */
	public RolePrincipal[] queryAllRoles(Connection conn) throws FLException;

	/**
	 * Covers all descendants of parentNo, not just the immediate children.
	 */
	public RolePrincipal[] getAllChildrenRoles(int parentNo, Connection conn) throws FLException;

	/**
	 * Only the immediate children of parentNo.
	 */
	public RolePrincipal[] getDirectChildrenRoles(int parentNo, Connection conn) throws FLException;

	/**
	 * Descendants of parentNo below the first level.
	 */
	public RolePrincipal[] getNonDirectChildrenRoles(int parentNo, Connection conn) throws FLException;
}
