/*
 * Grants, requests, denies, audits, removes and queries role permissions by passing validated
 * arguments to the injected RolePermissionHandler. Write methods check their arguments with
 * AuthDataVerifyUtil, call TimeUtil.init on the connection, run the handler inside try with
 * TimeUtil.releaseResource in finally, and then write a BizLog success entry. Because the log
 * comes after the try, a handler exception still releases TimeUtil but skips the log. The operator
 * number is never validated; it is only turned into a string for the handler and the log. Queries
 * verify their inputs and pick the audit state through EnumAuditFlag.
 */
package com.cyveno.sysmanage.security.services.impl;

import com.cyveno.log.BizLog;
import com.cyveno.log.Log;
import com.cyveno.log.LogConfig;
import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.EnumAuditFlag;
import com.cyveno.sysmanage.security.om.InternalPermission;
import com.cyveno.sysmanage.security.om.OpObject;
import com.cyveno.sysmanage.security.om.RolePermission;
import com.cyveno.sysmanage.security.om.RolePrincipal;
import com.cyveno.sysmanage.security.productdef.ProductDefine;
import com.cyveno.sysmanage.security.services.RolePermissionManager;
import com.cyveno.sysmanage.security.spi.RolePermissionHandler;
import com.cyveno.sysmanage.security.utils.AuthDataVerifyUtil;
import com.cyveno.sysmanage.security.utils.TimeUtil;

import java.sql.Connection;
import java.util.Date;

public class RolePermissionManagerImpl implements RolePermissionManager {
	private static final Log log = LogConfig.getLog(RolePermissionManagerImpl.class);
	/**
	 * Injected by the setter below; every public method dereferences it without a null check.
	 */
	private RolePermissionHandler rolePermissionHandler; 
	public void setRolePermissionHandler(RolePermissionHandler rolePermissionHandler) {
		this.rolePermissionHandler = rolePermissionHandler;
	}
	/**
	 * Grants the permission at once, passing the operator number to the handler as a string.
	 */
	public void grantRolePermission(int operatorNo, RolePrincipal role, InternalPermission permission, Connection conn)
			throws FLException {
		//私有验证
		AuthDataVerifyUtil.verifyRole(role);
		AuthDataVerifyUtil.verifyPermission(permission);
		AuthDataVerifyUtil.verifyConn(conn);
		//设置当前最大时间
		TimeUtil.init(conn);
		// The finally block runs on success and on failure, so TimeUtil.releaseResource always
		// pairs with the init call above.
		try {
			rolePermissionHandler.grantRolePermission(role, permission, String.valueOf(operatorNo), conn);
		} finally {
			//释放数据连接
			TimeUtil.releaseResource();
		}
		//写日志
		BizLog bizLog = new BizLog(String.valueOf(operatorNo),null,null,null);
		// Every write method sets the same product number and target id; only the description
		// differs.
		bizLog.setProductNo(getProductDefNo());
		bizLog.setDescription("直接授予角色权限");
		bizLog.setTargetId("TAB_OPOBJECT_ROLE");
		bizLog.logSucc(conn);
	}
	/**
	 * Records a grant request rather than a direct grant and returns the number produced by the
	 * handler.
	 */
	public int requestGrantRolePermission(int operatorNo, RolePrincipal role, InternalPermission permission, Connection conn)
			throws FLException {
		//私有验证
		AuthDataVerifyUtil.verifyRole(role);
		AuthDataVerifyUtil.verifyPermission(permission);
		AuthDataVerifyUtil.verifyConn(conn);
		//设置当前最大时间
		TimeUtil.init(conn);
		int no;
		try {
			//对应的不需要更新权限拥有者的缓存，因为拥有者是角色。
			no = rolePermissionHandler.requestGrantRolePermission(role, permission, String.valueOf(operatorNo), conn);
		} finally {
			//释放数据连接
			TimeUtil.releaseResource();
		}
		//写日志
		BizLog bizLog = new BizLog(String.valueOf(operatorNo),null,null,null);
		bizLog.setProductNo(getProductDefNo());
		bizLog.setDescription("请求授予角色权限");
		bizLog.setTargetId("TAB_OPOBJECT_ROLE");
		bizLog.logSucc(conn);
		// The number is returned only after the log is written, so a logging failure means the
		// caller gets an exception instead of the number.
		return no;
	}

