/*
 * Implements RoleHandler by passing each call, with the caller's JDBC Connection, to a RoleDao.
 * The only method with logic of its own is getProductNoByRoleNo, which loads the role and reads
 * its product number. The calls cover role create, update and delete, permission and operator
 * lookups, the parent/child role tree and its stored full path, and mutex-role pairs with
 * effective and ineffective dates. Nothing here commits or rolls back, so transaction control
 * stays with whoever owns the connection. setRoleDao must be called before any other method.
 */
package com.cyveno.sysmanage.security.spi.impl;

import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.InternalPermission;
import com.cyveno.sysmanage.security.om.OperatorPrincipal;
import com.cyveno.sysmanage.security.om.RoleGroup;
import com.cyveno.sysmanage.security.om.RolePrincipal;
import com.cyveno.sysmanage.security.spi.RoleHandler;
import com.cyveno.sysmanage.security.spi.impl.dao.RoleDao;

import java.sql.Connection;
import java.util.Date;

public class RoleHandlerImpl implements RoleHandler {
	/**
	 * Sole collaborator of the class, left null until setRoleDao runs, so any method called before
	 * that throws NullPointerException when it delegates.
	 */
	private RoleDao roleDao;

	public void setRoleDao(RoleDao roleDao) {
		this.roleDao = roleDao;
	}

	@Override
	public RolePrincipal loadByNo(int roleNo, Connection con) throws FLException {
		return roleDao.loadByNo(roleNo,con);
	}


	@Override
	public void add(RolePrincipal role, Connection con) throws FLException {
		roleDao.insert(role,con);
	}

	@Override
	public void delete(int roleNo, Connection con) throws FLException {
		roleDao.delete(roleNo,con);
	}

	@Override
	public void update(RolePrincipal role, Connection con) throws FLException {
		roleDao.update(role,con);
	}

	/**
	 * Both permission lookups pass the role number through unchanged, and which records each
	 * returns is decided by the DAO query of the same name.
	 */
	@Override
	public InternalPermission[] getRolePermissions(int RoleNo, Connection con)
			throws FLException {
		return roleDao.getRolePermissions(RoleNo,con);
	}

	@Override
	public InternalPermission[] getRoleSelfPermissions(int RoleNo, Connection con) throws FLException {
		return roleDao.getRoleSelfPermissions(RoleNo,con);
	}

	@Override
	public OperatorPrincipal[] getRoleOperators(int RoleNo, Connection con) throws FLException {
		return roleDao.getRoleOperators(RoleNo,con);
	}

	@Override
	public RolePrincipal[] queryDomainProductRole(int domainNo,int productNo, Connection con) throws FLException {
		// Calls the same DAO method as getDomainProductRoles, so the two must stay in step. The
		// DAO argument order is domain first, then product.
		return roleDao.getDomainProductRoles(domainNo,productNo, con);
	}

	@Override
	public RolePrincipal[] queryDomainRole(int domainNo,Connection con) throws FLException {
		return roleDao.queryDomainRoles(domainNo,con);
	}

	@Override
	public int getProductNoByRoleNo(int roleNo, Connection con) throws FLException {
		// Goes through this class's own loadByNo rather than the DAO, and calls getProductNo on
		// the result directly, so the role must exist for this to return.
		RolePrincipal role = this.loadByNo(roleNo,con);
		return role.getProductNo();
	}

	@Override
	public void changeParentRole(RolePrincipal role, Connection con) throws FLException {
		// Only the parent link is written here, and nothing in this class updates the stored full
		// path as well, so callers that move a role also call changeFullPath.
		roleDao.changeParentRole(role,con);
		
	}

	@Override
	public void changeFullPath(int roleNo ,String fullPath, Connection con)throws FLException {
		roleDao.changeFullPath(roleNo,fullPath,con);
	}

	@Override
	public RolePrincipal[] getAllChildrenRoles(int roleNo, Connection con) throws FLException {
		return roleDao.getAllChildrenRoles(roleNo,con);
	}

