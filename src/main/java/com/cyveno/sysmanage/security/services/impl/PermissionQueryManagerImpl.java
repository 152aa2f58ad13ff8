/*
 * Answers permission questions by forwarding to an injected PermissionQueryHandler. Each call is
 * wrapped in TimeUtil.init(connection) and a TimeUtil.releaseResource() in a finally block, and
 * TimeUtil.getTime() is passed as the moment to evaluate. The two check methods first validate
 * their principal, permission and connection through AuthDataVerifyUtil. The role-number query
 * skips that validation and goes straight to TimeUtil.
 */
package com.cyveno.sysmanage.security.services.impl;

import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.InternalPermission;
import com.cyveno.sysmanage.security.om.OperatorPrincipal;
import com.cyveno.sysmanage.security.om.RolePrincipal;
import com.cyveno.sysmanage.security.services.PermissionQueryManager;
import com.cyveno.sysmanage.security.spi.PermissionQueryHandler;
import com.cyveno.sysmanage.security.utils.AuthDataVerifyUtil;
import com.cyveno.sysmanage.security.utils.TimeUtil;

import java.sql.Connection;

/**
 * 权限查询Manager
 */
public class PermissionQueryManagerImpl implements PermissionQueryManager {
    /**
     * 权限查询Handler
     */
    private PermissionQueryHandler permissionQueryHandler;

    /**
     * 设置权限查询Handler.
     * @param permissionQueryHandler 权限查询Handler.
     */
	public void setPermissionQueryHandler(
			PermissionQueryHandler permissionQueryHandler) {
		// Every query method dereferences this handler inside its try block.
		this.permissionQueryHandler = permissionQueryHandler;
	}

	/**
     * 查询操作员在指定产品下的所有角色编号
     * @param operator 操作员
     * @param productNo 产品编号
     * @param connection 数据库连接
     * @return int[] 返回角色编号数组 
     */
	@Override
	public int[] getRoleNosInProductByOperatorSelf(OperatorPrincipal operator,
			int productNo, Connection connection) throws FLException {
		// init is called before the try, so if it throws, releaseResource is not reached.
		TimeUtil.init(connection);
		int[] roleNos;
		try {
			// getTime is only evaluated after init has run on this connection.
			roleNos = permissionQueryHandler
					.getRoleNosInProductByOperatorSelf(operator,
							productNo, TimeUtil.getTime(), connection);
		} finally {
			// The release runs even when the handler throws, so TimeUtil does not keep this call's
			// state.
			TimeUtil.releaseResource();
		}
		return roleNos;
	}

	/**
     * 判断操作员是否拥有某权限
     * @param checkOperatorFilter 权限的操作员
     * @param checkPermissionFilter 权限过滤器
     * @param connection 数据库连接
     * @return boolean true－有
     *                 false-无
     */
	@Override
	public boolean checkOperatorSelfPermission(OperatorPrincipal checkOperatorFilter,
			InternalPermission checkPermissionFilter, Connection connection) throws FLException {
		// Verification happens before TimeUtil.init, so a rejected argument never starts TimeUtil
		// on the connection.
		AuthDataVerifyUtil.verifyOperator(checkOperatorFilter);
		AuthDataVerifyUtil.verifyPermission(checkPermissionFilter);
		AuthDataVerifyUtil.verifyConn(connection);
		TimeUtil.init(connection);
		boolean isHavePermission;
		try {
			isHavePermission = permissionQueryHandler
					.checkOperatorSelfPermission(checkOperatorFilter,
							checkPermissionFilter, TimeUtil.getTime(), connection);
		} finally {
			TimeUtil.releaseResource();
		}
		return isHavePermission;
	}

	/**
     * 判断角色是否具有某权限
     * @param checkRoleFilter 角色过滤器
     * @param checkPermissionFilter 权限过滤器
     * @param connection 数据库连接
     * @return true－有
     *         false-无
     */
	@Override
	public boolean checkRoleSelfPermission(RolePrincipal checkRoleFilter,
			InternalPermission checkPermissionFilter, Connection connection) throws FLException {
		// The role is verified in place of an operator; the permission and connection checks match
		// the operator variant.
		AuthDataVerifyUtil.verifyRole(checkRoleFilter);
		AuthDataVerifyUtil.verifyPermission(checkPermissionFilter);
		AuthDataVerifyUtil.verifyConn(connection);
		TimeUtil.init(connection);
		boolean isHavePermission;
		try {
			isHavePermission = permissionQueryHandler
					.checkRoleSelfPermission(checkRoleFilter,
							checkPermissionFilter, TimeUtil.getTime(), connection);
		} finally {
			// This release runs whether the handler returns or throws.
			TimeUtil.releaseResource();
		}
		return isHavePermission;
	}
}