	/**
	 * Removes one permission of the role, picked by the role and permission objects; the operator
	 * number goes only into the log.
	 */
	public void removeRolePermission(int operatorNo, RolePrincipal role, InternalPermission permission, Connection conn)
			throws FLException {
		//私有验证
		AuthDataVerifyUtil.verifyRole(role);
		AuthDataVerifyUtil.verifyPermission(permission);
		AuthDataVerifyUtil.verifyConn(conn);
		//设置当前最大时间
		TimeUtil.init(conn);
		try {
			//对应的不需要更新权限拥有者的缓存，因为拥有者是角色。
			rolePermissionHandler.removeRolePermission(role, permission, conn);
		} finally {
			//释放数据连接
			TimeUtil.releaseResource();
		}
		//写日志
		BizLog bizLog = new BizLog(String.valueOf(operatorNo),null,null,null);
		bizLog.setProductNo(getProductDefNo());
		bizLog.setDescription("删除角色权限");
		bizLog.setTargetId("TAB_OPOBJECT_ROLE");
		bizLog.logSucc(conn);
	}
	/**
	 * With no permission argument, this removes every permission of the role through the handler,
	 * and only role and connection are checked.
	 */
	public void removeRolePermissions(int operatorNo, RolePrincipal role,Connection conn)
			throws FLException {
		//私有验证
		AuthDataVerifyUtil.verifyRole(role);
		AuthDataVerifyUtil.verifyConn(conn);
		//设置当前最大时间
		TimeUtil.init(conn);
		try {
			//对应的不需要更新权限拥有者的缓存，因为拥有者是角色。
			rolePermissionHandler.removeRolePermissions(role, conn);
		} finally {
			//释放数据连接
			TimeUtil.releaseResource();
		}
		//写日志
		BizLog bizLog = new BizLog(String.valueOf(operatorNo),null,null,null);
		bizLog.setProductNo(getProductDefNo());
		bizLog.setDescription("删除角色权限");
		bizLog.setTargetId("TAB_OPOBJECT_ROLE");
		bizLog.logSucc(conn);
	}	
	
	
	/**
	 * Denies the permission; it follows the same init, handler, release and log sequence as a
	 * grant.
	 */
	public void denyRolePermission(int operatorNo, RolePrincipal role, InternalPermission permission, Connection conn)
			throws FLException {
		//私有验证
		AuthDataVerifyUtil.verifyRole(role);
		AuthDataVerifyUtil.verifyPermission(permission);
		AuthDataVerifyUtil.verifyConn(conn);
		//设置当前最大时间
		TimeUtil.init(conn);
		try {
			//对应的不需要更新权限拥有者的缓存，因为拥有者是角色。
			rolePermissionHandler.denyRolePermission(role, permission, String.valueOf(operatorNo), conn);
		} finally {
			//释放数据连接
			TimeUtil.releaseResource();
		}
		//写日志
		BizLog bizLog = new BizLog(String.valueOf(operatorNo),null,null,null);
		bizLog.setProductNo(getProductDefNo());
		bizLog.setDescription("禁止角色权限");
		bizLog.setTargetId("TAB_OPOBJECT_ROLE");
		bizLog.logSucc(conn);
	}

	/**
	 * Sets an audit result on an existing permission record picked by its number; the number
	 * itself is not checked.
	 */
	public void auditRolePermission(int operatorNo, int permissionNo, EnumAuditFlag auditFlag, Connection conn)
			throws FLException {
		//私有验证
		AuthDataVerifyUtil.verifyAuditFlag(auditFlag);
		AuthDataVerifyUtil.verifyConn(conn);
		//设置当前最大时间
		TimeUtil.init(conn);
		// The time is read between init and release, so the handler receives the value that
		// TimeUtil.init set up for this connection.
		try {
			//获取当前的最大时间
			Date maxDate=TimeUtil.getTime();
			//对应的不需要更新权限拥有者的缓存，因为拥有者是角色。
			rolePermissionHandler.auditRolePermission(permissionNo, auditFlag, maxDate, String.valueOf(operatorNo), conn);
		} finally {
			//释放数据连接
			TimeUtil.releaseResource();
		}
		//写日志
		BizLog bizLog = new BizLog(String.valueOf(operatorNo),null,null,null);
		bizLog.setProductNo(getProductDefNo());
		bizLog.setDescription("审核授予角色权限");
		bizLog.setTargetId("TAB_OPOBJECT_ROLE");
		bizLog.logSucc(conn);
	}