	@Override
	public RolePrincipal[] getDirectChildrenRoles(int roleNo, Connection con)throws FLException{
		return roleDao.getDirectChildrenRoles(roleNo, con);
	}

	@Override
	public RolePrincipal[] getNonDirectChildrenRoles(int roleNo, Connection con) throws FLException {
		return roleDao.getNonDirectChildrenRoles(roleNo, con);
	}
	@Override
	public void setMutexRoles(int roleNo, int mutexRoleNo, Date effDate,Date ineffDate, Connection con)throws FLException {
		// effDate and ineffDate reach the DAO unchanged, with no date handling in this class.
		roleDao.setMutexRoles(roleNo, mutexRoleNo,effDate,ineffDate, con);
	}
	@Override
	public void removePrepMutexRoles(int roleNo,int mutexRoleNo,Connection con)throws FLException {
		// The interface name is plural, but it maps to the DAO's singular removePrepMutexRole with
		// the same two role numbers in the same order.
		roleDao.removePrepMutexRole(roleNo, mutexRoleNo, con);
	}
    
	@Override
	public void updatePrepMutexRoleEffTime(int roleNo, int mutexRoleNo,Date effDate, Date ineffDate, Connection con) throws FLException {
		roleDao.updatePrepMutexRoleEffTime(roleNo, mutexRoleNo,effDate,ineffDate, con);
	}

	
	@Override
	public void setMutexRolesIneff(int roleNo,int mutexRoleNo, Connection con) throws FLException {
		// Maps to the DAO method setEffMutexRolesIneff.
		roleDao.setEffMutexRolesIneff(roleNo, mutexRoleNo, con);
	}
	
	/**
	 * The four is...MutexRoles checks each ask the DAO about the same (roleNo, mutexRoleNo) pair
	 * and keep that argument order, so swapping the two numbers asks about a different pair.
	 */
	@Override
	public boolean isPrepMutexRoles(int roleNo, int mutexRoleNo, Connection con) throws FLException {
		return roleDao.isPrepMutexRoles(roleNo, mutexRoleNo, con);
	}

	@Override
	public boolean isExistMutexRoles(int roleNo, int mutexRoleNo, Connection con) throws FLException {
		return roleDao.isExistMutexRoles(roleNo, mutexRoleNo, con);
	}

	@Override
	public boolean isEffMutexRoles(int roleNo, int mutexRoleNo, Connection con) throws FLException {
		return roleDao.isEffMutexRoles(roleNo, mutexRoleNo, con);
	}

	@Override
	public boolean isInEffMutexRoles(int roleNo, int mutexRoleNo, Connection con) throws FLException {
		return roleDao.isInEffMutexRoles(roleNo, mutexRoleNo, con);
	}
    
	@Override
	public RolePrincipal[] getEffMutexRoles(int roleNo, Connection con) throws FLException {
		return roleDao.getEffMutexRoles(roleNo, con);
	}

	/**
	 * The lowercase "in" is fixed by the interface method being overridden, and the call maps to
	 * the DAO's getIneffMutexRoles.
	 */
	@Override
	public RolePrincipal[] getinEffMutexRoles(int roleNo, Connection con) throws FLException {
		return roleDao.getIneffMutexRoles(roleNo, con);
	}

	@Override
	public RoleGroup[] getRoleGroup(int roleNo, Connection con) throws FLException {
		return roleDao.getRoleGroup(roleNo, con);
	}
	/**
	 * Changes only the ineffective date of an effective pairing, while updatePrepMutexRoleEffTime
	 * passes both dates.
	 */
	@Override
	public void updateEffMutexRoleIneffDate(int roleNo,int mutexRoleNo, Date ineffDate, Connection con) throws FLException {
		roleDao.updateEffMutexRolesIneffDate(roleNo, mutexRoleNo, ineffDate, con);
	}

	@Override
	public RolePrincipal[] getDomainProductRoles(int domainNo, int productNo, Connection con) throws FLException {
		return roleDao.getDomainProductRoles(domainNo, productNo, con);
	}
}
