package com.cyveno.sysmanage.security.spi.impl.dao;

import com.cyveno.pub.base.FLException;
import com.cyveno.pub.base.SysException;
import com.cyveno.sysmanage.security.om.RoleGroup;
import com.cyveno.sysmanage.security.om.RolePrincipal;
import com.cyveno.sysmanage.security.om.RoleRoleGroupMapping;

import java.sql.Connection;

/**
 * The Javadoc speaks of role event groups, but the type is RoleGroup. loadByNo throws SysException
 * while every other method throws FLException, so callers must handle both. Membership changes one
 * role at a time through addRole and removeRole. getAllRoleNosUnderGroup returns bare numbers,
 * while getAllRolesUnderGroup returns loaded roles. getAllRoleRoleGroup has a domain-filtered
 * overload and an unfiltered one.
 */
public interface RoleGroupDao {
	/**
	 *
	 * @param roleEventGroup RoleEventGroup 角色事件组对象实例
	 * @throws FLException
	 *
	 */
	public void insert(RoleGroup roleEventGroup, Connection conn) throws FLException;

	/**
	 * 修改一个角色事件组
	 * @param roleEventGroup
	 * @throws FLException
	 *
	 */
	public void update(RoleGroup roleEventGroup, Connection conn) throws FLException;


	/**
	 * 删除一个角色事件组
	 * @param no
	 * @throws FLException
	 *
	 */
	public void delete(int no, Connection conn) throws FLException;

	/**
	 * 向角色事件组中添加一个事件角色
	 * @param roleEventGroupNo
	 * @param roleNo
	 * @throws FLException
	 *
	 */
	public void addRole(int roleEventGroupNo, int roleNo, Connection conn) throws FLException;

	/**
	 * 从角色事件组中删除一个事件角色
	 * @param roleEventGroupNo
	 * @param roleNo
	 * @throws FLException
	 *
	 */
	public void removeRole(int roleEventGroupNo, int roleNo, Connection conn) throws FLException;

	 /**
	  * 根据角色事件组编号,得到所对应的角色事件组
	  * @param no
	  * @return
	  * @throws SysException
	  *
	  */
    public RoleGroup loadByNo(int no, Connection conn)throws SysException;

	 /**
	  * 得到某一领域下的所有角色事件组
	  * @param domain
	  * @throws FLException
	  *
	  */
	 public RoleGroup[] getAllRoleGroupUnderDomain(int domain, Connection conn) throws FLException;

	 /**
	  * 得到对应的角色事件组下的所有角色
	  * @param roleGroupNo
	  * @throws FLException
	  *
	  */
	 public int[] getAllRoleNosUnderGroup(int roleGroupNo, Connection conn) throws FLException;

	 /**
	  * 得到对应的角色事件组下的所有角色
	  * @param roleGroupNo
	  * @throws FLException
	  *
	  */
	 public RolePrincipal[] getAllRolesUnderGroup(int roleGroupNo, Connection conn) throws FLException;
	 
	 /**
	  * 得到所有的角色和角色事件组的映射关系
	  * @param domain
	  * @return
	  * @throws FLException
	  */
	 public RoleRoleGroupMapping[] getAllRoleRoleGroup(int domain, Connection conn) throws FLException;

	 /**
	  * 得到所有的角色和角色事件组的映射关系
	  * @return
	  * @throws FLException
	  */
	 public RoleRoleGroupMapping[] getAllRoleRoleGroup(Connection conn) throws FLException;
}
