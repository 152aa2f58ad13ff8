/*
 * Role group maintenance: creating, updating, listing by domain and removing groups, and adding or
 * removing role membership. Each call passes its arguments and the caller's Connection unchanged
 * to the injected RoleGroupDao.
 */
package com.cyveno.sysmanage.security.spi.impl;

import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.RoleGroup;
import com.cyveno.sysmanage.security.om.RolePrincipal;
import com.cyveno.sysmanage.security.spi.RoleGroupHandler;
import com.cyveno.sysmanage.security.spi.impl.dao.RoleGroupDao;

import java.sql.Connection;

/**
 * 角色组管理接口实现 
 * 
 */
public class RoleGroupHandlerImpl implements RoleGroupHandler{

	/**
	 * Must be injected through setRoleGroupDao before any method is called; none checks for null.
	 */
	private RoleGroupDao roleGroupDao;

	public void setRoleGroupDao(RoleGroupDao roleGroupDao) {
		this.roleGroupDao = roleGroupDao;
	}
	
	/**
	 * @see com.cyveno.sysmanage.security.spi.RoleGroupHandler#add(RoleGroup roleGroup, Connection conn)
	 */
	public void add(RoleGroup roleGroup, Connection conn) throws FLException {
		// Adding maps to the DAO's insert and updating to its update, with the whole RoleGroup
		// object passed as given.
		this.roleGroupDao.insert(roleGroup, conn);
	}

	/**
	 * @see com.cyveno.sysmanage.security.spi.RoleGroupHandler#update(RoleGroup roleGroup, Connection conn)
	 */
	public void update(RoleGroup roleGroup, Connection conn) throws FLException {
		this.roleGroupDao.update(roleGroup, conn);
	}

	/**
	 * @see com.cyveno.sysmanage.security.spi.RoleGroupHandler#getAllRoleGroupUnderDomain(int domainNo, Connection conn)
	 */
	public RoleGroup[] getAllRoleGroupUnderDomain(int domainNo, Connection conn)
				throws FLException {
		return this.roleGroupDao.getAllRoleGroupUnderDomain(domainNo, conn);
	}

	/**
	 * @see com.cyveno.sysmanage.security.spi.RoleGroupHandler#remove(int groupNo, Connection conn)
	 */
	public void remove(int groupNo, Connection conn)
				throws FLException {
		// Removal goes to the DAO's delete by group number; what happens to the group's role
		// memberships is left to the DAO.
		this.roleGroupDao.delete(groupNo, conn);
	}

	/**
	 * @see com.cyveno.sysmanage.security.spi.RoleGroupHandler#getAllRolesUnderGroup(int groupNo, Connection conn)
	 */
	public RolePrincipal[] getAllRolesUnderGroup(int groupNo, Connection conn)
			throws FLException {
		// Returns role principals, not just numbers; the permission handler instead asks the DAO
		// for plain role numbers under a group.
		return this.roleGroupDao.getAllRolesUnderGroup(groupNo, conn);
	}

	/**
	 * @see com.cyveno.sysmanage.security.spi.RoleGroupHandler#removeRole(int groupNo, int roleNo, Connection conn)
	 */
	public void removeRole(int groupNo, int roleNo, Connection conn)
			throws FLException {
		// Membership changes identify the link by group number and role number together, so no
		// RoleGroup or RolePrincipal object is needed.
		this.roleGroupDao.removeRole(groupNo, roleNo, conn);
	}

	/**
	 * @see com.cyveno.sysmanage.security.spi.RoleGroupHandler#addRole(int groupNo, int roleNo, Connection conn)
	 */
	public void addRole(int groupNo, int roleNo, Connection conn)
			throws FLException {
		this.roleGroupDao.addRole(groupNo, roleNo, conn);
	}
	/**
	 * @see com.cyveno.sysmanage.security.spi.RoleGroupHandler#loadByNo(int groupNo, Connection conn)
	 */
	public RoleGroup loadByNo(int groupNo, Connection conn)
				throws FLException {
		return this.roleGroupDao.loadByNo(groupNo, conn);
	}
}
