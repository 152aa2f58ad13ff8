/*
 * Static guards that each throw SysException when an argument passed between subsystems is null.
 * For operators, operation objects and permissions, they also throw when a nested container or
 * resource is null. Callers run them before using the argument; they return nothing and change no
 * state.
 */
package com.cyveno.sysmanage.security.utils;

import com.cyveno.pub.base.FLException;
import com.cyveno.pub.base.SysException;
import com.cyveno.sysmanage.security.om.EnumAuditFlag;
import com.cyveno.sysmanage.security.om.InternalPermission;
import com.cyveno.sysmanage.security.om.OpObject;
import com.cyveno.sysmanage.security.om.OperatorPrincipal;
import com.cyveno.sysmanage.security.om.RoleGroup;
import com.cyveno.sysmanage.security.om.RolePrincipal;

import java.sql.Connection;

public class AuthDataVerifyUtil {
	/* 
	 * 验证操作员在子系统间数据传递的有效性
	 */
	public static void verifyOperator(OperatorPrincipal sp) throws FLException{
		if(sp == null)throw new SysException("操作员参数不能为空.");
		// An operator is accepted only when its operator container is set.
		if(sp.getOperatorContainer() == null)throw new SysException("操作员容器参数不能为空.");
		
	}

	
	/**
	 *  验证操作对象在子系统间数据传递的有效性
	 */
	public static void verifyOpObject(OpObject opObj) throws FLException{
		if(opObj == null)throw new SysException("操作对象参数不能为空.");
		if(opObj.getOpObjectContainer() == null)throw new SysException("操作对象容器参数不能为空.");
	}
	
	
	/**
	 *  验证权限在子系统间数据传递的有效性
	 */
	public static void verifyPermission(InternalPermission permission) throws FLException{
		if(permission == null)throw new SysException("权限参数不能为空.");
		// The checks run from the outside in: the permission, then its resource, then that
		// resource's container, so each getter is called only on a non-null object.
		if(((InternalPermission) permission).getResource() == null)throw new SysException("权限操作对象参数不能为空.");
		if(((InternalPermission) permission).getResource().getOpObjectContainer() == null)throw new SysException("权限操作对象容器参数不能为空.");
	}


	/**
	 *  验证角色在子系统间数据传递的有效性
	 */
	public static void verifyRole(RolePrincipal role) throws FLException{
		if(role == null)throw new SysException("角色参数不能为空.");
	}



	/**
	 *  验证角色组在子系统间数据传递的有效性
	 */
	public static void verifyRoleGroup(RoleGroup roleGroup) throws FLException{
		if(roleGroup == null)throw new SysException("角色组参数不能为空.");
	}

	
	/**
	 *  验证数据库连接在子系统间数据传递的有效性
	 */
	public static void verifyConn (Connection conn) throws FLException{
		if(conn == null)throw new SysException("连接不能为空.");
	}
	
	
	/**
	 * The same null check for the audit flag; any enum value passes.
	 */
	public static void verifyAuditFlag (EnumAuditFlag auditFlag) throws FLException{
		if(auditFlag == null)throw new SysException("审核标志不能为空");

	}
	
}
