/*
 * Grants, requests, denies, removes and audits permissions held by roles, and reads them back by
 * audit state. The grant form returns nothing, while the requestGrant form returns an int. Removal
 * works at several scopes: one permission of a role, every permission of a role, the permissions
 * of a role for one container and action, or a single permission by its number. Every call runs on
 * the caller's Connection and reports failure as FLException.
 */
package com.cyveno.sysmanage.security.services;

import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.EnumAuditFlag;
import com.cyveno.sysmanage.security.om.InternalPermission;
import com.cyveno.sysmanage.security.om.OpObject;
import com.cyveno.sysmanage.security.om.RolePermission;
import com.cyveno.sysmanage.security.om.RolePrincipal;

import java.sql.Connection;

public interface RolePermissionManager {

	public void grantRolePermission(int operatorNo, RolePrincipal role,
									InternalPermission permission,
				 Connection conn) throws FLException;


	//role principal, remember to do
	public int requestGrantRolePermission(int operatorNo, RolePrincipal role,
										  InternalPermission permission,
				 Connection conn) throws FLException;

	//this function only can be done by domain admin
	public void removeRolePermissions(int operatorNo, RolePrincipal role, int opObjectContainerNo, int action,
							 Connection conn) throws FLException;


	//only the owner or admin can do this
	public void removeRolePermission(int operatorNo, RolePrincipal role,
							InternalPermission permission,
							Connection conn) throws FLException;

	//only admin can do this
	public void removeRolePermissions(int operatorNo, RolePrincipal role,
										  Connection conn) throws FLException;

	/**
	 * Takes the same arguments as grantRolePermission, so only the method name tells a deny from a
	 * grant.
	 */
	public void denyRolePermission(int operatorNo, RolePrincipal role,
							  InternalPermission permission,
							  Connection conn) throws FLException;

	/**
	 * This overload picks the permission by its number rather than by role and permission; a role
	 * number passed here by mistake still compiles.
	 */
	public void removeRolePermission(int operatorNo, int permissionNo,
							Connection conn) throws FLException;

	//只有有权对被授权角色做grantRole的操作员才允许对被授权角色做denyRole操作
	public void auditRolePermission(int operatorNo, int permissionNo,
							EnumAuditFlag auditFlag,
							Connection conn) throws FLException;

	// 显示未加密的及通过了服务器端验证的 permission
	public RolePermission getUnAuditedRolePermission(RolePrincipal role,
		InternalPermission permission, Connection conn) throws FLException;
	// 显示未加密的及通过了服务器端验证的 permission
	public RolePermission getPassedAuditedRolePermission(RolePrincipal role,
		InternalPermission permission, Connection conn) throws FLException;



	/**
	 * Unlike the InternalPermission lookups above, which return a single RolePermission, the
	 * OpObject forms return an array.
	 */
	public RolePermission[] getUnAuditedRolePermission(RolePrincipal role,
		OpObject opObject, Connection conn) throws FLException;

	public RolePermission[] getPassedAuditedRolePermission(RolePrincipal role,
		OpObject opObject, Connection conn) throws FLException;


	/**
	 * Pass opObjectContainerNo and action in the same order as in the matching
	 * removeRolePermissions overload.
	 */
	public RolePermission[] getPassedAuditedRolePermission(RolePrincipal role,
														   int opObjectContainerNo, int action, Connection conn) throws
			FLException;


}