	/**
	 * Removes by record number; unlike the overload taking a role and a permission, it does no
	 * TimeUtil setup and checks only the connection.
	 */
	public void removeRolePermission(int operatorNo, int permissionNo, Connection conn) throws FLException {
		//私有验证		
		AuthDataVerifyUtil.verifyConn(conn);
		//对应的不需要更新权限拥有者的缓存，因为拥有者是角色。
		rolePermissionHandler.removeRolePermission(permissionNo, conn);
		//写日志
		BizLog bizLog = new BizLog(String.valueOf(operatorNo),null,null,null);
		bizLog.setProductNo(getProductDefNo());
		bizLog.setDescription("删除角色权限");
		bizLog.setTargetId("TAB_OPOBJECT_ROLE");
		bizLog.logSucc(conn);
	}

	/**
	 * Shared by every write method so all log entries carry the same product number.
	 */
	private String getProductDefNo(){
		return String.valueOf(ProductDefine.getInstance().getProductNo());
	}
	
	/**
	 * Single-permission queries return one record in the chosen audit state, NOTAUDITED here and
	 * PASSED in the next method.
	 */
	public RolePermission getUnAuditedRolePermission(RolePrincipal role, InternalPermission permission, Connection conn)
			throws FLException {
		AuthDataVerifyUtil.verifyRole(role);
		AuthDataVerifyUtil.verifyPermission(permission);
		AuthDataVerifyUtil.verifyConn(conn);
		return rolePermissionHandler.getRolePermission(role, permission, EnumAuditFlag.NOTAUDITED, conn);
	}

	public RolePermission getPassedAuditedRolePermission(RolePrincipal role, InternalPermission permission, Connection conn)
			throws FLException {
		AuthDataVerifyUtil.verifyRole(role);
		AuthDataVerifyUtil.verifyPermission(permission);
		AuthDataVerifyUtil.verifyConn(conn);
		return rolePermissionHandler.getRolePermission(role, permission, EnumAuditFlag.PASSED, conn);
	}

	/**
	 * The OpObject queries differ only in the audit flag handed to the private helper below.
	 */
	public RolePermission[] getPassedAuditedRolePermission(RolePrincipal role, OpObject opObject, Connection conn)
			throws FLException {
		return getRolePermission(role, opObject, EnumAuditFlag.PASSED, conn);		
	}

	public RolePermission[] getUnAuditedRolePermission(RolePrincipal role, OpObject opObject, Connection conn)
			throws FLException {
		return getRolePermission(role, opObject, EnumAuditFlag.NOTAUDITED, conn);
	}
	
	
	/**
	 * Checks role, operation object and connection before the handler is called, so both public
	 * array variants get the same validation.
	 */
	private RolePermission[] getRolePermission(RolePrincipal role, OpObject opObject, EnumAuditFlag auditFlag,
			Connection conn)
			throws FLException {
		AuthDataVerifyUtil.verifyRole(role);
		AuthDataVerifyUtil.verifyOpObject(opObject);
		AuthDataVerifyUtil.verifyConn(conn);
		return rolePermissionHandler.getRolePermission(role, opObject, auditFlag, conn);
	}
	
	/**
	 * Only role and connection are checked; the container number and action go to the handler as
	 * given.
	 */
	public RolePermission[] getPassedAuditedRolePermission(RolePrincipal role, int opObjectContainerNo, int action, Connection conn) throws FLException {
		AuthDataVerifyUtil.verifyConn(conn);
		AuthDataVerifyUtil.verifyRole(role);		
		RolePermission[] permissions=rolePermissionHandler.getPassedAuditedRolePermission(role, opObjectContainerNo, action, conn);
		//释放缓存资源		
		TimeUtil.releaseResource();
		return permissions;
	}
	/**
	 * Removes only this role's entries that match the given operation object container number and
	 * action.
	 */
	public void removeRolePermissions(int operatorNo, RolePrincipal role, int opObjectContainerNo, int action, Connection conn)
	throws FLException {
		//私有验证
		AuthDataVerifyUtil.verifyRole(role);
		// Unlike the role-wide removal, this variant also passes the operator number to the
		// handler.
		AuthDataVerifyUtil.verifyConn(conn);
		//设置当前最大时间
		TimeUtil.init(conn);
		try {
			//对应的不需要更新权限拥有者的缓存，因为拥有者是角色。
			rolePermissionHandler.removeRolePermissions(role, opObjectContainerNo, action, String.valueOf(operatorNo), conn);
		} finally {
			//释放数据连接
			TimeUtil.releaseResource();
		}
		//写日志
		BizLog bizLog = new BizLog(String.valueOf(operatorNo),null,null,null);
		// The description matches the other removal methods, so the log entry does not show which
		// container or action was removed.
		bizLog.setProductNo(getProductDefNo());
		bizLog.setDescription("删除角色权限");
		bizLog.setTargetId("TAB_OPOBJECT_ROLE");
		bizLog.logSucc(conn);
	}
}
